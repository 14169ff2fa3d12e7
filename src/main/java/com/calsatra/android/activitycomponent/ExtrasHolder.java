/*
 * Carries the ViewModel CreationExtras, plus a SavedStateHandle field, that the retained component
 * builder receives. It counts as discardable once both are null, for example after clearExtras.
 */
package com.calsatra.android.activitycomponent;

import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ExtrasHolder {
    private final boolean extrasProvidedAtCreation;
    @Nullable
    private CreationExtras extras;
    @Nullable
    private SavedStateHandle savedStateHandle;

    public ExtrasHolder(@Nullable CreationExtras creationExtras) {
        // Recorded once so setExtras can still check the original state after clearExtras.
        this.extrasProvidedAtCreation = creationExtras != null;
        this.extras = creationExtras;
    }

    public void clearExtras() {
        this.extras = null;
    }

    public boolean isDiscardable() {
        return this.savedStateHandle == null && this.extras == null;
    }

    public void setExtras(CreationExtras creationExtras) {
        // Fails with IllegalStateException when the holder was built with null extras.
        dagger.hilt.internal.Preconditions.checkState(this.extrasProvidedAtCreation, "setExtras should only be called for an Activity that extends ComponentActivity");
        if (this.savedStateHandle != null) {
        } else {
            this.extras = creationExtras;
        }
    }
}
