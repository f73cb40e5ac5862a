/*
 * Presenter and view interfaces for signing a risk-disclosure document. The presenter takes an
 * order number, signature data and a verify-code flag, and the view receives the sign type on
 * success.
 */
package com.mitator.signstandardsdk.ui.contract;

import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;

/**
 * @describe: Contract
 */

public class RiskRevealSignContract {

    public interface IView extends IBaseLoadingDialogView {
        /**
         * 风险揭示书签署成功
         */
        void signRiskRevealSuccess(int eContractSignType);
    }

    public interface IPresenter<T> extends IBasePresenter<T> {
        /**
         * needVerifyCode is an int, passed through as given.
         */
        void signRiskReveal(String orderNo,String signData,int needVerifyCode);
    }
}
