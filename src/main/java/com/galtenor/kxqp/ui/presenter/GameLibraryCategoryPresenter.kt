package com.galtenor.kxqp.ui.presenter

import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine

/**
 * 游戏库-分类-Presenter
 *
 */
class GameLibraryCategoryPresenter protected constructor(view: BasePresenterWithCoroutine.View2) :
        BasePresenterWithCoroutine<BasePresenterWithCoroutine.View2>(view) {
}
