/*
 * Presenter and view pair for signing a supplement from its preview. signContract takes order
 * number, signature data and type, and success is reported by signContractSuccess with a type.
 */
package com.mitator.signstandardsdk.ui.contract;

import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;

/**
 * @describe: Contract
 */

public class SupplementPreviewContract {

    public interface IView extends IBaseLoadingDialogView {
        void signContractSuccess(int type);
    }

    public interface IPresenter<T> extends IBasePresenter<T> {
        void signContract(String orderNo, String signData, int type);
    }
}
