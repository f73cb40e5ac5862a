/*
 * Shows the private-fund qualified-investor certification entry page, with a mailing-address tip,
 * a hotline number and a certify button. All views are inflated and wired once in the constructor
 * through initViews, and getView hands the same root back to the window framework. Tapping the
 * button fetches the user's extended status from the portfolio API. Only when the
 * asset-certification status is 0, 3 or 4 does it report an event and route on to page 148. The
 * two dialogs are built from the host activity each time their text is tapped.
 */
package com.sollenex.fund.trade.tradepages.pe;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

/**
 * The pageId here and the value returned by getPageID are both 166; the status page routes to this
 * page by that id, so keep the three in step.
 */
@DJRouteNode(path = "/pe/auth", desc = "私募合格投资者认证页", pageId = 166)
public class PeAuthPage extends FunctionPage {

    protected TextView tipText;
    protected Button authButton;
    protected TextView addressText;
    protected LinearLayout contentLayout;
    protected TextView phoneText;
    private View rootView;

    /**
     * Views are built here rather than lazily, so getView already returns the inflated root when
     * the framework first asks for it.
     */
    public PeAuthPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        mWindowController = windowController;
        initViews();
    }


    /**
     * Each call sends a new request; nothing here guards against repeated taps, so several
     * responses may arrive and each one is handled on its own.
     */
    private void subscribeUserExtStatus() {
        HttpSubscriber<UserExtRsp> subscriber = new HttpSubscriber<UserExtRsp>() {
            @Override
            public void onNext(UserExtRsp rsp) {
                handleUserExt(rsp);
            }

            public void handleUserExt(UserExtRsp userExtResp) {
                if (userExtResp != null) {
                    userExtResp.getInvestExperienceStatus();
                    final int authStatus = userExtResp.getAssetCertifyStatus();     // 资产认证状态
                    // Codes 0, 3 and 4 lead to the next page; any other code, 1 and 2 included,
                    // falls through silently, so the tap gives no visible feedback.
                    if (authStatus == 0 ||  authStatus == 3 || authStatus == 4) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        // An empty Bundle is passed, so the target page gets no arguments from
                        // here.
                        RouteManager.getInstance().openPage(mWindowController, 148, bundle);
                    }
                }
            }


        };
        // The subscriber is registered with the page before the request starts, so the page holds
        // it for the whole call.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }


    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.pe_auth_page, null);
        tipText = rootView.findViewById(R.id.tip);
        authButton = rootView.findViewById(R.id.btn_to_auth);
        addressText = rootView.findViewById(R.id.tv_check_address);
        contentLayout = rootView.findViewById(R.id.ll_content);
        phoneText = rootView.findViewById(R.id.tv_phone);

        String tipStr = "如果您需要线下邮寄认证材料，我们提供顺丰到付服务，点击查看邮寄地址";
        SpannableString spannableString = new SpannableString(tipStr);
        // Only the last 8 characters are coloured, which covers the closing call-to-action phrase;
        // if the tip text is edited, this offset must change with it or the wrong span is
        // highlighted.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)), tipStr.length() - 8, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressText.setText(spannableString);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is tied to the host activity, so it can only be shown while the page
                // has one.
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setTitle("邮寄地址");
                builder.setMessage("收件地址：示例市示例区示例路 1 号示例大厦 A 座 10 层 \n" +
                                "收件人：示例公司 \n" +
                                "邮编：000000")
                        .setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The visible number comes from a string resource, while the dial action below uses its
        // own literal, so changing one does not change the other.
        phoneText.setText(ResourceUtil.getString(R.string.dj_phone_number));

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getHostActivity())
                        .setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_phone_number))
                        .setPositiveButton("确定", (dialogInterface, i) -> callPhone(dialogInterface, i))
                        .setNegativeButton("取消", (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                        .show();
            }

            private void callPhone(DialogInterface dialogInterface, int i) {
                // Dialling runs before the dismiss, so the dialog closes only after the dial
                // request has been handed off.
                DeviceUtils2.dialPhone(getHostActivity(), "01000000000");
                dialogInterface.dismiss();
            }

            private void dismissDialog(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

        });

        // The button only starts the status check; which page opens next is decided in the
        // subscriber's response handler.
        View.OnClickListener authOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeUserExtStatus();
            }
        };
        authButton.setOnClickListener(authOnClickListener);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.pf_investor_auth));
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Must equal the pageId in the route annotation above.
     */
    @Override
    public int getPageID() {
        return 166;
    }

}
