/*
 * Builds a VipStatusHelper from the view's context at construction; View2 extends the base view
 * contract only by exposing that Context.
 */
package com.mibelor.naos.ui.presenter

import android.content.Context
import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine
import com.calsatra.android.vip.VipStatusHelper

class LocationAndVipPresenter(
    view: View2
) : BasePresenterWithCoroutine<LocationAndVipPresenter.View2>(view) {

    init {
        VipStatusHelper(view.context)
    }

    interface View2 : BasePresenterWithCoroutine.View2 {

        val context: Context
    }
}
