/*
 * Routed page listing a plan's holdings, identified by the code passed in the extras. The
 * constructor builds the view once, and every time the page becomes visible it fetches the
 * position detail. The result feeds the list adapter and the explanation shown in the gain-rate
 * dialog. That dialog uses server-provided title and text when present and falls back to string
 * resources otherwise.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.GroupHoldingDetail;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.quoation.detail.widget.SecondaryNavBar;

/**
 * 组合持仓分布
 */
@DJRouteNode(desc = "组合持仓组成详情列表页面", pageId = 192,
        path = "/group/holding")
public class GroupPlanHoldingPage extends FunctionPage {

    View rootView;
    private SecondaryNavBar navBar;
    private CommonRefreshLayout refreshLayout;
    private ListView listView;
    private GroupHoldingAdapter adapter;
    private TextView gainRateView;
    /**
     * Empty until a response supplies them, which makes the dialog use the resource defaults.
     */
    private String gainRateTitle = "";
    private String gainRateExplain = "";


    /**
     * Holdings code taken from the "key_code" extra; it stays null when no extras are given.
     */
    String code;

    public GroupPlanHoldingPage(WindowController wc, Bundle extra) {
        super(wc, extra);
        if (extra != null) {
            code = extra.getString("key_code");
        }
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(mWindowController.getHostActivity()).inflate(
                R.layout.page_plan_holding_list, null);
        refreshLayout = rootView.findViewById(R.id.can_refresh_layout);
        gainRateView = rootView.findViewById(R.id.tv_gain_rate);
        // The dialog cannot be dismissed by back or an outside tap, only by its single button.
        gainRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getHostActivity()).setTitle(FundStringUtil.isEmpty(gainRateTitle) ?
                        ResourceUtil.getString(R.string.gain_rate) : gainRateTitle).setMessage(FundStringUtil.isEmpty(gainRateExplain) ?
                        ResourceUtil.getString(R.string.group_gain_rate_explain) : gainRateExplain).setPositiveButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).create().show();
            }
        });
        // Both refresh and load-more are disabled, so the layout only hosts the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        listView = refreshLayout.getListView();
        listView.setDivider(null);
        adapter = new GroupHoldingAdapter();
        listView.setAdapter(adapter);
        navBar = rootView.findViewById(R.id.holding_secondary_nav_bar);
        navBar.setPage(this);
        TextView tvTitle = navBar.findViewById(R.id.secondary_title);
        tvTitle.setText("组合持仓分布");
    }


    @Override
    public void visible() {
        super.visible();
        loadHolding(this.code);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void loadHolding(String code) {
        HttpSubscriber<GroupHoldingDetail> subscriber = new HttpSubscriber<GroupHoldingDetail>() {
            @Override
            public void onNext(GroupHoldingDetail data) {
                handleDetail(data);
            }

            public void handleDetail(GroupHoldingDetail data) {
                adapter.setHoldingDetail(data);
                fillIndicators(data);
            }
        };
        // Ties the request to this page's subscriptions before it is sent.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getPositionDetail(code, subscriber);
    }

    /**
     * Looks for entries of type "yield", compared case-insensitively. The title is copied and the
     * docs are joined as bullet lines, e.g. ["a","b"] becomes "· a\n· b\n". A later yield entry
     * overwrites an earlier one, and null docs keep the previous explanation.
     */
    private void fillIndicators(GroupHoldingDetail data) {
        if (data.indicatorDocs == null || data.indicatorDocs.size() <= 0) {
            return;
        }
        for (GroupHoldingDetail.IndicatorDocs item : data.indicatorDocs) {
            if (item.type.equalsIgnoreCase("yield")) {
                gainRateTitle = item.title;
                if (item.docs != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : item.docs) {
                        sb.append("· ").append(s).append("\n");
                    }
                    gainRateExplain = sb.toString();
                }
            }
        }
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation.
        return 192;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // No title bar config is returned; the title comes from the secondary nav bar set up in
        // initView.
        return null;
    }

    @Override
    protected boolean isEnableSwipeBack() {
        return true;
    }
}
