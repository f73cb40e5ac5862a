/*
 * Runs the buy or add-purchase form for a fund order that arrives as a parcelable, where the user
 * types an amount and pays either with a listed channel or with the remittance channel "r". Each
 * time the page becomes visible it fetches pay channels, picks a default, then fetches trade-fund
 * limits for that channel. Each response refreshes the card block, the minimum-amount hint and the
 * warning text, and the warning logic sets canBuy, which enables the buy button. Picking a channel
 * in the popup replaces the order and reloads the limits, and pressing buy copies amount, channel
 * and fee message into the order before submitting it.
 */
package com.sollenex.fund.trade.tradepages.zg;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.ui.AmountInputFilter;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.math.BigDecimal;
import java.util.List;

/**
 * 资管订单页
 *
 */
@DJRouteNode(desc = "资管立即购买/追加", pageId = 211, path = "/zg/buy")
public class ZgBuyPage extends FunctionPage implements View.OnClickListener {


    /**
     * Fee message built by appendFeeDetail, and only when the amount reaches minAmount, so it
     * keeps its last value otherwise; onClick copies it into order.warn_msg.
     */
    private String warnMessage;

    /**
     * Channel object from the popup result or from pickDefaultChannel; its transaction_account_id
     * is written into the order.
     */
    private PayChannel.Channel selectedPayChannel;

    /**
     * The order is read from "key_order" before initViews, because the popup and the amount
     * prefill in initViews both read it.
     */
    public ZgBuyPage(WindowController wc, Bundle args) {
        super(wc, args);
        if (args != null) {
            order = args.getParcelable("key_order");
        }
        initViews();
    }


