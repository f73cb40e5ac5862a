/*
 * Trade-password page that turns on fingerprint payment. The submitted password is attached to the
 * SoterData passed in under "key_data", and the whole object is sent in one enable request. A
 * response whose "open" field is true shows a success toast, records the flag in UserSettings and
 * returns to the previous page after 300 ms.
 */
package com.sollenex.fund.account.password;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.basePages.password.SafeTradePasswordPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.prefs.UserSettings;

/**
 * 腾讯安全支付
 * 验证交易密码
 */
@DJRouteNode(pageId = 127, desc = "指纹解锁-输入交易密码", path = "/pwd/soter")
public class PasswordForTencentSoter extends SafeTradePasswordPage {
    /**
     * Taken from the page's bundle and updated in place with the password before it is sent.
     */
    SoterData soterData;

    public PasswordForTencentSoter(WindowController windowController, Bundle data) {
        super(windowController, data);
        soterData = data.getParcelable("key_data");
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("验证交易密码");
    }

    @Override
    protected void onPasswordSubmit(String pwd) {
        soterData.password = pwd;
        // The dialog is dismissed in onNext or in either error callback, because there is no
        // onCompleted override.
        showLoadingDialog();
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject object) {
                dismissLoadingDialog();
                handleResult(object);
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int status, String errStr) {
                super.onRspError(status, errStr);
                dismissLoadingDialog();
            }

            public void handleResult(JsonObject jsonObject) {
                // Anything else, such as a null object, a missing "open" field or false, leaves
                // the page open with no message.
                if (jsonObject != null && jsonObject.has("open") && jsonObject.get("open").getAsBoolean()) {
                    Toast.makeText(getHostActivity(), "指纹支付开启成功", Toast.LENGTH_LONG).show();
                    UserSettings.getInstance().setTencentSort(true);
                    // The return to the previous page is posted on the content view to run 300 ms
                    // later.
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWindowController.showPrevious();
                        }
                    }, 300);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().enableSoterPay(soterData, subscriber);
    }

    @Override
    public int getPageID() {
        // Matches pageId 127 in the route annotation.
        return 127;
    }


}
