/*
 * Supplies a ViewModelProvider.Factory on demand. It resolves the lazy ViewModelStoreOwner and
 * uses that owner's default factory when the owner has one. Otherwise it falls back to the
 * fragment's default factory.
 */
package com.landerex.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 提供 ViewModel 工厂：优先使用 owner 的默认工厂，否则使用 fragment 的默认工厂
 */
class ViewModelFactoryLazy(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value forces the lazy owner, so invoke must only run once that owner can be
        // created.
        val owner = viewModelLazy.value
        return (owner as? androidx.lifecycle.HasDefaultViewModelProviderFactory)
                ?.defaultViewModelProviderFactory
                ?: fragment.defaultViewModelProviderFactory
    }
}
