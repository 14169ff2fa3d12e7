/*
 * Returns the producer's extras when it yields non-null. Otherwise it falls back to the host
 * activity's default creation extras.
 */
package com.landerex.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentCreationExtrasLazy(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null producer and a producer that returns null both lead to the fallback.
        val factoryPromise = extrasProducer?.invoke()
        if (factoryPromise != null) {
            return factoryPromise
        }
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
