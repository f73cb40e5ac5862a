/*
 * Declares the two sides of the holding screen: HoldingView exposes the host activity, a loading
 * flag, subscription registration and one display method per response model, while
 * HoldingPresenter carries loading, summary and error callbacks.
 */
package com.sollenex.fund.account.holding;

import android.app.Activity;

import com.sollenex.fund.commonlib.mainpages.mine.MineFundAdapter;
import com.sollenex.fund.commonlib.model.AIPTopRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.HoldUnconfirmRsp;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.MineWrap;

import rx.Subscription;

/**
 * 持仓Contract。view、presenter的接口定义。
 */

public interface HoldingContract {

    interface HoldingView {

        Activity getHostActivity();

        /**
         * Lets the caller hand an Rx subscription over to the view.
         */
        void addSubscription(Subscription subscription);

        void setLoading(boolean loading);

        void showAipTop(AIPTopRsp rsp);

        void showUserCheck(CheckUserInfo rsp);

        void showHoldUnconfirm(HoldUnconfirmRsp rsp);

        void showInnerMsg(InnerMsg rsp);

        void showMineWrap(MineWrap rsp);
    }

    interface HoldingPresenter {

        void showLoading();

        void hideLoading();

        void showSummary(MineFundAdapter.MineFundItem wrapper);

        void showError(String error);
    }

}
