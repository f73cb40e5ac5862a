package com.sollenex.fund.commonlib.manager;

import android.os.Bundle;

import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * Opens the account-opening flow (real-name page 85, which binds the card through page 8) and
 * tells whether it ended with an opened account: the page hands back result_code 0 then.
 */
public class FundPageLauncher {

    public interface ResultListener {
        void onSuccess();

        void onFailure();
    }

    public static void launchWithResult(WindowController controller, final ResultListener listener) {
        RouteManager.getInstance().openPageWithCallback(controller, 85, null, new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle resultBundle) {
                if (resultBundle != null && resultBundle.getInt("result_code", 1) == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
