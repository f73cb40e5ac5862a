/*
 * Shows a summary of a pending trade order and collects a six-digit trade password before handing
 * the order on. The constructor picks the name, amount or share text and tip from the order's
 * concrete type. Some of these values are filled in later by HTTP responses that are registered
 * with the page through addSubscription: initWindow resolves the display name and loadAmountText
 * the amount. Keys from PayKeyboardView fill six boxes in order through onKeyInput and
 * onKeyDelete. The sixth digit stores the joined password on the order, calls
 * OrderCallback.onOrderReady and dismisses, while the close button calls onFailed instead.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.CheckAmountRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.NormalPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.fund.commonlib.ui.widget.dialog.ChoosePictureDialog;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.gear.common.util.StringByteConverter;

import java.util.ArrayList;

/**
 * 交易密码
 */
public class TradePasswordDialog extends ChoosePictureDialog {

    /**
     * Index of the box that receives the next digit, kept within 0 to 5 for the six boxes.
     */
    int pwdIndex = 0;
    /**
     * Filled once in the constructor; its order is the digit order that getPassword joins.
     */
    private ArrayList<TextView> pwdBoxes = new ArrayList<>();
    private final FunctionPage page;
    private final TradeOrderManager.OrderCallback callback;
    WindowController windowController;
    View contentView;
    /**
     * Shared with the response handlers and the callback. Fetched names are written back into
     * fd_name, and the typed password into password.
     */
    Order order;

    private TextView fundNameView;
    private TextView fundCountView;
    private TextView tipsView;

