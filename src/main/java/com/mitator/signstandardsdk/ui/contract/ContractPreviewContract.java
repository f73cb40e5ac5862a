/*
 * View and presenter pair for contract preview. The presenter's signContract takes an order
 * number, signature data and a type, and the view's saveEContractSuccess reports the sign type on
 * success.
 */
package com.mitator.signstandardsdk.ui.contract;

import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;

/**
 * @describe: Contract
 */

public class ContractPreviewContract {

    public interface IView extends IBaseLoadingDialogView {

        void saveEContractSuccess(int eContractSignType);
    }

    public interface IPresenter<T> extends IBasePresenter<T> {
        void signContract(String orderNo, String signData, int type);
    }
}