    /**
     * bindViews must run first because every later step uses the bound fields, and the watcher is
     * attached before the prefill so that setText already fires refreshWarning.
     */
    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.layout_zg_buy, null);
        bindViews(rootView);

        cardIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_xjb_channel));
        bigAmountIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_pf_transaciton_remittance));

        setupBigAmountGuide();
        bindChannelChecks();
        applyInputFilters();
        watchAmountInput();
        addChannelSelector(channelContainer);
        bindClicks();


        // Prefills a non-negative order.count with two decimals and puts the cursor at the end;
        // before fund info arrives minAmount is -1 and feeRate is 0, so the fee line shows the
        // whole amount as the applied amount.
        if (order != null && order.count >= 0) {
            amountInput.setText(NumberFormatUtils.formatFixed2(order.count));
            amountInput.setSelection(amountInput.getText().length());
        }
    }

    private void bindClicks() {
        deleteButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    /**
     * The popup result replaces the whole order and makes the returned channel both the selected
     * card channel and the current one, then reloads limits and redraws the card with refresh set,
     * which refetches channels if that channel is missing from the list.
     */
    private void addChannelSelector(FrameLayout fLayout) {
        channelSelector = new PaymentModePopup(this, order, channelBackground);
        channelSelector.setResultCallback(new ResultListener() {
            @Override
            public void onResult(Bundle result) {
                if (result != null) {
                    order = result.getParcelable("key_order");
                    payChannel = result.getParcelable("key_data");

                    selectedPayChannel = result.getParcelable("key_selected_channel");
                    // The order coming back from the popup still has to be pointed at the account
                    // of the channel that was picked.
                    order.transactionAccountId = selectedPayChannel.transaction_account_id;

                    selectedChannel = order.channel;
                    currentChannel = order.channel;
                    loadTradeFund();
                    refreshCard(true);
                    refreshWarning(amountInput.getText().toString());
                }
            }
        });
        fLayout.addView(channelSelector.getMainView());
    }

    private void applyInputFilters() {
        amountInput.setFilters(amountFilters);
    }


    /**
     * On every edit, the delete icon tracks emptiness, the magnitude label is chosen, and
     * refreshWarning recomputes fees, limits and canBuy.
     */
    private void watchAmountInput() {
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }

                try {
                    // Text that is not a number, such as a lone ".", throws here and lands in the
                    // catch, which hides the label; refreshWarning still runs after the try.
                    double amount = Double.valueOf(s.toString());
                    // Picks the label by magnitude, e.g. 250000 passes the 100000 test but not
                    // 1000000, so unitNames[1] is used; anything below 10000 hides the label.
                    if (amount >= 10000) {
                        if (amount >= 100000000) {
                            unitText.setText(unitNames[4]);
                        } else if (amount >= 10000000) {
                            unitText.setText(unitNames[3]);
                        } else if (amount >= 1000000) {
                            unitText.setText(unitNames[2]);
                        } else if (amount >= 100000) {
                            unitText.setText(unitNames[1]);
                        } else {
                            unitText.setText(unitNames[0]);
                        }
                        // The label is shown only after fund info has loaded.
                        if (fundInfo != null) {
                            unitText.setVisibility(View.VISIBLE);
                        } else {
                            unitText.setVisibility(View.GONE);
                        }
                    } else {
                        unitText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.d(e);
                    unitText.setVisibility(View.GONE);
                }
                refreshWarning(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Places the magnitude label over the amount field by hand, so it must run after layout, which
     * is why refreshCard posts it through unitText.
     */
    private void layoutUnitLabel() {
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) unitText.getLayoutParams();
            Logger.log("单位", "tipH = " + tipContainer.getHeight() + "|chooseChannelH = " + chooseChannelText.getHeight()
                    + "|cardH = " + cardContainer.getHeight()
                    + "|bigAmountH = " + bigAmountContainer.getHeight()
                    + "|etH = " + amountInput.getHeight());

            //计算“万”类变量的 topMargin
            lp.topMargin = (int)((tipContainer.getVisibility() == View.VISIBLE ? tipContainer.getHeight() : 0.0) + chooseChannelText.getHeight()
                    + cardContainer.getHeight() + bigAmountContainer.getHeight()
                    + 2 * FundViewUtils.getFundDimension(10) + amountInput.getHeight() + 15);
            // The left margin is the input's left edge plus the width of one digit in the input's
            // paint, minus 40 pixels.
            lp.leftMargin = (int)(amountInput.getLeft() + FontUtils.measureTextWidth(amountInput.getPaint(), "1") - 40);
            unitText.requestLayout();
            // Uses the same visibility rule as the text watcher so the label agrees with the
            // current text after a re-layout.
            if (getAmountValue() >= 10000 && fundInfo != null) {
                unitText.setVisibility(View.VISIBLE);
            } else {
                unitText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    /**
     * Empty text counts as 0; text that is not a number throws, and layoutUnitLabel, its only
     * caller, catches that.
     */
    private double getAmountValue() {
        String s = amountInput.getText().toString();
        double amount = FundStringUtil.isEmpty(s) ? 0 : Double.valueOf(s);
        return amount;
    }

    /**
     * Rebuilds the hint and the warning text from the current amount string and sets canBuy, which
     * is only changed on the empty path or inside appendLimitWarning.
     */
    private void refreshWarning(String amountStr) {
        if (fundInfo != null) {  //最低购买金额的提示
            String amountHint;
            if (order.isAddOrder()) {
                // The hint wording depends on whether the order is an add-purchase; the minimum is
                // formatted with two decimals and the hint is drawn at 18dp through the span.
                amountHint = String.format(
                        ResourceUtil.getString(R.string.trade_input_text_hint_add_buy),
                        String.format("%.2f", fundInfo.min));
            } else {
                amountHint = String.format(
                        ResourceUtil.getString(R.string.trade_input_text_hint_buy),
                        String.format("%.2f", fundInfo.min));
            }

            SpannableString hint = new SpannableString(amountHint);
            hint.setSpan(new AbsoluteSizeSpan(18, true), 0, amountHint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            amountInput.setHint(hint);
        }

        SpannableStringBuilder warning = new SpannableStringBuilder();
        // Empty input shows only the fund's detail bullets and always disables buying.
        if (NumberFormatUtils.isEmptyString(amountStr)) {
            if (fundInfo != null) {
                appendBulletList(warning, fundInfo.detail);
            }
            warningText.setText(warning);
            canBuy = false;
            updateBuyEnabled();
            return;
        }

        // A lone "." counts as 0 so the limit checks report it as below the minimum instead of
        // throwing.
        double pasteAmount = Double.parseDouble(amountStr.equalsIgnoreCase(".") ? "0" : amountStr);
        appendFeeDetail(pasteAmount, warning);

        // Limit checks need fund info, so until it loads canBuy keeps whatever value it had
        // before.
        if (fundInfo != null) {
            appendBulletList(warning, fundInfo.detail);
            appendLimitWarning(pasteAmount, warning);
        }
        warningText.setText(warning);
        updateBuyEnabled();
    }

    private void updateBuyEnabled() {
        buyButton.setEnabled(canBuy);
    }

    /**
     * Checks run in a fixed order: below minimum, above maxAmount, above the selected channel's
     * amount. Only the first failure is reported, and the text is colored with the warning color.
     */
    private void appendLimitWarning(double amoutPaste, SpannableStringBuilder warning) {
        String limitText = "";
        if (amoutPaste < minAmount) {
            canBuy = false;
            limitText = String.format(ResourceUtil.getString(R.string.pe_below_min_warning), minAmount);
        } else if (amoutPaste > maxAmount.doubleValue()) {
            canBuy = false;
            if (fundInfo.dailyLimit > fundInfo.max) {
                limitText = String.format(ResourceUtil.getString(R.string.pe_over_max_warning), maxAmount);
            } else {
                limitText = String.format(ResourceUtil.getString(R.string.buy_over_daily_max), maxAmount);
            }
        } else if (amoutPaste > channelAmount) {
            canBuy = false;
            if (PayChannel.isCashChannel(currentChannel)) {
                limitText = ResourceUtil.getString(R.string.pe_over_xjb_max_warning);
            } else if (PayChannel.isRemittanceChannel(currentChannel)) {
                canBuy = true;
            } else {
                limitText = ResourceUtil.getString(R.string.buy_over_bank);
            }
        } else {
            canBuy = true;
        }
        warning.append(limitText);
        warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                warning.toString().indexOf(limitText), warning.toString().indexOf(limitText)
                        + limitText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Divides the amount by 1 + feeRate/100 with a scale of 2 and subtracts that from the amount.
     * With amount 10000 and feeRate 1.5 the divisor is 1.015, giving about 9852.22 and 147.78 for
     * the two values passed to the fee strings.
     */
    private void appendFeeDetail(double amount, SpannableStringBuilder warning) {
        if (amount >= minAmount) {
            double fee = FeeCalculator.divide(amount, (feeRate / 100) + 1, 2);
            double applyMoney = FeeCalculator.subtract(amount, fee);
            warning.append(String.format(ResourceUtil.getString(R.string.pe_fee_explain),
                    NumberFormatUtils.formatFixed2(fee), (Action.isBuyFrist(order.action) ? "认购费" : "申购费"),
                    NumberFormatUtils.formatFixed2(applyMoney), NumberFormatUtils.formatFixed2(amount)) + "\n");
            warnMessage = String.format(ResourceUtil.getString(R.string.pe_fee_warn),
                    NumberFormatUtils.formatFixed2(fee), (Action.isBuyFrist(order.action) ? "认购费" : "申购费"),
                    NumberFormatUtils.formatFixed2(applyMoney), NumberFormatUtils.formatFixed2(amount));

        }
    }

    /**
     * Keeps the two channel boxes mutually exclusive; CompoundButton only calls back when the
     * state actually changes, so each box unchecking the other stops after one round.
     */
    private void bindChannelChecks() {
        cardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bigAmountCheckBox.setChecked(!isChecked);
                if (isChecked) {
                    // The card box restores the channel chosen from the list, while the remittance
                    // box switches to "r"; both write the channel into the order before reloading
                    // limits.
                    currentChannel = selectedChannel;
                    order.channel = currentChannel;
                    // Limits are reloaded only after the first fund info exists, so the default
                    // pick during the first channel load does not fire a second request.
                    if (fundInfo != null) {
                        loadTradeFund();
                    }
                }
            }
        });

        bigAmountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cardCheckBox.setChecked(!isChecked);
                if (isChecked) {
                    currentChannel = "r";
                    order.channel = currentChannel;
                    if (fundInfo != null) {
                        loadTradeFund();
                    }
                }
            }
        });
    }

    /**
     * Makes the guide phrase inside the large-amount explanation clickable and opens a web page
     * through RouteManager; indexOf finds the phrase, so both strings must contain it.
     */
    private void setupBigAmountGuide() {
        String bigAmountMsg = ResourceUtil.getString(R.string.zg_big_amount_explain);
        String appContent = ResourceUtil.getString(R.string.pe_big_amount_see_guide);
        SpannableString spanString = new SpannableString(bigAmountMsg);
        int start = bigAmountMsg.indexOf(appContent);
        int end = start + appContent.length();
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/single/private-large-amount-intro");
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what sends taps to the ClickableSpan; without it the link text
        // would not respond.
        bigAmountExplain.setMovementMethod(LinkMovementMethod.getInstance());
        bigAmountExplain.setText(spanString);
    }

    /**
     * Runs on every show, so returning to the page refetches channels and then limits, and reruns
     * the order's forced user check.
     */
    @Override
    public void visible() {
        super.visible();
        loadPayChannels();
        amountInput.requestFocus();
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    /**
     * The request is built from the order's code, action, channel and account id, so order.channel
     * must already hold the wanted channel when this runs.
     */
    private void loadTradeFund() {
        Logger.log("channel", order.channel);
        HttpSubscriber subscriber = new HttpSubscriber<TradeFundInfo>() {
            @Override
            public void onNext(TradeFundInfo tradeFund) {
                onFundInfo(tradeFund);
            }

            //处理基金的限制
            public void onFundInfo(TradeFundInfo result) {
                // A null result is ignored and the previous limits stay in effect.
                if (result == null) return;
                fundInfo = result;
                feeRate = fundInfo.realRate;
                // Example: max 50000000 and dailyLimit 30000000.005 give 30000000.01 after
                // rounding half-up to two places.
                maxAmount = new BigDecimal(Math.min(fundInfo.max, fundInfo.dailyLimit));
                maxAmount = maxAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
                minAmount = fundInfo.min;
                // Re-runs the warnings so the current text is checked against the new limits right
                // away.
                refreshWarning(amountInput.getText().toString());
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().
                getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
    }

    /**
     * canBuy controls the buy button; channelAmount is the spendable amount of the selected card;
     * maxAmount stays null until the first fund info arrives.
     */
    boolean canBuy;
    double channelAmount;
    BigDecimal maxAmount;

    /**
     * Appends each item on its own line with a leading middle dot; a null or empty list appends
     * nothing.
     */
    protected void appendBulletList(SpannableStringBuilder buffer, List<String> items) {
        if (items != null && items.size() > 0) {
            for (String line : items) {
                buffer.append("·" + line + "\n");
            }
        }
    }

    /**
     * If a message 99 is still queued, removing it stops the loading dialog from ever showing;
     * otherwise the dialog is already up and is dismissed.
     */
    protected void hideLoading() {
        if (loadingHandler.hasMessages(99)) {
            loadingHandler.removeMessages(99);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * The loading dialog opens on start and closes on success, HTTP error or response error. A
     * successful reply drives the rest of the page: default channel, limits, card block and
     * warnings.
     */
    private void loadPayChannels() {
        HttpSubscriber subscriber = new HttpSubscriber<PayChannel>() {
            @Override
            public void onNext(PayChannel bankCard) {
                applyPayChannels(bankCard);
            }


            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                hideLoading();
            }

            @Override
            public void onRspError(int code, String errorMessage) {
                super.onRspError(code, errorMessage);
                hideLoading();
            }

            public void applyPayChannels(PayChannel result) {
                hideLoading();
                // An empty or missing channel list leaves the previous payChannel and all channel
                // state unchanged.
                if (result == null || result.list == null || result.list.size() == 0) {
                    return;
                }
                payChannel = result;
                pickDefaultChannel();
                loadTradeFund();
                refreshCard(false);
                refreshWarning(amountInput.getText().toString());
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().
                getFeedApi().fetchPayChannels(order.fd_code, order.action, order.transactionAccountId, order.trade_no, subscriber);
    }

    /**
     * The first listed channel becomes the selected one. It is used directly only when it is a
     * usable cash channel; otherwise the page falls back to remittance "r".
     */
    private void pickDefaultChannel() {
        PayChannel.Channel channel = PayChannel.getFirst(payChannel.list);
        if (channel != null) {
            selectedChannel = channel.channel;
            order.transactionAccountId = channel.transaction_account_id;
        }
        if (channel != null && PayChannel.isCashChannel(channel) && channel.if_usable) {
            currentChannel = selectedChannel;
            order.transactionAccountId = channel.transaction_account_id;
            // setChecked fires the box listeners above, which also write the channel into the
            // order.
            cardCheckBox.setChecked(true);
        } else {
            currentChannel = "r";
            bigAmountCheckBox.setChecked(true);
        }
        selectedPayChannel = channel;
        // Both the order's channel and its display channel end up as the current choice.
        order.channelView = order.channel = currentChannel;
    }

    protected double cachedAmount = -1;

    /**
     * Spendable amount of the cash channel, read when the selected channel is the cash one; -1
     * until then.
     */
    protected double cashBalance = -1d;

    /**
     * Redraws the selected-channel block from payChannel and sets channelAmount for the limit
     * checks.
     */
    private void refreshCard(boolean refresh) {
        // tip and changeMsg start from the same string; changeMsg becomes the clickable tail of
        // the tip and is cleared when no channel is usable.
        String tip = ResourceUtil.getString(R.string.pe_change_card_usable_money);
        String changeMsg = ResourceUtil.getString(R.string.pe_change_card_usable_money);
        boolean noChannelAvailable = noUsableChannel();
        if (noChannelAvailable) {
            changeMsg = "";
            cardCheckBox.setEnabled(false);
        }
        if (payChannel == null) return;
        PayChannel.Channel selectedCard = payChannel.getChannel(selectedChannel);
        // If the selected channel is gone, a refresh from the popup refetches the list, and that
        // reply redraws with refresh false; otherwise the first bank channel is used, and nothing
        // is drawn if there is none.
        if (selectedCard == null) {
            if (refresh) {
                loadPayChannels();
                return;
            }
            selectedCard = payChannel.getFirstBankChannel();
            if (selectedCard == null) {
                return;
            }
        }
        order.channel = selectedCard.channel;
        if (PayChannel.isCashChannel(selectedChannel)) {
            cashBalance = getCashChannelAmount();
            cardIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_transaciton_xjb));
            tip = payChannel.getChannel(selectedChannel).explain + changeMsg;
            cardTitle.setText(selectedCard.name);
        } else {
            cardTitle.setText(selectedCard.name);
            BankCardMap.setBankIcon(selectedCard.bank_serial, cardIcon);
            tip = selectedCard.explain + changeMsg;
        }

        // An unusable channel is drawn faded and both boxes are locked so the user cannot switch
        // channels.
        if (!selectedCard.if_usable) {
            cardIcon.setAlpha(0.6f);
            cardTitle.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            cardExplain.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            cardCheckBox.setBackground(ResourceUtil.getDrawable(R.drawable.icon_common_select_disable));
            cardCheckBox.setEnabled(false);
            bigAmountCheckBox.setEnabled(false);
        } else {
            cardIcon.setAlpha(1f);
            cardTitle.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            cardExplain.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            cardCheckBox.setBackground(ResourceUtil.getDrawable(R.drawable.check_box_selector));
            cardCheckBox.setEnabled(true);
            bigAmountCheckBox.setEnabled(true);
        }

        // A usable cash channel is always checked; otherwise the check follows whether the current
        // channel is still the selected one, else remittance.
        if (PayChannel.isCashChannel(selectedChannel) && selectedCard.if_usable) {
            cardCheckBox.setChecked(true);
        } else {
            if (currentChannel == selectedChannel) {
                cardCheckBox.setChecked(true);
            } else {
                bigAmountCheckBox.setChecked(true);
            }
        }

        channelAmount = selectedCard.amount;

        SpannableString cardTipString = new SpannableString(tip);
        int start = tip.indexOf(changeMsg);
        int end = start + changeMsg.length();
        // Tapping the tail of the card text opens the channel popup with the current channel list.
        cardTipString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                cardExplain.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                channelSelector.show();
                channelSelector.setPayChannel(payChannel);
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        cardExplain.setMovementMethod(LinkMovementMethod.getInstance());
        cardExplain.setText(cardTipString);

        if (!NumberFormatUtils.isEmptyString(selectedCard.alert)) {
            showChannelAlert(selectedCard);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
        // Posted so the label is placed after the layout pass, when the heights of the blocks
        // above are measured.
        unitText.post(new Runnable() {
            @Override
            public void run() {
                layoutUnitLabel();
            }
        });
    }

    /**
     * Shows the channel's alert text; the tip block becomes clickable only when the channel also
     * has an alert link.
     */
    private void showChannelAlert(final PayChannel.Channel selectedCard) {
        tipContainer.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(selectedCard.alert);
        if (!NumberFormatUtils.isEmptyString(selectedCard.alert_url)) {
            tipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteManager.getInstance().openUrlSimple(mWindowController, selectedCard.alert_url);
                }
            });
        }
    }

    /**
     * Returns true for a missing or empty list, and for a list in which no channel has if_usable
     * set.
     */
    private boolean noUsableChannel() {
        if (payChannel != null && payChannel.list != null && payChannel.list.size() > 0) {
            for (PayChannel.Channel channel : payChannel.list) {
                if (channel.if_usable) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Amount of the cash channel in the list, or 0 when there is no list or no cash channel.
     */
    protected double getCashChannelAmount() {
        if (payChannel != null) {
            PayChannel.Channel channel = PayChannel.getCashChannel(payChannel.list);
            if (channel != null) {
                return channel.amount;
            }
        }
        return 0;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Add-purchase orders get one title and other orders another; with no order the title is
     * empty.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        if (order != null) {
            if (order.isAddOrder()) {
                return TitleBar.createTitleConfig("追加");
            }
            return TitleBar.createTitleConfig("购买");
        }
        return TitleBar.createTitleConfig("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the text goes through the watcher, which hides the delete icon and shows only
        // the detail bullets.
        if (id == R.id.iv_delete) {
            amountInput.setText("");
        } else if (id == R.id.buy) {
            // The button is enabled only when canBuy is set, and every path that sets it parsed
            // the same text as a number.
            double amount = Double.parseDouble(amountInput.getText().toString());
            order.count = amount;
            // The order carries the typed amount both as its count and as its amount.
            order.amount = order.count;
            order.channelView = order.channel = currentChannel;
            order.warn_msg = warnMessage;
            PeOrderHandler.getInstance().submitBuyDirect(order, mWindowController);
        }
    }

    /**
     * Looks up every widget of the inflated layout; the casts must match the view types in that
     * layout.
     */
    private void bindViews(View view) {
        tipIcon = (ImageView) view.findViewById(R.id.iv_tip_icon);
        tipText = (TextView) view.findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = (LinearLayout) view.findViewById(R.id.tip_container);
        chooseChannelText = (TextView) view.findViewById(R.id.tv_choose_channel);
        cardIcon = (SimpleDraweeView) view.findViewById(R.id.iv_card_icon);
        cardTitle = (TextView) view.findViewById(R.id.tv_card_title);
        cardExplain = (TextView) view.findViewById(R.id.tv_card_explain);
        cardCheckBox = (CheckBox) view.findViewById(R.id.cb_card);
        cardContainer = (LinearLayout) view.findViewById(R.id.ll_card_container);
        bigAmountIcon = (SimpleDraweeView) view.findViewById(R.id.iv_big_amount_icon);
        bigAmountTitle = (TextView) view.findViewById(R.id.tv_big_amount_title);
        bigAmountExplain = (TextView) view.findViewById(R.id.tv_big_amount_explain);
        bigAmountCheckBox = (CheckBox) view.findViewById(R.id.cb_big_amount);
        bigAmountContainer = (LinearLayout) view.findViewById(R.id.ll_big_amount_container);
        amountInput = (EditText) view.findViewById(R.id.et_amount);
        deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        warningText = (TextView) view.findViewById(R.id.tv_warning);
        buyButton = (Button) view.findViewById(R.id.buy);
        unitText = (TextView) view.findViewById(R.id.tv_unit);
        channelBackground = view.findViewById(R.id.v_select_channel_bg);
        channelContainer = (FrameLayout) view.findViewById(R.id.fl_channel_container);
    }

    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 211;
    }

    /**
     * Magnitude labels indexed by the text watcher: index 0 for 10000 up to below 100000, one step
     * per power of ten, index 4 from 100000000 up.
     */
    String[] unitNames = new String[]{"万", "十万", "百万", "千万", "亿"};
    int zeroIndex = 0;
    int oneIndex = 1;
    final protected int invalidIndex = -1;
    protected double previousAmount = -1;
    /**
     * -1 until fund info loads, so before then every non-negative amount passes the fee and
     * minimum checks.
     */
    protected double minAmount = -1;
    /**
     * Applied to the amount field by applyInputFilters.
     */
    InputFilter[] amountFilters = new InputFilter[]{new AmountInputFilter()};
    /**
     * Fee rate in percent, taken from the fund's realRate; 0 until fund info loads.
     */
    double feeRate;

    /**
     * Runs on the main thread; message 99 shows the loading dialog and is the one hideLoading
     * cancels.
     */
    Handler loadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                showLoadingDialog();
            }
        }
    };
    PaymentModePopup channelSelector;
    //-------------------------中间控件初始化-----------------------------
    protected ImageView tipIcon;
    protected TextView tipText;
    protected LinearLayout tipContainer;
    protected TextView chooseChannelText;
    protected SimpleDraweeView cardIcon;
    protected TextView cardTitle;
    protected TextView cardExplain;
    protected CheckBox cardCheckBox;
    protected LinearLayout cardContainer;
    protected SimpleDraweeView bigAmountIcon;
    protected TextView bigAmountTitle;
    protected TextView bigAmountExplain;
    protected CheckBox bigAmountCheckBox;
    protected LinearLayout bigAmountContainer;
    protected EditText amountInput;
    protected ImageView deleteButton;
    protected TextView warningText;
    protected Button buyButton;
    protected TextView unitText;
    protected View channelBackground;
    protected FrameLayout channelContainer;

    /**
     * Order shared by every step and replaced by the popup result. selectedChannel is the list
     * channel shown on the card side, and currentChannel is the channel used for requests and
     * submit: selectedChannel or "r".
     */
    PeOrder order;
    TradeFundInfo fundInfo;
    PayChannel payChannel;
    String selectedChannel;
    String currentChannel;

    View rootView;
}
