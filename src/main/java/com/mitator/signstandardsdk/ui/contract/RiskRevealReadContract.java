/*
 * Presenter and view interfaces for reading a risk-disclosure document. getRiskContent takes an
 * order number, and its result reaches the view as a RevealBookEntity through
 * getRiskContentSuccess.
 */
package com.mitator.signstandardsdk.ui.contract;

import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;
import com.mitator.signstandardsdk.http.bean.RevealBookEntity;

/**
 * @describe: Contract
 */

public class RiskRevealReadContract {

    public interface IView extends IBaseLoadingDialogView {
        /**
         * 获取风险揭示书内容成功
         */
        void getRiskContentSuccess(RevealBookEntity riskContentResponse);
    }

    public interface IPresenter<T> extends IBasePresenter<T> {
        void getRiskContent(String orderNo);
    }
}
