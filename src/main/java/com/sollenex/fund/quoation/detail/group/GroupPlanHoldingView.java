/*
 * Shows a plan's holdings as a pie chart of position types and a list of holding items, with a
 * details entry and a gain-rate explanation dialog. setData stores the plan and sends two
 * requests, position summary and position detail, whose responses can arrive in either order. Both
 * subscribers are registered through page.subscribeTo, so setPage must be called before setData.
 * The summary response rebuilds pieBeans and chartLabels and draws the chart in bindPieData, and
 * summary failures hide the chart. The detail response fills the adapter, shows or hides the
 * details entry, and may overwrite gainTitle and gainMessage, which the explain dialog reads.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.GroupHoldingDetail;
import com.sollenex.fund.commonlib.model.GroupHoldingPieChartRsp;
import com.sollenex.fund.commonlib.model.chart.ChartLabel;
import com.sollenex.fund.commonlib.model.chart.PieChartBean;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.commonlib.ui.widget.multitypechart.piechart.DJPieChartLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * (方案详情，持仓组件)
 */
public class GroupPlanHoldingView extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {

    /**
     * Each constructor calls initView, so the child views exist whichever inflation path creates
     * this view.
     */
    public GroupPlanHoldingView(Context context) {
        super(context);
        initView();
    }

    public GroupPlanHoldingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanHoldingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ImageView explainIcon;
    private GroupHoldingAdapter holdingAdapter;
    /**
     * Set by drawPieChart so that it configures and fills the chart at most once. bindPieData
     * neither reads nor sets it.
     */
    private boolean chartRendered;
    private PlanInfo planInfo;
    private PlanDetailContract.PlanPageActions page;
    private View detailEntry;
    /**
     * Replaced on each bindPieData call, with one slice per returned position.
     */
    private List<PieChartBean> pieBeans;
    /**
     * Centre labels for the chart; bindPieData always puts exactly one label here.
     */
    private List<ChartLabel> chartLabels;
    private DJPieChartLayout pieChartLayout;
    private TextView gainTipsView;
    /**
     * Empty until a detail response carries a "yield" indicator doc. While empty, the explain
     * dialog falls back to string resources.
     */
    private String gainTitle = "", gainMessage = "";
    private TextView emptyView;

    private WrapContentListView holdingList;    //持仓列表

