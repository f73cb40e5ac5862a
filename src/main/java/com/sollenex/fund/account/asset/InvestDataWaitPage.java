/*
 * Shows a fixed review-in-progress screen with a tappable customer service number. The constructor
 * inflates the layout, makes the in-progress section visible and sets up the phone link, and
 * nothing is loaded from the network. Tapping the number asks for confirmation in a dialog, and
 * only the positive button places the call.
 */
package com.sollenex.fund.account.asset;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

@DJRouteNode(desc = "投资者信息审核中页", path = "/invest/data/waite", pageId = 164)
public class InvestDataWaitPage extends FunctionPage {

    /**
     * These are review status strings, and ingStatus and ingStatusValue hold the same text.
     */
    public static String ingStatus = "ing"; //审核中
    public static String initStatus = "init"; //初始状态

    static String ingStatusValue = "ing";

    protected TextView dayText;
    protected LinearLayout ingLayout;
    protected TextView phoneText;
    private View rootView;

    public InvestDataWaitPage(WindowController mWindowController, Bundle params) {
        super(mWindowController,params);
        this.mWindowController = mWindowController;
        initViews();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
    }

    private void initViews(){
        rootView = ViewInflater.inflate(R.layout.pe_invest_data_wait_page, null);
        dayText = rootView.findViewById(R.id.tv_day);
        ingLayout = rootView.findViewById(R.id.ll_ing);
        phoneText = rootView.findViewById(R.id.tv_phone);

        //默认显示审核中状态
        ingLayout.setVisibility(View.VISIBLE);
        // The number shown here and in the dialog message comes from dj_phone_number, but the dial
        // uses phone_number_real, so the two resources can differ in format.
        phoneText.setText(ResourceUtil.getString(R.string.dj_phone_number));
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on the host activity on each tap, so repeated taps each
                // show their own dialog.
                new AlertDialog.Builder(getHostActivity())
                        .setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_phone_number))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The call is dialed through DeviceUtils2 with the host activity
                                // before the dialog is dismissed, while the negative button only
                                // dismisses.
                                DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.phone_number_real));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig conf = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.invest_data));
        return conf;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        // This matches pageId 164 in the route annotation.
        return 164;
    }
}
