package com.galtenor.kxqp.ui.adapter;

import androidx.fragment.app.d;
import androidx.lifecycle.h;
import androidx.lifecycle.k;
import androidx.lifecycle.n;

/**
 * Both fields must be set before events arrive; only ON_RESUME reaches the delegate.
 */
class DataAdapter2$1 implements k {
    d fragment;
    DataHolder dataHolder;

    @Override // androidx.lifecycle.k
    public void d(n source, h.a event) {
        if (event == h.a.ON_RESUME) {
            this.dataHolder.delegate.onResume(this.fragment);
        }
    }
}
