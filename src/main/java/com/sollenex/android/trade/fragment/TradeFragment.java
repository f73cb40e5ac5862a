/*
 * Shows the user's trade accounts as full-size item views stacked in one frame, with only the
 * selected one visible, and keeps them in step with local broadcasts about broker lists,
 * default-account changes, SDK accounts added or removed, online state, stock colors and asset
 * visibility. The accounts list comes from TradeNavigator, plus temporary entries taken from
 * arguments. refreshAccountViews rebuilds the child views from that list, and selectAccount maps
 * the chosen account to a child index through indexOfAccount and saves the choice. Receivers are
 * registered in onCreate before any view exists, so most handlers first check itemsContainer,
 * getView or isAdded. A pattern-lock overlay and a new-account H5 entrance are layered above the
 * items in rootLayout, and the parent TradeHomeFragment's actions are disabled while the lock is
 * on.
 */
package com.sollenex.android.trade.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.android.base.push.PushManager;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.selection.ItemSelectListener;
import com.sollenex.android.common.widget.selection.ItemSelectionHost;
import com.sollenex.android.common.widget.selection.ItemSelectionManager;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.stockdetail.data.AlgorithmDataManager;
import com.sollenex.android.stockmodule.stockdetail.data.QuoteDiskCache;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.TradeNavigator;
import com.sollenex.android.trade.TradeSettingActivity;
import com.sollenex.android.trade.adapter.TradeBrokerListAdapter;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.patternlock.PatternLockFragment;
import com.sollenex.android.trade.patternlock.PatternLockUtils;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.methodProvider.PlaybackCallback;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.xueying.trade.account.AccountManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.content.ContentObservable;

/**
 * The host drives this fragment through the PlaybackCallback methods: onBecameSelected when it is
 * shown, onPrepare when it is left, and onPlay to refresh the current item. onHostHidden and
 * onHostShown have empty bodies.
 */
public class TradeFragment extends BaseFragment implements PlaybackCallback {
    /**
     * The displayed list. After refreshAccountViews, its order matches the children of
     * itemsContainer. It is null until onCreate, and the broker-list handler replaces it with a
     * new ArrayList, so the lock in removeAccount is taken on whichever list is current at that
     * moment.
     */
    private ArrayList<TradeAccount> accounts = null;
    /**
     * Accounts that came in through arguments and are not in the stored list. On each broker-list
     * reload they are appended to the fresh list after any entries whose aid now appears there
     * have been dropped.
     */
    private List<TradeAccount> temporaryAccounts = new ArrayList<>();
    /**
     * The selected account. When it is null, selectAccount falls back to the first entry of
     * accounts.
     */
    private TradeAccount currentAccount;
    /**
     * Set by onBecameSelected and cleared by onPrepare. onCreateView uses it to replay a selection
     * that arrived before the view existed.
     */
    private boolean resumed = false;
    /**
     * Built once and returned by every later onCreateView call, so item views and overlays survive
     * view destruction. Its child order is the items container first, then the entrance, then the
     * pattern overlay.
     */
    private ViewGroup rootLayout;
    private ItemsContainerView itemsContainer;
    private ItemSelectionManager itemSelectionManager;
    private Dialog chooseAccountDialog;
    /**
     * Time in milliseconds of the last USER_OFFLINE broadcast. It starts at zero, so the first
     * USER_ONLINE after creation always meets the two-minute gap in checkPatternLockOnResume (now
     * minus 0 is far above 120000).
     */
    private long lastOfflineTime;

    public TradeFragment() {
        Log.d("-----", "内部 TradeFragment" + this);
    }

    /**
     * With a null bundle no arguments are set, and applyPendingArguments finds nothing to apply.
     */
    public static TradeFragment newInstance(Bundle data) {
        TradeFragment fragment = new TradeFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions start here, before onCreateView, so a broadcast may arrive while
        // itemsContainer and rootLayout are still null.
        registerReceivers();
        // The stored list is loaded now, but no views are built from it until onCreateView.
        accounts = TradeNavigator.loadAccounts();
        Log.e("-----", "onCreate" + (accounts.size() > 0 ? accounts.get(0).getTid() : "00") + "  " + isVisible() + "   parent=" + getParentFragment() + getParentFragment().isVisible() + "   act=" + getActivity());
    }

