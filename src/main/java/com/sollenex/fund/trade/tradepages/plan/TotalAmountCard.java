package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.AmountInputFilter;


/**
 * The total amount card of the group plan buy and transform views: the total to buy, the lowest
 * amount (tap to fill it in), the plan manager's own buy amount (tap to pick a percentage of it)
 * and the link to the allocation sheet. A typed total is checked against the range: from the
 * minimum up to the plan maximum, or the channel limit when a channel is set and its limit is
 * lower. The buy view listens through AmountCallback; the transform view, whose own input holds
 * a volume, through AmountListener and Callback.
 */
public class TotalAmountCard extends LinearLayout {

    public interface AmountCallback {
        void onAmountChanged(double amount);

        void onAmountInvalid();

        void onAmountValid();

        void onAmountCleared();

        void onAllocationClick();

        void onManagerPercentClick();

        void onAmountSelected(double amount);
    }

    /** Lets the card write an amount into the host's own input. */
    public interface AmountListener {
        void setAmountText(double amount);

        void onAmountRequested(double amount);
    }

    public interface Callback {
        void onInputAmountChanged(double amount);

        void onOrderRefresh();

        void onAutoDistribute();

        void onOrderReset();

        void loadTradeInfo();

        void onPickerRequested();
    }

    public EditText amountInput;
    private TextView minAmountText;
    private View managerContainer;
    private TextView managerAmountText;
    private TextView noticeText;
    private TextView allocationText;

    /** The total last typed or set, 0 when the input is empty. */
    public double currentAmount;
    private double minAmount;
    private double maxAmount;
    private double channelAmount;
    private double managerAmount;
    private boolean isAip;
    private String channel;
    /** Set while the card writes its own input, so the write is not taken for typing. */
    private boolean settingText;

    private AmountCallback amountCallback;
    private AmountListener amountListener;
    private Callback callback;

    public TotalAmountCard(Context context) {
        super(context);
        initView();
    }

    public TotalAmountCard(Context context, AmountListener amountListener) {
        super(context);
        this.amountListener = amountListener;
        initView();
    }

    public void setCallback(AmountCallback callback) {
        this.amountCallback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void initView() {
        setOrientation(VERTICAL);
        ViewInflater.inflate(R.layout.view_total_amount_card, this);
        amountInput = findViewById(R.id.et_total_amount);
        minAmountText = findViewById(R.id.tv_total_min_amount);
        managerContainer = findViewById(R.id.ll_manager_amount);
        managerAmountText = findViewById(R.id.tv_manager_amount);
        noticeText = findViewById(R.id.tv_total_notice);
        allocationText = findViewById(R.id.tv_show_allocation);
        amountInput.setFilters(new InputFilter[]{new AmountInputFilter()});
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText) {
                    onAmountTyped(s.toString());
                }
            }
        });
        minAmountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTotalAmount(minAmount);
                if (amountCallback != null) {
                    amountCallback.onAmountSelected(minAmount);
                }
                if (amountListener != null) {
                    amountListener.setAmountText(minAmount);
                    amountListener.onAmountRequested(minAmount);
                }
            }
        });
        managerAmountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountCallback != null) {
                    amountCallback.onManagerPercentClick();
                }
                if (callback != null) {
                    callback.onPickerRequested();
                }
            }
        });
        allocationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountCallback != null) {
                    amountCallback.onAllocationClick();
                }
                if (callback != null) {
                    callback.loadTradeInfo();
                }
            }
        });
    }

    private void onAmountTyped(String text) {
        if (TextUtils.isEmpty(text)) {
            currentAmount = 0;
            if (amountCallback != null) {
                amountCallback.onAmountCleared();
            }
            if (callback != null) {
                callback.onOrderReset();
            }
            return;
        }
        currentAmount = parse(text);
        if (amountCallback != null) {
            amountCallback.onAmountChanged(currentAmount);
        }
        if (amountListener != null) {
            amountListener.setAmountText(currentAmount);
        }
        if (callback != null) {
            callback.onInputAmountChanged(currentAmount);
        }
        notifyValidity();
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The highest total allowed: the plan maximum, or the channel limit when a channel is set
     * and its limit is lower.
     */
    private double getUpperLimit() {
        if (!FundStringUtil.isEmpty(channel) && channelAmount > 0) {
            return Math.min(maxAmount, channelAmount);
        }
        return maxAmount;
    }

    boolean isAmountValid() {
        return currentAmount > 0 && currentAmount >= minAmount && currentAmount <= getUpperLimit();
    }

    private void notifyValidity() {
        boolean valid = isAmountValid();
        if (amountCallback != null) {
            if (valid) {
                amountCallback.onAmountValid();
            } else {
                amountCallback.onAmountInvalid();
            }
        }
        if (callback != null) {
            if (valid) {
                callback.onAutoDistribute();
            } else {
                callback.onOrderRefresh();
            }
        }
    }

    private void writeText(double amount) {
        settingText = true;
        amountInput.setText(NumberFormatUtils.formatDoubleSmart(amount));
        amountInput.setSelection(amountInput.getText().length());
        settingText = false;
        currentAmount = amount;
    }

    public void setAmountRange(double min, double max, double channelAmount) {
        this.minAmount = min;
        this.maxAmount = max;
        this.channelAmount = channelAmount;
    }

    public void setRange(double min, double max, double channelAmount) {
        setAmountRange(min, max, channelAmount);
    }

    public void setManagerBuyAmount(double amount) {
        this.managerAmount = amount;
        managerAmountText.setText("主理人买入¥" + FundStringUtil.formatNumber(amount));
        managerContainer.setVisibility(VISIBLE);
    }

    public void hideManagerAmount() {
        managerContainer.setVisibility(GONE);
    }

    public void applyNormalMode() {
        hideManagerAmount();
    }

    /** AIP plans show their allocation in the page itself, the others in the allocation sheet. */
    public void setIsAip(boolean isAip) {
        this.isAip = isAip;
        allocationText.setVisibility(isAip ? GONE : VISIBLE);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** Shows the range and the notice for the plan kind, and checks the total again. */
    public void refresh() {
        minAmountText.setText("起购" + NumberFormatUtils.formatAmount(minAmount) + "元");
        noticeText.setText(isAip ? "主理人买入¥" + FundStringUtil.formatNumber(managerAmount) + "，"
                + ResourceUtil.getString(R.string.total_amount_card_notice_aip)
                : ResourceUtil.getString(R.string.total_amount_card_notice_allocation));
        if (!TextUtils.isEmpty(amountInput.getText())) {
            notifyValidity();
        }
    }

    /** Fills in a total as if typed (a picked percentage or a coupon's threshold) and refreshes. */
    public void setTotalAmountAndNotice(String amount) {
        amountInput.setText(amount);
        amountInput.setSelection(amountInput.getText().length());
        refresh();
    }

    /** Sets the total the host already works with: the range is checked, nothing is redistributed. */
    public void setTotalAmount(double amount) {
        writeText(amount);
        notifyValidity();
    }

    /** The transform view's volume changed: the total follows and is spread over the funds. */
    public void setTotalAmountFromTransAmount(double amount) {
        writeText(amount);
        if (callback != null) {
            callback.onInputAmountChanged(amount);
        }
        notifyValidity();
    }

    /** A fund's share was edited: the total follows and the host's volume input with it. */
    public void setTotalAmountFromSubOrder(double amount) {
        writeText(amount);
        if (amountListener != null) {
            amountListener.setAmountText(amount);
        }
    }
}
