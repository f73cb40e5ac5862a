package com.mitator.signstandardsdk.base.view;

/**
 * A screen that shows a loading dialog while a request runs (BaseSubscriber opens it on start
 * and closes it on the first item or the error).
 */
public interface IBaseLoadingDialogView {
    void showLoadingDialog(String message);

    void loadingDialogDismiss();
}
