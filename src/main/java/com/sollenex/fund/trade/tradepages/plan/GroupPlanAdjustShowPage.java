/*
 * Shows the latest adjustment or rebalance plan of a fund portfolio, picked by a code from the
 * page arguments, and lets the user start the adjustment order. The constructor reads the code,
 * inflates the layout and caches its views. On first visibility, loadPlan fetches the plan detail
 * over HTTP, and its subscriber stores the result and calls bindPlan. bindPlan fills the header
 * texts, retitles the title bar, splits the trading elements into buy, sale and rebalance lists
 * with one adapter each, and wires the confirm button.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustOrder;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.ui.widget.AdjustBuyAdapter;
import com.sollenex.fund.trade.ui.widget.AdjustPercentAdapter;
import com.sollenex.fund.trade.ui.widget.SaleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 组合调仓内容展示页
 */
@DJRouteNode(
        path = "/group/plan/adjust_show",
        desc = "组合调仓内容展示页",
        pageId = 182,
        alternate = {
                "^/adjust-plan-config/(?<key_code>\\S+)",
                "^/adjust-plan/(?<key_code>\\S+)"
        }
)
public class GroupPlanAdjustShowPage extends FunctionPage {

    /**
     * title
     */
    private TextView titleView;

    /**
     * 归属人信息
     */
    private TextView dateView;

    // Shows the plan explanation heading followed by the plan's trade date.
    private TextView updateDateView;

    /**
     * desc
     */
    private TextView descView;

    /**
     * amount
     */
    private TextView amountView;

    /**
     * sell title
     */
    private TextView saleTitleView;

    /**
     * buy title
     */
    private TextView buyTitleView;

    // Title, container and list for elements without an action; shown only when such elements
    // exist.
    private TextView rebalanceTitleView;

    private LinearLayout saleLayout;

    private LinearLayout buyLayout;

    private LinearLayout rebalanceLayout;

    private WrapContentListView buyListView;

    private WrapContentListView saleListView;

    private WrapContentListView rebalanceListView;

    private Button confirmButton;

    // Last non-null plan delivered by the fetch callback.
    private AIPGroupAdjustData planData;

    // Filled by bindPlan; each trading element of the plan is appended to exactly one of these
    // three lists.
    List<AIPGroupAdjustData.Info.TradingElement> buyElements = new ArrayList<>();
    List<AIPGroupAdjustData.Info.TradingElement> saleElements = new ArrayList<>();
    List<AIPGroupAdjustData.Info.TradingElement> rebalanceElements = new ArrayList<>();

    private final ViewGroup rootView;

    private String fundCode;

    private String source;

    public GroupPlanAdjustShowPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        // Routes matched by the alternate path patterns supply "key_code"; when it is empty, "id"
        // is used instead.
        fundCode = data.getString("key_code");
        if (FundStringUtil.isEmpty(fundCode)) {
            fundCode = data.getString("id");
        }
        source = data.getString("source");
        // The views are found once here so that bindPlan can fill them after the response arrives.
        rootView = (ViewGroup) ViewInflater.inflate(
                R.layout.layout_group_plan_adjust_show, null);
        bindViews(rootView);
        // Records the page-open event with the portfolio code as its symbol.
        EventUtils.trackEventWithProperties(10080, 0,
                new Pair<>("symbol", fundCode));
    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.new_adjust_plan));
    }

    @Override
    public int getPageID() {
        return 182;
    }

    @Override
    public void visible() {
        super.visible();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Without a code no request is made, and the page keeps the bare inflated layout.
        if (NumberFormatUtils.isEmptyString(fundCode)) {
            return;
        }
        loadPlan(fundCode);

    }

    // The result reaches the page only through the subscriber, so all binding happens in the HTTP
    // callback.
    private void loadPlan(String fundCode) {
        HttpSubscriber<AIPGroupAdjustData> subscriber = new HttpSubscriber<AIPGroupAdjustData>() {
            @Override
            public void onNext(final AIPGroupAdjustData t) {
                handleData(t);

            }

            // A null response is dropped, so planData and the views keep whatever they held
            // before.
            public void handleData(AIPGroupAdjustData t) {
                if (t == null) {
                    return;
                }
                planData = t;
                bindPlan(t);
            }
        };
        // The subscriber is registered with the page before the request is issued with it.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchPlanLastDetail(fundCode, subscriber);
    }

    /**
     * 修改titlebar标题，副标题为组合代码
     *
     * @param lastExecuteDate 标题文字
     */
    public void updateTitlebar(String lastExecuteDate) {
        // If the window controller has no title bar config for this page, the title is left
        // unchanged.
        TitleBar.TitleBarConfig config = mWindowController.getTitlebarParams(this);
        if (config == null) {
            return;
        }
        config.centerItems.get(0).title = lastExecuteDate;
        // Only the first centre item is changed. A title longer than 11 characters gets the 12
        // size dimension and any other gets the 16 one, e.g. a 12-character title is drawn with
        // the smaller one.
        if (!TextUtils.isEmpty(lastExecuteDate) && lastExecuteDate.length() > 11) {
            config.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12);
        } else {
            config.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        }
        // The subtitle always shows the portfolio code the page was opened with.
        config.centerItems.get(0).subtitle = fundCode;
        mWindowController.refreshTitleBar(config, this);
    }

    private void bindPlan(final AIPGroupAdjustData plan) {
        // The rebalance flag chooses both the explanation heading wording and the title bar
        // string.
        boolean isRebalance = plan.isRebalance();
        titleView.setText(plan.getPlanName());
        dateView.setText("主理人：" + plan.getOwner());
        updateDateView.setText(
                (isRebalance ? "本期调仓说明(" : "本次方案说明(") + DateUtils.formatDateTime(new Date(plan.getInfo().getTradeDate())) + ")");
        updateTitlebar(ResourceUtil.getString(isRebalance ?
                R.string.new_rebalance_plan :
                R.string.new_adjust_plan));
        descView.setText(plan.getInfo().getRemark());
        // getBuyAmount is read as a number object and converted to double for formatting.
        amountView.setText("买入总金额(示例)：" + NumberFormatUtils.formatTwoDecimals(plan.getInfo().getBuyAmount().doubleValue()) + "元");

        AIPGroupAdjustData.Info info = plan.getInfo();
        // Classification by action: an empty action goes to rebalance, exactly "022" goes to buy,
        // and any other value goes to sale. For example, actions "", "022" and "031" land in
        // rebalance, buy and sale.
        if (info.getTradingElements() != null && info.getTradingElements().size() > 0) {
            for (AIPGroupAdjustData.Info.TradingElement tradingElement : info.getTradingElements()) {
                if (FundStringUtil.isEmpty(tradingElement.getAction())) {
                    rebalanceElements.add(tradingElement);
                } else if (tradingElement.getAction().equals("022")) {
                    buyElements.add(tradingElement);
                } else {
                    saleElements.add(tradingElement);
                }
            }
            // A section is made visible only when it has elements, so empty sections keep the
            // visibility set by the layout.
            if (buyElements.size() > 0) {
                buyLayout.setVisibility(View.VISIBLE);
                buyTitleView.setVisibility(View.VISIBLE);

                // The buy adapter is the only one given the portfolio code and a page type.
                AdjustBuyAdapter buyAdapter = new AdjustBuyAdapter(fundCode);
                buyAdapter.setPageType(136);
                buyAdapter.updateElements(buyElements);
                buyListView.setAdapter(buyAdapter);
            }
            if (saleElements.size() > 0) {
                saleLayout.setVisibility(View.VISIBLE);
                saleTitleView.setVisibility(View.VISIBLE);

                SaleAdapter saleAdapter = new SaleAdapter();
                saleAdapter.updateElements(saleElements);
                saleListView.setAdapter(saleAdapter);
            }
            if (rebalanceElements.size() > 0) {
                rebalanceLayout.setVisibility(View.VISIBLE);
                rebalanceTitleView.setVisibility(View.VISIBLE);

                AdjustPercentAdapter rebalanceAdapter = new AdjustPercentAdapter();
                rebalanceAdapter.setElements(rebalanceElements);
                rebalanceListView.setAdapter(rebalanceAdapter);
            }
        }

        // The listener captures this plan, so the status check and order use the data bound here.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the confirm tap before deciding whether to order.
                EventUtils.trackEventWithProperties(10080, 1,
                        new Pair<>("symbol", fundCode));
                // Since && binds tighter than ||, trading is refused only for the status pairs
                // (0,4), (4,0) and (4,4). For example, buy 4 with sell 1 falls through and builds
                // the order.
                if (plan.getBuyStatus() == 0 && plan.getSellStatus() == 4 || plan.getBuyStatus() == 4 && plan.getSellStatus() == 0
                        || plan.getBuyStatus() == 4 && plan.getSellStatus() == 4) {
                    Toast.makeText(getHostActivity(), "组合基金暂停交易", Toast.LENGTH_SHORT).show();
                } else {
                    // The order carries only the portfolio code, the plan type as a string and
                    // showAdjustPage set to false; the dispatcher takes it from there with this
                    // page's window controller.
                    GroupAdjustOrder order = new GroupAdjustOrder();
                    order.showAdjustPage = false;
                    order.fd_code = fundCode;
                    order.type = String.valueOf(plan.getPlanType());
                    PlanOrderDispatcher.getInstance().adjustGroup(order, mWindowController);
                }
            }
        });
    }

    // Looks up every view that bindPlan fills, so it must run before any data is bound; each
    // lookup assumes the id exists in the inflated layout.
    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_title);
        dateView = (TextView) root.findViewById(R.id.tv_date);
        updateDateView = (TextView) root.findViewById(R.id.tv_update_date);
        descView = (TextView) root.findViewById(R.id.tv_desc);
        amountView = (TextView) root.findViewById(R.id.tv_amount);
        saleTitleView = (TextView) root.findViewById(R.id.tv_title_sale);
        buyTitleView = (TextView) root.findViewById(R.id.tv_title_buy);
        saleLayout = (LinearLayout) root.findViewById(R.id.ll_sale);
        buyLayout = (LinearLayout) root.findViewById(R.id.ll_buy);
        buyListView = (WrapContentListView) root.findViewById(R.id.lv_buy);
        saleListView = (WrapContentListView) root.findViewById(R.id.lv_sale);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        rebalanceListView = (WrapContentListView) root.findViewById(R.id.lv_rebalance);
        rebalanceTitleView = (TextView) root.findViewById(R.id.tv_title_rebalance);
        rebalanceLayout = (LinearLayout) root.findViewById(R.id.ll_rebalance);
    }
}
