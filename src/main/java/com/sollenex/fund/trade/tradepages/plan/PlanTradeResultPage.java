/*
 * Shows the outcome of a plan buy or sell order that arrives in the page's bundle under
 * "key_order". The constructor reads the order and calls initViews. initViews inflates the layout,
 * finds the fields and fills them through showBuyResult or showSaleResult, chosen by whether the
 * order is a PlanBuyRsp or a PlanSaleRsp, and records which in isBuy. getTitlebarParams reads
 * isBuy to pick the title, so it depends on construction having run first. Once visible, the page
 * drops the other pages, and both Done and Back go either to the mine page with a lock check or to
 * the main page.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.plan.PlanBuyRsp;
import com.sollenex.fund.commonlib.model.plan.PlanSaleRsp;

@DJRouteNode(desc = "组合交易结果页", path = "/plan/trade/result", pageId = 49)
public class PlanTradeResultPage extends FunctionPage {

    /**
     * Order response taken from the bundle; only its runtime type decides which result is shown.
     */
    Parcelable order;
    /**
     * Starts true, so an order of neither type still gets the buy title in the title bar while the
     * fields keep their layout defaults.
     */
    boolean isBuy = true;

    View rootView;
    TextView titleView;
    TextView planNameView;
    TextView planAmountTitleView;
    TextView planAmountView;
    TextView planBankTitleView;
    TextView planAccountView;
    TextView explanView;
    ImageView bankIconView;

    public PlanTradeResultPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        order = bundle.getParcelable("key_order");
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.plan_trade_result, null);
        titleView = rootView.findViewById(R.id.title);
        planNameView = rootView.findViewById(R.id.plan_name);
        planAmountTitleView = rootView.findViewById(R.id.plan_amount_title);
        planAmountView = rootView.findViewById(R.id.plan_amount);
        planBankTitleView = rootView.findViewById(R.id.plan_bank_title);
        planAccountView = rootView.findViewById(R.id.plan_account);
        explanView = rootView.findViewById(R.id.explan);
        bankIconView = rootView.findViewById(R.id.bank_icon);

        // instanceof is false for null, so a missing order leaves every field unfilled and isBuy
        // at true.
        if (order instanceof PlanBuyRsp) {
            isBuy = true;
            showBuyResult((PlanBuyRsp) order);
        } else if (order instanceof PlanSaleRsp) {
            isBuy = false;
            showSaleResult((PlanSaleRsp) order);
        }
    }

    private void showBuyResult(PlanBuyRsp res) {
        titleView.setText(ResourceUtil.getString(R.string.plan_trade_result_action_buy));
        planNameView.setText(res.name);
        planAmountTitleView.setText(ResourceUtil.getString(R.string.plan_buy_amount));
        // The amount is formatted by FundStringUtil, then the currency unit string from resources
        // is appended.
        planAmountView.setText(FundStringUtil.formatNumber(res.amount) + ResourceUtil.getString(R.string.aip_money));
        planBankTitleView.setText(ResourceUtil.getString(R.string.aip_plan_trade_account_bank));
        String defaultNumber = ResourceUtil.getString(R.string.aip_bank_last_number_default);
        // last four digits of the bank card, or the default placeholder
        String bankNumber = TextUtils.isEmpty(res.bankcardNo) ? defaultNumber : res.bankcardNo.subSequence(res.bankcardNo.length()-4, res.bankcardNo.length()).toString();
        // For a card number ending in 5678, subSequence(length-4, length) gives "5678", and the
        // line reads the bank name, the savings-card label and "(5678)"; an empty or null number
        // shows the default placeholder instead.
        planAccountView.setText(res.bankName + "储蓄卡(" + bankNumber + ")");
        explanView.setText(ResourceUtil.getString(R.string.plan_trade_result_buy_explain));
    }

    private void showSaleResult(PlanSaleRsp res) {
        titleView.setText(ResourceUtil.getString(R.string.plan_trade_result_action_sale));
        planNameView.setText(res.name);
        planAmountTitleView.setText(ResourceUtil.getString(R.string.plan_sale_amount));
        // Sales are shown by share percentage rather than by money: a volume of 50 is shown as
        // "50%".
        planAmountView.setText(res.volume + "%");
        planBankTitleView.setText(ResourceUtil.getString(R.string.plan_trade_result_sale_bank_title));
        String defaultNumber = ResourceUtil.getString(R.string.aip_bank_last_number_default);
        // Same last-four-characters rule as the buy result.
        String bankNumber = TextUtils.isEmpty(res.bankcardNo) ? defaultNumber : res.bankcardNo.subSequence(res.bankcardNo.length()-4, res.bankcardNo.length()).toString();
        planAccountView.setText(res.bankName + "储蓄卡(" + bankNumber + ")");
        explanView.setText(ResourceUtil.getString(R.string.plan_trade_result_sale_explain));
    }

    @Override
    public int getPageID() {
        // Matches the pageId given in the route annotation above the class.
        return 49;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = null;
        // isBuy was set by initViews during construction, so the title matches the result shown.
        if (isBuy) {
            config = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_result_buy_title));
        } else {
            config = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_result_sale_title));
        }
        TitleBar.TitleBarItem titleItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        titleItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock check picks the destination, and the Back key uses the same rule.
                if(LockManager.getInstance().isNeedCheckLock()){
                    mWindowController.returnToMinePageAndCheckLock(PlanTradeResultPage.this);
                }else{
                    mWindowController.returnToMainPage(PlanTradeResultPage.this);
                }
            }
        };
        // With the left items cleared, the title bar has no back item; Done on the right and the
        // Back key are the ways out.
        config.leftItems.clear();;
        config.rightItems.add(titleItem);
        return config;
    }

    @Override
    public void visible() {
        super.visible();
        // On each visibility, the window controller is asked to remove every page except this one.
        mWindowController.removePageExceptPage(PlanTradeResultPage.this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean onBackPressed() {

        if(LockManager.getInstance().isNeedCheckLock()){
            mWindowController.returnToMinePageAndCheckLock(PlanTradeResultPage.this);
        }else{
            mWindowController.returnToMainPage(PlanTradeResultPage.this);
        }
        // Returns true after routing itself, reporting the back press as handled.
        return true;
    }



}
