/*
 * Lets the user enter a subscription amount for one new-issue security and place a limit buy order
 * for it at the issue price. onCreate reads the account and the stock from the arguments and sets
 * maxAmount, the cap shown in the amount hint and filled in by the all button. When launched from
 * H5 it instead reloads the stock from the server and may then query the account's quota, which
 * narrows maxAmount by exchange. Views are bound with ButterKnife in onCreateView, and
 * bindStockInfo fills them and attaches the shared click listener and text watcher. Submitting
 * goes through placeOrder; success and plain API failures both end on the result screen, while
 * errors needing confirmation show a dialog that retries the quota fetch or the submit.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TradeNewStockSubscribeOrderFragment extends AppBaseFragment {

    @BindView(R.id.all_action)
    View allActionView;
    private Unbinder binding;

    @BindView(R.id.confirm)
    View confirmButton;
    /**
     * Starts at 1000 and stays there until onCreate or a server response replaces it;
     * updateAmountHint displays it and the all button writes it into the amount field.
     */
    private int maxAmount = 1000;

    @BindView(R.id.minus_action)
    View minusButton;

    @BindView(R.id.minus_action_unit)
    TextView minusUnitTextView;

    @BindView(R.id.plus_action)
    View plusButton;

    @BindView(R.id.plus_action_unit)
    TextView plusUnitTextView;

    @BindView(R.id.stock_name)
    TextView stockNameText;

    @BindView(R.id.subscribe_amount)
    EditText subscribeAmountEditText;

    @BindView(R.id.subscribe_code)
    TextView subscribeCodeTextView;

    @BindView(R.id.subscribe_price)
    TextView subscribePriceTextView;
    private SubscribableStock subscribableStock;

    @BindView(R.id.tips)
    TextView tipsTextView;
    private TradeAccount tradeAccount;

    /**
     * Needs subscribableStock set and the views bound. Lot size is truncated to int for the plus
     * and minus labels, so 500.0 shows as 500. Type 1 selects the stock tip and any other type the
     * bond tip.
     */
    private void bindStockInfo() {
        this.stockNameText.setText(String.format("%s(%s)", this.subscribableStock.getName(), this.subscribableStock.getCode()));
        this.subscribeCodeTextView.setText(this.subscribableStock.getOnlSubcode());
        this.plusUnitTextView.setText(String.valueOf((int) this.subscribableStock.getLotSize()));
        this.minusUnitTextView.setText(String.valueOf((int) this.subscribableStock.getLotSize()));
        this.subscribePriceTextView.setText(TradeUtils.formatPrice(this.subscribableStock.getIssPrice()) + "元");
        updateAmountHint();
        this.tipsTextView.setText(this.subscribableStock.getType() == 1 ? R.string.trade_subscribe_tip_stock_cannot_cancel : R.string.trade_subscribe_tip_bond_cannot_cancel);
        this.subscribeAmountEditText.addTextChangedListener(this.amountWatcher);
        this.plusButton.setOnClickListener(this.actionClickListener);
        this.minusButton.setOnClickListener(this.actionClickListener);
        this.allActionView.setOnClickListener(this.actionClickListener);
        this.confirmButton.setOnClickListener(this.actionClickListener);
    }

    /**
     * Does nothing without an account; its error path passes retry action 1, so a confirmed error
     * re-runs this fetch.
     */
    private void fetchMaxAmount() {
        if (this.tradeAccount == null) {
            return;
        }
        ApiManager.getHttpClient().getNewStockLimit(this.tradeAccount.getAid(), this.tradeAccount.getTid(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                onQuotaLoaded((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                TradeNewStockSubscribeOrderFragment.this.handleSubmitError(error, 1);
            }

            public void onQuotaLoaded(JsonObject jsonObject) {
                int available;
                // Each exchange amount falls back to 0 when its key is absent, so a response of
                // {"SHEX":{"amount":5000}} gives shexAmount 5000 and the other two 0.
                int szexAmount = !JsonFieldReader.isAbsent(jsonObject, "SZEX") ? JsonFieldReader.getInt(jsonObject.get("SZEX").getAsJsonObject(), "amount") : 0;
                int shexAmount = !JsonFieldReader.isAbsent(jsonObject, "SHEX") ? JsonFieldReader.getInt(jsonObject.get("SHEX").getAsJsonObject(), "amount") : 0;
                int kshAmount = !JsonFieldReader.isAbsent(jsonObject, "KSH") ? JsonFieldReader.getInt(jsonObject.get("KSH").getAsJsonObject(), "amount") : 0;
                // A KSH subtype uses the KSH quota whatever the exchange; otherwise exchange "SH"
                // picks the SHEX amount and any other exchange the SZEX one.
                if ("KSH".equals(TradeNewStockSubscribeOrderFragment.this.subscribableStock.getSubType())) {
                    available = kshAmount;
                } else {
                    available = TradeNewStockSubscribeOrderFragment.this.subscribableStock.getExchange().equals("SH") ? shexAmount : szexAmount;
                }
                // The cap is the smaller of the quota and the stock's maximum, with a null maximum
                // read as 0: quota 5000 and maximum 10000.0 give 5000, while a null maximum gives
                // 0.
                TradeNewStockSubscribeOrderFragment.this.maxAmount = Math.min(available, (int) (TradeNewStockSubscribeOrderFragment.this.subscribableStock.getOnlSubMaxqty() == null ? 0.0d : TradeNewStockSubscribeOrderFragment.this.subscribableStock.getOnlSubMaxqty().doubleValue()));
                TradeNewStockSubscribeOrderFragment.this.updateAmountHint();
            }
        });
    }

    private void fetchStockDetail() {
        // Reloads the stock by symbol; an error only shows a toast, so maxAmount keeps its current
        // value.
        ApiManager.getHttpClient().fetchSubscribableStock(this.subscribableStock.getSymbol(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                onStockLoaded((SubscribableStock) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void onStockLoaded(SubscribableStock stock) {
                // The code from the stock passed in is copied onto the fetched one before it
                // replaces the held stock, so the displayed code stays the caller's.
                stock.setCode(TradeNewStockSubscribeOrderFragment.this.subscribableStock.getCode());
                TradeNewStockSubscribeOrderFragment.this.subscribableStock = stock;
                TradeNewStockSubscribeOrderFragment.this.bindStockInfo();
                // A type 1 stock opened without arg_market_limit takes its cap from the quota
                // request; every other case uses the stock's own maximum, truncated to int.
                if (TradeNewStockSubscribeOrderFragment.this.subscribableStock.getType() == 1 && !TradeNewStockSubscribeOrderFragment.this.getArguments().containsKey("arg_market_limit")) {
                    TradeNewStockSubscribeOrderFragment.this.fetchMaxAmount();
                    return;
                }
                TradeNewStockSubscribeOrderFragment.this.maxAmount = (int) (TradeNewStockSubscribeOrderFragment.this.subscribableStock.getOnlSubMaxqty() == null ? 0.0d : TradeNewStockSubscribeOrderFragment.this.subscribableStock.getOnlSubMaxqty().doubleValue());
                TradeNewStockSubscribeOrderFragment.this.updateAmountHint();
            }
        });
    }

    /**
     * Empty or non-numeric text, or a number outside the int range, parses as 0, which
     * amountWatcher treats as no amount and uses to disable confirm.
     */
    private int getInputAmount() {
        try {
            return Integer.parseInt(this.subscribeAmountEditText.getText().toString());
        } catch (NumberFormatException unused) {
            return 0;
        }
    }

    /**
     * retryAction is 1 for a quota fetch and 2 for an order submit, and it picks what to retry after
     * confirmation. API errors that need confirmation and carry data open a dialog, other API
     * errors open the result screen as failed, and any other error shows a toast.
     */
    private void handleSubmitError(Throwable error, int retryAction) {
        if (error instanceof SNBFApiError) {
            SNBFApiError apiError = (SNBFApiError) error;
            if (TradeActions.requiresConfirmation(apiError.getErrorCode()) && apiError.getData() != null) {
                confirmAndRetry(apiError.getErrorCode(), retryAction);
                return;
            }
            // The failure is recorded on the stock object itself, because openSubmitResult hands
            // that object to the result screen.
            this.subscribableStock.setDelegateFailedMessage(apiError.getMessage());
            this.subscribableStock.setDelegateSucceed(false);
            openSubmitResult();
            return;
        }
        ToastUtils.showError(error);
    }

    /**
     * The result screen receives a one-element list under arg_subscribable_stocks, so its success
     * flag and message must be set on the stock before this runs.
     */
    private void openSubmitResult() {
        Bundle bundle = new Bundle();
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.subscribableStock);
        bundle.putParcelableArrayList("arg_subscribable_stocks", arrayList);
        startActivity(SingleFragmentActivity.createIntent(getContext(), StockSubscribeResultFragment.class, bundle));
    }

    /**
     * Places a BUY order of type LMT for the subscription code at the issue price, sending a null
     * issue price as 0.0 and the amount parsed from the text field. The listener is built first,
     * but nothing is sent when there is no account.
     */
    private void submitOrder() {
        HostBoundListener hostBoundListener = new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                onSubmitSucceeded((List) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                TradeNewStockSubscribeOrderFragment.this.handleSubmitError(error, 2);
            }

            public void onSubmitSucceeded(List<OrderSheet> list) {
                // Success clears any failure message left from an earlier failed attempt before
                // the result screen opens.
                TradeNewStockSubscribeOrderFragment.this.subscribableStock.setDelegateFailedMessage("");
                TradeNewStockSubscribeOrderFragment.this.subscribableStock.setDelegateSucceed(true);
                TradeNewStockSubscribeOrderFragment.this.openSubmitResult();
            }
        };
        if (this.tradeAccount == null) {
            return;
        }
        // The write token is looked up for this account's aid at the moment of submitting.
        ApiManager.getHttpClient().placeOrder(this.tradeAccount.getTid(), this.tradeAccount.getAid(), "BUY", this.subscribableStock.getOnlSubcode(), "LMT", this.subscribableStock.getIssPrice() == null ? 0.0d : this.subscribableStock.getIssPrice().doubleValue(), getInputAmount(), LoginHelper.getInstance().getTradeToken(this.tradeAccount.getAid()).getWriteToken(), this.subscribableStock.getExchange(), this.subscribableStock.getType(), false, hostBoundListener);
    }

    /**
     * Returns early while the amount field is null, either not yet bound or cleared by unbind,
     * since fetch callbacks can call this. The hint shows maxAmount formatted by TradeUtils plus
     * the unit suffix for type 1 or for other types.
     */
    private void updateAmountHint() {
        if (this.subscribeAmountEditText == null) {
            return;
        }
        boolean isStock = this.subscribableStock.getType() == 1;
        this.subscribeAmountEditText.setHint(getString(R.string.trade_subscribe_max_amount, TradeUtils.formatAmount(Double.valueOf(this.maxAmount))) + (isStock ? "股" : "张"));
    }

    /**
     * A missing stock argument finishes the activity. Outside H5, type 1 takes the smaller of
     * arg_market_limit and the stock maximum (limit 3000 and maximum 10000.0 give 3000; an absent
     * limit reads as 0 from getInt), and other types take the maximum alone. From H5, maxAmount
     * stays 1000 until fetchStockDetail completes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.trade_subscribe_title);
        this.tradeAccount = (TradeAccount) getArguments().getParcelable("extra_trade_account");
        this.subscribableStock = (SubscribableStock) getArguments().getParcelable("arg_subscribable_stock");
        if (this.subscribableStock == null) {
            getActivity().finish();
            return;
        }
        int doubleValue = (int) (this.subscribableStock.getOnlSubMaxqty() == null ? 0.0d : this.subscribableStock.getOnlSubMaxqty().doubleValue());
        if (!getArguments().containsKey("arg_from_h5") || !getArguments().getBoolean("arg_from_h5")) {
            if (this.subscribableStock.getType() == 1) {
                this.maxAmount = Math.min(getArguments().getInt("arg_market_limit"), doubleValue);
                return;
            } else {
                this.maxAmount = doubleValue;
                return;
            }
        }
        fetchStockDetail();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Binding here must come before onViewCreated, because bindStockInfo writes to the bound
        // fields; the Unbinder is kept for onDestroyView.
        View inflate = layoutInflater.inflate(R.layout.fragment_trade_new_stock_subscribe_order, viewGroup, false);
        this.binding = ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, and the Unbinder throws if called twice for the same
        // binding.
        this.binding.unbind();
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindStockInfo();
    }

    /**
     * onFailure is empty, so declining the confirmation leaves the screen as it is; onSuccess
     * re-runs only the step that failed.
     */
    private void confirmAndRetry(String errorCode, final int retryAction) {
        TradeActions.createConfirmation(errorCode, this.tradeAccount, (AppBaseActivity) getActivity(), new TradeActions.TradeActionCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                if (retryAction == 2) {
                    TradeNewStockSubscribeOrderFragment.this.submitOrder();
                } else if (retryAction == 1) {
                    TradeNewStockSubscribeOrderFragment.this.fetchMaxAmount();
                }
            }
        }).show();
    }

    /**
     * Enables confirm whenever the typed amount parses to a non-zero value; setText from the
     * buttons also triggers it, so the button tracks every change.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TradeNewStockSubscribeOrderFragment.this.confirmButton.setEnabled(TradeNewStockSubscribeOrderFragment.this.getInputAmount() != 0);
        }
    };

    /**
     * One listener serves four views and dispatches by comparing the clicked view with the bound
     * fields.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == TradeNewStockSubscribeOrderFragment.this.allActionView) {
                TradeNewStockSubscribeOrderFragment.this.subscribeAmountEditText.setText(String.valueOf(TradeNewStockSubscribeOrderFragment.this.maxAmount));
            } else if (view == TradeNewStockSubscribeOrderFragment.this.plusButton) {
                // Adds one lot to the parsed amount, so empty text with lot size 500 becomes 500.
                TradeNewStockSubscribeOrderFragment.this.subscribeAmountEditText.setText(String.valueOf(TradeNewStockSubscribeOrderFragment.this.getInputAmount() + ((int) TradeNewStockSubscribeOrderFragment.this.subscribableStock.getLotSize())));
            } else if (view == TradeNewStockSubscribeOrderFragment.this.minusButton) {
                int inputAmount = TradeNewStockSubscribeOrderFragment.this.getInputAmount() - ((int) TradeNewStockSubscribeOrderFragment.this.subscribableStock.getLotSize());
                // Subtracting a lot is clamped at 0: amount 300 with lot size 500 gives -200,
                // which is shown as 0.
                if (inputAmount < 0) {
                    inputAmount = 0;
                }
                TradeNewStockSubscribeOrderFragment.this.subscribeAmountEditText.setText(String.valueOf(inputAmount));
            } else if (view == TradeNewStockSubscribeOrderFragment.this.confirmButton) {
                TradeNewStockSubscribeOrderFragment.this.submitOrder();
            }
        }
    };
}
