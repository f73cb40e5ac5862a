/*
 * Declares a provider, told apart by a byte returned from getType, that opens buy, login, account
 * and bank-phone windows inside a WindowController and builds a holding view. Buying reports
 * through TradeOrderManager.OrderCallback. openAccountLogin, updateBankPhone and openLogin use
 * LoginManager.LoginWindowCallback, while showLoginPage and openWindow use
 * LoginManager2.LoginCallback. startLogin, showPage and hidePage work on an Activity and an int
 * index instead of a controller.
 */
package com.sollenex.fund.commonlib.moduleService.entry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;

public interface HoldingWindowProvider {

    byte getType();

    void showBuyPage(WindowController windowController, Bundle extra, TradeOrderManager.OrderCallback orderCallback);
    void startLogin(Activity activity, int index);
    void openAccountLogin(WindowController controller, Bundle bundle, LoginManager.LoginWindowCallback callback);
    void showLoginPage(WindowController controller,LoginManager2.LoginCallback callback);
    void updateBankPhone(WindowController controller, Bundle bundle, LoginManager.LoginWindowCallback callback);
    void openLogin(WindowController controller, Bundle bundle, LoginManager.LoginWindowCallback callback);
    void openWindow(WindowController controller, Bundle bundle, LoginManager2.LoginCallback callback);
    /**
     * View creation is split from binding: bindEvaHoldingView takes an EvaHoldingRsp and an
     * existing View to fill.
     */
    View createEvaHoldingView(Context context);
    void bindEvaHoldingView(EvaHoldingRsp holding, WindowController windowController, View convertView);
    void showPage(Activity activity, int index);
    void hidePage(Activity activity, int index);
}
