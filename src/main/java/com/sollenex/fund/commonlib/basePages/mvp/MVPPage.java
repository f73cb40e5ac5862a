/*
 * Page base that creates and attaches its presenter inside the constructor and detaches it in
 * onRemoved.
 */
package com.sollenex.fund.commonlib.basePages.mvp;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@Keep
public abstract class MVPPage<P extends BasePresenter, V extends BaseView2> extends ExFunctionPage {
    protected P presenter;
    @Keep
    public MVPPage(WindowController wc, Bundle args) {
        super(wc, args);
        // Runs inside this constructor, so getPresenter is called before the subclass's own field
        // initializers run.
        initPresenter();
    }

    protected void initPresenter() {
        presenter = getPresenter();
        if (presenter != null){
            // The cast needs the concrete page to implement BaseView2.
            presenter.attachView((BaseView2) this);
        }
    }

    protected abstract  P getPresenter();

    @Override
    public void onRemoved() {
        super.onRemoved();
        presenter.detachView();
    }
}
