/*
 * Shows the result screen after an order is submitted. The constructor reads the order and an
 * action string from the bundle, decides whether this was a change, and builds the view once. A
 * PeOrder supplies plan name, amount and next execution date; any other order is shown as a
 * FixedOrder with fund name, count and open time. The title bar's done item goes to the mine page
 * with a lock check when LockManager asks for one, and to the main page otherwise.
 */
package com.sollenex.fund.trade.tradepages.licai;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

@DJRouteNode(pageId = 78, path = "/book/succ", desc = "预约购买结果页")
public class BookingSuccPage extends FunctionPage {

    Order order;
    private final String action;
    boolean isChangeMode = false;
    View rootView;

    public BookingSuccPage(WindowController windowController, Bundle bd) {
        super(windowController, bd);
        this.isChangeMode = false;
        // bd must be non-null, since it is read here without a check.
        this.order = bd.getParcelable("key_order");
        this.action = bd.getString("key_action");
        // a PeOrder counts as a change only when opened for modification
        if (order instanceof PeOrder) {
            // The isEmpty check keeps equals from being called on a null action.
            this.isChangeMode = !FundStringUtil.isEmpty(action) && action.equals("modify");
        } else {
            // For orders that are not PeOrder, only a LicaiBookRsp.Item counts as a change.
            this.isChangeMode = (order instanceof LicaiBookRsp.Item);
        }

        bindViews();
    }

    private void bindViews() {
        // Inflated without a parent; getView returns this same root every time.
        rootView = ViewInflater.inflate(R.layout.booking_succ, null);
        TextView explainView = (TextView) rootView.findViewById(R.id.title_explain);
        TextView productNameView = (TextView) rootView.findViewById(R.id.product_name);
        TextView productAmountView = (TextView) rootView.findViewById(R.id.product_amount);
        TextView successTimeView = (TextView) rootView.findViewById(R.id.product_time);
        TextView tvSuccTitle = (TextView) rootView.findViewById(R.id.tv_succ_title);

        if (order instanceof PeOrder) {
            productNameView.setText(((PeOrder) order).planName);
            productAmountView.setText(FundStringUtil.formatNumber(((PeOrder) order).amount) + "元");
            successTimeView.setText(DateUtils.formatDate(new Date(((PeOrder) order).nextExecuteDateTs), DateUtils.datePattern));
        } else {
            // A non-PeOrder must be a FixedOrder, since this cast is unchecked.
            FixedOrder fixedOrder = (FixedOrder) order;
            productNameView.setText(order.fd_name);
            // The amount comes from count with the localized yuan string, whereas the PeOrder
            // branch appends a literal suffix.
            productAmountView.setText(FundStringUtil.formatNumber(order.count) + ResourceUtil.getString(R.string.yuan));
            successTimeView.setText(DateUtils.formatDate(new Date(fixedOrder.opentime), DateUtils.datePattern));
        }

        // Only change mode overrides the success title the layout provides.
        if (isChangeMode) {
            tvSuccTitle.setText(ResourceUtil.getString(R.string.change_licai_succ));
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 78;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarItem rightItem = new TitleBar.TitleBarItem();
        rightItem.type = 1;
        rightItem.title = ResourceUtil.getString(R.string.done);
        rightItem.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lock check decides between returning via the mine page, where the lock is
                // verified, and going straight to the main page.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(BookingSuccPage.this);
                } else {
                    mWindowController.returnToMainPage(BookingSuccPage.this);
                }
            }
        };
        TitleBar.TitleBarItem centerItem = new TitleBar.TitleBarItem();
        centerItem.type = 1;
        centerItem.title = ResourceUtil.getString(R.string.booking_fixed_succ_title);
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(centerItem);
        config.rightItems.add(rightItem);
        return config;
    }
}
