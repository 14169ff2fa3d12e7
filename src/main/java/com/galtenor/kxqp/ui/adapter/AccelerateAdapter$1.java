/*
 * Forwards lifecycle resume events to a page holder's delegate: once registered, each ON_RESUME
 * calls delegate.onResume with the stored fragment, and every other event is ignored.
 */
package com.galtenor.kxqp.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class AccelerateAdapter$1 implements LifecycleEventObserver {
    Fragment fragment;
    PageHolder pageHolder;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Both fields must be assigned before ON_RESUME arrives, or this dereference throws
            // NullPointerException.
            this.pageHolder.delegate.onResume(this.fragment);
        }
    }
}
