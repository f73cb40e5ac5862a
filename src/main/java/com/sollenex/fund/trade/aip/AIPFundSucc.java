/*
 * Shows the result of setting up an investment plan from an AIPInfoRsp passed in the bundle.
 * initView fills the fund name, amount, period, first execution date and paying account, choosing
 * each text by runMode, cycle and channel type. The "done" title item and the back key share one
 * rule: return to the mine page with a lock check when LockManager requires one, otherwise return
 * to the main page. Becoming visible removes every other page from the controller.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;

import java.util.Date;

@DJRouteNode(desc = "定投结果页", path = "/aip/succ", pageId = 37)
public class AIPFundSucc extends FunctionPage {

    View contentView;

    TextView fundNameView;

    TextView amountView;

    TextView dateView;

    TextView accountView;

    TextView firstAipDateView;

    TextView titleView;

    AIPInfoRsp info;

    boolean buyNow = false;

    public AIPFundSucc(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        // The bundle is used without a null check, so callers must pass one that holds an
        // AIPInfoRsp under key_order.
        info = bundle.getParcelable("key_order");
        // Defaults to false when the key is missing; it only decides whether the koukuang_tips
        // view is shown.
        buyNow = bundle.getBoolean("key_buy_now", false);
        initView();
    }

    private void initView() {
        contentView = ViewInflater.inflate(R.layout.aip_fund_succ, null);
        fundNameView = (TextView) contentView.findViewById(R.id.fund_name);
        amountView = (TextView) contentView.findViewById(R.id.aip_amount);
        dateView = (TextView) contentView.findViewById(R.id.aip_date);
        accountView = (TextView) contentView.findViewById(R.id.aip_account);
        firstAipDateView = (TextView) contentView.findViewById(R.id.aip_frist_aip_date);
        titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(R.string.aip_set_plan_succ);

        // Falls back to planName when fdName is null or empty.
        if (TextUtils.isEmpty(info.fdName)) {
            fundNameView.setText(info.planName);
        } else {
            fundNameView.setText(info.fdName);
        }

        // The normal mode shows amount and the two intelligent modes show scope_amount. Any other
        // runMode leaves the amount view as the layout shows it.
        if (info.runMode == IntelligentAIPOrder.TYPE_NORMAL) {
            amountView.setText(info.amount + ResourceUtil.getString(R.string.aip_money));
        } else if (info.runMode == IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP) {
            amountView.setText(info.scope_amount + ResourceUtil.getString(R.string.aip_money));
        } else if (info.runMode == IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_NO_CHANGE_STOCK_UP) {
            amountView.setText(info.scope_amount + ResourceUtil.getString(R.string.aip_money));
        }
        // next_execute_date_ts is passed to Date as epoch milliseconds and formatted as
        // year-month-day.
        firstAipDateView.setText(ValueFormatter.format(new Date(info.next_execute_date_ts), "yyyy-MM-dd"));
        // Cycle 0 shows the label, the day number and the day suffix. Cycle 3 shows the label
        // only. Cycles 1 and 2 use weekLabels[investDay - 2], so investDay 2 maps to index 0 and
        // investDay 4 to index 2. Other cycles leave the text unset.
        if (info.cycle == 0) {
            dateView.setText(PeStoreManager.PERIODS_ALL[info.cycle] + info.investDay + ResourceUtil.getString(R.string.aip_day));
        } else if (info.cycle == 3) {
            dateView.setText(PeStoreManager.PERIODS_ALL[info.cycle]);
        } else if (info.cycle == 1 || info.cycle == 2) {
            dateView.setText(PeStoreManager.PERIODS_ALL[info.cycle] + " " + NormalAIPPage.weekLabels[info.investDay - 2]);
        }

        // Cash channels show only bank_name, with no card digits.
        if (PayChannel.isCashChannel(info.channel_view)) {
            accountView.setText(info.bank_name);
        } else {
            // show the last four digits of the bank card
            String lastNubmer = ResourceUtil.getString(R.string.aip_bank_last_number_default);
            if (!TextUtils.isEmpty(info.bankcard_no)) {
                // Takes the last four characters, e.g. "12345678" gives "5678"; the card number
                // needs at least four characters for this substring.
                lastNubmer = info.bankcard_no.subSequence(info.bankcard_no.length() - 4, info.bankcard_no.length()).toString();
            }

            // An empty bank_name blanks the account line even when a card number is present.
            if (TextUtils.isEmpty(info.bank_name)) {
                accountView.setText("");
            } else {
                accountView.setText(info.bank_name + "(" + lastNubmer + ")");
            }
        }

        if (buyNow) {
            contentView.findViewById(R.id.koukuang_tips).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.koukuang_tips).setVisibility(View.GONE);
        }

    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {

        TitleBar.TitleBarItem done = new TitleBar.TitleBarItem();
        done.type = 1;
        done.title = ResourceUtil.getString(R.string.done);
        done.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: a lock check when LockManager needs one, otherwise a
                // plain return to the main page.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(AIPFundSucc.this);
                } else {
                    mWindowController.returnToMainPage(AIPFundSucc.this);
                }
            }
        };

        TitleBar.TitleBarItem cancelItem = new TitleBar.TitleBarItem();
        cancelItem.type = 1;
        cancelItem.title = ResourceUtil.getString(R.string.aip_plan_detail);

        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig();
        titleBarConfig.centerItems.add(cancelItem);
        titleBarConfig.rightItems.add(done);

        return titleBarConfig;
    }

    @Override
    public boolean onBackPressed() {
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this);
        }
        // Navigation happens first; the base class result is then returned unchanged.
        return super.onBackPressed();
    }

    @Override
    public void visible() {
        super.visible();
        mWindowController.removePageExceptPage(this);
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 37;
    }
}
