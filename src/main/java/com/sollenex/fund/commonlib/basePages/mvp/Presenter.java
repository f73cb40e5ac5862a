/*
 * Contract for presenters that PresenterPage attaches on construction and detaches on removal.
 */
package com.sollenex.fund.commonlib.basePages.mvp;

/**
 * 基本Presenter接口
 */
public interface Presenter<V extends BaseView2> {
    void attachView(V v);

    void detachView();
}
