/*
 * Calls the wrapped producer again on every invoke, with no caching.
 */
package com.landerex.ui.fragment

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerSupplier(
    private val producer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
