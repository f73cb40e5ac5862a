/*
 * Supplies WebFragment a presenter with no behaviour beyond its base class.
 */
package com.sollenex.android.community.home.webcontainer

class WebPagePresenterImpl : WebContract.WebPageBasePresenter()
