package com.sollenex.fund.quoation.detail.zg;

import android.app.Activity;

/**
 * Tells a user whose trade account is not open or whose risk test is not done what is still
 * missing (the user check dialog of this package): its button sends the page on to open the
 * account or take the test, its close icon leaves the page.
 */
public class RiskTipDialog extends UserCheckDialog {

    public RiskTipDialog(Activity context) {
        super(context);
    }

    public void setCallback(final RiskTipCallback callback) {
        setListener(new UserCheckListener() {
            @Override
            public void onSubmit() {
                callback.onFailed();
            }

            @Override
            public void onClose() {
                callback.onCancel();
            }
        });
    }

    public interface RiskTipCallback {
        /** The account is not ready: open it or take the risk test. */
        void onFailed();

        void onCancel();

        /** Checks the account again. */
        void onRefresh();
    }
}
