/*
 * Contract for views taking visibility, clicks, an integer state and a VIP flag.
 */
package com.calsatra.android.countdown

import android.view.View

interface StateView {
    fun setVisible(visible: Boolean)

    fun setOnClickListener(l: View.OnClickListener?)

    fun setState(state: Int)

    fun setVip(vip: Boolean)

}
