/*
 * Shows the outcome of a portfolio adjustment or a rebalance, depending on which result object
 * arrives under "key_order". The constructor parses the arguments, getView inflates and binds the
 * views, and firstVisible fills them in. The adjust branch or the rebalance branch is chosen by
 * which result field is non-null. Both the "done" item and back leave the page, going to the mine
 * page with a lock check when LockManager asks for it and to the main page otherwise. The adjust
 * view can offer a buy-again button that dispatches a new GroupAdjustOrder for the same code.
 */
package com.sollenex.fund.trade.result;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustOrder;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustResult;
import com.sollenex.fund.commonlib.model.trade.GroupRebalanceResult;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.trade.ui.widget.RebalanceResultAdapter;
import com.sollenex.fund.trade.ui.widget.GroupStepAdapter;
import com.sollenex.fund.trade.ui.widget.TradeInfoAdapter;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(
        pageId = 185,
        path = "/purchase/succ",
        desc = "组合调仓结果页"
)
public class GroupAdjustSuccessPage extends FunctionPage{
    /**
     * At most one of these two is set, chosen by the parcelable's runtime type in parseArguments.
     * If both stay null, the views keep their inflated defaults.
     */
    private GroupAdjustResult adjustResult;
    private GroupRebalanceResult rebalanceResult;

    private View rootView;
    private ImageView statusIcon;
    private TextView titleText;
    private TextView descText;
    private TextView nameText;
    private WrapContentListView stepListView;
    private WrapContentListView tradeListView;
    private Button confirmButton;
    private View divider;

    /**
     * Made visible only when the adjust result allows buying again; it stays as inflated for
     * rebalance results.
     */
    private View confirmContainer;


    /**
     * Shown only when a rebalance result carries tradeInfo.
     */
    private View rebalanceTitleLayout;
    private TextView rebalanceTitleText;
    /**
     * Hidden together with descText when the rebalance description is empty.
     */
    private View headLine;

    public GroupAdjustSuccessPage(WindowController controller, Bundle arguments) {
        super(controller, arguments);
        parseArguments(arguments);
    }

