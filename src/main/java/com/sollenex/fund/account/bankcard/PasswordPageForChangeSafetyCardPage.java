/*
 * Asks for the trade password before the safety card is changed: the password is checked on the
 * server, and a non-empty signature in the reply opens page 110 with the card, the password and
 * that signature. TradePasswordPage2 supplies the password entry and calls onPasswordSubmit; the
 * card comes from bundle key key_data and is passed on unchanged. The flow matches the change-card
 * password page except for the target page and the key that carries the password.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.password.TradePasswordPage2;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CheckPasswordRsp;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(desc = "修改安全卡-输入密码", pageId = 108, path = "/pwd/change/safecard")
public class PasswordPageForChangeSafetyCardPage extends TradePasswordPage2 {

    BankListRsp.BankInfo bankInfo;

    public PasswordPageForChangeSafetyCardPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        bankInfo = bundle.getParcelable("key_data");
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Replaces the default title bar with a close icon on the left that goes back one page and
        // a centred title.
        TitleBar.TitleBarItem leftItem = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_close, getHostActivity()));
        leftItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.showPrevious();
            }
        };
        TitleBar.TitleBarItem titleItem = TitleBar.createTitleItem("请输入交易密码");

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.leftItems.add(leftItem);
        config.centerItems.add(titleItem);
        return config;
    }

    /**
     * The loading dialog is shown when the subscriber starts and dismissed on completion or on
     * either error callback.
     */
    @Override
    protected void onPasswordSubmit(final String password) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object resultData) {
                handleCheckResult((CheckPasswordRsp) resultData);
            }
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }
            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                dismissLoadingDialog();
            }
            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }
            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                dismissLoadingDialog();
            }

            public void handleCheckResult(CheckPasswordRsp resultData) {
                // An empty or null trade_pwd_sign is treated as a wrong password; the user stays
                // on this page and can retry.
                if(TextUtils.isEmpty(resultData.trade_pwd_sign)) {
                    Toast.makeText(getHostActivity(), "交易密码错误，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_data", bankInfo);
                // The password goes under key_pwd here, not key_password as in the change-card
                // flow.
                bundle.putString("key_pwd", password);
                bundle.putString("key_pwd_sign", resultData.trade_pwd_sign);
                RouteManager.getInstance().openPage(mWindowController, 110, bundle);
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkTradePassword(password, subscriber);
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 108;
    }
}
