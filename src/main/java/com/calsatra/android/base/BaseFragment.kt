package com.calsatra.android.base

import android.view.View
import androidx.fragment.app.Fragment

/** Base of the app's fragments: keeps the root view the subclass inflated. */
open class BaseFragment : Fragment() {
    protected var contentView: View? = null
        private set

    /** Called by a subclass with the view it returns from onCreateView. */
    open fun onRootViewCreated(view: View) {
        contentView = view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }
}