    private void registerReceivers() {
        // Reapplies colors only while the fragment is attached.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                if (isAdded()) {
                    onStockColorChanged();
                }
            }
        }));

        // Going offline records the time and saves broker tokens of unlocked items. Coming back
        // online may re-lock the pattern, then lets each item lock itself based on that same
        // offline time.
        IntentFilter xidLoginFilter = new IntentFilter();
        xidLoginFilter.addAction("com.sollenex.android.intent.action.USER_OFFLINE");
        xidLoginFilter.addAction("com.sollenex.android.intent.action.USER_ONLINE");
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), xidLoginFilter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                if (isAdded() && getView() != null) {
                    String action = intent.getAction();
                    if (action.equals("com.sollenex.android.intent.action.USER_OFFLINE")) {
                        lastOfflineTime = System.currentTimeMillis();
                        notifyItemsOffline();
                    } else if (action.equals("com.sollenex.android.intent.action.USER_ONLINE")) {
                        // The lock check runs before updateOnlineStatus, and both read
                        // lastOfflineTime as set by the latest offline broadcast.
                        checkPatternLockOnResume();
                        updateOnlineStatus();
                    }
                }
            }

        }));

        // Reloads stored accounts after the broker list changes. It either pushes new data into
        // the existing item views or rebuilds them, depending on whether the set of accounts
        // changed.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.updateBrokerListSuccess")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                // The lock is on the fragment instance, the same object an unqualified
                // synchronized method here would use.
                synchronized (TradeFragment.this) {
                    // When more than one activity is on MainActivity.activityStack, only the
                    // fragment hosted by the top activity handles the update. A fragment in a
                    // lower activity returns, unless the top reference has already been cleared.
                    if(MainActivity.activityStack.size()>1){
                        WeakReference remove = MainActivity.activityStack.get(MainActivity.activityStack.size()-1);
                        Log.e("----","+++++++++++++++++++++++++++++++++"+MainActivity.activityStack.size());
                        if(remove.get()!=null&& getActivity() != remove.get()){
                            Log.e("----","+++++++++++++++++++++++++++++++++");
                            return;
                        }
                    }

                    List<TradeAccount> resultAccounts = TradeNavigator.loadAccounts();

                    // Temporary accounts whose aid now appears in the stored list are dropped, and
                    // the rest are appended. Example: temporary [A] with reloaded [A,B] gives
                    // temporary [] and list [A,B]; temporary [C] with reloaded [A,B] gives
                    // [A,B,C].
                    if (temporaryAccounts != null && temporaryAccounts.size() > 0) {
                        if (resultAccounts != null) { //先移除交易列表的重复项
                            removeTemporaryDuplicates(resultAccounts);
                            resultAccounts.addAll(temporaryAccounts);
                        }
                    }

                    // The comparison runs before accounts is replaced, because it needs the old
                    // list.
                    boolean listEquals = isSameAccountList(accounts, resultAccounts);
                    accounts = new ArrayList<>(resultAccounts);

                    // Same set of tid/aid pairs: each existing view gets its refreshed account
                    // object. Views and selection are kept.
                    if (listEquals) { //只更新accountItem中的数据
                        if (accounts != null && accounts.size() > 0) {
                            if (itemsContainer == null) {
                                return;
                            }
                            for (TradeAccount account : accounts) {
                                // indexOfAccount returns 0 when no child shows the account, so an
                                // unmatched account would be pushed into the first view.
                                View accountView = itemsContainer.getChildAt(indexOfAccount(account));
                                if (accountView != null && accountView instanceof AbstractTradeItemAccountView) {
                                    ((AbstractTradeItemAccountView) accountView).setAccount(account);
                                }
                            }
                        }
                    } else {
                        // The set changed, so every view is rebuilt. The more button and the
                        // selection are refreshed only while the fragment is visible.
                        refreshAccountViews();
                        if (isVisible()) {
                            updateMoreAction();
                            selectAccount(currentAccount);
                        }
                    }
                }
            }
        }));

        // Asset masking is read again from preferences and applied to each regular item view.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.ASSETS_VISIBLE_CHANGE")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                if (getView() == null) {
                    return;
                }
                refreshAssetsVisibility();
            }
        }));

        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.DEFAULT_TRADE_ACCOUNT_CHANGED")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                // The new default's aid comes from the broadcast extra.
                String defaultAid = intent.getStringExtra("extra_default_trade_account_aid");
                // Ignored when nothing is selected yet or the default is already the current
                // account.
                if (currentAccount == null || defaultAid.equals(currentAccount.getAid())) {
                    return;
                }
                // If the aid is not in accounts, currentAccount becomes null and selectAccount
                // later falls back to the first account.
                currentAccount = findAccountByAid(accounts, defaultAid);
                // The selection is saved even when the fragment is hidden, and the view switches
                // only when visible.
                TradeNavigator.saveSelection(accounts, currentAccount);
                if (isVisible()) {
                    selectAccount(currentAccount);
                    Log.e("-----", "DEFAULT_TRADE_ACCOUNT_CHANGED" + this);
                }
            }
        }));

        // One subscription covers two actions: action-button config updates and red-dot changes,
        // each passed to its own per-item refresh.
        IntentFilter dynamicActionFilter = new IntentFilter();
        dynamicActionFilter.addAction("intent_action_trade_home_action_button_updated");
        dynamicActionFilter.addAction("intent_action_trade_reddot_changed");
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), dynamicActionFilter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "intent_action_trade_home_action_button_updated")) {
                    updateActionButtons();
                } else if (TextUtils.equals(action, "intent_action_trade_reddot_changed")) {
                    updateRedDots();
                }
            }
        }));

        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.removeSDKTradeAccount")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                // The account arrives as a Parcelable extra under "extra_trade_account".
                TradeAccount resultAccounts = (TradeAccount) intent.getParcelableExtra("extra_trade_account");

                // Only SDK H5 accounts are handled. The instanceof and account checks guard against
                // indexOfAccount's fallback to index 0 when the account has no view.
                if (resultAccounts.isSDKH5Account()) {//强制刷新选中的sdkh5账户
                    if (itemsContainer == null) {
                        return;
                    }
                    View accountView = itemsContainer.getChildAt(indexOfAccount(resultAccounts));
                    if (accountView != null && accountView instanceof TradeSDKH5ItemAccountView && viewShowsAccount(accountView, resultAccounts)) {
                        ((TradeSDKH5ItemAccountView) accountView).notifyFragment();
                    }
                }
            }
        }));


        // Adds or replaces an SDK account. Entries with the same aid are removed from both
        // accounts and temporaryAccounts, then the new one is appended and selected.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.addSDKTradeAccount")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                TradeAccount resultAccounts = (TradeAccount) intent.getParcelableExtra("extra_trade_account");

                //remove duplicate accounts in accounts and temporaryAccounts
                for (Iterator<TradeAccount> iterator = accounts.iterator(); iterator.hasNext(); ) {
                    TradeAccount existAccount = iterator.next();
                    if (existAccount.getAid().equals(resultAccounts.getAid())) {
                        iterator.remove();
                    }
                }
                for (Iterator<TradeAccount> iterator = temporaryAccounts.iterator(); iterator.hasNext(); ) {
                    TradeAccount temporaryAccount = iterator.next();
                    if (temporaryAccount.getAid().equals(resultAccounts.getAid())) {
                        iterator.remove();
                    }
                }

                // The view list is not rebuilt here. selectAccount looks the account up among the
                // existing child views, and indexOfAccount yields 0 when none shows it.
                accounts.add(resultAccounts);
                Log.e("-----", "ADD_SDK_TRADE_ACCOUNT" + this);
                selectAccount(resultAccounts);
            }
        }));

        // When token expiry changes, only the item view of the current account (matched by
        // non-empty aid) refreshes its locking text.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.WRITE_TOKEN_EXPIRES_CHANGED")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                if (itemsContainer == null) {
                    return;
                }
                for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                    View view = itemsContainer.getChildAt(i);
                    if (view instanceof TradeItemAccountView) {
                        TradeItemAccountView itemAccountView = (TradeItemAccountView) view;
                        if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getAid()) && currentAccount.getAid().equals(itemAccountView.getTradeAccount().getAid())) {
                            itemAccountView.refreshLockingDesc();
                        }
                    }
                }
            }
        }));

        // Reacts to account login and logout only when the fragment has a view and no accounts. In
        // that case the new-account entrance is taken down and put back, so it is rebuilt.
        IntentFilter xidAccountFilter = new IntentFilter();
        xidAccountFilter.addAction("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGIN");
        xidAccountFilter.addAction("com.zalrino.android.intent.action.ACTION_XID_ACCOUNT_LOGOUT");
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), xidAccountFilter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onIntent((Intent) o);
            }

            public void onIntent(Intent intent) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                if (accounts == null || accounts.size() == 0) {
                    removeNewAccountEntrance();
                    // show the entrance again after a short delay
                    RxSchedulers.mainWorker.schedule(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            if (!isAdded() || getView() == null) {
                                return;
                            }
                            showNewAccountEntrance();
                        }
                    }, 500L, TimeUnit.MILLISECONDS);
                }
            }
        }));
    }

    private void onStockColorChanged() {
        refreshItemsColor();
    }

    // re-apply the stock color scheme to each account item
    private void refreshItemsColor() {
        if (itemsContainer == null) {
            return;
        }
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            // Only regular TradeItemAccountView items react to the color change; SDK item views
            // are left as they are.
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).onThemeChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view tree is built only on the first call. ItemSelectionManager must exist before
        // refreshAccountViews, which hands it the item list and listener.
        if (rootLayout == null) {
            rootLayout = new FrameLayout(getContext());
            itemsContainer = new ItemsContainerView(getContext());
            itemsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(itemsContainer);
            itemSelectionManager = new ItemSelectionManager(itemsContainer);
            refreshAccountViews();
            // onBecameSelected may arrive before the view exists. It returns early when rootLayout is null,
            // and the resumed flag replays it once the view is built.
            if (resumed) {
                onBecameSelected();
            }
        }
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // The manager is released both here and in onStop. The same instance is kept with
        // rootLayout and not recreated in later onCreateView calls.
        itemSelectionManager.release();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // The account chooser is dismissed on stop, so it is not left showing while the fragment
        // is stopped.
        if (chooseAccountDialog != null && chooseAccountDialog.isShowing()) {
            chooseAccountDialog.dismiss();
        }

        itemSelectionManager.release();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // On destroy, unlocked items save their broker tokens, the same step taken when the user
        // goes offline.
        notifyItemsOffline();
        super.onDestroy();
    }

    @Override
    public void onBecameSelected() {
        // The flag is set before the null check, so a call made before the view exists is replayed
        // by onCreateView.
        resumed = true;
        if (rootLayout == null) {
            return;
        }
        // Pending arguments go first, so currentAccount points at the argument's account before
        // the more button and selection are refreshed. The pattern lock goes last, so its overlay
        // sits above the items.
        applyPendingArguments();
        updateMoreAction();
        selectAccount(currentAccount);
        updatePatternLock();
        // While locked, the host's actions stay disabled. hidePatternLock and onPrepare turn them
        // back on.
        if (LoginHelper.getInstance().isPatternLocked() && getParentFragment() instanceof TradeHomeFragment) {
            ((TradeHomeFragment) getParentFragment()).setActionsEnabled(false);
        }
    }

    @Override
    public void onPrepare() {
        // Leaving the fragment clears the replay flag and turns the parent's actions back on,
        // including when the lock disabled them.
        resumed = false;
        if (getParentFragment() instanceof TradeHomeFragment) {
            ((TradeHomeFragment) getParentFragment()).setActionsEnabled(true);
        }
    }

    //刷新选中交易item
    private void selectAccount(TradeAccount account) {
        // Selection needs a non-empty list and a built view. itemSelectionManager is null before
        // the first onCreateView.
        if (accounts == null || accounts.size() == 0 || itemSelectionManager == null) {
            return;
        }
        if (account == null) {
            account = accounts.get(0);//默认第一个账户
        }
        currentAccount = account;
        // The manager's select callback reaches itemSelectListener, which shows only the child at
        // this index.
        itemSelectionManager.selectItem(itemsContainer, null, indexOfAccount(currentAccount), false);
        // The selection is saved both with the list and as the current account, each through
        // TradeNavigator.
        TradeNavigator.saveSelection(accounts, currentAccount);
        TradeNavigator.saveCurrentAccount(currentAccount);
        Log.e("-----", "selectItem" + this + isVisible() + "   parent=" + getParentFragment() + getParentFragment().isVisible() + "   act=" + getActivity());
    }

    //刷新交易item
    private void refreshAccountViews() {
        // Does nothing until onCreateView has created the container.
        if (itemsContainer == null) {
            return;
        }
        clearAccountViews();
        // With no accounts, the new-account entrance is shown, and an enabled pattern lock is
        // switched off because there is nothing left to protect.
        if (accounts == null || accounts.size() <= 0) {
            showNewAccountEntrance();
            if (PatternLockUtils.isEnabled(getContext())) {
                disablePatternLock();
            }
            return;
        }

        ArrayList<SelectableItem> itemList = new ArrayList<>();
        for (TradeAccount account : accounts) {
            AbstractTradeItemAccountView accountView;
            // The view class follows the account type: SDK H5, SDK native, or a regular
            // TradeItemAccountView.
            if (account.isSDKH5Account()) {
                accountView = new TradeSDKH5ItemAccountView(this, account);
            } else if (account.isSDKNativeAccount()) {
                accountView = new TradeSDKNativeItemAccountView(this, account);
            } else {
                accountView = new TradeItemAccountView(this, account);
            }

            accountView.setChooseBrokerClickListener(chooseBrokerClickListener);
            itemList.add(accountView);
            itemsContainer.addView(accountView);
        }
        // The item list is built in the same order as the children added to the container, so
        // selection indexes match child indexes.
        itemSelectionManager.setItems(itemList);
        itemSelectionManager.setOnItemSelectListener(itemSelectListener);

        // After a rebuild, currentAccount is reset to the stored default aid. If that aid is not
        // in the list, it becomes null and selectAccount picks the first account.
        String tid = TradeNavigator.getDefaultAid();
        currentAccount = findAccountByAid(accounts, tid);
        // There are accounts now, so any entrance left from an empty state is scheduled for
        // removal.
        removeNewAccountEntrance();
    }

    /**
     * Every child of itemsContainer is expected to be an account item. Each one's clear runs
     * before the views are detached.
     */
    private void clearAccountViews() {
        if (itemsContainer == null) {
            return;
        }
        if (itemsContainer.getChildCount() > 0) {
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                ((AbstractTradeItemAccountView) itemsContainer.getChildAt(i)).clear();
            }
            itemsContainer.removeAllViews();
        }
    }

    /**
     * The overlay's id marks whether the lock is on screen. The overlay is shown when locked and
     * absent, and hidden when the lock is disabled but the overlay is present. Otherwise nothing
     * changes.
     */
    private void updatePatternLock() {
        if (LoginHelper.getInstance().isPatternLocked() && (rootLayout.findViewById(R.id.confirm_pattern_view) == null)) {
            showPatternLock();
        } else if (!PatternLockUtils.isEnabled(getContext()) && rootLayout.findViewById(R.id.confirm_pattern_view) != null) {
            hidePatternLock();
        }
    }

    /**
     * Adds a full-size overlay holding the lock fragment. A fragment already registered under the
     * tag is reused, and only a new one is added by a transaction.
     */
    private void showPatternLock() {
        FrameLayout patternContainer = new FrameLayout(getContext());
        patternContainer.setId(R.id.confirm_pattern_view);
        patternContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PatternLockFragment lockFragment = (PatternLockFragment) fragmentManager.findFragmentByTag("pattern_fragment_tag");
        if (lockFragment == null) {
            lockFragment = PatternLockFragment.newInstance(getString(R.string.trade_confirm_pattern_message));
            // The commit runs later, and by then the container added at the end of this method is
            // in the hierarchy with the id the fragment is placed into.
            transaction.add(patternContainer.getId(), lockFragment, "pattern_fragment_tag");
            transaction.commitAllowingStateLoss();
        }

        // The listener is set on every show, so it always refers to this fragment instance even
        // when the lock fragment was reused.
        lockFragment.setPatternLockListener(new PatternLockFragment.PatternLockListener() {
            @Override
            public void onPatternConfirmed() {
                // After unlocking, the overlay is removed and the more button and selection are
                // refreshed, in that order, so the visible account is re-applied with the lock
                // gone.
                LoginHelper.getInstance().unlockPattern();
                hidePatternLock();
                updateMoreAction();
                selectAccount(currentAccount);
                //如果tab选中账户不符合, 重定向
                if (currentAccount != null && !isAccountUnlocked(currentAccount)) {
                    TradeNavigator.openTrade(AccountSession.getInstance().getUser(), currentAccount.getTid(), getContext());
                }
            }

            @Override
            public void onPatternFailed(boolean forgetPattern) {
                // A failed pattern leads to the re-login dialog, unless the user chose to reset a
                // forgotten pattern.
                if (!forgetPattern) {
                    showReLoginDialog();
                }
            }
        });

        rootLayout.addView(patternContainer);
    }

    /**
     * Only regular item views are checked, matched by non-empty aid. An SDK account, an empty aid,
     * or no match all give false, and the caller then opens the trade flow.
     */
    private boolean isAccountUnlocked(TradeAccount account) {
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                TradeItemAccountView itemAccountView = (TradeItemAccountView) view;
                if (!TextUtils.isEmpty(account.getAid()) && account.getAid().equals(itemAccountView.getTradeAccount().getAid())) {
                    return !itemAccountView.isAccountLocked();
                }
            }
        }
        return false;
    }

    private void hidePatternLock() {
        // Removes the overlay view and the tagged lock fragment, then re-enables the parent's
        // actions that were disabled while locked.
        rootLayout.removeView(rootLayout.findViewById(R.id.confirm_pattern_view));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        PatternLockFragment lockFragment = (PatternLockFragment) fragmentManager.findFragmentByTag("pattern_fragment_tag");
        transaction.remove(lockFragment);
        transaction.commitAllowingStateLoss();
        
        if(getParentFragment() instanceof TradeHomeFragment){
            ((TradeHomeFragment)getParentFragment()).setActionsEnabled(true);
        }
    }

    private void showReLoginDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.pattern_disable)
                .positiveText(R.string.reLogin)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Push registration, user state, quote cache and algorithm sync are
                        // handled before logout, then a guest login is started.
                        PushManager.unregister();
                        LoginHelper.getInstance().clearUserState();
                        QuoteDiskCache.clearCache();
                        AlgorithmDataManager.getInstance().syncAlgorithms();
                        LoginHelper.getInstance().logout();
                        LoginHelper.getInstance().loginAsGuest()
                                .subscribe(new rx.Observer() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        gotoLogin();
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onLoginSuccess((LoginResult2) o);
                                    }

                                    public void onLoginSuccess(LoginResult2 loginResult) {
                                        gotoLogin();
                                        getActivity().finish();
                                    }
                                });
                    }
                }).show();
    }

    /**
     * The flags bring an existing MainActivity to the front of a task, and the extras ask it to
     * show login.
     */
    public void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MainActivity.class);
        intent.putExtra("extra_need_login", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_notification", 11);
        startActivity(intent);
    }

    /**
     * Needs the root view. The id check makes repeated calls add at most one entrance.
     */
    private void showNewAccountEntrance() {
        if (rootLayout == null) return;
        if (rootLayout.findViewById(R.id.trade_new_account_entrance) == null) {
            FrameLayout entranceContainer = new FrameLayout(getContext());
            entranceContainer.setId(R.id.trade_new_account_entrance);
            // Reuses the tagged child fragment when it is still registered. Otherwise an H5
            // fragment is created, and its query flag is true when AccountManager is logged in.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("new_account_fragment_tag") !=null ?
                    getChildFragmentManager().findFragmentByTag("new_account_fragment_tag") : H5Opener.createFragment("https://broker.example/broker/tradeHome?hkus_login=" + AccountManager.getInstance().isLoggedIn());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace puts the fragment into the entrance container by id. The container is added
            // to rootLayout below, within this same call, before the posted commit runs.
            transaction.replace(R.id.trade_new_account_entrance, fragment, "new_account_fragment_tag");
            transaction.commitAllowingStateLoss();
            if (rootLayout.findViewById(R.id.confirm_pattern_view) != null) { //确保密码界面在最上面
                // Inserting at childCount - 1 places the entrance just below the last child, the
                // overlay. Example: [items, overlay] gives index 1, so the order becomes [items,
                // entrance, overlay].
                rootLayout.addView(entranceContainer, rootLayout.getChildCount() - 1);
            } else {
                rootLayout.addView(entranceContainer);
            }
        }
    }

    private void removeNewAccountEntrance() {
        // The view is looked up now but removed in a posted task. The task does nothing if the
        // fragment has been detached by then. rootLayout must already exist when this is called.
        final View entrance = rootLayout.findViewById(R.id.trade_new_account_entrance);
        if (entrance != null) {
            RxSchedulers.mainWorker.schedule(new rx.functions.Action0() {
                @Override
                public void call() {
                    if (!isAdded()) {
                        return;
                    }
                    rootLayout.removeView(entrance);
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("new_account_fragment_tag");
                    if (fragment != null) {
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.remove(fragment);
                        transaction.commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    /**
     * The lock is turned off both in PatternLockUtils and in the preference key, so the two stay
     * in agreement.
     */
    private void disablePatternLock() {
        PatternLockUtils.disable(getContext());
        PreferenceHelper.putBoolean(getString(R.string.key_pattern_lock_enable), false);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateMoreAction() {
        // 1 means show the more button: not pattern-locked and at least one account.
        int visibility = !LoginHelper.getInstance().isPatternLocked() && accounts != null && accounts.size() > 0 ? 1 : 0;
        Fragment parentFragment = getParentFragment();

        // The button belongs to the parent's view, so this works only under an added
        // TradeHomeFragment.
        if (!(parentFragment instanceof TradeHomeFragment) || !parentFragment.isAdded()) {
            return;
        }
        final View moreView = parentFragment.getView().findViewById(R.id.more_action);

        if (visibility == 1) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.logEventFromResource(getContext(), R.string.uea_trade_tradeSettings);
                    Intent intent = new Intent(getContext(), TradeSettingActivity.class);
                    // Settings open only when an account is selected, and the activity receives
                    // that account's tid.
                    if (currentAccount != null) {
                        intent.putExtra("extra_trade_account", currentAccount.getTid());
                        startActivity(intent);
                    }
                }
            });
        } else {
            moreView.setVisibility(View.INVISIBLE);
        }
    }

    //判断accounts,和result accounts是否相同
    private boolean isSameAccountList(List<TradeAccount> accounts, List<TradeAccount> resultAccounts) {
        // Both lists must have the same size, and each entry of accounts must have a match in
        // resultAccounts by tid and aid. Order does not matter, so [A,B] and [B,A] are equal. A
        // null tid never matches, while two null aids do.
        if (accounts == null || resultAccounts == null || accounts.size() != resultAccounts.size())
            return false;

        for (int i = 0; i < accounts.size(); i++) {
            TradeAccount account = accounts.get(i);
            boolean hasSameAccount = false;
            for (int j = 0; j < resultAccounts.size(); j++) {
                TradeAccount resultAccount = resultAccounts.get(j);
                boolean isSameTid = resultAccount.getTid() != null && resultAccount.getTid().equals(account.getTid());
                boolean isSameAid = (resultAccount.getAid() == null && account.getAid() == null) || (resultAccount.getAid() != null && resultAccount.getAid().equals(account.getAid()));
                if (isSameTid && isSameAid) {
                    hasSameAccount = true;
                }
            }

            if (hasSameAccount == false) //not found in resultAccounts
                return false;
        }

        return true;
    }

    private void updateActionButtons() {
        if (itemsContainer == null) {
            return;
        }
        // A null config map leaves the views as they are. A view whose tid has no entry receives
        // null.
        Map<String, List<TradeActionConfig>> actionConfigs = TradeActionConfigs.getActionConfigs();
        if (actionConfigs == null) {
            return;
        }

        // Each view looks up the configs of the account it shows. Action configs are keyed by
        // tid.
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).setActionConfigs(actionConfigs.get(((TradeItemAccountView) view).getTradeAccount().getTid()));
            }
        }
    }

    private void updateRedDots() {
        if (itemsContainer == null) {
            return;
        }
        // The map is only checked for presence here. Each view refreshes its red dots on its own.
        Map<String, List<TradeActionConfig>> actionConfigs = TradeActionConfigs.getActionConfigs();
        if (actionConfigs == null) {
            return;
        }

        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).updateRedDots();
            }
        }
    }

    /**
     * Returns at once when there are no temporary accounts, so only a temporary account can be
     * removed. The first aid match is dropped from temporaryAccounts and from accounts.
     */
    public void removeAccount(TradeAccount account) {
        if (temporaryAccounts == null || temporaryAccounts.size() == 0) {
            return;
        }
        //删除临时账户
        for (Iterator<TradeAccount> iterator = temporaryAccounts.iterator(); iterator.hasNext(); ) {
            TradeAccount temporaryAccount = iterator.next();
            if (temporaryAccount.getAid().equals(account.getAid())) {
                iterator.remove();
                break;
            }
        }
        //删除Accounts中的指定账户
        synchronized (accounts) {
            for (Iterator<TradeAccount> iterator = accounts.iterator(); iterator.hasNext(); ) {
                TradeAccount tradeAccount = iterator.next();
                if (tradeAccount.getAid().equals(account.getAid())) {
                    iterator.remove();
                    break;
                }
            }
        }

        // The rebuild resets currentAccount to the stored default, or to null. Selection is then
        // refreshed unless the fragment is hidden.
        refreshAccountViews();
        if (!isHidden()) {
            updateMoreAction();
            selectAccount(currentAccount);
        }
    }

    //移除交易列表中重复的账户
    private void removeTemporaryDuplicates(List<TradeAccount> resultAccounts) {
        // The outer iterator does the removal, and the break stops the inner loop so one temporary
        // entry is removed at most once.
        for (Iterator<TradeAccount> itTemporaryAccounts = temporaryAccounts.iterator(); itTemporaryAccounts.hasNext(); ) {
            TradeAccount temporaryAccount = itTemporaryAccounts.next();
            for (TradeAccount resultAccount : resultAccounts) {
                if (temporaryAccount.getAid().equals(resultAccount.getAid())) {
                    itTemporaryAccounts.remove();
                    break;
                }
            }
        }
    }

    /**
     * The argument account is applied once: the key is removed after use, so later
     * onBecameSelected calls skip it.
     */
    private void applyPendingArguments() {
        if (getArguments() != null && getArguments().get("arg_tid_sdk_broker_to_show") != null) {
            TradeAccount resultAccounts = getArguments().getParcelable("arg_tid_sdk_broker_to_show");
            boolean isBorkerExists = containsAccount(accounts, resultAccounts) || containsAccount(temporaryAccounts, resultAccounts);

            // An unknown account is marked temporary and appended to both lists, then views are
            // rebuilt so it gets an item.
            if (!isBorkerExists) {
                resultAccounts.setTemporary(true);
                temporaryAccounts.add(resultAccounts);
                accounts.add(resultAccounts);
                refreshAccountViews();
            }

            // This runs after refreshAccountViews, which resets currentAccount to the default, so
            // the argument's account wins.
            currentAccount = findAccountByAid(accounts, resultAccounts.getAid());
            getArguments().remove("arg_tid_sdk_broker_to_show");
        }
    }

    /**
     * Two SemiTradeAccounts match by mobileId; any pair also matches by aid. Empty or null lists
     * hold nothing.
     */
    private boolean containsAccount(List<TradeAccount> accounts, TradeAccount account) {
        if (accounts == null || accounts.size() == 0) {
            return false;
        }
        for (TradeAccount a : accounts) {
            if (account instanceof SemiTradeAccount && a instanceof SemiTradeAccount) {
                if (((SemiTradeAccount) account).getMobileId().equals(((SemiTradeAccount) a).getMobileId())) {
                    return true;
                }
            }
            if (account.getAid().equals(a.getAid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose aid equals the given one, or null on an empty list or no
     * match.
     */
    private TradeAccount findAccountByAid(List<TradeAccount> accounts, String aid) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        for (TradeAccount a : accounts) {
            if (aid.equals(a.getAid())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Shows only the selected child and makes the rest INVISIBLE, so all items keep their layout
     * in the stacked frame.
     */
    private ItemSelectListener itemSelectListener = new ItemSelectListener() {
        @Override
        public void onItemSelected(View view, String itemId, int itemIndex, boolean byUser) {
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                itemsContainer.getChildAt(i).setVisibility(i == itemIndex ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    private View.OnClickListener chooseBrokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap while the chooser is open is ignored, so only one dialog shows at a time.
            if (chooseAccountDialog != null && chooseAccountDialog.isShowing()) {
                return;
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.trade_home_choose_account_dialog, null);
            ListView listView = new ListView(getContext(), null, R.attr.snbListViewStyle);
            listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.setBackgroundColor(ResourceUtil.getColorFromAttr(R.attr.attr_bg_color, getActivity()));
            FrameLayout accountListContainer = (FrameLayout) view.findViewById(R.id.list_container);
            accountListContainer.addView(listView, 0);
            // With more than four accounts, the list is sized to 4.5 items so a half item shows
            // there is more to scroll. Example: an item height of 100 px gives 450 px.
            if (accounts.size() > 4) {
                int itemHeight = getResources().getDimensionPixelOffset(R.dimen.trade_account_item_height);
                accountListContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeight * 4.5f)));
            }
            // The adapter gets the current account and the same accounts list, so a row position
            // is also an index into accounts.
            TradeBrokerListAdapter adapter = new TradeBrokerListAdapter(getContext(), currentAccount, R.layout.trade_home_broker_list_item);
            adapter.setItems(accounts);
            listView.setAdapter(adapter);
            View moreBroker = view.findViewById(R.id.login_more_broker);
            moreBroker.setVisibility(View.VISIBLE);
            moreBroker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAccountDialog.dismiss();
                    UrlRouter.route(UrlBuilder.buildUrl("/broker/config"), getContext());
                }
            });
            // A new dialog is built on each tap: no title, clear background, full width,
            // bottom-aligned, with 0.3 dim and the trade options animation.
            chooseAccountDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            chooseAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chooseAccountDialog.setContentView(view);
            chooseAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Window window = chooseAccountDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wlp.dimAmount = 0.3f;
            wlp.windowAnimations = R.style.TradeOptionsAnim;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.trade_switch_trade_account);

            // From six accounts up, this replaces the 4.5-item height with a fixed 330 dp and
            // shows the shadow divider. Five accounts keep the 4.5-item height.
            if (accounts.size() >= 6) {
                accountListContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(330.0f)));
                view.findViewById(R.id.divider_shadow).setVisibility(View.VISIBLE);
            }

            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel(v);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onAccountClick(parent, view, position, id);
                }
            });

            chooseAccountDialog.show();
        }

        private void onCancel(View v) {
            chooseAccountDialog.dismiss();
        }

        private void onAccountClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into accounts because the adapter shows that list.
            TradeAccount newAccount = accounts.get(position);
            selectAccount(newAccount);
            chooseAccountDialog.dismiss();
        }

    };

    private void refreshAssetsVisibility() {
        if (itemsContainer == null) {
            return;
        }
        // The preference read defaults to false, which leaves assets shown.
        boolean isAssetsHidden = PreferenceHelper.getAssetsInfoHide(false);
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View itemView = itemsContainer.getChildAt(i);
            if (itemView instanceof TradeItemAccountView) {
                ((TradeItemAccountView) itemView).setAssetsHidden(isAssetsHidden);
            }
        }
    }

    /**
     * Serves as the selection host for ItemSelectionManager. setSelectListener is ignored, because
     * selections arrive through setOnItemSelectListener.
     */
    private class ItemsContainerView extends FrameLayout implements ItemSelectionHost {
        public ItemsContainerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void setSelectListener(ItemSelectListener listener) {
        }
    }

    private void checkPatternLockOnResume() {
        // Locks only if the lock is enabled, not already locked, and at least 120000 ms have
        // passed since going offline. Example: back online after 90 s stays unlocked, and after
        // 150 s locks.
        if (PatternLockUtils.isEnabled(getContext()) && !LoginHelper.getInstance().isPatternLocked() && System.currentTimeMillis() - lastOfflineTime >= 1000 * 60 * 2) {
            LoginHelper.getInstance().lockPattern();
            showPatternLock();
        }
    }

    private void updateOnlineStatus() {
        if (itemsContainer == null) {
            return;
        }
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).lockIfTokenPresent(lastOfflineTime);
            }
        }
    }

    private void notifyItemsOffline() {
        if (itemsContainer == null) {
            return;
        }
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).saveBrokerTokenIfUnlocked();
            }
        }
    }

    @Override
    public void onPlay() {
        if (itemsContainer == null) return;
        // Refreshes only the selected item. indexOfAccount gives 0 when currentAccount is null or
        // not shown, so the first item is refreshed then.
        if (accounts.size() > 0 && itemsContainer.getChildCount() > 0) {
            int index = indexOfAccount(currentAccount);
            AbstractTradeItemAccountView accountView = (AbstractTradeItemAccountView) itemsContainer.getChildAt(index);
            if (accountView != null) accountView.refresh();
        }
    }

    /**
     * Returns the index of the first child showing the account. SemiTradeAccounts are matched by
     * mobileId first, then any account by non-null aid. 0 is returned for a null container, a null
     * account or no match, the same as a match on the first child.
     */
    private int indexOfAccount(TradeAccount account) {
        if (itemsContainer == null || account == null) return 0;
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View view = itemsContainer.getChildAt(i);
            if (view instanceof AbstractTradeItemAccountView) {
                TradeAccount tmpAccount = ((AbstractTradeItemAccountView) view).getAccount();
                if (tmpAccount != null) {
                    if (account instanceof SemiTradeAccount && tmpAccount instanceof SemiTradeAccount
                            && ((SemiTradeAccount) account).getMobileId().equals(((SemiTradeAccount) tmpAccount).getMobileId())) {
                        return i;
                    }
                    if (account.getAid() != null && account.getAid().equals(tmpAccount.getAid())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Uses the same matching as indexOfAccount but returns a boolean, so a caller can tell a real
     * match at index 0 from the fallback. The view must be an account item.
     */
    private boolean viewShowsAccount(View view, TradeAccount account) {
        TradeAccount shown = ((AbstractTradeItemAccountView) view).getAccount();
        if (shown == null) return false;
        if (account instanceof SemiTradeAccount && shown instanceof SemiTradeAccount
                && ((SemiTradeAccount) account).getMobileId().equals(((SemiTradeAccount) shown).getMobileId())) {
            return true;
        }
        return account.getAid() != null && account.getAid().equals(shown.getAid());
    }

    /**
     * Host visibility changes need no work here, since the broadcasts and onBecameSelected handle
     * refreshes.
     */
    @Override
    public void onHostHidden() {

    }

    @Override
    public void onHostShown() {

    }
}
