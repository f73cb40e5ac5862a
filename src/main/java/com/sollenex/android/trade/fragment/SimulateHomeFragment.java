/*
 * Shows the user's simulated trading accounts as one item view per account, stacked in a single
 * FrameLayout, with only the selected view visible. The account list comes from TradeUtils in
 * onCreate and is replaced by each emission of MessageSubjects.simulateAccountsSubject, which
 * rebuilds the item views through refreshAccountViews. Selection runs from selectAccount to
 * SelectionController.dispatchChecked and then to accountSelectListener, which toggles child
 * visibility. Local broadcasts reload colours, asset visibility, the current account, action
 * buttons and red dots in place. When the user is anonymous or has no accounts, a create-account
 * entrance replaces the list, and its dialog sends the new name to the HTTP client.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.router.Router;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.selection.SelectableContainer;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.common.widget.selection.SelectionController;
import com.sollenex.android.common.widget.selection.OnItemCheckedListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.TradeSimulateSettingFragment;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.adapter.SimulationAccountChooseItemAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.patternlock.PatternLockHelper;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.android.base.SnowBall;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.PlaybackCallback;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.app.AppObservable;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Also acts as a PlaybackCallback: onPlay refreshes only the item view of the current account and
 * leaves the other children untouched.
 */
public class SimulateHomeFragment extends AppBaseFragment implements PlaybackCallback {
    /**
     * Built once in onCreateView and kept across view recreation, so a non-null value means the
     * account container and controller already exist.
     */
    private ViewGroup rootView;
    /**
     * Holds only account item views, added in the same order as accounts, so child index i matches
     * accounts.get(i); updateActionButtons relies on this.
     */
    private AccountContainerView accountContainer;
    /**
     * Null until onCreate, then replaced by a fresh copy of each accepted subject emission rather
     * than mutated in place.
     */
    private List<SimulateAccount> accounts = null;
    /**
     * Created in onCreateView, so it is null before the first view is built; selectAccount checks
     * for that.
     */
    private SelectionController accountListManager;
    /**
     * May be null, for example when the stored aid matches no account; selectAccount then falls
     * back to the first account.
     */
    private SimulateAccount currentAccount;
    /**
     * Reassigned to a new Dialog on every open of the account chooser; onStop dismisses whichever
     * one is still showing.
     */
    private Dialog chooseAccountDialog;

    /**
     * True from onBecameSelected until onPrepare, whether or not the views existed at that moment.
     */
    private boolean resumed3 = false;

