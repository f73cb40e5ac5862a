/*
 * Shows the user's simulated trading accounts on a trade tab, one account page at a time, and
 * keeps those pages in step with app-wide events. onCreate subscribes to local broadcasts and to
 * MessageSubjects.simulateAccountsSubject and loads the starting list. onCreateView builds the
 * root once and fills it through refreshAccountViews, which adds one SimulateAccountItemView per
 * account to ItemsContainerView and registers them with an ItemSelectionManager; its listener
 * makes only the chosen child visible. The shared state is accounts, currentAccount and
 * userVisible: a selection is applied only once the view exists and the tab is visible, and
 * onCreateView replays onBecomeVisible if visibility came first. A bottom dialog switches
 * accounts, and a name dialog creates a new account through the HTTP client.
 */
package com.sollenex.android.trade.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.selection.ItemSelectListener;
import com.sollenex.android.common.widget.selection.ItemSelectionHost;
import com.sollenex.android.common.widget.selection.ItemSelectionManager;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stockmodule.util.TextLengthUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeSimulateSettingFragment;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.TradeNavigator;
import com.sollenex.android.trade.adapter.SimulationAccountChooseItemAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.patternlock.PatternLockUtils;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.methodProvider.TradeTabCallbacks;
import com.sollenex.temp.classes.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.app.AppObservable;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Trade tab page for simulated accounts. One SimulateAccountItemView per account is stacked in a
 * FrameLayout with only the selected one shown. With no accounts, or an anonymous user, a
 * create-account entrance is shown instead.
 */
public class SimulateFragment extends BaseFragment implements TradeTabCallbacks {

    /**
     * Root FrameLayout, built on the first onCreateView and returned again on later calls, so the
     * account views and the selection manager outlive a destroyed view while the fragment lives. A
     * null value also tells onBecomeVisible that no view exists yet.
     */
    private ViewGroup contentView;

    /**
     * Account switcher built by chooseBrokerClickListener. It is kept so that a second tap while
     * it is showing does nothing, and so that onStop can dismiss it.
     */
    private Dialog accountDialog;
    /**
     * Null until onCreate fills it, then replaced by a copy whenever the subject emits a list that
     * differs. Item views are added in this order, so child index i matches accounts.get(i).
     */
    private List<SimulateAccount> accounts = null;
    /**
     * Can be null when the stored aid matches no account. selectAccount then falls back to the
     * first account.
     */
    private SimulateAccount currentAccount;
    /**
     * Set by onBecomeVisible and cleared by onBecomeHidden, so a visibility change that arrives
     * before the view exists can be replayed in onCreateView.
     */
    private boolean userVisible = false;

    /**
     * Stacks every account item view in one place; accountSelectListener decides which child is
     * visible.
     */
    private ItemsContainerView itemsContainer;
    /**
     * Created over itemsContainer in onCreateView and released in both onDestroyView and onStop;
     * items and listener are attached later, in refreshAccountViews.
     */
    private ItemSelectionManager selectionManager;

    /**
     * Arguments are attached only when a bundle is given, so a null bundle leaves getArguments()
     * returning null.
     */
    public static SimulateFragment newInstance(Bundle bundle) {
        SimulateFragment fragment = new SimulateFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions start here, before any view exists, so each handler below checks for its
        // own views before touching them.
        registerReceivers();
        // Starting list; a later emission from simulateAccountsSubject can replace it.
        accounts = TradeNavigator.getSimulateAccounts();
    }

    private void registerReceivers() {
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.action.stockColorChanged")).subscribe(
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        final Intent intent = (Intent) o;
                        handleIntent(intent);
                    }

