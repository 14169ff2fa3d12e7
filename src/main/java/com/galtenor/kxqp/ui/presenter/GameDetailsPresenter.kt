package com.galtenor.kxqp.ui.presenter

import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine

/**
 * 游戏详情-Presenter
 *
 */
class GameDetailsPresenter protected constructor(view: BasePresenterWithCoroutine.View2) :
    BasePresenterWithCoroutine<BasePresenterWithCoroutine.View2>(view) {
}
