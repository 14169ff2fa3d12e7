/*
 * Resolves CreationExtras in this order: the optional producer's non-null result, then the owner's
 * default extras, then CreationExtras.Empty.
 */
package com.landerex.ui.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasFromOwner(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val producer = this.extrasProducer
        if (producer != null) {
            val extras = producer.invoke()
            // A producer that returns null falls through to the owner.
            if (extras != null) return extras
        }
        // Reading ownerLazy.value creates the owner on first use. Owners that lack
        // HasDefaultViewModelProviderFactory yield Empty.
        return (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