    @Override
    public View getView() {
        // Inflated without a parent. The bound views are what refreshView fills later, so getView
        // has to run before firstVisible.
        rootView = ViewInflater.inflate(R.layout.page_group_adjust_result, null);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView){
        statusIcon = rootView.findViewById(R.id.iv_status);
        titleText    = rootView.findViewById(R.id.tv_title);
        descText     = rootView.findViewById(R.id.tv_desc);
        nameText     = rootView.findViewById(R.id.tv_name);
        stepListView = rootView.findViewById(R.id.lv_step);
        tradeListView= rootView.findViewById(R.id.lv_trade);
        confirmButton= rootView.findViewById(R.id.btn_confirm);
        divider      = rootView.findViewById(R.id.v_divider);

        confirmContainer = rootView.findViewById(R.id.fl_confirm);

        rebalanceTitleLayout = rootView.findViewById(R.id.ll_rebalance_title);
        rebalanceTitleText = rootView.findViewById(R.id.tv_rebalance_title);
        headLine = rootView.findViewById(R.id.v_head_line);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig params;
        TitleBar.TitleBarItem centerItem = TitleBar.createTitleItem("交易结果");
        TitleBar.TitleBarItem doneItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));

        doneItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same navigation rule as onBackPressed.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(GroupAdjustSuccessPage.this);
                } else {
                    mWindowController.returnToMainPage(GroupAdjustSuccessPage.this);
                }
            }
        };

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(centerItem);
        config.rightItems.add(doneItem);

        params = config;
        return params;
    }

    @Override
    public boolean onBackPressed() {
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this);
        }
        // Returning true consumes the back press, so leaving always goes through the controller
        // calls above.
        return true;
    }

    private void parseArguments(Bundle arguments) {
        Parcelable order = arguments.getParcelable("key_order");
        // A missing or null parcelable fails both instanceof checks, and any other type is
        // ignored; in both cases both fields stay null.
        if (order instanceof GroupAdjustResult) {
            adjustResult = (GroupAdjustResult) order;
        } else if (order instanceof GroupRebalanceResult) {
            rebalanceResult = (GroupRebalanceResult) order;
        }
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Runs only on the first visibility, so the views are filled once from the parsed
        // arguments.
        refreshView();
    }

    private void refreshView() {
        if (adjustResult != null) {
            showAdjustResult();
        } else if (rebalanceResult != null) {
            showRebalanceResult();
        }
    }

    private void showAdjustResult(){
        String status = adjustResult.getStatus();
        // Only "submit" and "failed" change the icon; any other status keeps the drawable from the
        // layout.
        switch (status) {
            case "submit":
                statusIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_account_complete));
                break;
            case "failed":
                statusIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_account_fault));
                break;
            default:
                break;
        }
        titleText.setText(adjustResult.getStatusDesc());
        descText.setText(adjustResult.getDesc());
        nameText.setText(adjustResult.getName());

        GroupStepAdapter groupStepAdapter  = new GroupStepAdapter();
        List<GroupAdjustResult.StepInfo.Item> items = new ArrayList<>();
        // Step items from all StepInfos are flattened into one list. Example: two steps with 2 and
        // 3 items give a single list of 5 rows.
        for (GroupAdjustResult.StepInfo stepInfo : adjustResult.getStepInfos()) {
            items.addAll(stepInfo.getItems());
        }
        groupStepAdapter.setItems(items);
        stepListView.setAdapter(groupStepAdapter);

        List<GroupAdjustResult.TradeInfo> tradeInfos = adjustResult.getTradeInfos();
        // The divider appears only when there is at least one trade info. When the list is null or
        // empty, the trade list gets no adapter and shows no rows.
        if (tradeInfos != null && tradeInfos.size() > 0) {
            divider.setVisibility(View.VISIBLE);
            TradeInfoAdapter tradeInfoAdapter = new TradeInfoAdapter();
            tradeInfoAdapter.setTradeInfos(tradeInfos);
            tradeListView.setAdapter(tradeInfoAdapter);
        } else {
            divider.setVisibility(View.GONE);
        }
        confirmContainer.setVisibility(adjustResult.isBuyAgain() ? View.VISIBLE : View.GONE);
        // The listener is set even when the container is hidden. Tapping it builds an order for
        // the same code with showAdjustPage false and hands it to the plan dispatcher.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupAdjustOrder order = new GroupAdjustOrder();
                order.showAdjustPage = false;
                order.fd_code = adjustResult.getCode();
                PlanOrderDispatcher.getInstance().adjustGroup(order, mWindowController);
            }
        });

    }

    private void showRebalanceResult() {
        String status = rebalanceResult.status;
        switch (status) {
            case "submit":
                statusIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_account_complete));
                break;
            case "failed":
                statusIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_account_fault));
                break;
            default:
                break;
        }

        titleText.setText(rebalanceResult.statusDesc);

        // An empty description hides both the text and its head line; otherwise the text is set
        // and visibility stays as inflated.
        if (FundStringUtil.isEmpty(rebalanceResult.desc)) {
            descText.setVisibility(View.GONE);
            headLine.setVisibility(View.GONE);
        } else {
            descText.setText(rebalanceResult.desc);
        }

        nameText.setText(rebalanceResult.name);
        // Rebalance results have no steps, so the step list is always hidden.
        stepListView.setVisibility(View.GONE);

        RebalanceResultAdapter mRebalanceAdapter = new RebalanceResultAdapter();
        // Without tradeInfo, the title layout is not made visible and the trade list gets no
        // adapter. Otherwise the adapter is attached first and filled with the items afterwards.
        if (rebalanceResult.tradeInfo != null) {
            rebalanceTitleLayout.setVisibility(View.VISIBLE);
            rebalanceTitleText.setText(rebalanceResult.tradeInfo.title);
            tradeListView.setAdapter(mRebalanceAdapter);
            mRebalanceAdapter.setItems(rebalanceResult.tradeInfo.items);
        }
    }

    @Override
    public int getPageID() {
        return 185;
    }
}
