/*
 * Shows the waiting page that opens once a card change has been submitted, with a warning text
 * that has a colored range. A phone link asks for confirmation before dialing the service hotline.
 * The title bar has a done button as its only added item, which calls removePageAfterPage with
 * page id 30. The whole view is built in the constructor, and getView returns that same root.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

/**
 * 换卡页面
 */
@DJRouteNode(desc="换卡等待页面", path="/bank/cards/changecard/wait", pageId = 180)


public class ChangeCardWaitPage extends FunctionPage {

    public static String STATUS_INIT = "init";
    public static String STATUS_ING = "ing";

    /**
     * Initialised from STATUS_ING, so it holds "ing".
     */
    static String STATUS_RUNNING = STATUS_ING;

    TextView warnDescView;
    LinearLayout ingLayout;
    TextView phoneView;

    private View rootView;

    /**
     * initView runs here, so the views exist before getView or getTitlebarParams is called.
     */
    public ChangeCardWaitPage(WindowController controller, Bundle arguments) {
        super(controller, arguments);
        mWindowController = controller;
        initView();
    }

    public void firstVisible() {
        super.firstVisible();
    }

    private void initView() {
        rootView = ViewInflater.inflate(R.layout.change_card_wait_page, null);
        warnDescView = (TextView) rootView.findViewById(R.id.tv_warn_desc);
        ingLayout = (LinearLayout) rootView.findViewById(R.id.ll_ing);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        ingLayout.setVisibility(View.VISIBLE);
        // The dialog text uses the display string resource, while the dialed number comes from a
        // separate number resource; only the confirm button dials.
        phoneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                (new AlertDialog.Builder(getHostActivity())).setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_custom_service_tel_text)).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.dj_custom_service_tel_num));
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });


        // Colors the characters at index 14 to 18 (end 19 exclusive, five characters); the
        // resource string must be at least 19 characters long or setSpan throws.
        SpannableString stringBuilder = new SpannableString(ResourceUtil.getString(R.string.change_card_wait_warn));
        stringBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                14,
                19, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        warnDescView.setText(stringBuilder);
    }

    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("提交审核");
        // Removes the config's default left items, so the right-side done item is the one added
        // exit.
        config.leftItems.clear();

        TitleBar.TitleBarItem item = new TitleBar.TitleBarItem();
        item.type = 1;
        item.title = (ResourceUtil.getString(R.string.done));


        item.clickListener = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes page id 30 to the window controller's removePageAfterPage.
                mWindowController.removePageAfterPage(30);
            }
        });

        config.rightItems.add(item);
        return config;
    }

    public View getView() {
        return rootView;
    }

    public int getPageID() {
        return 180;
    }
}
