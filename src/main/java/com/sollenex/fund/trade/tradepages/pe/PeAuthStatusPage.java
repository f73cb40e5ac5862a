/*
 * Shows the user's qualified-investor service page, with three certification rows and an optional
 * contract entry. Each time the page becomes visible it fetches the user's extended status again.
 * showStatus then maps each row's numeric status (0 to 4) to a label, a colour and a click action.
 * Unfinished, failed or expired rows route to the matching certification flow; under-review rows
 * open a progress page, and certified rows either show a toast or open a detail page. The contract
 * row is shown or hidden from the contract status.
 */
package com.sollenex.fund.trade.tradepages.pe;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 合格投资者服务页
 */
@DJRouteNode(path = "/pe/auth/service", desc = "合格投资者服务页", pageId = 168)
public class PeAuthStatusPage extends FunctionPage {

    /**
     * Each certification row pairs a status TextView with a clickable LinearLayout; showStatus
     * rewrites both on every load.
     */
    protected TextView investDataStatusText;
    protected LinearLayout investDataLayout;
    protected TextView pfStatusText;
    protected TextView zgStatusText;
    protected LinearLayout pfLayout;
    protected LinearLayout zgLayout;

    protected LinearLayout contractLayout;

    private View rootView;

    /**
     * Only the views are looked up here; no data is loaded until visible() runs.
     */
    public PeAuthStatusPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        mWindowController = windowController;
        initViews();
    }

    /**
     * Loading on every visibility change means the rows refresh after the user returns from a
     * certification page, without a manual reload.
     */
    @Override
    public void visible() {
        super.visible();
        loadUserExtStatus();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.pe_auth_status_page, null);
        investDataStatusText = rootView.findViewById(R.id.tv_invest_data_status);
        investDataLayout = rootView.findViewById(R.id.ll_invest_data);
        pfStatusText = rootView.findViewById(R.id.tv_pf_status);
        zgStatusText = rootView.findViewById(R.id.tv_zg_status);
        pfLayout = rootView.findViewById(R.id.ll_pf);
        zgLayout = rootView.findViewById(R.id.ll_zg);
        contractLayout = rootView.findViewById(R.id.ll_my_contract);


    }

    /**
     * Every call issues a fresh request, so repeated visibility changes can have several requests
     * in flight, and the last response to arrive sets the rows.
     */
    private void loadUserExtStatus() {
        HttpSubscriber<UserExtRsp> subscriber = new HttpSubscriber<UserExtRsp>() {
            @Override
            public void onNext(UserExtRsp rsp) {
                handleUserExt(rsp);
            }

            public void handleUserExt(UserExtRsp userExtResp) {
                // A null response leaves the rows as they were from the previous load, or empty on
                // first show.
                if (userExtResp != null) {
                    showStatus(userExtResp);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getPortfolioApi().fetchUserExt(subscriber);
    }

    /**
     * Labels start empty and colours start orange; only status 2 switches a row to the secondary
     * text colour. A status outside 0 to 4 matches no case, so that row shows an empty label in
     * orange and keeps whatever click listener an earlier load set. For example, a response with
     * investor status 2 and zg status 3 gives "已认证" in the secondary colour and "审核失败，请重新认证" in
     * orange.
     */
    private void showStatus(final UserExtRsp userExtResp) {
        int pfStatusColor = R.color.orange;
        int zgStatusColor = R.color.orange;
        int investDataStatusColor = R.color.orange;
        String pfStatus = "";
        String zgStatus = "";
        String investDataStatus = "";

        // setOnClickListener replaces the previous listener, so each load leaves exactly one
        // action per row that matched a case.
        switch (userExtResp.getInvestorStatus()) {
            case 0:
                pfStatus = "未认证";
                pfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        // Page 166 is PeAuthPage, so unfinished, failed and expired investor
                        // certification all restart at that entry page.
                        RouteManager.getInstance().openPage(mWindowController, 166, bundle);
                    }
                });
                break;
            case 1:
                pfStatus = "审核中";
                pfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openPageSimple is used with no Bundle and no event report, unlike the
                        // other branches.
                        RouteManager.getInstance().openPageSimple(mWindowController, 169);
                    }
                });
                break;
            case 2:
                pfStatus = "已认证";
                pfStatusColor = R.color.dj_text_level2_color;
                pfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        // The certified case reports the same event as the retry cases, but only
                        // shows a toast instead of navigating.
                        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.pe_finish_asset_proof), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 3:
                pfStatus = "审核失败，请重新认证";
                pfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        RouteManager.getInstance().openPage(mWindowController, 166, bundle);
                    }
                });
                break;
            case 4:
                pfStatus = "已失效，请重新认证";
                pfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        RouteManager.getInstance().openPage(mWindowController, 166, bundle);
                    }
                });
                break;
        }

        // Follows the same 0–4 pattern as the row above, but routes to pages 196 and 200 instead
        // of 166 and 169.
        switch (userExtResp.getZgInvestorStatus()) {
            case 0:
                zgStatus = "未认证";
                zgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        RouteManager.getInstance().openPage(mWindowController, 196, bundle);
                    }
                });
                break;
            case 1:
                zgStatus = "审核中";
                zgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteManager.getInstance().openPageSimple(mWindowController, 200);
                    }
                });
                break;
            case 2:
                zgStatus = "已认证";
                zgStatusColor = R.color.dj_text_level2_color;
                zgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.pe_finish_asset_proof), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 3:
                zgStatus = "审核失败，请重新认证";
                zgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        RouteManager.getInstance().openPage(mWindowController, 196, bundle);
                    }
                });
                break;
            case 4:
                zgStatus = "已失效，请重新认证";
                zgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 14));
                        RouteManager.getInstance().openPage(mWindowController, 196, bundle);
                    }
                });
                break;
        }


        // This row reports event code 13 rather than 14. Statuses 0, 3 and 4 open page 147, status
        // 1 opens 164, and status 2 opens 159, so the certified state here is still navigable.
        switch (userExtResp.getIdcardVerifyStatus()) {
            case 0:
                investDataStatus = "未认证";
                investDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().report(new DJEvent(10500, 13));
                        // A null Bundle is passed here, while the under-review branch passes an
                        // empty Bundle; the target pages receive these as given.
                        RouteManager.getInstance().openPage(mWindowController, 147, null);
                    }
                });
                break;
            case 1:
                investDataStatus = "审核中";
                investDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        EventManager.getInstance().report(new DJEvent(10500, 13));
                        RouteManager.getInstance().openPage(mWindowController, 164, bundle);
                    }
                });
                break;
            case 2:
                investDataStatus = "已认证";
                investDataStatusColor = R.color.dj_text_level2_color;
                investDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().report(new DJEvent(10500, 13));
                        RouteManager.getInstance().openPage(mWindowController, 159, null);
                    }
                });
                break;
            case 3:
                investDataStatus = "审核失败，请重新认证";
                investDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().report(new DJEvent(10500, 13));
                        RouteManager.getInstance().openPage(mWindowController, 147, null);
                    }
                });
                break;
            case 4:
                investDataStatus = "已失效，请重新认证";
                investDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventManager.getInstance().report(new DJEvent(10500, 13));
                        RouteManager.getInstance().openPage(mWindowController, 147, null);
                    }
                });
                break;
        }

        // Text and colour are applied after all three switches, so each row is updated together
        // from the values the switches chose.
        pfStatusText.setText(pfStatus);
        pfStatusText.setTextColor(ResourceUtil.getColor(pfStatusColor));

        zgStatusText.setText(zgStatus);
        zgStatusText.setTextColor(ResourceUtil.getColor(zgStatusColor));

        investDataStatusText.setText(investDataStatus);
        investDataStatusText.setTextColor(ResourceUtil.getColor(investDataStatusColor));

        // Only 1 and 0 change visibility; any other contract status leaves the row as the layout
        // or a previous load left it.
        if (userExtResp.getContractStatus() == 1) {
            contractLayout.setVisibility(View.VISIBLE);
        } else if (userExtResp.getContractStatus() == 0) {
            contractLayout.setVisibility(View.GONE);
        }


        // The listener is attached whatever the contract status is, but it can only be tapped
        // while the row is visible.
        contractLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventManager.getInstance().report(new DJEvent(10500, 15));
                RouteManager.getInstance().openPageSimple(mWindowController, 152);
            }
        });


    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("合格投资者服务");
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Must match the pageId 168 declared in the route annotation.
     */
    @Override
    public int getPageID() {
        return 168;
    }
}
