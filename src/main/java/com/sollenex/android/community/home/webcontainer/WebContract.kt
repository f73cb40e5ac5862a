/*
 * Declares the empty view and presenter types that bind WebFragment into the MVP base classes.
 */
package com.sollenex.android.community.home.webcontainer

interface WebContract {

    interface WebPageView : com.rensara.framework.base.mvp.Viewer

    abstract class WebPageBasePresenter :
        com.rensara.framework.base.mvp.BasePresenter<WebContract.WebPageView>()
}
