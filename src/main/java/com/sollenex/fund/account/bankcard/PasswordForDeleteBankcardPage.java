/*
 * Asks for the trade password and deletes the card taken from bundle key key_data in one server
 * call that sends the card id and the password together. On a "true" reply it removes page 105
 * from the window stack, returns to the previous page and confirms with a toast.
 * TradePasswordPage2 supplies the password entry and calls onPasswordSubmit.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.os.Bundle;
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
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;

@DJRouteNode(desc = "删除银行卡-输入交易密码", pageId = 107, path = "/pwd/delete/bank")
public class PasswordForDeleteBankcardPage extends TradePasswordPage2 {

    BankListRsp.BankInfo bankInfo;

    public PasswordForDeleteBankcardPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);

        bankInfo = bundle.getParcelable("key_data");
    }

    @Override
    protected void onPasswordSubmit(final String password) {
        // The loading dialog is shown directly here, before the request is built, rather than in
        // the subscriber's onStart.
        showLoadingDialog();
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object resultData) {
                handleResult((String) resultData);
            }
            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                // Unlike the other callbacks, this one does not call super; the error code and
                // message go to the page's onTradeError with a null third argument.
                dismissLoadingDialog();
                PasswordForDeleteBankcardPage.this.onTradeError(errorCode, errorMsg, null);
            }

            public void handleResult(String resultData) {
                // Any reply other than a case-insensitive "true" leaves the user on this page.
                if("true".equalsIgnoreCase(resultData)) {
                    // Page 105 is removed first so that showPrevious does not return to it.
                    mWindowController.removePage(105);
                    mWindowController.showPrevious();
                    Toast.makeText(getHostActivity(), "银行卡已删除", Toast.LENGTH_LONG).show();
                }
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().deleteBankCard(bankInfo.id, password, subscriber);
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

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 107;
    }
}
