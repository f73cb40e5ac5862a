package com.sollenex.fund.commonlib.basePages.mvp;

/**
 * The view side of a presenter; each page contract extends it with its own show and bind calls.
 * P names the presenter where a contract ties them together.
 */
public interface BaseView2<P> {
}
