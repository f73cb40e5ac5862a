/*
 * Entry page of the card-change flow: it shows a tip, a customer-service hotline link and a button
 * that moves on to the email page. It stores the card, password and password sign from its route
 * bundle unchanged and passes them under the same keys to page 176. Page 176, ChangeCardEmailPage,
 * reads them in its constructor.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

@DJRouteNode(path = "/bank/cards/changecard/entrance", pageId = 178, desc = "换卡入口页面")
public class ChangeCardEnterPage extends FunctionPage {
TextView tipText;
Button authButton;
LinearLayout contentLayout;
TextView phoneText;
/**
 * This page only forwards it. ChangeCardEmailPage reads its id in its constructor, so a null here
 * fails on the next page rather than this one.
 */
BankListRsp.BankInfo bankInfo;

String password;
private final String pwdSign;


    public ChangeCardEnterPage(WindowController windowController, Bundle pageParams) {
        super(windowController, pageParams);
        // The auth button's route call opens the next page through this controller.
        mWindowController = windowController;
        bankInfo = pageParams.getParcelable("key_data");
        password = pageParams.getString("key_password");
        pwdSign = pageParams.getString("key_pwd_sign");
    }

    @Override
    public void visible() {
        super.visible();

    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("申请换卡");
        return titleBarConfig;
    }

    /**
     * Called from getView on each inflation. It looks up the views and binds the hotline and auth
     * button listeners.
     */
    private void initViews(View root){
        tipText = root.findViewById(R.id.tip);
        authButton = root.findViewById(R.id.btn_to_auth);
        contentLayout = root.findViewById(R.id.ll_content);
        phoneText = root.findViewById(R.id.tv_phone);

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message shows the hotline display text resource, while a separate number
                // resource is dialled. Cancel only closes the dialog.
                AlertDialog.Builder callDialog = new AlertDialog.Builder(getHostActivity()).setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_custom_service_tel_text)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.dj_custom_service_tel_num));
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                callDialog.show();
            }
        });

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These keys must match the ones ChangeCardEmailPage reads: key_data, key_password
                // and key_pwd_sign.
                Bundle pageParams = new Bundle();
                pageParams.putParcelable("key_data", bankInfo);
                pageParams.putString("key_password", password);
                pageParams.putString("key_pwd_sign", pwdSign);
                // Page 176 is the route id of ChangeCardEmailPage.
                RouteManager.getInstance().openPage(mWindowController, 176, pageParams);
            }
        });

    }
    @Override
    public View getView() {
        // initViews must run on this root before it is returned, so the listeners are in place
        // when the page shows.
        View root = ViewInflater.inflate(R.layout.page_change_card_enter, null);
        initViews(root);
        return root;

    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation above.
        return 178;
    }
}
