/*
 * Shows the result after a redemption booking is created or modified, using the order and action
 * passed in the bundle. The constructor reads both and builds the view, which fills product name,
 * tip, volume and next execution date from the order and picks the success title from the action.
 * Both the title bar's done button and the back key leave the page the same way, going to the mine
 * page with a lock check when one is needed, or to the main page otherwise.
 */
package com.sollenex.fund.trade.tradepages.zg;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarItem;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

/**
 * 赎回预约新建、修改成功页面
 */
@DJRouteNode(path = "/zg/sale/modify/succ", pageId = 213, desc = "资管-修改赎回预约成功页面")
public class ZgSaleModifySuccPage extends FunctionPage {
    PeOrder order;
    View contentView;
    private String action;
    boolean isSuccess;

    public ZgSaleModifySuccPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        // The bundle is read without a null check, so this page needs a bundle carrying
        // "key_order".
        order = bundle.getParcelable("key_order");
        action = bundle.getString("key_action");
        isSuccess = true;
        initView();
    }

    private void initView() {
        // Inflated with no parent, because this view is handed out as a whole through getView.
        contentView = ViewInflater.inflate(R.layout.sale_succ, null);

        TextView productNameTv = contentView.findViewById(R.id.product_name);
        TextView productAmount = contentView.findViewById(R.id.product_amount);
        TextView productTime = contentView.findViewById(R.id.product_time);
        TextView titleSuccTv = contentView.findViewById(R.id.tv_succ_title);
        TextView titleExplainTv = contentView.findViewById(R.id.title_explain);

        // Only "new" and "modify" set a title; a missing or other action leaves the layout's
        // default text.
        if (!FundStringUtil.isEmpty(action)) {
            switch (action) {
                case "new":
                    titleSuccTv.setText(ResourceUtil.getString(R.string.pe_sale_new_suc));
                    break;
                case "modify":
                    titleSuccTv.setText(ResourceUtil.getString(R.string.pe_sale_modify_suc));
                    break;
            }
        }

        productNameTv.setText(order.planName);
        titleExplainTv.setText(order.tip);
        // Volume is formatted as a number and followed by the amount unit string.
        String amount = FundStringUtil.formatNumber(order.volume) + ResourceUtil.getString(R.string.trade_amount);
        productAmount.setText(amount);
        // nextExecuteDateTs is used as a millisecond timestamp for the date text.
        productTime.setText(DateUtils.formatDate(new Date(order.nextExecuteDateTs), DateUtils.datePattern));
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarItem rightItem = new TitleBarItem();
        rightItem.type = 1;
        rightItem.title = ResourceUtil.getString(R.string.done);
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as onBackPressed, so the done button and the back key lead to
                // the same place.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(ZgSaleModifySuccPage.this);
                } else {
                    mWindowController.returnToMainPage(ZgSaleModifySuccPage.this);
                }
            }
        };

        TitleBarItem centerItem = new TitleBarItem();
        centerItem.type = 1;
        centerItem.title = ResourceUtil.getString(R.string.pe_sale_result);

        TitleBarConfig config = new TitleBarConfig();
        config.centerItems.add(centerItem);
        config.rightItems.add(rightItem);
        return config;
    }

    @Override
    public boolean onBackPressed() {
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(ZgSaleModifySuccPage.this);
        } else {
            mWindowController.returnToMainPage(ZgSaleModifySuccPage.this);
        }
        // The base handler still runs after the navigation call, and its result is returned.
        return super.onBackPressed();
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 213;
    }
}
