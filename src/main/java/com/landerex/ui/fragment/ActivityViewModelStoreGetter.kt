/*
 * Returns the host activity's ViewModelStore. It is looked up again on each call.
 */
package com.landerex.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreGetter(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // This throws if no activity is attached.
        return fragment.requireActivity().viewModelStore
    }
}
