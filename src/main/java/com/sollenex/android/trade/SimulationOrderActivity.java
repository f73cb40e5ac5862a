/*
 * Hosts the simulated-trading order screen: an order-form fragment and a position and transaction
 * history fragment inside one pull-to-refresh scroll view. The account comes from the launch
 * bundle or, failing that, the first cached simulated account. selectAccount pushes any later
 * choice to both fragments and to the action-bar name. Account lists arrive through an RxJava
 * subject subscription, while refresh progress arrives as EventBus string events, counted until
 * two have come in. With no accounts at all, the user is led through dialogs that either create
 * one over HTTP or leave the screen.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshScrollView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.fragment.SimulationOrderFragment;
import com.sollenex.android.trade.fragment.TradeHistoryFragment;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.app.AppObservable;
import rx.functions.Action1;

public class SimulationOrderActivity extends AppBaseActivity {

    /**
     * Keys inside the EXTRA_PARAMS bundle. Every createIntent overload nests its values in that
     * bundle rather than in the intent itself, and setupFragments reads the bundle back to use as
     * the order fragment's arguments.
     */
    private static final String EXTRA_SIMULATION_ACCOUNT = "EXTRA_SIMULATION_ACCOUNT";
    private static final String EXTRA_SIMULATION_TRANSACTION = "EXTRA_SIMULATION_TRANSACTION";
    private static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";
    private static final String EXTRA_SYMBOL = "EXTRA_SYMBOL";
    private static final String EXTRA_STOCK_TYPE = "EXTRA_STOCK_TYPE";
    public static final String EXTRA_PARAMS = "EXTRA_PARAMS";

    @BindView(R.id.action_bar_broker_name)
    TextView uiBrokerName;
    @BindView(R.id.simulation_order_scroll_view)
    PullToRefreshScrollView scrollView;
    private Unbinder unbinder;
    private FragmentManager fragmentManager;
    private TradeHistoryFragment accountFragment;
    private SimulationOrderFragment orderFragment;
    private List<SimulateAccount> accounts;
    private SimulateAccount selectedAccount;
    private SimulateTransaction transaction;

    /**
     * Counts refresh-done events since the last pull. onRefresh resets it to zero and
     * refreshComplete compares it against 2.
     */
    private int completedCount = 0;

    /**
     * Launches the screen for a given account, order type, symbol and stock type, all nested in
     * one Bundle under EXTRA_PARAMS, which onCreate requires.
     */
    public static Intent createIntent(Context context, SimulateAccount account, String orderType,
                                      String symbol, int stockType) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SIMULATION_ACCOUNT, account);
        bundle.putString(EXTRA_ORDER_TYPE, orderType);
        bundle.putString(EXTRA_SYMBOL, symbol);
        bundle.putInt(EXTRA_STOCK_TYPE, stockType);
        intent.putExtra(EXTRA_PARAMS, bundle);
        return intent;
    }

    /**
     * Builds the intent of the order screen for a held stock of the account; the stock is of a
     * supported type (11), as in the profit detail page.
     */
    public static class Builder {
        private final Context context;
        private final SimulateAccount account;
        private String symbol;
        /**
         * Defaults to "BUY" when setTradeType is never called; a symbol that was never set goes
         * into the bundle as null.
         */
        private String tradeType = "BUY";

        public Builder(Context context, SimulateAccount account) {
            this.context = context;
            this.account = account;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setTradeType(String tradeType) {
            this.tradeType = tradeType;
            return this;
        }

        public Intent build() {
            return createIntent(context, account, tradeType, symbol, 11);
        }
    }

    /**
     * Variant without symbol or stock type, so those keys stay absent from the bundle.
     */
    public static Intent createIntent(Context context, SimulateAccount account, String orderType) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SIMULATION_ACCOUNT, account);
        bundle.putString(EXTRA_ORDER_TYPE, orderType);
        intent.putExtra(EXTRA_PARAMS, bundle);
        return intent;
    }

    /**
     * Variant for editing an existing transaction. Its presence switches the title to the update
     * text, stops stock picks in the history list from changing the form, and takes the chooser
     * arrow off the account name.
     */
    public static Intent createIntent(Context context, SimulateAccount account, SimulateTransaction transaction) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SIMULATION_ACCOUNT, account);
        bundle.putParcelable(EXTRA_SIMULATION_TRANSACTION, transaction);
        intent.putExtra(EXTRA_PARAMS, bundle);
        return intent;
    }

    // Keeps the order form visible above the keyboard when it shows up
    private TradeKeyboard.VisibilityListener scrollListener = new TradeKeyboard.VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                int unreach = orderFragment.getSubmitButtonBottom() -
                        (int) (DensityUtils.getScreenHeight(getApplicationContext()) - DensityUtils
                                .dpToPx(200f));
                ((ScrollView) scrollView.getRefreshableView()).scrollBy(0, unreach);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_simulation);
        getSupportActionBar().hide();
        unbinder = ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; refreshComplete is the subscriber method.
        EventBus.getDefault().register(this);
        // Subscribes before the cached list is read below; any list the subject emits later
        // replaces accounts.
        loadAccounts();
        accounts = TradeUtils.getSimulateAccounts();
        // Must be present, because params is dereferenced without a null check; every createIntent
        // overload sets it.
        Bundle params = getIntent().getBundleExtra(EXTRA_PARAMS);

        // With no account passed in, the first cached account is stored back in params before
        // selectedAccount is read from it. With an empty list, selectedAccount stays null.
        if (params.getParcelable(EXTRA_SIMULATION_ACCOUNT) == null) {
            if (accounts.size() > 0) {
                params.putParcelable(EXTRA_SIMULATION_ACCOUNT, accounts.get(0));
            }
        }

        selectedAccount = params.getParcelable(EXTRA_SIMULATION_ACCOUNT);
        transaction = params.getParcelable(EXTRA_SIMULATION_TRANSACTION);

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        // A transaction in the bundle means an existing order is being edited; otherwise a new one
        // is placed.
        actionBarTitle.setText((transaction == null) ? R.string.trade_simulate_order_title_add :
                R.string.trade_simulate_order_title_update);

        // With no accounts the create-account prompt opens, but the fragments are still set up
        // beneath it.
        if (accounts.size() == 0) {
            showCreateAccountDialog();
        }
        setupFragments();
        setupRefresh();
    }

    private void loadAccounts() {
        addSubscription(AppObservable.bindActivity(this, MessageSubjects.simulateAccountsSubject).subscribe
                (new Action1<List<SimulateAccount>>() {
                    @Override
                    public void call(List<SimulateAccount> accounts) {
                        handleAccounts(accounts);
                    }

                    // Each emission replaces the list but auto-selects its first account only when
                    // nothing is selected yet, so an earlier selection survives later emissions.
                    public void handleAccounts(List<SimulateAccount> accounts) {
                        SimulationOrderActivity.this.accounts = accounts;
                        if (selectedAccount == null && accounts.size() > 0) {
                            selectedAccount = accounts.get(0);
                            selectAccount(selectedAccount);
                        }
                    }
                }));
    }

    private void setupFragments() {
        // The launch bundle also serves as the order fragment's arguments, with the full-height
        // flag added.
        Bundle args = getIntent().getBundleExtra(EXTRA_PARAMS);
        args.putBoolean("extra_content_full_height", true);
        fragmentManager = getSupportFragmentManager();
        orderFragment = SimulationOrderFragment.newInstance(args);
        orderFragment.setSearchListener(scrollListener);

        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("TAB_POSITION");
        tabs.add("TAB_TRANSACTION");

        // Shows the position and transaction tabs for the selected account, which is null here
        // when no account exists yet.
        accountFragment = new TradeHistoryFragment.TradeHistoryFragmentBuilder(selectedAccount, true, tabs)
                .setClickAction(1)
                .setLongClickable(false)
                .build();
        accountFragment.setListener(new TradeHistoryFragment.TradeHistoryListener() {
            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onStockSelected(String symbol, String name) {
                // Picking a stock in the history fills the form only for a new order; while a
                // transaction is edited the stock stays fixed. Scrolling to the top brings the
                // form back into view.
                if (transaction == null) {
                    orderFragment.setStock(new Stock(name, symbol));
                    ((ScrollView) scrollView.getRefreshableView()).scrollTo(0, 0);
                }
            }
        });

        // Both fragments go into the same container in a single commit, the order form added
        // first.
        fragmentManager.beginTransaction().
                add(R.id.simulation_order_fragment_container, orderFragment).
                add(R.id.simulation_order_fragment_container, accountFragment).commit();
    }

    private void setupRefresh() {
        refreshBrokerView();
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts the count, clears the form and reloads the current tab. The
                // spinner stops once refreshComplete has counted two events.
                completedCount = 0;
                orderFragment.resetForm();
                accountFragment.refreshCurrentTab();
            }
        });
    }

    /**
     * Reloads the history tab alone, without resetting the form or the completion counter.
     */
    public void onRefreshRequested() {
        accountFragment.refreshCurrentTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComplete(String from) {
        LogManager.INSTANCE.info("refreshComplete() from: " + from);
        // Only these two strings count, and each match adds one, so two of the same event also
        // reach the threshold. Other strings are only logged.
        if ("QUERY_COMPLETE_HISTORY_LIST".equals(from)) {
            completedCount++;
        }

        if ("QUERY_COMPLETE_LASTEST_PRICE".equals(from)) {
            completedCount++;
        }

        if (completedCount >= 2) {
            scrollView.onRefreshComplete();
        }
    }

    private void refreshBrokerView() {
        // With no selected account the name is set to empty text.
        if (selectedAccount != null) {
            uiBrokerName.setText(selectedAccount.getName());
        } else {
            uiBrokerName.setText("");
        }
        // The down arrow shows only with more than one account and a new order. Otherwise the name
        // is disabled and its drawables are cleared.
        if (accounts.size() > 1 && transaction == null) {
            uiBrokerName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourceUtil.getThemeDrawable(R.attr.attr_icon_arrow_down, this), null);
        } else {
            uiBrokerName.setEnabled(false);
            uiBrokerName.setCompoundDrawables(null, null, null, null);
        }
    }

    @OnClick(R.id.action_bar_broker_name)
    void showDialogChooseAccount() {
        final SimulationAccountChooseDialog dialog = new SimulationAccountChooseDialog(this,
                accounts, selectedAccount);

        dialog.setOnAccountSelectListener(new SimulationAccountChooseDialog
                .OnAccountSelectListener() {
            @Override
            public void onAccountSelected(SimulateAccount account) {
                selectAccount(account);
                // After this screen switches, the new account's aid is sent as a local broadcast
                // so receivers of this action can follow the change.
                Intent broadcastIntent = new Intent(
                        "com.sollenex.android.intent.action.CURRENT_SIMULATE_ACCOUNT_CHANGED");
                broadcastIntent.putExtra("extra_current_simulate_account_aid", account.getAid());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Both fragments must already exist, since they are dereferenced without null checks;
     * setupFragments creates them.
     */
    public void selectAccount(SimulateAccount account) {
        selectedAccount = account;
        refreshBrokerView();
        accountFragment.setAccount(account);
        orderFragment.setAccount(account);
    }

    @OnClick(R.id.action_bar_back)
    void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings and the EventBus registration taken in onCreate.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);

    }

    /**
     * override to apply your own theme
     */
    @Override
    protected void applyMethodProviderTheme() {
        // Night mode forces the night theme; in day mode the base class's theme applies.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    private void showCreateAccountDialog() {
        // Neither back nor a touch outside can dismiss this prompt, so the user must go on to
        // create an account or leave. The negative button finishes the screen.
        new MaterialDialog.Builder(this)
                .content(getString(R.string.trade_simulate_create_account_tip))
                .negativeText(getString(R.string.cancel))
                .positiveText(getString(R.string.trade_simulate_to_create))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        showAccountNameDialog();
                        dialog.cancel();
                    }

                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build().show();
    }

    private void showAccountNameDialog() {
        final EditText editText = new EditText(this);
        // The id lets the dialog's click handler find this field again through
        // dialog.findViewById.
        editText.setId(R.id.account_name);
        editText.setHint("名称最多8个汉字或16个字符");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the visual length passes 8, the text is cut back to the edit position
                // start, which drops the inserted characters and anything after them, and the
                // cursor moves there. setText re-enters this callback with the shorter text.
                int vl = TextEllipsisUtils.visualLength(s.toString());
                if (vl > 8) {
                    ToastUtils.showToast(R.string.trade_simulate_account_name_too_long);
                    editText.setText(editText.getText().toString().substring(0, start));
                    editText.setSelection(start);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Full width and 40dp tall, with 16dp side and 12dp vertical margins and 10dp by 8dp
        // padding, each converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(40));
        int hMargin = (int) DensityUtils.dpToPx(16);
        int vMargin = (int) DensityUtils.dpToPx(12);
        int hPadding = (int) DensityUtils.dpToPx(10);
        int vPadding = (int) DensityUtils.dpToPx(8);
        layoutParams.setMargins(hMargin, vMargin, hMargin, vMargin);
        editText.setLayoutParams(layoutParams);
        editText.setPadding(hPadding, vPadding, hPadding, vPadding);
        ViewUtils2.setBackground(editText, ResourceUtil.getThemeDrawable(R.attr
                .attr_bg_order_edittext, this));
        editText.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this));
        editText.setHintTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, this));
        editText.setTextSize(15f);

        CommonDialog.create(SimulationOrderActivity.this, new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int buttonTag) {
                // Tag 2 reads the typed name and creates the account, and tag 0 closes the screen;
                // other tags do nothing here. The name is sent as typed, even when empty.
                if (buttonTag == 2) {
                    String name = ((EditText) dialog.findViewById(R.id.account_name)).getText().toString();
                    createAccount(name);
                } else if (buttonTag == 0) {
                    finish();
                }
            }
        }).setDialogTitle(getString(R.string.trade_simulate_create_account))
                .addContent(editText).setLeftButton(getString(R.string.cancel))
                .setRightButton(getString(R.string.create)).show();
    }

    private void createAccount(final String name) {
        ApiManager.getHttpClient().createSimulateAccount(name, new ResponseListener<SimulateAccount>() {

            @Override
            public void onResponse(SimulateAccount response) {
                handleCreated(response);
            }

            // The returned account is not selected here; the list is reloaded instead, and
            // selection is left to handleAccounts for whatever list reaches the subscription in
            // loadAccounts. Errors are only shown as a toast.
            public void handleCreated(SimulateAccount account) {
                SimulateAccountLoader.loadAccounts();
                ToastUtils.showToast(R.string.trade_simulate_create_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the order fragment reports a pending lazy load. The action-bar
        // back button calls finish and is not affected.
        if (orderFragment != null && orderFragment.isLazyLoadPending()) return;
        super.onBackPressed();
    }
}
