package com.galtenor.kxqp.ui.presenter

import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine

/**
 * 下载管理-Presenter
 *
 */
class DownloadManagerPresenter protected constructor(view: BasePresenterWithCoroutine.View2) :
        BasePresenterWithCoroutine<BasePresenterWithCoroutine.View2>(view){
}
