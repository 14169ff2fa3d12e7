/*
 * Binds a LocationAndVipView to the coroutine-backed presenter base and creates a new
 * LocationOrVipRepository for each presenter instance.
 */
package com.landerex.presenter

import com.mibelor.naos.ui.repository.LocationOrVipRepository

class LocationAndVipPresenter(view: LocationAndVipView) :
    BasePresenterWithCoroutine<LocationAndVipPresenter.LocationAndVipView>(view) {

    private val repository = LocationOrVipRepository()

    interface LocationAndVipView : BasePresenterWithCoroutine.PresenterView {

    }
}
