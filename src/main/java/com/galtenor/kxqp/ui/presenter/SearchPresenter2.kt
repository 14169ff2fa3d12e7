package com.galtenor.kxqp.ui.presenter

import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine

/**
 * SearchPresenter
 *
 */
class SearchPresenter2 protected constructor(view: BasePresenterWithCoroutine.View2) :
    BasePresenterWithCoroutine<BasePresenterWithCoroutine.View2>(view) {


}
