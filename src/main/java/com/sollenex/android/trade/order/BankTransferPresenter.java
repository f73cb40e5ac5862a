/*
 * Drives a bank-to-securities transfer form for one trading account: it requests the linked bank's
 * balance, the account's withdrawable fund balance and a transfer status flag, and it submits
 * transfers, sending each outcome to the OrderEventListener callbacks. Every request casts the
 * listener to AppBaseFragment, so the listener must be that fragment. A submission first asks
 * TradeActions whether verification is needed. Verification success calls sendTransfer, and a
 * retryable API error from sendTransfer re-enters verifyAndRetry with the same draft, so the pair
 * repeats until the server accepts or verification fails.
 */
package com.sollenex.android.trade.order;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.contract.OrderContracts.OrderEventListener;
import com.sollenex.android.trade.contract.OrderContracts.PlaceOrderView;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.List;

/**
 *
 * 处理银证转账相关逻辑
 */

public class BankTransferPresenter implements PlaceOrderView {


    /**
     * Receives every result. Cast to AppBaseFragment, it also hosts each HostBoundListener and
     * supplies the Activity for checks and dialogs.
     */
    private OrderEventListener view = null;
    private TradeAccount account;

    /**
     * Neither argument is checked; account supplies the tid and aid for every request.
     */
    public BankTransferPresenter(OrderEventListener view, TradeAccount account) {
        this.view = view;
        this.account = account;
    }

    @Override
    public void start() {

    }


