/*
 * Shows the result of a submitted fund transform order. The constructor reads the order from the
 * bundle under key_order and records in orderType which of three order classes it is. It then
 * inflates the layout and fills it, so the view is ready before getView is called. The three fill
 * methods differ only in which order object they read and in the label above the target. The Done
 * title item and the back key leave the page by the same route, chosen by whether the app lock
 * needs checking.
 */
package com.sollenex.fund.trade.transform;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.NormalPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

/**
 * 转换结果页
 */
@DJRouteNode(
        pageId = 73,
        path = "/trans/succ",
        desc = "转换结果页"
)
public class TransformSuccPage extends FunctionPage {


    TextView titleExplainView;
    TextView amountView;
    TextView titleView;
    TextView originNameView;
    TextView targetNameView;

    View contentView;

    TransformOrder transformOrder;
    GroupPlanTransformOrder groupPlanOrder;
    NormalPlanTransformOrder normalPlanOrder;

    /**
     * Set in the constructor from the runtime class of the order, and read once in bindViews to
     * pick the fill method.
     */
    int orderType = 0; // 0 - 普通转换     1 - 组合计划转换    2 - 普通计划转换
    public TransformSuccPage(WindowController windowController,Bundle bundle) {
        super(windowController,bundle);
        // One key carries all three order kinds, and the instanceof chain decides which typed
        // field is filled.
        Order order = bundle.getParcelable("key_order");

        if (order instanceof TransformOrder) {
            transformOrder = (TransformOrder) order;
            orderType = 0;
        } else if (order instanceof GroupPlanTransformOrder) {
            this.groupPlanOrder = (GroupPlanTransformOrder) order;
            orderType = 1;
        } else if (order instanceof NormalPlanTransformOrder) {
            normalPlanOrder = (NormalPlanTransformOrder) order;
            orderType = 2;
        }
        // Must run after orderType and the typed order field are set, because the fill methods
        // read them.
        bindViews();
    }

    private void bindViews(){
        // Inflated without a parent, and returned by getView as the page content.
        contentView = ViewInflater.inflate(R.layout.transform_succ,null);

        titleView = (TextView) contentView.findViewById(R.id.title);
        titleExplainView = (TextView) contentView.findViewById(R.id.title_explain);
        amountView = (TextView) contentView.findViewById(R.id.amount);

        originNameView = (TextView) contentView.findViewById(R.id.origin_name);
        targetNameView = (TextView) contentView.findViewById(R.id.target_name);
        if (orderType == 0) {
            showTransformOrder();
        } else if (orderType == 1 ) {
            showGroupPlan();
        } else if (orderType == 2) {
            showNormalPlan();
        }
    }

    /**
     * Fills a normal-plan order, and labels its target as a portfolio, as the group-plan case
     * does.
     */
    private void showNormalPlan() {
        targetNameView.setText(normalPlanOrder.targetName);
        originNameView.setText(normalPlanOrder.originName);
        // The title, explanation, column labels and amount row are set only when the origin
        // product is a money fund or fund type. Any other origin keeps the layout's own text and
        // amount visibility.
        if(ProductTypeManager.isMfType(normalPlanOrder.originType)
                || ProductTypeManager.isFundType(normalPlanOrder.originType)){
            titleView.setText("申请成功");
            titleExplainView.setText(normalPlanOrder.comment);
            ((TextView) contentView.findViewById(R.id.out_title)).setText("转出基金");
            ((TextView) contentView.findViewById(R.id.in_title)).setText("转入组合");
            contentView.findViewById(R.id.amount_container).setVisibility(View.VISIBLE);
            // The amount is the order count run through the two-decimal formatter, with the trade
            // amount unit string appended.
            amountView.setText(NumberFormatUtils.formatTwoDecimals(normalPlanOrder.count) + ResourceUtil.getString(R.string.trade_amount));
        }
    }

    /**
     * Same steps as showNormalPlan, but read from the group-plan order.
     */
    private void showGroupPlan() {
        targetNameView.setText(groupPlanOrder.targetName);
        originNameView.setText(groupPlanOrder.originName);
        if(ProductTypeManager.isMfType(groupPlanOrder.originType)
                || ProductTypeManager.isFundType(groupPlanOrder.originType)){
            titleView.setText("申请成功");
            titleExplainView.setText(groupPlanOrder.comment);
            ((TextView) contentView.findViewById(R.id.out_title)).setText("转出基金");
            ((TextView) contentView.findViewById(R.id.in_title)).setText("转入组合");
            contentView.findViewById(R.id.amount_container).setVisibility(View.VISIBLE);
            amountView.setText(NumberFormatUtils.formatTwoDecimals(groupPlanOrder.count) + ResourceUtil.getString(R.string.trade_amount));
        }
    }

    /**
     * Fills a plain transform order, whose fields use underscore names and whose target is
     * labelled as a fund.
     */
    private void showTransformOrder() {
        targetNameView.setText(transformOrder.target_name);
        originNameView.setText(transformOrder.origin_name);
        if(ProductTypeManager.isMfType(transformOrder.origin_type)
                || ProductTypeManager.isFundType(transformOrder.origin_type)){
            titleView.setText("申请成功") ;
            titleExplainView.setText(transformOrder.comment) ;
            ((TextView) contentView.findViewById(R.id.out_title)).setText("转出基金") ;
            ((TextView) contentView.findViewById(R.id.in_title)).setText("转入基金") ;
            contentView.findViewById(R.id.amount_container).setVisibility(View.VISIBLE);
            amountView.setText(NumberFormatUtils.formatTwoDecimals(transformOrder.count) + ResourceUtil.getString(R.string.trade_amount));
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams () {

        // Done button: returns to the mine page with a lock check when LockManager asks for one,
        // and otherwise to the main page.
        TitleBar.TitleBarItem rightItem = new TitleBar.TitleBarItem();
        rightItem.type = 1;
        rightItem.title = ResourceUtil.getString(R.string.done);
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(TransformSuccPage.this);
                } else {
                    mWindowController.returnToMainPage(TransformSuccPage.this) ;
                }
            }
        } ;

        TitleBar.TitleBarItem centerItem = new TitleBar.TitleBarItem();
        centerItem.type = 1;
        centerItem.title = ResourceUtil.getString(R.string.transform_succ_page_title);

        TitleBar.TitleBarConfig params = new TitleBar.TitleBarConfig();
        params.centerItems.add(centerItem);
        params.rightItems.add(rightItem);

        return params ;
    }


    /**
     * Back press takes the same exit as the Done button before passing on to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this) ;
        }
        return super.onBackPressed() ;
    }

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * Matches the pageId declared in the route annotation.
     */
    @Override
    public int getPageID() {
        return 73;
    }
}
