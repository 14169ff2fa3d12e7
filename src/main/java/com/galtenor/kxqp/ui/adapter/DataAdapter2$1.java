/*
 * Forwards lifecycle resume events to a data holder's delegate: each ON_RESUME calls
 * delegate.onResume with the stored fragment, and other events are ignored.
 */
package com.galtenor.kxqp.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class DataAdapter2$1 implements LifecycleEventObserver {
    Fragment fragment;
    DataHolder dataHolder;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Fragment and dataHolder must both be set before registration, or this call throws
            // NullPointerException.
            this.dataHolder.delegate.onResume(this.fragment);
        }
    }
}
