package com.galtenor.kxqp.ui.presenter

import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine

/**
 * 游戏库-排行榜-Presenter
 *
 */
class GameLibraryRankPresenter protected constructor(view: BasePresenterWithCoroutine.View2) :
        BasePresenterWithCoroutine<BasePresenterWithCoroutine.View2>(view) {
}