                    public void handleIntent(Intent intent) {
                        // The reload runs only while the fragment is attached to an activity.
                        if (isAdded()) {
                            onStockColorChanged();
                        }
                    }
                }));

        // Bound to the activity, so emissions are delivered only while that activity is alive.
        addSubscription(AppObservable.bindActivity(getActivity(), MessageSubjects.simulateAccountsSubject).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                handleAccounts((List<SimulateAccount>) o);
            }

            public void handleAccounts(List<SimulateAccount> simulateAccounts) {
                // A non-empty list with the same aids and names in the same order is ignored, so
                // no item views are rebuilt. An empty list always goes through, which lets
                // refreshAccountViews show the create-account entrance.
                if (!simulateAccounts.isEmpty() && isSameAccountList(accounts, simulateAccounts)) {
                    return;
                }

                // Copied so that later changes to the emitted list do not reach this field.
                accounts = new ArrayList<>(simulateAccounts);
                refreshAccountViews();
                // When the tab is hidden, only the views are rebuilt; onBecomeVisible applies the
                // more button and the selection later.
                if (isVisible()) {
                    updateMoreAction();
                    selectAccount(currentAccount);
                }
            }
        }));

        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.ASSETS_VISIBLE_CHANGE"))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        handleIntent((Intent) o);
                    }

                    public void handleIntent(Intent intent) {
                        // Before the view is created there are no item views to update.
                        if (getView() == null) {
                            return;
                        }
                        updateAssetsVisibility();
                    }
                }));

        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.CURRENT_SIMULATE_ACCOUNT_CHANGED"))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        handleIntent((Intent) o);
                    }

                    public void handleIntent(Intent intent) {
                        final String accountId = intent.getStringExtra("extra_current_simulate_account_aid");

                        // The broadcast is dropped when no account is current yet, and also when
                        // it names the account that is already current.
                        if (currentAccount == null || accountId.equals(currentAccount.getAid())) {
                            return;
                        }

                        // Becomes null if the aid is not in the list; selectAccount then picks the
                        // first account.
                        currentAccount = findAccountByAid(accounts, accountId);

                        // When hidden, only currentAccount changes, and onBecomeVisible applies it
                        // later.
                        if (isVisible()) {
                            selectAccount(currentAccount);
                        }
                    }
                }));

        // One receiver covers both actions and dispatches on the action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_trade_home_action_button_updated");
        intentFilter.addAction("intent_action_trade_reddot_changed");
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), intentFilter).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                handleIntent((Intent) o);
            }

            public void handleIntent(Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "intent_action_trade_home_action_button_updated")) {
                    updateActionButtons();
                } else if (TextUtils.equals(action, "intent_action_trade_reddot_changed")) {
                    updateRedDots();
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call. Later calls return the same root with its item views still
        // attached.
        if (contentView == null) {
            // fill out all area
            contentView = new FrameLayout(getContext());

            itemsContainer = new ItemsContainerView(getContext());
            itemsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            contentView.addView(itemsContainer);

            // The manager drives selection through the host container; its items are set in
            // refreshAccountViews.
            selectionManager = new ItemSelectionManager(itemsContainer);

            refreshAccountViews();

            // Replays a visibility change that arrived before the view existed.
            if (userVisible) {
                onBecomeVisible();
            }

        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        selectionManager.release();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // The switcher is dismissed so that no dialog built from old state remains open when the
        // page returns.
        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }

        selectionManager.release();
        super.onStop();
    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onAccountsChanged() {

    }

    @Override
    public void onBecomeVisible() {
        // The flag is recorded before the view check, so onCreateView can replay this call if the
        // view is not built yet.
        userVisible = true;
        if (contentView == null) {
            return;
        }
        updateMoreAction();
        selectAccount(currentAccount);
    }

    @Override
    public void onBecomeHidden() {
        userVisible = false;
    }

    private void selectAccount(SimulateAccount account) {
        // Nothing to select when there are no accounts, or when onCreateView has not run yet.
        if (accounts == null || accounts.size() == 0 || selectionManager == null) {
            return;
        }

        if (account == null) {
            // Example: with currentAccount null and three accounts, the first account becomes
            // current and child 0 is selected.
            account = accounts.get(0);
        }

        currentAccount = account;
        // indexOfAccount returns the child index, or 0 when there is no match. The manager then
        // reports that position to accountSelectListener.
        selectionManager.selectItem(itemsContainer, null, indexOfAccount(account), false);
    }

    /**
     * 刷新账户信息页面
     */
    private void refreshAccountViews() {
        // Also called from the subject handler before any view exists; in that case only the
        // accounts field has changed, and onCreateView builds the views later.
        if (itemsContainer == null) {
            return;
        }

        removeAccountViews();

        // An anonymous user is treated the same as a user with no accounts.
        if (AccountSession.getInstance().isAnonymous() || accounts == null || accounts.size() <= 0) {
            addNewAccountEntrance();

            // With no account to protect, any stored pattern lock is cleared and switched off.
            if (PatternLockUtils.hasPattern(getContext())) {
                disablePatternLock();
            }
        } else {
            ArrayList<SelectableItem> selectableItems = new ArrayList<>();
            for (SimulateAccount account : accounts) {
                SimulateAccountItemView view = new SimulateAccountItemView(this, account);
                view.setChooseAccountClickListener(chooseBrokerClickListener);
                selectableItems.add(view);
                itemsContainer.addView(view);
            }

            // Items are registered in the same order as the children, so manager positions equal
            // child indexes.
            selectionManager.setItems(selectableItems);
            selectionManager.setOnItemSelectListener(accountSelectListener);

            // currentAccount is reset from the persisted aid on every rebuild. A pick made through
            // selectAccount, which is not persisted here, gives way to the stored one.
            String aid = TradeNavigator.getCurrentSimulateAccountAid();
            currentAccount = findAccountByAid(accounts, aid);

            // The entrance is removed after the item views have been added.
            removeNewAccountEntrance();
        }
    }

    private void removeAccountViews() {
        if (itemsContainer == null) {
            return;
        }

        // Every child is cast to SimulateAccountItemView; only refreshAccountViews adds children
        // here, and the entrance goes into contentView instead. Each view is destroyed before all
        // are removed.
        if (itemsContainer.getChildCount() > 0) {
            // remove all old views
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                // Each view is cleared before the container drops it.
                SimulateAccountItemView itemAccountView = (SimulateAccountItemView) itemsContainer.getChildAt(i);
                itemAccountView.clear();
            }
            itemsContainer.removeAllViews();
        }
    }

    /**
     * 股票涨跌颜色发生变化，刷新
     */
    private void onStockColorChanged() {
        refreshStockColors();
    }

    private void refreshStockColors() {
        if (itemsContainer == null) {
            return;
        }
        View view;
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            view = itemsContainer.getChildAt(i);
            // The instanceof check skips any child that is not an account item view.
            if (view instanceof SimulateAccountItemView) {
                SimulateAccountItemView itemAccountView = (SimulateAccountItemView) view;
                itemAccountView.reload();
            }
        }
    }

    @Override
    public void highlightCurrentAccount() {
        if (itemsContainer == null) {
            return;
        }
        // Nothing to highlight when there are no accounts or no item views.
        if (accounts.size() <= 0 || itemsContainer.getChildCount() <= 0) {
            return;
        }

        // Falls back to child 0 when currentAccount matches no item view.
        int index = indexOfAccount(currentAccount);
        SimulateAccountItemView view = (SimulateAccountItemView) itemsContainer.getChildAt(index);
        if (view != null) {
            view.highlight();
        }
    }

    /**
     * Children of the FrameLayout overlap, so only the selected one is shown. INVISIBLE hides the
     * others but keeps them laid out. Example: position 1 of 3 shows child 1 and hides children 0
     * and 2. The key and doUpdateUI arguments are not used.
     */
    private ItemSelectListener accountSelectListener = new ItemSelectListener() {

        @Override
        public void onItemSelected(View view, String previousKey, int position, boolean doUpdateUI) {
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                View accountView = itemsContainer.getChildAt(i);
                accountView.setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    private View.OnClickListener createAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // redirect to login, if needed
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.startLogin(getActivity());
                return;
            }

            final EditText input = new EditText(getContext());
            // The id lets the dialog callback read the name back with dialog.findViewById.
            input.setId(R.id.account_name);
            input.setHint(R.string.trade_simulate_account_name_legal_tip);

            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Length is measured with TextLengthUtils, not String.length, against a limit
                    // of 8.
                    int len = TextLengthUtils.getTextLength(s.toString());
                    if (len > 8) {
                        ErrorHandler2.showToast(R.string.trade_simulate_account_name_too_long);
                        // Keeps only the text before the edit point, so the new input and anything
                        // after it are dropped. Example: an edit at start 5 leaves the first 5
                        // characters, with the caret at the end. setText fires this watcher again
                        // on the shortened text.
                        input.setText(input.getText().toString().substring(0, start));
                        input.setSelection(start);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The input is 40dp tall, with 16dp side margins and 12dp above and below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(40));
            int margin16 = (int) DisplayUtil.dpToPx(16);
            int margin12 = (int) DisplayUtil.dpToPx(12);
            int padding10 = (int) DisplayUtil.dpToPx(10);
            int padding8 = (int) DisplayUtil.dpToPx(8);
            params.setMargins(margin16, margin12, margin16, margin12);
            input.setLayoutParams(params);
            input.setPadding(padding10, padding8, padding10, padding8);

            DrawableUtil.setBackground(input, ResourceUtil.getAttrDrawable(R.attr.attr_bg_order_edittext,
                    getActivity()));
            input.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color,
                    getActivity()));
            input.setHintTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level4_color,
                    getActivity()));
            input.setTextSize(15);

            CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {
                    // Only button code 2 creates the account; any other code does nothing here.
                    if (which == 2) {
                        String name = ((EditText) dialog.findViewById(R.id.account_name)).getText().toString();
                        createAccount(name);
                    }
                }
            }).setDialogTitle(getString(R.string.trade_simulate_create_account)).addContent(input).setLeftButton(getString(R.string.cancel))
                    .setRightButton(getString(R.string.create)).show();

            // The keyboard request runs on ThreadPools.mainWorker, after show() has been called,
            // and not inline.
            ThreadPools.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, 0);
                }
            });
        }
    };

    private View.OnClickListener chooseBrokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A switcher that is already showing is left alone, so taps do not stack dialogs.
            if (accountDialog == null || !accountDialog.isShowing()) {

                View accountListView = LayoutInflater.from(getContext()).inflate(R.layout.trade_home_choose_account_dialog, null);
                TextView addBroker = (TextView) accountListView.findViewById(R.id.login_more_broker);
                TextView tvTitle = (TextView) accountListView.findViewById(R.id.title);

                tvTitle.setText(R.string.simulate_switch_account);
                addBroker.setText(R.string.trade_simulate_account_manager);

                FrameLayout list_container = (FrameLayout) accountListView.findViewById(R.id.list_container);

                float itemHeight = ResourceUtil.getDimension(R.dimen.trade_simulate_account_item_height);
                RecyclerView recyclerView = new RecyclerView(getContext());

                recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                recyclerView.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_bg_color,
                        getActivity()));

                list_container.addView(recyclerView);

                // With more than four accounts, the list is capped at 4.5 item heights, so a half
                // row hints that there is more to scroll, and the shadow divider is shown.
                // Example: with a 60px item height the list is 270px tall. With four or fewer
                // accounts the list wraps its content.
                if (accounts.size() > 4) {
                    recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeight * 4.5f)));
                    accountListView.findViewById(R.id.divider_shadow).setVisibility(View.VISIBLE);
                }

                // The adapter gets currentAccount so it can mark the active row.
                SimulationAccountChooseItemAdapter adapter = new SimulationAccountChooseItemAdapter(accounts, currentAccount);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                ListDividerDecoration mDivider = new ListDividerDecoration(ResourceUtil.getAttrColor(R.attr.attr_toolbar_line_color, getActivity()));
                mDivider.setDrawLastDivider(false);
                recyclerView.addItemDecoration(mDivider);

                addBroker.setVisibility(View.VISIBLE);
                addBroker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The manager entry routes to the mock trade configuration page, then
                        // closes the switcher.
                        UrlRouter.route(UrlBuilder.buildUrl("/broker/mockTradeConfig"), getContext());
                        accountDialog.dismiss();
                    }
                });

                // No title bar and a transparent window background, so only the inflated layout is
                // seen.
                accountDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                accountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                accountDialog.setContentView(accountListView);

                accountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Window window = accountDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Full width and as tall as its content, anchored to the bottom, with a 0.3 dim
                // behind it and its own animation.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.dimAmount = 0.3f;
                lp.windowAnimations = R.style.TradeOptionsAnim;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);

                accountListView.findViewById(R.id.cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                accountDialog.dismiss();
                            }
                        });

                // Picking a row switches the shown account at once and closes the dialog; the
                // choice is not persisted here.
                adapter.setListener(new SimulationAccountChooseDialog.OnAccountSelectListener() {
                    @Override
                    public void onAccountSelected(SimulateAccount account) {
                        selectAccount(account);
                        accountDialog.dismiss();
                    }
                });

                accountDialog.show();

                // indexOf uses equals. Index 0 is already at the top, and -1 means the current
                // account is null or absent from the list, so neither case scrolls.
                int index = accounts.indexOf(currentAccount);
                if (index > 0) {
                    recyclerView.scrollToPosition(index);
                }
            }
        }
    };

    /**
     * On success, only a list-update broadcast and a toast are sent; the local accounts list is
     * not changed here. On failure, the error is shown through ErrorHandler2.
     */
    private void createAccount(String name) {
        ApiManager.getHttpClient().createSimulateAccount(name, new ResponseListener<SimulateAccount>() {
            @Override
            public void onResponse(SimulateAccount account) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                ErrorHandler2.showToast(R.string.trade_simulate_create_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ErrorHandler2.showError(ex);
            }
        });
    }

    private void addNewAccountEntrance() {
        // At most one entrance is added, because an existing one stops this method early.
        if (contentView.findViewById(R.id.trade_simulate_new_account_entrance) != null) {
            return;
        }

        // Inflated without a parent. It is added to contentView after itemsContainer, so it is
        // drawn on top of the account stack.
        View addNewAccountView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_new_account_entrance, null, false);
        View createAccount = addNewAccountView.findViewById(R.id.create_account);
        createAccount.setOnClickListener(createAccountClickListener);
        if (contentView.findViewById(R.id.trade_simulate_new_account_entrance) != null) {
            contentView.addView(addNewAccountView, contentView.getChildCount() - 1);
        } else {
            contentView.addView(addNewAccountView);
        }
    }

    private void removeNewAccountEntrance() {
        // Looked up by id in the root, where addNewAccountEntrance placed it.
        View view = contentView.findViewById(R.id.trade_simulate_new_account_entrance);
        contentView.removeView(view);
    }

    private void disablePatternLock() {
        // Clears both the stored pattern and the preference flag that enables the lock.
        PatternLockUtils.clearPattern(getContext());
        PreferenceHelper.putBoolean(getString(R.string.key_pattern_lock_enable), false);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateMoreAction() {
        // The button lives in the parent TradeHomeFragment's view. It is touched only when this
        // fragment sits in an added TradeHomeFragment. INVISIBLE keeps its place in the layout,
        // and the click listener is set again on every call.
        boolean hasAccounts = !LoginHelper.getInstance().isVisitor() && accounts != null && accounts.size() > 0;

        Fragment fragment = getParentFragment();
        if (!(fragment instanceof TradeHomeFragment) || !fragment.isAdded()) {
            return;
        }

        View view = fragment.getView().findViewById(R.id.more_action);
        if (hasAccounts) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens TradeSimulateSettingFragment hosted in SingleFragmentActivity.
                    startActivity(SingleFragmentActivity.createIntent(getContext(), TradeSimulateSettingFragment.class));
                }
            });

        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the lists position by position, using aid and name only; a null aid or name equals
     * only another null. Example: [A, B] against [B, A] returns false, and so does a single
     * renamed account; either one triggers a rebuild.
     */
    private boolean isSameAccountList(List<SimulateAccount> accounts, List<SimulateAccount> newAccounts) {
        if (accounts == null || newAccounts == null || accounts.size() != newAccounts.size()) {
            return false;
        }

        for (int i = 0; i < accounts.size(); i++) {
            SimulateAccount a1 = accounts.get(i);
            SimulateAccount a2 = newAccounts.get(i);

            boolean isSameAid = ((a2.getAid() == null && a1.getAid() == null) || (a2.getAid() != null && a2.getAid().equals(a1.getAid())));
            boolean isSameName = ((a2.getName() == null && a1.getName() == null) || (a2.getName() != null && a2.getName().equals(a1.getName())));
            if (!(isSameAid && isSameName)) {
                return false;
            }
        }

        return true;
    }

    private void updateActionButtons() {
        if (itemsContainer == null) {
            return;
        }

        // Action configs are keyed by account tid; with no map loaded, the buttons stay as they
        // are.
        Map<String, List<TradeActionConfig>> actionMap = TradeActionConfigs.getActionConfigs();
        if (actionMap == null) {
            return;
        }

        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (!(view instanceof TradeItemAccountView)) {
                continue;
            }
            TradeItemAccountView accountView = (TradeItemAccountView) view;

            // Uses the child index as the list index, which relies on refreshAccountViews adding
            // children in accounts order.
            SimulateAccount account = accounts.get(i);
            List<TradeActionConfig> actions = actionMap.get(account.getTid());
            accountView.setActionConfigs(actions);
        }
    }

    private void updateRedDots() {
        if (itemsContainer == null) {
            return;
        }

        // Returns early when no action configs are loaded.
        Map<String, List<TradeActionConfig>> actionMap = TradeActionConfigs.getActionConfigs();
        if (actionMap == null) {
            return;
        }

        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (!(view instanceof TradeItemAccountView)) {
                continue;
            }
            TradeItemAccountView accountView = (TradeItemAccountView) view;

            // Each account view refreshes its own red dots.
            accountView.updateRedDots();
        }
    }

    /**
     * Returns the first account whose aid matches, or null when the list is null or empty or no
     * aid matches.
     */
    private SimulateAccount findAccountByAid(List<SimulateAccount> accounts, String aid) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }

        for (SimulateAccount account : accounts) {
            if (aid.equals(account.getAid())) {
                return account;
            }
        }

        return null;
    }

    private void updateAssetsVisibility() {
        if (itemsContainer == null) {
            return;
        }

        // Each item view hides or shows its assets according to the stored preference.
        final boolean shouldShowAssets = !PreferenceHelper.getAssetsInfoHide(true);
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (!(view instanceof SimulateAccountItemView)) {
                continue;
            }
            SimulateAccountItemView accountView = (SimulateAccountItemView) view;

            accountView.setAssetsHidden(!shouldShowAssets);
        }
    }

    /**
     * Matches by aid, not by object, so an account object from a fresh list still finds its view.
     * Returns the child index, or 0 when there is no container, the account or its aid is null, or
     * nothing matches, so the first page is selected. Skipped children still count toward the
     * index.
     */
    private int indexOfAccount(SimulateAccount account) {
        if (itemsContainer == null) {
            return 0;
        }

        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (!(view instanceof SimulateAccountItemView)) {
                continue;
            }
            SimulateAccountItemView accountView = (SimulateAccountItemView) view;

            SimulateAccount account2 = accountView.getAccount();
            if (account != null && account.getAid() != null && account.getAid().equals(account2.getAid())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A FrameLayout that serves as the ItemSelectionHost for ItemSelectionManager.
     * setSelectListener does nothing, because the listener is handed to the manager through
     * setOnItemSelectListener in refreshAccountViews.
     */
    private class ItemsContainerView extends FrameLayout implements ItemSelectionHost {

        public ItemsContainerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void setSelectListener(ItemSelectListener listener) {

        }
    }
}
