/*
 * Binds the coroutine presenter base to a view type that adds no members of its own.
 */
package com.calsatra.android.presenter

class LocationAndVipPresenter(view: LocationAndVipView) :
    BasePresenterWithCoroutine<LocationAndVipPresenter.LocationAndVipView>(view) {
    interface LocationAndVipView : PresenterView

}
