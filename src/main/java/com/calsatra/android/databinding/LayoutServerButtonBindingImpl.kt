/*
 * Passes a null binding component and zero local fields, and casts the root itself to LinearLayout
 * for llServer. The root must be a LinearLayout, or the cast throws before the base constructor
 * runs.
 */
package com.calsatra.android.databinding

import android.view.View
import android.widget.LinearLayout
import com.calsatra.android.R

/** The server button's views (layout_server_button, included in fragment_main), looked up once; no variables. */
class LayoutServerButtonBindingImpl(root: View) : LayoutServerButtonBinding(null, root, 0,
    root.findViewById(R.id.cv_country), root.findViewById(R.id.iv_server_arrow), root.findViewById(R.id.iv_server_state),
    root as LinearLayout, root.findViewById(R.id.loading_view), root.findViewById(R.id.tv_server_label)) {
    /**
     * With no dirty state, a rebind does nothing and no binding is ever reported pending;
     * setVariable rejects every id.
     */
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
    override fun setVariable(variableId: Int, variable: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun executeBindings() {}
}
