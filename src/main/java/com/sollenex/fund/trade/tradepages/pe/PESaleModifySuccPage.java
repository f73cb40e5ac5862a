/*
 * Shows the confirmation screen for a submitted sale booking, built from a PeOrder and an action
 * string read from the bundle. The constructor fills every view straight away, so getView can
 * return the finished view. The title bar's done item and the back key leave the page the same
 * way: to the mine page with a lock check when LockManager asks for one, otherwise to the main
 * page.
 */
package com.sollenex.fund.trade.tradepages.pe;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

@DJRouteNode(pageId = 162, path = "/pe/sale/modify/succ", desc = "私募-修改赎回预约成功页面")
public class PESaleModifySuccPage extends FunctionPage {

    View pageView;

    boolean ready;

    PeOrder order;

    private String action;

    public PESaleModifySuccPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // The bundle must hold a PeOrder under "key_order", because bindViews reads its fields
        // without a null check and would throw during construction.
        order = bundle.getParcelable("key_order");
        action = bundle.getString("key_action");
        ready = true;
        bindViews();
    }

    /**
     * The success title keeps its layout default when action is empty or is neither "new" nor
     * "modify".
     */
    private void bindViews() {
        pageView = ViewInflater.inflate(R.layout.sale_succ, null);
        TextView tvTitleExplain = (TextView) pageView.findViewById(R.id.title_explain);
        TextView tvProductName = (TextView) pageView.findViewById(R.id.product_name);
        TextView tvProductAmount = (TextView) pageView.findViewById(R.id.product_amount);
        TextView tvProductTime = (TextView) pageView.findViewById(R.id.product_time);
        TextView succTitle = (TextView) pageView.findViewById(R.id.tv_succ_title);
        if (!FundStringUtil.isEmpty(action)) {
            if (action.equals("new")) {
                succTitle.setText(ResourceUtil.getString(R.string.pe_sale_new_suc));
            } else if (action.equals("modify")) {
                succTitle.setText(ResourceUtil.getString(R.string.pe_sale_modify_suc));
            }
        }
        tvProductName.setText(order.planName);
        tvTitleExplain.setText(order.tip);
        // The volume is formatted by FundStringUtil and followed by the trade_amount unit string.
        tvProductAmount.setText(FundStringUtil.formatNumber(order.volume) + ResourceUtil.getString(R.string.trade_amount));
        // nextExecuteDateTs is a boxed number read as epoch milliseconds, so a null timestamp
        // throws when unboxed.
        tvProductTime.setText(DateUtils.formatDate(new Date(order.nextExecuteDateTs.longValue()), DateUtils.datePattern));

    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Right-hand "done" item. It navigates away exactly as onBackPressed does.
        TitleBar.TitleBarItem titleBarItem = new TitleBar.TitleBarItem();
        titleBarItem.type = 1;
        titleBarItem.title = ResourceUtil.getString(R.string.done);
        titleBarItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(PESaleModifySuccPage.this);
                } else {
                    mWindowController.returnToMainPage(PESaleModifySuccPage.this);
                }
            }
        };
        TitleBar.TitleBarItem titleBarItemTitle = new TitleBar.TitleBarItem();
        titleBarItemTitle.type = 1;
        titleBarItemTitle.title = ResourceUtil.getString(R.string.pe_sale_result);

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(titleBarItemTitle);
        config.rightItems.add(titleBarItem);
        return config;

    }

    @Override
    public boolean onBackPressed() {
        // Navigates before calling super, then passes super's return value on unchanged.
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this);
        }
        return super.onBackPressed();
    }

    @Override
    public View getView() {
        return pageView;
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 162;
    }
}
