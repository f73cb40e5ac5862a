/*
 * Ties a presenter to the activity's lifetime: it is attached before the base onCreate and
 * detached in onDestroy. One reused, non-cancelable ProgressDialog serves as the loading dialog.
 */
package com.mitator.signstandardsdk.base.window;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.view.IBaseLoadingDialogView;

/**
 * A signing screen with a presenter (initPresenter), attached to it from creation until it is
 * destroyed; shows a loading dialog while a request runs.
 */
public abstract class BaseMvpActivity<V, P extends IBasePresenter> extends BaseActivity implements IBaseLoadingDialogView {
    protected P mPresenter;
    private ProgressDialog mLoadingDialog;

    public abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist and be attached before super.onCreate, because
        // BaseActivity.onCreate runs initView and initData, which may already start requests
        // through mPresenter.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the presenter is detached and the activity is destroyed, so
        // no dialog window outlives the activity.
        loadingDialogDismiss();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showLoadingDialog(String message) {
        // A finishing screen shows no dialog.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            // The dialog is created once and reused, so repeated calls only change its message.
            // Because it is not cancelable, the back key cannot close it; only
            // loadingDialogDismiss can.
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    @Override
    public void loadingDialogDismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
