/*
 * Page base like MVPPage but for Presenter implementations, which are created with the page's
 * WindowController and attached to the page itself.
 */
package com.sollenex.fund.commonlib.basePages.mvp;

import android.os.Bundle;

import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

/**
 * 基类
 */
public  abstract class PresenterPage<P extends Presenter,V extends BaseView2> extends ExFunctionPage {
    protected P presenter;

    public PresenterPage(WindowController wc, Bundle args) {
        super(wc, args);
        // Called while the subclass is still being constructed, so createPresenter runs before the
        // subclass's own field initializers.
        initPresenter(wc);
    }

    protected void initPresenter(WindowController windowController){
        presenter = createPresenter(windowController);
        if (presenter != null){
            presenter.attachView((BaseView2) this);
        }
    }

    protected abstract P createPresenter(WindowController windowController);

    @Override
    public void onRemoved() {
        super.onRemoved();
        presenter.detachView();
    }
}