    /**
     * Despite its name, this requests the balance of the bank given by bankCode and bankName. It
     * hands that balance to onOrderProgress with two decimals, e.g. 1234.5 becomes "1234.50".
     */
    @Override
    public void showOrderError(String bankCode, String bankName) {
        ApiClient client = ApiManager.getHttpClient();

        // Catches exceptions thrown while building or issuing the request, such as a failed cast
        // of view, and shows them as a toast; asynchronous failures arrive in onErrorResponse
        // instead.
        try {
            client.fetchBankBalance(account.getTid(), account.getAid(), bankCode, bankName, new HostBoundListener<JsonObject>((AppBaseFragment) view) {

                public void handleBalance(JsonObject response) {
                    // A response without bank_balance leaves the display unchanged.
                    if (response.has("bank_balance")) {
                        double balance = JsonFieldReader.getDouble(response, "bank_balance");

                        view.onOrderProgress(String.format("%.2f", balance));
                    }
                }

                @Override
                public void onResponse(JsonObject response) {
                    handleBalance(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException ex) {
                    ToastUtils.showError(ex);
                }
            });
        } catch (Exception e) {
            ToastUtils.showError(e);
        }
    }

    /**
     * Bundles the form values so a verification round and any retry resend exactly what the user
     * entered.
     */
    private static class OrderDraft {
        String accountNo;
        String remark;
        double amount;
        String bankCode;
        String bankName;
    }

    /**
     * Starts a transfer; the password argument is carried in the draft's remark field and sent as
     * that parameter of submitTransfer.
     */
    @Override
    public void showOrderResult(String accountNo, double amount, String bankCode, String bankName, String password) {
        final OrderDraft draft = new OrderDraft();
        draft.accountNo = accountNo;
        draft.amount = amount;
        draft.bankCode = bankCode;
        draft.bankName = bankName;
        draft.remark = password;

        // When verification is required it runs first with an empty error code, and sendTransfer
        // then runs only from its success callback.
        if (TradeActions.requiresVerification(((AppBaseFragment) view).getActivity(), account)) {
            verifyAndRetry("", account, draft);
        } else {
            sendTransfer(draft);
        }
    }

    /**
     * Calls onOrderDone before the request. Both outcomes then call onOrderStart, and
     * onOrderToggle receives true on success and false on failure.
     */
    private void sendTransfer(final OrderDraft draft) {
        try {
            view.onOrderDone();

            // A missing broker token makes this dereference throw, which the catch below turns
            // into a toast without sending anything.
            String writeToken = LoginHelper.getInstance().getBrokerToken(account.getAid()).getWriteToken();
            ApiManager.getHttpClient().submitTransfer(account.getTid(), account.getAid(), draft.accountNo, draft.remark,
                    draft.amount, draft.bankCode, draft.bankName, writeToken, new HostBoundListener<JsonArray>((AppBaseFragment) view) {

                        public void handleTransferResult(JsonArray response) {
                            view.onOrderStart();
                            view.onOrderToggle(true);
                        }

                        @Override
                        public void onResponse(JsonArray response) {
                            handleTransferResult(response);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException ex) {
                            view.onOrderStart();
                            view.onOrderToggle(false);

                            // Only SNBFApiError carries a code; a retryable code routes to
                            // verification and returns, so no error dialog is shown.
                            if (ex instanceof SNBFApiError) {
                                SNBFApiError apiError = (SNBFApiError) ex;
                                if (TradeActions.isRetryableError(apiError.getErrorCode())) {
                                    verifyAndRetry(apiError.getErrorCode(), account, draft);
                                    return;
                                }
                            }

                            DialogHelper.showErrorDialog(ex, ((AppBaseFragment) view).getActivity());
                        }
                    });
        } catch (Exception ex) {
            ToastUtils.showError(ex);
        }
    }

    /**
     * The account parameter is what TradeActions checks against; on success the same draft is
     * resent, so a retry uses the original amount and bank.
     */
    private void verifyAndRetry(String errorCode, TradeAccount account, final OrderDraft draft) {

        TradeActions actions = TradeActions.prepare(errorCode, account, (AppBaseActivity) ((AppBaseFragment) view)
                .getActivity(), new TradeActions.TradeActionCallback() {

            @Override
            public void onSuccess() {
                sendTransfer(draft);
            }

            @Override
            public void onFailure() {
                // A failed verification only toggles the view off; the draft is dropped.
                view.onOrderToggle(false);
            }
        });

        // TradeActions.prepare only builds the action; nothing runs until execute.
        actions.execute();
    }


    /**
     * Despite its name, this fetches the fund info and reports the first entry's fetch balance to
     * onOrderFailed with two decimals.
     */
    @Override
    public void showLoading() {
        ApiManager.getHttpClient().fetchFundInfo(account.getAid(), account.getTid(), new HostBoundListener<List<AccountFundInfo>>((AppBaseFragment) view) {

            public void handleFunds(List<AccountFundInfo> response) {
                // An empty list, a null list or a null first entry leaves the display unchanged.
                if (response != null && response.size() > 0 && response.get(0) != null) {
                    AccountFundInfo info = response.get(0);
                    double balance = info.getFetchBalance();

                    view.onOrderFailed(String.format("%.2f", balance));
                }
            }

            @Override
            public void onResponse(List<AccountFundInfo> response) {
                handleFunds(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Retryable API errors are silenced here; any other error is toasted.
                if (!(ex instanceof SNBFApiError) || !TradeActions.isRetryableError(((SNBFApiError) ex).getErrorCode())) {
                    ToastUtils.showError(ex);
                }
            }
        });
    }

    /**
     * Despite its name, this queries the transfer status and calls onOrderCancel only when status
     * is the string "1"; any other value does nothing.
     */
    @Override
    public void hideLoading() {
        ApiManager.getHttpClient().queryTransferStatus(account.getTid(), account.getAid(), new HostBoundListener<JsonObject>((AppBaseFragment) view) {

            public void handleStatus(JsonObject response) {
                if (response.has("status") && "1".equals(response.get("status")
                        .getAsString())) {
                    view.onOrderCancel();
                }
            }

            @Override
            public void onResponse(JsonObject response) {
                handleStatus(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                if (!(ex instanceof SNBFApiError) || !TradeActions.isRetryableError(((SNBFApiError) ex).getErrorCode())) {
                    ToastUtils.showError(ex);
                }
            }
        });
    }

    @Override
    public void destroy() {

    }
}