    private void initView() {

        // Clears any existing children so this layout holds only the inflated info view.
        removeAllViews();
        // Because the parent is null, the root's layout_ attributes from the XML are not applied,
        // and addView gives it default LinearLayout params.
        View infoView = ViewInflater.inflate(R.layout.group_holding_gain_view , null);
        addView(infoView);

        // 查看详情入口
        detailEntry = infoView.findViewById(R.id.ll_see_holding_detail);
        pieChartLayout = infoView.findViewById(R.id.pie_chart_layout);

        gainTipsView = infoView.findViewById(R.id.tv_tips);


        holdingAdapter = new GroupHoldingAdapter();
        holdingAdapter.setMaxCount(3);
        holdingList = infoView.findViewById(R.id.can_content_view);

        // 持仓涨幅说明
        explainIcon = infoView.findViewById(R.id.iv_holding_gain_explain);

        // Logs an event with the plan code as "symbol", using a different event ID when
        // planInfo.isAip() is true, then opens page 192 with the plan code under "key_code". It
        // reads planInfo, so it relies on setData having run.
        detailEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planInfo.isAip()) {
                    EventUtils.trackEventWithProperties(10740, 13,
                            new Pair<String, String>("symbol", planInfo.planCode));
                } else {
                    EventUtils.trackEventWithProperties(10750, 13,
                            new Pair<String, String>("symbol", planInfo.planCode));
                }
                Bundle b = new Bundle();
                b.putString("key_code", planInfo.planCode);
                // With no page set, the event is still logged but navigation is skipped.
                if (page != null) {
                    page.navigateToWithArgs(192, b);
                }
            }
        });


        explainIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the server text from applyIndicatorDocs when present, otherwise the default
                // strings. The dialog is not cancelable, so only the OK button closes it.
                new AlertDialog.Builder(getContext())
                        .setTitle(FundStringUtil.isEmpty(gainTitle) ? ResourceUtil.getString(R.string.gain_rate) : gainTitle)
                        .setMessage(FundStringUtil.isEmpty(gainMessage) ? ResourceUtil.getString(R.string.group_gain_rate_explain) :  gainMessage)
                        .setPositiveButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create().show();

            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        layoutManager.setSmoothScrollbarEnabled(true);
        holdingList.setAdapter(holdingAdapter);
        // Looked up from this view, which now contains infoView. bindPieData null-checks the
        // result.
        emptyView = findViewById(R.id.no_holding_data);
    }

    @Override
    public void setData(PlanInfo data) {
        // planInfo is stored before either request goes out, so the click handlers can use it as
        // soon as responses show the controls.
        this.planInfo = data;
        requestPieData(data);
        requestHoldingDetail(data);
    }


    private void requestPieData(PlanInfo data) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {

                // The cast assumes getPositionSummary delivers a GroupHoldingPieChartRsp.
                GroupHoldingPieChartRsp rsp = (GroupHoldingPieChartRsp) data;
                handlePieRsp(rsp);
            }

            @Override
            public void onRspError(int errorCode, String errorDescription) {
                // After the base error handling, the chart is hidden so no stale or empty ring
                // stays on screen.
                super.onRspError(errorCode, errorDescription);
                pieChartLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                pieChartLayout.setVisibility(View.GONE);
            }

            public void handlePieRsp(GroupHoldingPieChartRsp rsp) {
                bindPieData(rsp);
            }
        };
        // Registered before the request is sent; page must already be set.
        page.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getPositionSummary(
                data.planCode, subscriber
        );
    }

    /**
     * Draws only once, and only when both lists are non-empty. It sets text space and line length
     * to 0, which bindPieData does not. bindPieData redraws on every response regardless of
     * chartRendered.
     */
    public void drawPieChart() {
        if (!this.chartRendered && this.chartLabels!=null && this.chartLabels.size()>0 &&
                this.pieBeans!=null && this.pieBeans.size()>0) {
            this.pieChartLayout.setRingWidth((int) FundViewUtils.getDimension(this.getContext(), 22));
            this.pieChartLayout.setTextSpace(0);   //设置文字到饼图距离
            this.pieChartLayout.setLineLenth(0);   //设置指示线长度
            this.pieChartLayout.setOutSpace((int) FundViewUtils.getDimension(this.getContext(), 15)); //设置指示线和饼图距离
            this.pieChartLayout.setTagModul(DJPieChartLayout.TAG_SHOW_MODE.MODE_LABLE); //设置文本提示参数
            this.pieChartLayout.setDebug(false); //关闭调试
            this.pieChartLayout.setLoading(false);//取消加载动画
            this.pieChartLayout.setVisibility(VISIBLE);
            this.pieChartLayout.setChartData(this.pieBeans, this.chartLabels);
            this.chartRendered = true;
        }
    }


    public void bindPieData(GroupHoldingPieChartRsp rsp) {

        // A null response leaves the tips, the chart and both lists unchanged.
        if (rsp == null) return;
        // Status 1 shows the tips and 0 hides them; any other status leaves their visibility as it
        // was.
        if (rsp.status == 1) {
            gainTipsView.setVisibility(VISIBLE);
        } else if (rsp.status ==0) {
            gainTipsView.setVisibility(GONE);
        }
        List<GroupHoldingPieChartRsp.Position> p = rsp.positions;

        // The lists are replaced rather than appended, so a repeated response does not duplicate
        // slices.
        pieBeans = new ArrayList<>();
        chartLabels = new ArrayList<>();
        chartLabels.add(new ChartLabel("组合持仓",ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12), ResourceUtil.getColor(R.color.dj_text_level1_color)));

        // Any exception in the loop is logged, the chart is hidden, and the method returns before
        // the empty-view update. Examples are a colour string Color.parseColor cannot parse or a
        // null positions list. pieBeans then keeps the slices added before the failure.
        try {
            for (GroupHoldingPieChartRsp.Position position : p) {
                String typeDesc = position.typeDesc;
                double percent = position.percent;
                String color =position.color;
                PieChartBean bean = new PieChartBean(percent, typeDesc, Color.parseColor(color));
                pieBeans.add(bean);
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e.toString());
            pieChartLayout.setVisibility(GONE);
            return;
        }


        // With no positions, the no-holding view is shown, but the code below still makes the
        // chart visible and hands it the empty list.
        if (pieBeans.size() == 0) { //无持仓
            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
        } else if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        // Unlike drawPieChart, this sets tag type to percent and leaves text space and line length
        // at the chart's own values.
        this.pieChartLayout.setRingWidth((int) FundViewUtils.getDimension(this.getContext(), 22));
        this.pieChartLayout.setTagModul(DJPieChartLayout.TAG_SHOW_MODE.MODE_LABLE); //设置文本提示参数
        this.pieChartLayout.setTagType(DJPieChartLayout.TAG_TYPE.TYPE_PERCENT);
        this.pieChartLayout.setDebug(false); //关闭调试
        this.pieChartLayout.setLoading(false);//取消加载动画
        this.pieChartLayout.setVisibility(VISIBLE);
        this.pieChartLayout.setChartData(this.pieBeans, this.chartLabels);
    }


    private void requestHoldingDetail(PlanInfo data) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {

                // The cast assumes getPositionDetail delivers a GroupHoldingDetail.
                GroupHoldingDetail holdingDetail = (GroupHoldingDetail) data;
                handleDetail(holdingDetail);
            }

            public void handleDetail(GroupHoldingDetail holdingDetail) {
                // Keeps the latest response, which may be null.
                GroupPlanHoldingView.this.holdingDetail = holdingDetail;
                // The details entry needs more than two items. For example, 3 items show it, while
                // 2 items or a null response hide it.
                if (holdingDetail != null && holdingDetail.items.size() > 2) {
                    detailEntry.setVisibility(VISIBLE);
                } else {
                    detailEntry.setVisibility(GONE);
                }
                // With zero items, the adapter contents and gain texts from any earlier response
                // are left unchanged.
                if (holdingDetail !=null && holdingDetail.items.size() > 0) {
                    holdingAdapter.setHoldingDetail(holdingDetail);
                    applyIndicatorDocs(holdingDetail);
                }
            }
        };
        page.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getPositionDetail(data.planCode, subscriber);
    }

    /**
     * Looks for docs whose type is "yield", ignoring case. Each match overwrites gainTitle, so
     * with several matches the last one wins. Its docs become bullet lines, each ending in a
     * newline: docs ["A","B"] give "· A\n· B\n". A match with null docs leaves gainMessage as it
     * was.
     */
    private void applyIndicatorDocs(GroupHoldingDetail holdingDetail) {
        if (holdingDetail.indicatorDocs != null && holdingDetail.indicatorDocs.size() > 0) {
            for (GroupHoldingDetail.IndicatorDocs indicatorDocs : holdingDetail.indicatorDocs) {
                if (indicatorDocs.type.equalsIgnoreCase("yield")) {
                    gainTitle = indicatorDocs.title;
                    if (indicatorDocs.docs != null) {
                        StringBuilder sb = new StringBuilder();
                        for (String doc : indicatorDocs.docs) {
                            sb.append("· ").append(doc).append("\n");
                        }
                        gainMessage = sb.toString();
                    }
                }
            }
        }
    }

    private GroupHoldingDetail holdingDetail;

    /**
     * Must run before setData, because both requests call page.subscribeTo.
     */
    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
}
