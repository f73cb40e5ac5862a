/*
 * Shows the waiting-for-review state of the asset proof flow, reusing the asset-proof layout with
 * the progress block shown and the main content hidden. The constructor inflates the layout and
 * wires only the hotline click. Every visible() call then refetches the user status into the two
 * labels and the money fund code into fdCode. Both subscribers go through addSubscription before
 * their requests are issued.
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
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

/**
 * The pageId matches the value getPageID returns.
 */
@DJRouteNode(path = "/asset/proof/wait", pageId = 169, desc = "资产证明-审核中")
public class AssetProofWaitPage extends FunctionPage {

    private View rootView;

    protected TextView tvInvestExperienceStatus;
    protected TextView tvAssetProofStatus;
    protected TextView tvStatus;
    protected LinearLayout llCashAuth;
    protected LinearLayout llAssetProofAuth;
    protected LinearLayout llContent;
    protected TextView tvDay;
    protected LinearLayout llIng;
    protected TextView tvPhone;

    /**
     * Set from each money-fund response; null until the first one arrives.
     */
    String fdCode;

    /**
     * Views and the hotline handler are set up here, before visible() can run.
     */
    public AssetProofWaitPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        mWindowController = windowController;
        initViews();
    }

    @Override
    public void visible() {
        super.visible();
        loadCashInfo();
        loadCertifyStatus();
    }

    private void loadCertifyStatus() {
        HttpSubscriber<UserExtRsp> listener = new HttpSubscriber<UserExtRsp>() {
            @Override
            public void onNext(UserExtRsp userExtRsp) {
                showCertifyStatus(userExtRsp);
            }

            public void showCertifyStatus(UserExtRsp rsp) {
                // A null response leaves the labels unchanged.
                if (rsp == null) {
                    return;
                }
                AssetProofWaitPage.this.showCertifyStatus(rsp);
            }
        };
        addSubscription(listener);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(listener);
    }

    /**
     * Unmatched status values, for example 5 for asset status or 4 for investment experience,
     * produce an empty label because both strings start empty.
     */
    private void showCertifyStatus(UserExtRsp rsp) {
        String testResult = "";
        String assetResult = "";
        switch (rsp.getAssetCertifyStatus()) {
            case 0:
                assetResult = "未认证";
                break;
            case 1:
                assetResult = "审核中";
                break;
            case 2:
                assetResult = "已认证";
                break;
            case 3:
                assetResult = "审核失败";
                break;
            case 4:
                assetResult = "已失效";
                break;
        }

        // This switch stops at 3, while the asset-status switch above also handles 4.
        switch (rsp.getInvestExperienceStatus()) {
            case 0:
                testResult = "未认证";
                break;
            case 1:
                testResult = "审核中";
                break;
            case 2:
                testResult = "已认证";
                break;
            case 3:
                testResult = "审核失败";
                break;
        }

        tvInvestExperienceStatus.setText(testResult);
        tvAssetProofStatus.setText(assetResult);
    }

    private void loadCashInfo() {
        HttpSubscriber<CashInfo> configListener = new HttpSubscriber<CashInfo>() {
            @Override
            public void onNext(CashInfo cashInfo) {
                handleCashInfo(cashInfo);
            }

            // Only fd_code is kept from the response.
            public void handleCashInfo(CashInfo cashInfo) {
                fdCode = cashInfo.fd_code;
            }
        };
        addSubscription(configListener);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(configListener);
    }

    private void initViews() {
        // Uses the same layout resource as AssetProofPage; the visibility settings below decide
        // which block shows.
        rootView = ViewInflater.inflate(R.layout.pe_asset_proof_page, null);
        tvInvestExperienceStatus = rootView.findViewById(R.id.tv_invest_experience_status);
        tvAssetProofStatus = rootView.findViewById(R.id.tv_asset_proof_status);
        tvStatus = rootView.findViewById(R.id.tv_status);
        llCashAuth = rootView.findViewById(R.id.ll_cash_auth);
        llAssetProofAuth = rootView.findViewById(R.id.ll_asset_proof_auth);
        llContent = rootView.findViewById(R.id.ll_content);
        tvDay = rootView.findViewById(R.id.tv_day);
        llIng = rootView.findViewById(R.id.ll_ing);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        // Reversed from AssetProofPage: the progress block is visible and the main content is
        // hidden.
        llIng.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);

        // The label and the confirmation message both come from the dj_phone_number resource.
        tvPhone.setText(ResourceUtil.getString(R.string.dj_phone_number));
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmation dialog comes first. Only the positive button dials, and either
                // button dismisses the dialog.
                new AlertDialog.Builder(getHostActivity())
                        .setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_phone_number))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dials the literal number here through DeviceUtils2 before
                                // closing the dialog.
                                DeviceUtils2.dialPhone(getHostActivity(), "01055501234");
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
        // The title string keeps its trailing space as written.
        return TitleBar.createTitleConfig("合格投资者认证 ");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 169;
    }
}