    /**
     * Shows the child at index and makes every other child INVISIBLE, not GONE, so all of them
     * stay laid out. With three accounts and index 1, children 0 and 2 are hidden and child 1
     * shows; the checked flag and string are not used.
     */
    private OnItemCheckedListener accountSelectListener = new OnItemCheckedListener() {

        @Override
        public void onItemChecked(View checkedListItem, String s, int index, boolean checked) {
            for (int i=0; i<accountContainer.getChildCount(); i++) {
                accountContainer.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    /**
     * Anonymous users are sent to login instead; otherwise a name field is built in code, put in a
     * CommonDialog, and the keyboard is opened on it.
     */
    private View.OnClickListener createAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(getActivity());
                return;
            }
            final EditText input = new EditText(getContext());
            // The id lets the dialog's button callback find this field through
            // dialog.findViewById.
            input.setId(R.id.account_name);
            input.setHint(R.string.trade_simulate_account_name_legal_tip);
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The limit is measured with TextEllipsisUtils.visualLength, not the character
                    // count. Calling setText inside onTextChanged fires this watcher again with
                    // the shorter text, which then passes the check, so the loop ends after one
                    // step.
                    if (TextEllipsisUtils.visualLength(s.toString()) > 8) {
                        ToastUtils.showToast(R.string.trade_simulate_account_name_too_long);
                        // Cuts the text at the point where the change started, so the inserted
                        // characters and anything after the cursor are dropped. Typing at position
                        // 8 of an eight-unit name that goes over the limit leaves the first 8
                        // characters.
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

            {
                // Styles the field: 40dp tall, 16dp side and 12dp vertical margins, 10dp and 8dp
                // padding, and background and text colours taken from theme attributes of the
                // activity.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(40f));
                int horizontalMargin = (int) DensityUtils.dpToPx(16f);
                int verticalMargin = (int) DensityUtils.dpToPx(12f);
                int horizontalPadding = (int) DensityUtils.dpToPx(10f);
                int verticalPadding = (int) DensityUtils.dpToPx(8f);
                params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
                input.setLayoutParams(params);
                input.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                ViewUtils2.setBackground(input, ResourceUtil.getAttrDrawable(R.attr.attr_bg_order_edittext, getActivity()));
                input.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, getActivity()));
                input.setHintTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level4_color, getActivity()));
                input.setTextSize(15);
            }

            CommonDialog commonDialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {
                    // 2 is the right ("create") button
                    if (which == 2) {
                        EditText input = (EditText) dialog.findViewById(R.id.account_name);
                        String accountName = input.getText().toString();
                        // Only the typed text is sent. A successful response reloads the account
                        // list instead of inserting the returned account.
                        createAccount(accountName);
                    }
                }
            });
            commonDialog.setDialogTitle(getString(R.string.trade_simulate_create_account))
                    .addContent(input)
                    .setLeftButton(getString(R.string.cancel))
                    .setRightButton(getString(R.string.create))
                    .show();

            // Runs on the main worker after show(), so the keyboard request comes once the dialog
            // and its field are in place rather than during the same call.
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, 0);
                }
            });
        }
    };

    /**
     * Returns at once if the views were never built; accounts is assumed non-null here because
     * onCreate has already filled it.
     */
    @Override
    public void onPlay() {
        if (accountContainer == null) {
            return;
        }
        if (accounts.size() > 0 && accountContainer.getChildCount() > 0) {
            // indexOfAccount gives 0 when the current account is null or not found, so the first
            // item is refreshed then.
            int selectIndex = indexOfAccount(currentAccount);
            SimulateAccountItemView itemView = (SimulateAccountItemView) accountContainer.getChildAt(selectIndex);
            if (itemView != null) {
                itemView.refresh();
            }
        }
    }

    /**
     * Arguments are attached only when a non-null bundle is passed, so getArguments stays null
     * otherwise.
     */
    public static SimulateHomeFragment newInstance(Bundle arg) {
        SimulateHomeFragment simulateHomeFragment = new SimulateHomeFragment();
        if (arg != null) {
            simulateHomeFragment.setArguments(arg);
        }
        return simulateHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions start in onCreate, before any view exists, so each handler checks for its
        // views or for isAdded before touching them.
        registerBroadcastReceivers();
        // Starting snapshot of the accounts; later updates come from the subject subscribed in
        // registerBroadcastReceivers.
        accounts = TradeUtils.getSimulateAccounts();
    }

    private void registerBroadcastReceivers() {
        {
            // A stock colour change reloads every item view in place, and only while the fragment
            // is added.
            addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                    .subscribe(new Action1<Intent>() {
                        @Override
                        public void call(Intent intent) {
                            handleIntent(intent);
                        }

                        public void handleIntent(Intent intent) {
                            if (!isAdded()) {
                                return;
                            }
                            onStockColorChanged();
                        }
                    }));
        }

        {
            // Bound to the activity, so emissions arrive only while that activity is alive.
            addSubscription(AppObservable.bindActivity(getActivity(), MessageSubjects.simulateAccountsSubject)
                    .subscribe(new Action1<List<SimulateAccount>>() {
                        @Override
                        public void call(List<SimulateAccount> accounts) {
                            // The tracking event is reported for every emission, including ones
                            // that are then skipped as unchanged.
                            TrackEvent trackEvent = new TrackEvent(1525, -1);
                            trackEvent.addProperty("log", "UpdateSimulateAccountListSucceed");
                            EventFacade.reportEvent(trackEvent);

                            // Skips only a non-empty list with the same aids and names in the same
                            // order. An empty list always goes on to a rebuild, so removing the
                            // last account brings back the create entrance. For example, old [A,B]
                            // and new [A,B] are skipped, but new [] rebuilds.
                            if (!accounts.isEmpty() && isSameAccountList(SimulateHomeFragment.this.accounts, accounts)) {
                                return;
                            }
                            // Copied so later changes to the emitted list do not change this
                            // fragment's list.
                            SimulateHomeFragment.this.accounts = new ArrayList<SimulateAccount>(accounts);
                            refreshAccountViews();

                            // While hidden, only the views are rebuilt. The more-action button and
                            // the selection are applied on the next onBecameSelected.
                            if (isVisible()) {
                                updateMoreActionVisibility();
                                selectAccount(currentAccount);
                            }
                        }
                    }));
        }

        {
            // Toggles each item's asset display from the stored preference; ignored once the
            // fragment has no view.
            addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.PAPER_ACCOUNT_ASSETS_VISIBLE_CHANGE"))
                    .subscribe(new Action1<Intent>() {
                        @Override
                        public void call(Intent intent) {
                            handleIntent(intent);
                        }

                        public void handleIntent(Intent intent) {
                            if (getView() == null) {
                                return;
                            }
                            updatePaperAssetsVisibility();
                        }
                    }));
        }

        {
            addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.CURRENT_SIMULATE_ACCOUNT_CHANGED"))
                    .subscribe(new Action1<Intent>() {
                        @Override
                        public void call(Intent intent) {
                            handleIntent(intent);
                        }

                        public void handleIntent(Intent intent) {
                            // The aid comes from the broadcast extra and is compared with the
                            // current account's aid.
                            String aid = intent.getStringExtra("extra_current_simulate_account_aid");
                            // Does nothing while currentAccount is null. findAccountByAid may
                            // return null, and selectAccount then falls back to the first account.
                            if (currentAccount != null && !aid.equals(currentAccount.getAid())) {
                                currentAccount = findAccountByAid(accounts, aid);
                                if (isVisible()){
                                    selectAccount(currentAccount);
                                }
                            }
                        }
                    }));
        }

        {
            // One subscription listens for both actions, and handleIntent routes each to its
            // update by action name.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("intent_action_trade_home_action_button_updated");
            intentFilter.addAction("intent_action_trade_reddot_changed");

            addSubscription(ContentObservable.fromLocalBroadcast(getContext(), intentFilter)
                    .subscribe(new Action1<Intent>() {
                        @Override
                        public void call(Intent intent) {
                            handleIntent(intent);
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

    }

    /**
     * Views are built only on the first call; later calls return the same rootView with its
     * existing children.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout (getContext());
            accountContainer = new AccountContainerView (getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            accountContainer.setLayoutParams(params);
            rootView.addView(accountContainer);

            // The controller must exist before refreshAccountViews, which hands it the new item
            // list.
            accountListManager = new SelectionController(accountContainer);
            refreshAccountViews();

            // onBecameSelected returns early while rootView is null, so a call that came before the view
            // existed is replayed here once the views are built. resumed3 records that such a call
            // happened; onPrepare clears it.
            if (resumed3) {
                onBecameSelected();
            }

        }
        return rootView;
    }

    /**
     * 显示页面更新提示
     */
    private void showUpdateAlert() {
        String simulateRemindJson = PreferenceHelper.getString("trade_simulate_home_remind", "");
        if (TextUtils.isEmpty(simulateRemindJson)) {
            return;
        }

        // Fields that are missing under action_alert are read through JsonFieldReader.getString. A
        // missing cancel text leaves the alert without a negative button.
        JsonObject jsonObject = GsonProvider.get().fromJson(simulateRemindJson, JsonObject.class);
        // Without an action_alert object there is nothing to build.
        if (JsonFieldReader.isAbsent(jsonObject, "action_alert")) {
            return;
        }
        final JsonObject alertObject = jsonObject.get("action_alert").getAsJsonObject();
        String updateCode = JsonFieldReader.getString(alertObject, "action_alert_update");
        String localCode = PreferenceHelper.getString("trade_simulate_home_alert_update_time", "");

        if (!TextUtils.isEmpty(updateCode) && !updateCode.equals(localCode)) {
            final AlertDialogBuilder alert = AlertDialogBuilder.DialogBuilder.create(getContext());
            alert.setTitle(JsonFieldReader.getString(alertObject, "action_alert_title"));
            alert.setMessage(JsonFieldReader.getString(alertObject, "action_alert_content"));
            alert.setPositiveButton(JsonFieldReader.getString(alertObject, "action_alert_confirm"), v -> openAlertLink(alertObject, alert, v));
            String cancelText = JsonFieldReader.getString(alertObject, "action_alert_cancel");
            if (!TextUtils.isEmpty(cancelText)) {
                alert.setNegativeButton(cancelText);
            }
            // The code is saved when the alert is built, not when a button is pressed, so each
            // code is handled once whatever the user does.
            PreferenceHelper.putString("trade_simulate_home_alert_update_time", updateCode);
        }
    }

    /**
     * Navigates only when action_alert_link is non-empty, then dismisses the alert in either case.
     */
    private void openAlertLink(JsonObject alertObject, AlertDialogBuilder alert, View v) {
        String link = JsonFieldReader.getString(alertObject, "action_alert_link");
        if (!TextUtils.isEmpty(link)) {
            Router.navigate(getActivity(), link);
        }
        alert.dismiss();
    }

    /**
     * Clears the controller's items while rootView itself is kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        accountListManager.resetItems();
        super.onDestroyView();
    }

    /**
     * Closes an open chooser dialog and clears the controller's items before the fragment stops.
     */
    @Override
    public void onStop() {
        if (chooseAccountDialog != null && chooseAccountDialog.isShowing()) {
            chooseAccountDialog.dismiss();
        }
        accountListManager.resetItems();
        super.onStop();
    }

    /**
     * Records the call first, so a call made before the views exist is replayed by onCreateView.
     */
    @Override
    public void onBecameSelected() {
        resumed3 = true;
        if (rootView == null){
            return;
        }
        showUpdateAlert();
        updateMoreActionVisibility();
        // Reapplies the selection that subject updates skip while the fragment is hidden.
        selectAccount(currentAccount);
    }

    @Override
    public void onPrepare() {
        resumed3 = false;
    }

    /**
     * Returns without doing anything when there are no accounts or no controller yet; a null
     * account becomes the first account. currentAccount is set to the argument even when no view
     * matches its aid, and in that case the first view is checked.
     */
    private void selectAccount(SimulateAccount account) {
        if (accounts == null || accounts.size() == 0 || accountListManager == null) {
            return;
        }
        if (account == null) {
            account = accounts.get(0);
        }
        currentAccount = account;
        accountListManager.dispatchChecked(accountContainer, null, indexOfAccount(account), false);
    }

    // 每次有新的模拟账户列表
    // 都要重新配置里面的item
    private void refreshAccountViews() {
        // The tracking event is sent even when the container does not exist yet and nothing is
        // rebuilt.
        TrackEvent trackEvent = new TrackEvent(1525, -1);
        trackEvent.addProperty("log", "simulate_ensureViewForAccountsData");
        EventFacade.reportEvent(trackEvent);

        if (accountContainer == null) {
            return;
        }

        // Old item views are cleared and removed first, so the container holds only the views for
        // the current list.
        removeAccountViews();

        // 如果未登录或账户为空，则添加一个新增账户的入口
        if (AccountSession.getInstance().isAnonymous()
                || accounts == null
                || accounts.size() <= 0) {

            addNewAccountEntrance();
            // With no usable account the saved pattern lock is cleared and its preference turned
            // off.
            if (PatternLockHelper.hasPattern(getContext())) {
                disablePatternLock();
            }
            return;
        }

        ArrayList<SelectableItem> itemList = new ArrayList<>();
        for (SimulateAccount account : accounts) {
            // One item view per account, in list order; each view also opens the account chooser
            // through chooseAccountClickListener.
            SimulateAccountItemView itemView = new SimulateAccountItemView(this, account);
            itemView.setChooseAccountClickListener(chooseAccountClickListener);
            itemList.add(itemView);
            accountContainer.addView(itemView);
        }
        // The selection listener is set on the manager, not on the container; AccountContainerView
        // ignores setOnItemCheckedListener.
        accountListManager.setItems(itemList);
        accountListManager.setOnItemCheckedListener(accountSelectListener);

        // Each rebuild resets currentAccount from the stored current aid, which may give null if
        // that aid is no longer in the list.
        String currentAccountAid = TradeUtils.getCurrentAccountAid();
        currentAccount = findAccountByAid(accounts, currentAccountAid);
        removeNewAccountEntrance();
    }

    /**
     * Calls clear on every item view before removing them all from the container.
     */
    private void removeAccountViews() {
        if (accountContainer == null) {
            return;
        }
        if (accountContainer.getChildCount() > 0) {
            for (int i=0; i < accountContainer.getChildCount(); i++) {
                ((SimulateAccountItemView) accountContainer.getChildAt(i)).clear();
            }
            accountContainer.removeAllViews();
        }
    }

    private void onStockColorChanged() {
        refreshAccountItems();
    }

    /**
     * Only SimulateAccountItemView children are reloaded; any other child is skipped.
     */
    private void refreshAccountItems() {
        if (accountContainer == null) {
            return;
        }
        for (int i = 0; i < accountContainer.getChildCount(); i++) {
            View child = accountContainer.getChildAt(i);
            if (child instanceof SimulateAccountItemView) {
                ((SimulateAccountItemView) child).reload();
            }
        }
    }

    /**
     * Does nothing if the entrance is already present, so repeated rebuilds do not stack
     * entrances.
     */
    private void addNewAccountEntrance() {
        if (rootView.findViewById(R.id.trade_simulate_new_account_entrance) != null) {
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_new_account_entrance, null, false);
        view.findViewById(R.id.create_account).setOnClickListener(createAccountClickListener);

        if (rootView.findViewById(R.id.confirm_pattern_view) != null) {
            // When confirm_pattern_view is present, the entrance is inserted before the last
            // child, so that last child stays drawn above it.
            rootView.addView(view, rootView.getChildCount() - 1);
        } else {
            rootView.addView(view);
        }
    }

    /**
     * Success reloads all accounts through SimulateAccountLoader and shows a toast; failure shows
     * the client error.
     */
    private void createAccount(String accountName) {
        ApiManager.getHttpClient().createSimulateAccount(accountName, new ResponseListener<SimulateAccount>() {
            @Override
            public void onResponse(SimulateAccount account) {
                SimulateAccountLoader.loadAccounts();
                ToastUtils.showToast(R.string.trade_simulate_create_account_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    /**
     * Called after a successful rebuild to remove the entrance from rootView.
     */
    private void removeNewAccountEntrance() {
        View view = rootView.findViewById(R.id.trade_simulate_new_account_entrance);
        rootView.removeView(view);
    }

    /**
     * Clears the stored pattern and turns off the pattern-lock preference together.
     */
    private void disablePatternLock() {
        PatternLockHelper.clearPattern(getContext());
        PreferenceHelper.putBoolean(getString(R.string.key_pattern_lock_enable), false);
    }

    /**
     * Acts only when the parent is an added TradeHomeFragment and changes views inside that
     * parent. The gradient view is always hidden, and the more-action button is shown or hidden.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateMoreActionVisibility() {
        boolean isVisible = false;
        // The more-action button is shown only when logged in and there is at least one account.
        if (LoginHelper.getInstance().isLoggedIn()
                && accounts != null
                && accounts.size() > 0) {
            isVisible = true;
        }

        Fragment parent = getParentFragment();
        if (!(parent instanceof TradeHomeFragment)
                || !parent.isAdded()) {
            return;
        }

        View magicGradientView = parent.getView().findViewById(R.id.magic_gradient_view);
        magicGradientView.setVisibility(View.GONE);
        View moreAction = parent.getView().findViewById(R.id.more_action);
        if (isVisible) {
            moreAction.setVisibility(View.VISIBLE);
            moreAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the simulation settings screen inside SingleFragmentActivity.
                    startActivity(SingleFragmentActivity.createIntent(getContext(), TradeSimulateSettingFragment.class));
                }
            });
        } else {
            moreAction.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the two lists pairwise by aid and name, where two nulls count as equal. Any
     * difference in size, order or value gives false. For example, [("1","x")] against [("1","y")]
     * is false because the names differ.
     */
    private boolean isSameAccountList(List<SimulateAccount> oldList, List<SimulateAccount> newList) {
        if (oldList == null || newList == null || oldList.size() != newList.size()) {
            return false;
        }
        for (int i = 0; i < oldList.size(); i++) {
            SimulateAccount oldAccount = oldList.get(i);
            SimulateAccount newAccount = newList.get(i);
            boolean isSameAid = false;
            if (((newAccount.getAid() == null && oldAccount.getAid() == null)) || ((newAccount.getAid() != null && newAccount.getAid().equals(oldAccount.getAid())))) {
                isSameAid = true;
            }
            boolean isSameName = false;
            if (((newAccount.getName() == null && oldAccount.getName() == null)) || ((newAccount.getName() != null && newAccount.getName().equals(oldAccount.getName())))) {
                isSameName = true;
            }
            if (!isSameAid || !isSameName) {
                return false;
            }
        }

        return true;
    }

    /**
     * Action configs are keyed by account tid and given to the child at the same index. This
     * relies on children and accounts sharing order, which refreshAccountViews sets up.
     */
    private void updateActionButtons() {
        if (accountContainer == null) {
            return;
        }
        Map<String, List<TradeActionConfig>> configMap = TradeActionConfigs.getActionConfigs();
        if (configMap == null) {
            return;
        }
        for (int i = 0; i < accountContainer.getChildCount(); i ++) {
            View child = accountContainer.getChildAt(i);
            if (child instanceof TradeItemAccountView) {
                ((TradeItemAccountView) child).setActionConfigs(configMap.get(accounts.get(i).getTid()));
            }
        }
    }

    /**
     * Only TradeItemAccountView children update their red dots, and only when action configs have
     * been loaded.
     */
    private void updateRedDots() {
        if (accountContainer == null) {
            return;
        }
        Map<String, List<TradeActionConfig>> configMap = TradeActionConfigs.getActionConfigs();
        if (configMap == null) {
            return;
        }
        for (int i = 0; i < accountContainer.getChildCount(); i ++) {
            View child = accountContainer.getChildAt(i);
            if (child instanceof TradeItemAccountView) {
                ((TradeItemAccountView) child).updateRedDots();
            }
        }
    }

    /**
     * Returns the first account whose aid equals the given one, or null when nothing matches or
     * the list is empty.
     */
    private SimulateAccount findAccountByAid(List<SimulateAccount> accountList, String aid) {
        if (accountList == null || accountList.size() == 0) {
            return null;
        }
        for (SimulateAccount account : accountList) {
            if (aid.equals(account.getAid())) {
                return account;
            }
        }
        return null;
    }

    /**
     * Hiding the host needs no work here.
     */
    @Override
    public void onHostHidden() {

    }

    /**
     * Showing the host needs no work here.
     */
    @Override
    public void onHostShown() {

    }

    /**
     * Reads the hide flag with false as its default and applies it to every account item view.
     */
    private void updatePaperAssetsVisibility() {
        if (accountContainer == null) {
            return;
        }
        boolean isAssetsHidden = PreferenceHelper.getSimulateAssetsInfoHide(false);
        for (int i=0; i<accountContainer.getChildCount(); i++) {
            View child = accountContainer.getChildAt(i);
            if (child instanceof SimulateAccountItemView) {
                ((SimulateAccountItemView) child).setAssetsHidden(isAssetsHidden);
            }
        }
    }

    /**
     * Opens a bottom-sheet list of accounts. A second click while the dialog is showing is
     * ignored.
     */
    private final View.OnClickListener chooseAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chooseAccountDialog != null && chooseAccountDialog.isShowing()) {
                return;
            }

            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulte_home_choose_account_dialog, null);
            TextView managerView = (TextView) dialogView.findViewById(R.id.simulate_manager);
            FrameLayout container = (FrameLayout) dialogView.findViewById(R.id.list_container);
            // The item height sets the list's maximum height when there are many accounts.
            float itemHeight = ResourceUtil.getDimension(R.dimen.trade_simulate_account_item_height);

            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_bg_color, getActivity()));
            container.addView(recyclerView);
            // With more than four accounts the list is capped at 4.5 rows, so a half-visible row
            // shows that it scrolls, and a shadow divider appears. With a 60px row the cap is
            // 270px.
            if (accounts.size() > 4) {
                recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeight * 4.5f)));
                View shadow = dialogView.findViewById(R.id.divider_shadow);
                shadow.setVisibility(View.VISIBLE);
            }
            // The adapter receives the current account so the list can mark it.
            SimulationAccountChooseItemAdapter itemAdapter = new SimulationAccountChooseItemAdapter(accounts, currentAccount);
            recyclerView.setAdapter(itemAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            ListDividerDecoration decoration = new ListDividerDecoration(ResourceUtil.getAttrColor(R.attr.attr_toolbar_line_color, getActivity()));
            decoration.setDrawLastDivider(false);
            recyclerView.addItemDecoration(decoration);

            managerView.setVisibility(View.VISIBLE);
            managerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the simulated-trading settings page by URL and closes the chooser.
                    UrlRouter.open(SnowBall.buildUrl("/broker/mockTradeConfig"), getContext());
                    chooseAccountDialog.dismiss();
                }
            });

            // The window is made full width, wrap-content height and pinned to the bottom, with a
            // transparent background, a 0.3 dim and the bottom-sheet animation.
            chooseAccountDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            chooseAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chooseAccountDialog.setContentView(dialogView);
            chooseAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = chooseAccountDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.3f;
            attributes.windowAnimations = R.style.SNBBottomSheetAnimationStyle;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);

            dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAccountDialog.dismiss();
                }
            });
            // Choosing an account selects it on the home page and closes the dialog.
            itemAdapter.setListener(new SimulationAccountChooseDialog.OnAccountSelectListener() {
                @Override
                public void onAccountSelected(SimulateAccount simulateAccount) {
                    selectAccount(simulateAccount);
                    chooseAccountDialog.dismiss();
                }
            });
            chooseAccountDialog.show();

            // Scrolls only when the current account is past the first row; a missing account gives
            // -1 and no scroll.
            int index = accounts.indexOf(currentAccount);
            if (index > 0) {
                recyclerView.scrollToPosition(index);
            }
        }
    };

    /**
     * Matches by aid against the account of each item view. It returns 0 when the container is
     * missing, the account or its aid is null, or no item matches.
     */
    private int indexOfAccount(SimulateAccount account) {
        if (accountContainer == null) {
            return 0;
        }
        for (int i=0; i<accountContainer.getChildCount(); i++) {
            View child = accountContainer.getChildAt(i);
            if (child instanceof SimulateAccountItemView) {
                SimulateAccount account1 = ((SimulateAccountItemView)child).getAccount();
                if (account != null && account.getAid() != null && account.getAid().equals(account1.getAid())) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * FrameLayout that SelectionController drives. Selection callbacks go through the controller, so
     * setOnItemCheckedListener does nothing.
     */
    private class AccountContainerView extends FrameLayout implements SelectableContainer {

        /**
         * Only a plain code constructor is provided, since the view is created in code and not
         * inflated.
         */
        public AccountContainerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void setOnItemCheckedListener(OnItemCheckedListener l) {

        }
    }
}