    public TradePasswordDialog(FunctionPage page, Order order, TradeOrderManager.OrderCallback callback) {
        super(page.getHostActivity());
        this.page = page;
        this.callback = callback;
        this.windowController = page.mWindowController;
        setAnimations(R.style.scaledialogWindowAnim);
        contentView = LayoutInflater.from(page.getHostActivity()).inflate(R.layout.trade_password, null, false);
        if (order == null) {
            this.order.hasCheckRepeatOrder = false;
            dismiss();
            return;
        }
        setContentView(contentView);
        this.order = order;

        // Closing before the sixth digit reports onFailed and dismisses without storing any
        // password.
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFailed();
                dismiss();
            }
        });
        // The count chooser is disabled for every order type; only the cash branch also hides it.
        View selectCount = contentView.findViewById(R.id.choose_trade_count);
        selectCount.setEnabled(false);

        fundNameView = contentView.findViewById(R.id.trade_fund_name);
        fundCountView = contentView.findViewById(R.id.fund_count);
        tipsView = contentView.findViewById(R.id.tips);

        // The instanceof checks run in this order and the first match wins, so an order that
        // matches an earlier type never reaches a later branch.
        if (this.order instanceof CashOrder) {
            //现金宝
            selectCount.setVisibility(View.GONE);
            // A cash buy loads its amount through loadAmountText. A cash sale uses the out-to-bank
            // title and shows count with a ￥ prefix.
            if (TradeOrderManager.isBuyOrder(this.order)) {
                loadAmountText();
                // A remittance buy gets a tip telling the user to remit after submitting. If
                // loadAmountText started a coupon request, its later response rewrites or hides
                // this same tips view.
                if (((CashOrder) this.order).isBigRemit) {
                    fundNameView.setText("现金宝(汇款交易)");
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                    tipsView.setText("提交订单后，请根据提示尽快完成汇款");
                } else {
                    fundNameView.setText(R.string.trade_income_cash);
                }
            } else {
                fundNameView.setText(R.string.trade_out_to_bank);
                fundCountView.setText("￥" + NumberFormatUtils.formatAmount(this.order.count));
            }
        } else if (this.order instanceof TransformOrder) {
            TransformOrder transformOrder = (TransformOrder) this.order;
            // A transform from a plan shows count with a % sign, and one from an Mf or fund type
            // shows it as shares. Any other origin type leaves the layout's count text.
            if (ProductTypeManager.isPlanType(transformOrder.origin_type)) {
                fundCountView.setText(NumberFormatUtils.formatDoubleSmart(this.order.count) + "%");
            } else if (ProductTypeManager.isMfType(transformOrder.origin_type) || ProductTypeManager.isFundType(transformOrder.origin_type)) {
                //普通基金
                fundCountView.setText(NumberFormatUtils.formatAmount(this.order.count) + "份");
            }
            if (!TextUtils.isEmpty(transformOrder.origin_name))
                fundNameView.setText(transformOrder.origin_name);
        } else if (this.order instanceof GroupPlanTransformOrder) {
            //小组合计划转换
            GroupPlanTransformOrder groupPlanTransformOrder = (GroupPlanTransformOrder) this.order;
            // Group plan transforms show transVolume, not count, as shares.
            fundCountView.setText(NumberFormatUtils.formatAmount(((GroupPlanTransformOrder) this.order).transVolume) + "份");
            if (!TextUtils.isEmpty(groupPlanTransformOrder.originName))
                fundNameView.setText(groupPlanTransformOrder.originName);
        } else if (this.order instanceof NormalPlanTransformOrder) {
            NormalPlanTransformOrder normalPlanTransformOrder = (NormalPlanTransformOrder) this.order;
            // Normal plan transforms follow the same pattern as group ones, with transVolume as
            // shares.
            fundCountView.setText(NumberFormatUtils.formatAmount(((NormalPlanTransformOrder) this.order).transVolume) + "份");
            if (!TextUtils.isEmpty(normalPlanTransformOrder.originName))
                fundNameView.setText(normalPlanTransformOrder.originName);
        } else if (this.order instanceof PlanOrder) {
            //计划
            initWindow();
            // A plan sale shows count as a percentage, and a plan buy loads the amount; the name
            // was already requested by initWindow.
            if (TradeOrderManager.isSaleOrder(order)) {
                fundCountView.setText(NumberFormatUtils.formatDoubleSmart(this.order.count) + "%");
            } else {
                loadAmountText();
            }
        } else if (this.order instanceof FixedOrder && this.order instanceof PEBookRsp.Item) {
            PEBookRsp.Item orderItem = (PEBookRsp.Item) this.order;
            if (TradeOrderManager.isBuyOrder(this.order)) {
                fundNameView.setText(orderItem.plan_name);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tipsView.setText(((PEBookRsp.Item) this.order).warn_msg);
                fundCountView.setText("￥" + NumberFormatUtils.formatAmount(((PEBookRsp.Item) this.order).amount));
            } else {
                fundNameView.setText(orderItem.plan_name);
                fundCountView.setText(NumberFormatUtils.formatFixed2(orderItem.count) + "份");
            }
        } else {
            // For all remaining types, a PeOrder first adds its warn_msg as a tip. Buys then load
            // the amount and other orders show count as shares, and the name is resolved last.
            if (this.order instanceof PeOrder) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                tipsView.setText(((PeOrder) this.order).warn_msg);
            }
            if (TradeOrderManager.isBuyOrder(this.order)) {
                loadAmountText();
            } else {
                fundCountView.setText(NumberFormatUtils.formatAmount(this.order.count) + " 份");
                selectCount.setEnabled(false);
            }
            initWindow();
        }

        // The boxes are added from password_one to password_six, which fixes both the fill order
        // and the order of the joined digits.
        PayKeyboardView keyboardView = contentView.findViewById(R.id.keyboard);
        keyboardView.setHideVisibility(View.GONE);
        pwdBoxes.add((TextView) contentView.findViewById(R.id.password_one));
        pwdBoxes.add((TextView) contentView.findViewById(R.id.password_two));
        pwdBoxes.add((TextView) contentView.findViewById(R.id.password_three));
        pwdBoxes.add((TextView) contentView.findViewById(R.id.password_four));
        pwdBoxes.add((TextView) contentView.findViewById(R.id.password_five));
        pwdBoxes.add((TextView) contentView.findViewById(R.id.password_six));

        keyboardView.setOnKeyboardClickListener(new PayKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyPress(String key) {
                onKeyInput(key);
            }

            @Override
            public void onDelete() {
                onKeyDelete();
            }

            @Override
            public void onHide() {
            }
        });
    }

    /**
     * A name already on the order is used directly, with a remittance suffix for a PeOrder on a
     * remittance channel. With only a code, the name is fetched and also written to order.fd_name:
     * plans use the plan trade info call, other orders the trade fund info call, both keyed by
     * code, action, channel and transaction account. With neither a name nor a code, the layout
     * text stays.
     */
    private void initWindow() {
        //根据fd_name或fd_code 确认fd_name
        if (!TextUtils.isEmpty(order.fd_name)) {
            if (order instanceof PeOrder && PayChannel.isRemittanceChannel(order.channel)) {
                fundNameView.setText(order.fd_name + "(汇款交易)");
            } else {
                fundNameView.setText(order.fd_name);
            }
        } else if (!TextUtils.isEmpty(order.fd_code)) {
            if (order instanceof PlanOrder) {
                //查询当前计划名称
                HttpSubscriber<PlanTradeInfoRsp> subscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
                    @Override
                    public void onNext(PlanTradeInfoRsp planTradeInfoRsp) {
                        updatePlanName(planTradeInfoRsp);
                    }

                    public void updatePlanName(PlanTradeInfoRsp result) {
                        order.fd_name = result.planName;
                        fundNameView.setText(result.planName);
                    }
                };
                // The subscriber is registered with the page before the request is issued, so the
                // page holds it for the request's whole life.
                page.addSubscription(subscriber);
                FundHttpManager.getInstance().getFeedApi().fetchPlanTradeInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
            } else {
                HttpSubscriber<TradeFundInfo> subscriber = new HttpSubscriber<TradeFundInfo>() {
                    @Override
                    public void onNext(TradeFundInfo info) {
                        updateFundName(info);
                    }

                    public void updateFundName(TradeFundInfo result) {
                        order.fd_name = result.fd_name;
                        fundNameView.setText(result.fd_name);
                    }
                };
                page.addSubscription(subscriber);
                FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
            }
        }
    }

    /**
     * With a coupon on an order that is not an AIPOrder, the shown amount is real_amount from a
     * server check that uses code, count, channel, code type and coupon id. Its pay_desc then
     * shows or hides the tip. Otherwise count is shown directly with a ￥ prefix. The views are
     * looked up from contentView and are the same ones as fundCountView and tipsView.
     */
    private void loadAmountText() {
        if (order.coupon != null && !(order instanceof AIPOrder)) {
            HttpSubscriber<CheckAmountRsp> subscriber = new HttpSubscriber<CheckAmountRsp>() {
                @Override
                public void onNext(CheckAmountRsp amountRsp) {
                    onAmountChecked(amountRsp);
                }

                public void onAmountChecked(CheckAmountRsp amountRsp) {
                    ((TextView) contentView.findViewById(R.id.fund_count)).setText("￥" + NumberFormatUtils.formatAmount(amountRsp.real_amount));
                    if (!TextUtils.isEmpty(amountRsp.pay_desc)) {
                        contentView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                        ((TextView) contentView.findViewById(R.id.tips)).setText(amountRsp.pay_desc);
                    } else {
                        contentView.findViewById(R.id.tips).setVisibility(View.GONE);
                    }
                }
            };
            page.addSubscription(subscriber);
            FundHttpManager.getInstance().getLogApi().preBuyCheck(order.fd_code, order.count, order.channel, order.code_type, order.coupon.couponId, subscriber);
        } else {
            ((TextView) contentView.findViewById(R.id.fund_count)).setText("￥" + NumberFormatUtils.formatAmount(order.count));
        }
    }

    /**
     * A key on the last box completes the password. For example, after five digits pwdIndex is 5,
     * so the sixth key fills box 5. The six texts are then joined, converted and stored in
     * order.password (created if null), the callback gets the order and the dialog closes, all
     * without advancing the index. Any other key fills the current box and moves the index on.
     */
    private void onKeyInput(String key) {
        if (pwdIndex == pwdBoxes.size() - 1) {
            pwdBoxes.get(pwdIndex).setText(String.valueOf(key));
            if (order.password == null)
                order.password = new SoterData();
            order.password.password = StringByteConverter.convert(getPassword());
            callback.onOrderReady(order);
            dismiss();
            return;
        }
        pwdBoxes.get(pwdIndex).setText(String.valueOf(key));
        pwdIndex++;
    }

    /**
     * Clears the box at the current index when that index lies within 0 to 5, then steps back,
     * never going below 0. Repeated deletes at the first box therefore leave the index at 0.
     */
    private void onKeyDelete() {
        if (pwdIndex <= pwdBoxes.size() - 1 && pwdIndex >= 0) {
            pwdBoxes.get(pwdIndex).setText("");
        }
        pwdIndex -= 1;
        if (pwdIndex < 0) {
            pwdIndex = 0;
        }
    }

    /**
     * Each box holds at most one key, so the result is the digits in box order, at most six
     * characters.
     */
    private String getPassword() {
        StringBuilder pwd = new StringBuilder();
        for (TextView pwdBox : pwdBoxes) {
            pwd.append(pwdBox.getText());
        }
        return pwd.toString();
    }
}
