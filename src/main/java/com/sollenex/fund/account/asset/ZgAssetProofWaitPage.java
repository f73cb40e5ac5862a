/*
 * Page 200 shows the asset-management qualified-investor review in progress. It inflates the same
 * zg_asset_proof_page layout as ZgAssetProofPage but shows the in-progress section and hides the
 * content section. Views are built once in the constructor. On each visible() it still fetches
 * cash info, storing fd_code, and the user ext record, whose two status codes become labels. The
 * only click handler is the phone row, which confirms before dialing the hotline.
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
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

@DJRouteNode(desc = "资管产品合格投资者审核中", path = "/asset/proof/wait/zg", pageId = 200)
public class ZgAssetProofWaitPage extends FunctionPage {
    /**
     * Inflated once by initViews and returned by getView.
     */
    private View rootView;

    protected TextView investExperienceStatusView;
    protected TextView assetProofStatusView;
    protected TextView statusView;
    protected LinearLayout cashAuthLayout;
    protected LinearLayout assetProofAuthLayout;
    protected LinearLayout contentLayout;
    protected TextView dayView;
    protected LinearLayout ingLayout;
    protected TextView phoneView;

    /**
     * Set by the cash info callback; null until the first response arrives.
     */
    String fdCode;


    public ZgAssetProofWaitPage(WindowController mWindowController, Bundle bundle) {
        super(mWindowController, bundle);
        this.mWindowController = mWindowController;

        // Builds the views in the constructor so getView never returns null once the page exists.
        initViews();
    }

    @Override
    public void visible() {
        // Both requests rerun on every visible(), refreshing the status labels each time the page
        // is shown.
        super.visible();
        requestCashInfo();
        requestUserExt();
    }

    private void requestUserExt() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleUserExt((UserExtRsp) o);
            }

            public void handleUserExt(UserExtRsp rsp) {
                // A null response keeps whatever labels are already shown.
                if(rsp == null){
                    return;
                }
                updateStatus(rsp);
            }
        };

        // The subscriber is registered with the page through addSubscription before the request
        // goes out.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    /**
     * Asset codes 0–4 and experience codes 0–3 have labels; any other value leaves that label
     * empty. For example, experience code 4 shows "".
     */
    private void updateStatus(UserExtRsp rsp) {
        String assetStatusStr = "";
        String investStatusStr = "";
        switch (rsp.getZgAssetCertifyStatus()) {
            case 0:
                assetStatusStr = "未认证";
                break;
            case 1:
                assetStatusStr = "审核中";
                break;
            case 2:
                assetStatusStr = "已认证";
                break;
            case 3:
                assetStatusStr = "审核失败";
                break;
            case 4:
                assetStatusStr = "已失效";
                break;
        }
        switch (rsp.getZgInvestExperienceStatus()) {
            case 0:
                investStatusStr = "未认证";
                break;
            case 1:
                investStatusStr = "审核中";
                break;
            case 2:
                investStatusStr = "已认证";
                break;
            case 3:
                investStatusStr = "审核失败";
                break;
        }
        investExperienceStatusView.setText(investStatusStr);
        assetProofStatusView.setText(assetStatusStr);
    }

    private void requestCashInfo() {
        final HttpSubscriber subscriberCashInfo = new HttpSubscriber() {
            @Override
            public void onNext(Object obj) {
                handleCashInfo((CashInfo) obj);
            }

            public void handleCashInfo(CashInfo info) {
                // Assumes a non-null CashInfo, since fd_code is read without a check.
                fdCode = info.fd_code;
            }
        };
        addSubscription(subscriberCashInfo);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(subscriberCashInfo);

    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.zg_asset_proof_page, null);
        investExperienceStatusView = rootView.findViewById(R.id.tv_invest_experience_status);
        assetProofStatusView = rootView.findViewById(R.id.tv_asset_proof_status);
        statusView = rootView.findViewById(R.id.tv_status);
        cashAuthLayout = rootView.findViewById(R.id.ll_cash_auth);
        assetProofAuthLayout = rootView.findViewById(R.id.ll_asset_proof_auth);
        contentLayout = rootView.findViewById(R.id.ll_content);
        dayView = rootView.findViewById(R.id.tv_day);
        ingLayout = rootView.findViewById(R.id.ll_ing);
        phoneView = rootView.findViewById(R.id.tv_phone);
        // The reverse of ZgAssetProofPage: the in-progress section is visible and the content
        // section is hidden, within the same layout.
        ingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        phoneView.setText(ResourceUtil.getString(R.string.dj_phone_number));
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the host activity as its context; confirming dials the
                // dj_phone_number value, and either button dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_phone_number))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.dj_phone_number));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // This title matches this page's route description.
        return TitleBar.createTitleConfig("资管产品合格投资者认证");
    }

    @Override
    public int getPageID() {
        // Kept equal to the pageId declared in @DJRouteNode.
        return 200;
    }

    @Override
    public View getView() {
        return rootView;
    }
}
