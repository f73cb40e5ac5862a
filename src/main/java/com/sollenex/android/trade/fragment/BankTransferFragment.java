/*
 * Moves money between a bank and a trading account, in the direction chosen by the action
 * argument: 1 builds a transfer-in screen, and any other value builds a transfer-out screen with a
 * withdrawable-balance row. Arguments written by newInstance are read back in onCreate, and
 * onViewCreated then configures the bound views, with the bank's password rule deciding which
 * password rows show. Every edit re-checks the inputs to enable the action button, and a click
 * hands type, amount, passwords and bank number to the presenter. The presenter answers through
 * the OrderEventListener callbacks, which fill balances, toggle dialogs and, after a success,
 * reset the form, switch the parent tab, reload balances and send a local broadcast.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenterFragment;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.contract.OrderContracts;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.order.BankTransferPresenter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;

import org.jetbrains.annotations.NotNull;

public class BankTransferFragment extends BasePresenterFragment
        implements OrderContracts.OrderEventListener {

    @BindView(R.id.bank_name)
    TextView bankNameIv;
    @BindView(R.id.fetch_balance_row)
    View fetchBalanceRow;
    @BindView(R.id.fetch_balance_row_divider)
    View fetchBalanceRowDivider;
    @BindView(R.id.fetch_balance_value)
    TextView fetchBalanceValueTv;
    @BindView(R.id.fetch_balance_faq)
    ImageView fetchBalanceFaq;
    @BindView(R.id.transfer_out_all)
    View transferOutAll;
    @BindView(R.id.amount)
    EditText amountEt;
    @BindView(R.id.password_divider)
    View passwordDivider;
    @BindView(R.id.password_group_view)
    View passwordGroupView;
    @BindView(R.id.bank_password_row)
    View bankPasswordRow;
    @BindView(R.id.fund_password_row)
    View fundPasswordRow;
    @BindView(R.id.bank_password)
    EditText bankPasswordEt;
    @BindView(R.id.fund_password)
    EditText fundPasswordEt;
    @BindView(R.id.bank_available_balance)
    TextView bankAvailableBalanceTv;
    @BindView(R.id.xjb_available)
    TextView xjbAvailableTv;
    @BindView(R.id.transfer_action)
    TextView transferActionTv;
    @BindView(R.id.customer_service)
    TextView customerServiceTv;

    /**
     * 1 selects the transfer-in layout, and loadBalance treats 2 as transfer-out. Any other value
     * gets the transfer-out layout but no balance request.
     */
    private int action;
    private TradeAccount tradeAccount = null;
    /**
     * Never null after onCreate, because a missing argument is replaced with an empty BankInfo, so
     * later getters are called without null checks.
     */
    private BankInfo bankInfo = null;

    /**
     * Set by onOrderFailed and read by the transfer-out-all shortcut; it stays null until the
     * presenter delivers a value, so the shortcut does nothing before then.
     */
    private String fetchedBalance = null;


    /**
     * Packs the arguments into a Bundle so they survive fragment re-creation; onCreate reads them
     * back under the same three keys.
     */
    public static BankTransferFragment newInstance(int action, TradeAccount tradeAccount, BankInfo bankInfo) {
        BankTransferFragment fragment = new BankTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_action", action);
        bundle.putParcelable("arg_trade_account", tradeAccount);
        bundle.putParcelable("arg_bank_info", bankInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance or with an equivalent arguments Bundle.
        action = getArguments().getInt("arg_action");
        tradeAccount = getArguments().getParcelable("arg_trade_account");
        bankInfo = getArguments().getParcelable("arg_bank_info");
        if (bankInfo == null) {
            bankInfo = new BankInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_transfer, container, false);
        // Binding fills every @BindView field before onViewCreated runs, which reads them straight
        // away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bankNameIv.setText(bankInfo.getBankName());
        transferActionTv.setOnClickListener(transferClickListener);
        customerServiceTv.setOnClickListener(customerServiceClickListener);

        // Transfer in: blue button and the inbound password rule; the withdrawable-balance row
        // keeps its layout-defined state.
        if (action == 1) {
            transferActionTv.setText(R.string.bank_transfer_in);
            transferActionTv.setBackgroundResource(R.drawable.bg_gradient_blu_full_radius_selector);
            updatePasswordVisibility(bankInfo.getIntoPasswordNeed());
        } else {
            // Transfer out: shows the withdrawable-balance row, wires the fill-all shortcut and
            // applies the outbound password rule.
            fetchBalanceRowDivider.setVisibility(View.VISIBLE);
            fetchBalanceRow.setVisibility(View.VISIBLE);
            transferActionTv.setText(R.string.bank_transfer_out);
            transferActionTv.setBackgroundResource(R.drawable.bg_gradient_org_full_radius_selector);
            transferOutAll.setOnClickListener(transferOutAllClickListener);
            updatePasswordVisibility(bankInfo.getOutPasswordNeed());

            // Only an account with this tid gets the help icon and its dialog, and the same branch
            // asks the presenter to hideLoading.
            if ("PAMID".equals(tradeAccount.getTid())) {
                fetchBalanceFaq.setVisibility(View.VISIBLE);
                fetchBalanceFaq.setOnClickListener(fetchBalanceFaqClickListener);
                ((OrderContracts.PlaceOrderView) presenter).hideLoading();
            }
        }

        // One watcher serves all three inputs, so editing any of them re-runs isInputValid; the
        // button's enabled state is not set here before the first edit.
        amountEt.addTextChangedListener(inputWatcher);
        fundPasswordEt.addTextChangedListener(inputWatcher);
        bankPasswordEt.addTextChangedListener(inputWatcher);

        // Called last so the balance request or query prompt starts only once every view is
        // configured; onOrderToggle calls it again after the form is reset.
        loadBalance();
    }

    private void loadBalance() {
        // For transfer in with a queryable bank, the balance is either requested at once through
        // showOrderError with a null password or deferred behind a password prompt. Action 2 asks
        // the presenter to showLoading instead, and any other case does nothing.
        if (action == 1 && bankInfo.isCanQueryBalance()) {
            // 可以查询余额(入金)
            if (bankInfo.isNeedQueryPassword()) {
                // The query needs a password, so the balance text becomes a tappable prompt that
                // opens the password dialog instead of querying now.
                bankAvailableBalanceTv.setText(R.string.bank_available_query);
                bankAvailableBalanceTv.setVisibility(View.VISIBLE);
                bankAvailableBalanceTv.setOnClickListener(queryBalanceClickListener);
            } else {
                ((OrderContracts.PlaceOrderView) presenter).showOrderError(bankInfo.getBankNo(), null);
            }
        } else if (action == 2) {
            ((OrderContracts.PlaceOrderView) presenter).showLoading();
        }
    }

    /**
     * An empty or null rule hides the whole password group, "both" shows both rows, and "bank" or
     * "fund" shows only that row. Any other non-empty value shows the group with both rows hidden.
     */
    private void updatePasswordVisibility(String passwordRequire) {
        if (TextUtils.isEmpty(passwordRequire)) {
            passwordGroupView.setVisibility(View.GONE);
        } else {
            passwordGroupView.setVisibility(View.VISIBLE);
            // 显示哪个输入框
            if ("both".equals(passwordRequire)) {
                bankPasswordRow.setVisibility(View.VISIBLE);
                fundPasswordRow.setVisibility(View.VISIBLE);
            } else {
                bankPasswordRow.setVisibility("bank".equals(passwordRequire) ? View.VISIBLE : View.GONE);
                fundPasswordRow.setVisibility("fund".equals(passwordRequire) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sends type "1" for action 1 and "2" for any other action, plus the parsed amount, each
     * password or null when left blank, and the bank number.
     */
    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String type = action == 1 ? "1" : "2";
            double amount = NumberUtils.parseDouble(amountEt.getText().toString());
            String bankPassword = bankPasswordEt.getText().toString();
            String fundPassword = fundPasswordEt.getText().toString();
            ((OrderContracts.PlaceOrderView) presenter).showOrderResult(type, amount,
                    TextUtils.isEmpty(bankPassword) ? null : bankPassword,
                    TextUtils.isEmpty(fundPassword) ? null : fundPassword, bankInfo.getBankNo());
        }
    };

    /**
     * Only onTextChanged does work; the other two callbacks exist because the interface requires
     * them.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            transferActionTv.setEnabled(isInputValid());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The amount must be non-empty, and each password row whose own visibility is VISIBLE must be
     * filled. Example: with rule "bank", amount "100" plus a bank password passes, because the
     * fund row is gone and its empty field is ignored.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(amountEt.getText().toString())) {
            return false;
        }
        if (bankPasswordRow.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPasswordEt.getText().toString())) {
            return false;
        }
        return fundPasswordRow.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(fundPasswordEt.getText().toString());
    }

    /**
     * Copies the balance delivered through onOrderFailed into the amount field; setText fires
     * inputWatcher, so the button state updates as if the user had typed it.
     */
    private View.OnClickListener transferOutAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fetchedBalance != null) {
                amountEt.setText(fetchedBalance);
            }
        }
    };

    private View.OnClickListener customerServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
            startActivity(intent);
        }
    };

    /**
     * Explains the withdrawable balance in a two-button dialog.
     */
    private View.OnClickListener fetchBalanceFaqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonDialog.create(getContext())
                    .setDialogTitle(getString(R.string.fetch_balance_explain_title))
                    .setMessage(getString(R.string.fetch_balance_explain_content))
                    .setLeftButton(getString(R.string.fetch_balance_explain_action_know))
                    .setRightButton(getString(R.string.fetch_balance_explain_action_to_xjb))
                    .setListener(new CommonDialog.ButtonClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int buttonType) {
                            // Only button type 2 opens the web page through UrlRouter; any other
                            // button type does nothing in this listener.
                            if (buttonType == 2) {
                                UrlRouter.open("https://m.stock.pingan.com/omm/mobile/map.html?target=cash_xq",
                                        getContext());
                            }
                        }
                    })
                    .show();
        }
    };

    private View.OnClickListener queryBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showQueryPasswordDialog(true);
        }
    };

    /**
     * The entered password goes to the presenter's showOrderError with the bank number, the same
     * call loadBalance makes with null when no password is needed.
     */
    private void showQueryPasswordDialog(boolean hasSwitch) {
        // The hosting activity must be an AppBaseActivity, or this cast throws ClassCastException.
        PasswordDialog dialog = new PasswordDialog((AppBaseActivity) getActivity(), hasSwitch, bankInfo.getQueryPasswordType());
        dialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onPasswordComplete(String password) {
                ((OrderContracts.PlaceOrderView) presenter).showOrderError(bankInfo.getBankNo(), password);
            }

            @Override
            public void onSwitchClick() {
                // Replaces the dialog with a new one built with hasSwitch false, so the
                // replacement is created without the switch option.
                dialog.dismiss();
                showQueryPasswordDialog(false);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public Presenter createPresenter() {
        return createBankTransferPresenter();
    }

    /**
     * BankTransferPresenter is both a Presenter and an OrderContracts.PlaceOrderView, which is the
     * type the fragment casts its presenter to for every call. It receives this fragment and the
     * tradeAccount read in onCreate.
     */
    public OrderContracts.PlaceOrderView createBankTransferPresenter() {
        return new BankTransferPresenter(this, tradeAccount);
    }

    @Override
    public void onOrderProgress(String amount) {
        // An empty amount leaves the view unchanged. Otherwise the balance is shown and the query
        // click listener is removed, so the text stops prompting for a password.
        if (!TextUtils.isEmpty(amount)) {
            bankAvailableBalanceTv.setVisibility(View.VISIBLE);
            bankAvailableBalanceTv.setOnClickListener(null);
            bankAvailableBalanceTv.setText(getString(R.string.bank_available_balance, amount));
        }
    }

    @Override
    public void onOrderToggle(boolean isSetVisibility) {
        // Acts only when the flag is true and the parent is a BankTransferTabFragment.
        if (isSetVisibility && getParentFragment() instanceof BankTransferTabFragment) {
            // Clearing empties the amount, which makes inputWatcher disable the button before the
            // parent switches tab.
            clearInputs();
            ((BankTransferTabFragment) getParentFragment()).showThirdTab();
            // Re-runs the same balance request as the first showing, so balances reflect the
            // completed transfer.
            loadBalance();
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // get it.
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("com.sollenex.android.action.TRADE_BANK_TRANSFER_SUCCESS"));
        }
    }

    @Override
    public void onOrderFailed(String amount) {
        // Kept for the transfer-out-all shortcut as well as shown in the withdrawable-balance row.
        fetchedBalance = amount;
        fetchBalanceValueTv.setText(amount);
    }

    @Override
    public void onOrderCancel() {
        // Reveals xjbAvailableTv and makes it open the same web page as the help dialog's second
        // button.
        xjbAvailableTv.setVisibility(View.VISIBLE);
        xjbAvailableTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open("https://m.stock.pingan.com/omm/mobile/map.html?target=cash_xq", getContext());
            }
        });
    }

    @Override
    public void onOrderDone() {
        // Shows the requesting dialog, and onOrderStart dismisses the loading dialog; both are
        // inherited helpers.
        showRequestingDialog();
    }

    @Override
    public void onOrderStart() {
        dismissLoadingDialog();
    }

    private void clearInputs() {
        // Clears each Editable in place; every clear fires inputWatcher, so the button ends
        // disabled because the amount is empty.
        amountEt.getText().clear();
        bankPasswordEt.getText().clear();
        fundPasswordEt.getText().clear();
    }
}
