/*
 * Returns on every call the same fragment it was built with.
 */
package com.landerex.ui.fragment

import androidx.fragment.app.Fragment

class FragmentSelfSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
