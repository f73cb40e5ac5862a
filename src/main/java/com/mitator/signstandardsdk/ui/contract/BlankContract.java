/*
 * Declares the view and presenter interfaces for a screen that loads a sale-service agreement and
 * order info. The presenter's two requests are matched by view callbacks: getSaleServiceAgreement
 * and getOrderInfo, with getOrderInfoError for failure. Both agreement methods also carry a
 * Bundle.
 */
package com.mitator.signstandardsdk.ui.contract;

import android.os.Bundle;

import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;
import com.mitator.signstandardsdk.http.bean.OrderInfo;
import com.mitator.signstandardsdk.http.bean.SaleServiceAgreement;

/**
 * @describe: Contract
 */

public class BlankContract {

    public interface IView extends IBaseLoadingDialogView {
        /**
         * 获取协议内容成功
         */
        void getSaleServiceAgreement(Bundle bundle , SaleServiceAgreement data);

        /**
         * Success callback for the presenter's getOrderInfo; getOrderInfoError is its failure
         * counterpart, carrying a message.
         */
        void getOrderInfo(OrderInfo data);

        void getOrderInfoError(String msg);
    }

    public interface IPresenter<T> extends IBasePresenter<T> {
        /**
         * 获取协议内容
         *
         * @param orderNo 订单号
         */
        void getSaleServiceAgreement(String orderNo , Bundle bundle);

        void getOrderInfo(String orderCode);
    }
}
