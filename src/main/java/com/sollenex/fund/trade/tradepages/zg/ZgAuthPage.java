/*
 * Builds a qualified-investor authentication page and decides where the user goes next. The
 * constructor inflates the layout and wires every listener through initViews, and getView hands
 * the same root view to the window host. Three text views open dialogs: an explanation of family
 * proof documents, a mailing address, and a customer-service call prompt. The auth button fetches
 * user extension data. Its asynchronous result is checked first on the investment-experience
 * status and then on the asset-certification status to choose which page, if any, to open.
 */
package com.sollenex.fund.trade.tradepages.zg;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

/**
 * The pageId here and the value returned by getPageID are both 196.
 */
@DJRouteNode(desc = "资管合格投资者认证页", pageId = 196, path = "/zg/auth")
public class ZgAuthPage extends FunctionPage {
    /**
     * Created once in initViews and returned by getView, so the page always shows this single
     * inflated tree.
     */
    private View rootView;

    protected TextView tipText;
    protected Button authButton;
    protected TextView addressText;
    protected LinearLayout contentLayout;
    protected TextView phoneText;
    protected TextView assetDescText;

    public ZgAuthPage(WindowController mWindowController, Bundle bundle) {
        super(mWindowController, bundle);
        // handleUserExt passes mWindowController to RouteManager when it opens the follow-up
        // pages.
        this.mWindowController = mWindowController;
        initViews();
    }

    /**
     * Each call sends a new request, so repeated taps on the auth button send repeated requests
     * and may route more than once.
     */
    private void loadUserExt() {
        HttpSubscriber<UserExtRsp> subscriber = new HttpSubscriber<UserExtRsp>() {
            @Override
            public void onNext(UserExtRsp userExtRsp) {
                handleUserExt(userExtRsp);
            }

            public void handleUserExt(UserExtRsp rsp) {
                if (rsp == null) {
                    return;
                }
                int investExpStatus = rsp.getZgInvestExperienceStatus();
                int assetStatus = rsp.getZgAssetCertifyStatus();
                // The investment-experience check comes first. Statuses 0, 3 or 4 open page 203,
                // and the asset status is not looked at. For example, investExpStatus 1 with
                // assetStatus 3 skips this branch, reports the event and opens page 201. If
                // neither status is 0, 3 or 4, nothing opens and the tap has no visible effect.
                if (investExpStatus == 0 || investExpStatus == 3 || investExpStatus == 4) {
                    RouteManager.getInstance().openPageSimple(mWindowController, 203);
                } else {
                    if (assetStatus == 0 || assetStatus == 3 || assetStatus == 4) {
                        // The bundle is empty and gives page 201 no arguments.
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        // Integer.valueOf boxes the page id, so this calls the openPage overload
                        // that takes a bundle.
                        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(201), bundle);
                    }
                }
            }
        };

        // The subscriber is registered with the page before the request is issued.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    private void initViews() {
        // Inflated with no parent, so the host that calls getView attaches it.
        rootView = ViewInflater.inflate(R.layout.zg_auth_page, null);
        tipText = rootView.findViewById(R.id.tip);
        authButton = rootView.findViewById(R.id.btn_to_auth);
        addressText = rootView.findViewById(R.id.tv_check_address);
        contentLayout = rootView.findViewById(R.id.ll_content);
        phoneText = rootView.findViewById(R.id.tv_phone);
        assetDescText = rootView.findViewById(R.id.tv_zg_asset_desc);

        SpannableString assetDescTitle = new SpannableString(ResourceUtil.getString(R.string.zg_asset_desc));
        // indexOf returns -1 if the phrase is missing. The resource string must contain it, or
        // setSpan gets a negative start and throws.
        int index = ResourceUtil.getString(R.string.zg_asset_desc).indexOf("什么是家庭证明材料？");
        // The end is index + 10 because the searched phrase, including its full-width question
        // mark, is exactly 10 characters long.
        assetDescTitle.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)), index, index + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        assetDescText.setText(assetDescTitle);
        assetDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setMessage("家庭成员仅指配偶及其未成年子女；家庭证明材料：含家庭成员的户口本/夫妻结婚证。")
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });

        SpannableString addressTitle = new SpannableString("如果您需要线下邮寄认证材料，我们提供顺丰到付服务，点击查看邮寄地址");
        // Only the last 8 characters get the accent colour, which are exactly the trailing "tap to
        // view mailing address" phrase. Changing the sentence's ending means changing this offset
        // too.
        addressTitle.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)), addressTitle.length() - 8, addressTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addressText.setText(addressTitle);
        addressText.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setTitle("邮寄地址");
            builder.setMessage("收件地址：示例市示例区示例路 1 号示例大厦 A 座 1 层 \n收件人：示例公司 \n邮编：000000")
                    .setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        });

        // The number shown here comes from a resource, while the dial action builds its own tel:
        // URI.
        phoneText.setText(ResourceUtil.getString(R.string.dj_phone_number));
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_phone_number))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("tel:01000000000");
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call, so no call permission is needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                // The intent is started from the host activity, which also
                                // supplies the context for every dialog on this page.
                                getHostActivity().startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserExt();
            }
        };
        authButton.setOnClickListener(listener);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title bar shows only a title taken from a string resource.
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.zg_investor_auth));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 196;
    }
}
