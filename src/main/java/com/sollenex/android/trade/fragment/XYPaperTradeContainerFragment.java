/*
 * Holds a user's paper-trading accounts (simulate accounts plus the accounts from
 * PaperAccountManager) in mAccounts and shows one item view per account, stacked in a FrameLayout
 * with only the selected one visible. Subscriptions registered in onCreate replace mAccounts when
 * the account ID/status sequence changes, then rebuild the views. rebuildAccountList either shows
 * a new-account entrance or builds the item views and picks the selected account from the stored
 * ids, and selection flows through SelectionController into mTabSelectListener. A bottom dialog
 * lets the user switch accounts; other paths build policy, create-account and one-time remind
 * dialogs. The view-dependent methods return early until onCreateView has built mRootLayout and
 * mAccountContainer.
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
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.selection.OnItemCheckedListener;
import com.sollenex.android.common.widget.selection.SelectableContainer;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.common.widget.selection.SelectionController;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.TradeSimulateSettingFragment;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.adapter.PaperAccountChooseItemAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.patternlock.PatternLockHelper;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.PlaybackCallback;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.xueying.trade.account.PaperAccountManager;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.ArrayList;
import java.util.List;

import rx.android.app.AppObservable;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;

public class XYPaperTradeContainerFragment extends AppBaseFragment implements PlaybackCallback {

    /**
     * Ordered account list. After a rebuild, child i of mAccountContainer is built from element i,
     * so list order and view order match.
     */
    private List<PaperAccount> mAccounts = null;
    private AccountContainerView mAccountContainer;
    private ViewGroup mRootLayout;
    /**
     * Set by onBecameSelected and cleared by onPrepare, so onCreateView can replay a selection
     * that arrived before any view existed.
     */
    private boolean mPageShown = false;

    /**
     * Built over mAccountContainer in onCreateView and null before that, which is why
     * selectAccount and onPrepare check it.
     */
    private SelectionController mAccountSelector;
    /**
     * May be null; selectAccount then falls back to pickDefaultAccount.
     */
    private PaperAccount mSelectedAccount;
    /**
     * The latest choose-account dialog, kept so that a click while it is showing opens no second
     * one, and so onStop can dismiss it.
     */
    private Dialog mAccountDialog;

    /**
     * Bound to the create_simulate button inside the new-account entrance.
     */
    private View.OnClickListener createSimulateClickListener = view -> {
        showCreateAccountDialog(view);
    };


    /**
     * Receives dispatchChecked calls from mAccountSelector. Example: with 3 children and position
     * 1, child 1 becomes VISIBLE and children 0 and 2 INVISIBLE, so they keep their layout but are
     * not drawn.
     */
    private OnItemCheckedListener mTabSelectListener = new OnItemCheckedListener() {

        @Override
        public void onItemChecked(View view, String tag, int position, boolean userAction) {
            View child;
            for (int i = 0; i < mAccountContainer.getChildCount(); i++) {
                child = mAccountContainer.getChildAt(i);
                child.setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    /**
     * With null args the arguments are left unset rather than set to null.
     */
    public static XYPaperTradeContainerFragment newInstance(Bundle args) {
        XYPaperTradeContainerFragment fragment = new XYPaperTradeContainerFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerObservers();

        // Simulate accounts come first, then the manager's paper accounts. The new ArrayList is a
        // copy, so later updates replace mAccounts instead of mutating the source lists.
        mAccounts = new ArrayList<>(TradeUtils.getSimulateAccounts());
        mAccounts.addAll(PaperAccountManager.getInstance().getAccounts());
    }

    /**
     * Registers four subscriptions: a stock colour change reloads simulate views, an account-list
     * broadcast runs refreshAccounts, the simulate-accounts subject runs onAccountListUpdated, and
     * an assets-visibility broadcast runs applyAssetsHidden.
     */
    private void registerObservers() {
        // 注册红涨绿跌监听
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged")).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                // isAdded guards against reloading views while the fragment is detached from its
                // activity.
                if (isAdded()) {
                    onStockColorChanged();
                }
            }
        }));

        // 注册模拟账户变化的监听,有新增模拟账户或者模拟账户变化状态
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("action_paper_account_list_updated")).subscribe(
                intent -> refreshAccounts(intent)));

        addSubscription(AppObservable.bindActivity(getActivity(), com.sollenex.android.base.MessageSubjects.simulateAccountsSubject).subscribe(
                accounts -> onAccountListUpdated(accounts)));
        // 注册模拟组合资产隐私变化监听
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.PAPER_ACCOUNT_ASSETS_VISIBLE_CHANGE")).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                // No view means no item views exist yet to update.
                if (getView() == null) {
                    return;
                }
                applyAssetsHidden();
            }
        }));
    }

    /**
     * Builds the combined list from the manager's accounts plus the simulate accounts and rebuilds
     * only when it differs from mAccounts by sameAccounts. An empty list rebuilds even if nothing
     * changed, so the new-account entrance is shown.
     */
    private void refreshAccounts(Intent intent) {
        List<PaperAccount> accounts = PaperAccountManager.getInstance().getAccounts();
        accounts.addAll(TradeUtils.getSimulateAccounts());
        if (accounts.isEmpty() || !sameAccounts(mAccounts, accounts)) {
            mAccounts = new ArrayList<>(accounts);
            rebuildAccountList();
            // Re-selection and the more-action button are reapplied only while the fragment is
            // visible.
            if (isVisible()) {
                updateMoreAction();
                selectAccount(mSelectedAccount);
            }
        }
    }

    /**
     * Same flow as refreshAccounts, but it starts from the simulate list carried by the subject
     * and appends the manager's paper accounts after it.
     */
    private void onAccountListUpdated(List<SimulateAccount> accounts) {
        List<PaperAccount> paperAccounts = new ArrayList<>(accounts);
        paperAccounts.addAll(PaperAccountManager.getInstance().getAccounts());
        // Example: mAccounts [A/OPENED] and new [A/OPENED] gives no rebuild; new [A/OPENED,
        // B/TOOPEN] differs in size, so the list is replaced and rebuilt.
        if (paperAccounts.isEmpty() || !sameAccounts(mAccounts, paperAccounts)) {
            mAccounts = new ArrayList<>(paperAccounts);
            rebuildAccountList();
            if (isVisible()) {
                updateMoreAction();
                selectAccount(mSelectedAccount);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built only once and reused by later onCreateView calls, keeping the account
        // views and the selector across view recreation.
        if (mRootLayout == null) {
            mRootLayout = new FrameLayout(getContext());

            //账户内容列表
            mAccountContainer = new AccountContainerView(getContext());
            mAccountContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRootLayout.addView(mAccountContainer);

            mAccountSelector = new SelectionController(mAccountContainer);
            // Must run after the container and the selector exist, since it adds views to the one
            // and items to the other.
            rebuildAccountList();

            // mPageShown is true if onBecameSelected ran before any view existed. It returned early then,
            // so its work is replayed now that the views are in place.
            if (mPageShown) {
                onBecameSelected();
            }
        }
        return mRootLayout;
    }

    @Override
    public void onDestroyView() {
        // Clears the selector's items when the view goes away; onBecameSelected later selects
        // again.
        mAccountSelector.resetItems();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Dismisses an open choose-account dialog so it does not stay over a stopped page.
        if (null != mAccountDialog && mAccountDialog.isShowing()) {
            mAccountDialog.dismiss();
        }
        mAccountSelector.resetItems();
        super.onStop();
    }

    @Override
    public void onBecameSelected() {
        mPageShown = true;
        if (mRootLayout == null) {
            return;
        }
        showHomeRemind();
        updateMoreAction();
        selectAccount(mSelectedAccount);
    }

    @Override
    public void onPrepare() {
        mPageShown = false;
        if(mAccountSelector != null){
            mAccountSelector.resetItems();
        }
    }


    @Override
    public void onHostShown() {

    }

    @Override
    public void onHostHidden() {

    }

    @Override
    public void onPlay() {
        if (mAccountContainer == null) {
            return;
        }
        if (mAccounts.size() > 0) {
            if (mAccountContainer.getChildCount() > 0) {
                int i = indexOfAccount(mSelectedAccount);
                AbstractPaperTradeItemAccountView view = (AbstractPaperTradeItemAccountView) mAccountContainer.getChildAt(i);
                if (view != null) {
                    view.refresh();
                }
            }
        }
    }

    /**
     * No-op without accounts or before the selector exists. A null argument takes the default
     * account; if that is also null, indexOfAccount(null) gives 0 and the first child is shown.
     * The dispatch passes userAction false.
     */
    private void selectAccount(PaperAccount selectedAccount) {
        if (mAccounts == null || mAccounts.size() == 0) {
            return;
        }

        if (mAccountSelector == null) {
            return;
        }

        if (selectedAccount == null) {
            selectedAccount = pickDefaultAccount(mAccounts);
        }

        mSelectedAccount = selectedAccount;

        mAccountSelector.dispatchChecked(mAccountContainer, null, indexOfAccount(selectedAccount), false);
    }

    /**
     * 选择默认账户：列表中第一个模拟账户或已开通的账户。
     * <p/>
     * 在没有模拟账户和已开通账户的情况下，不选择任何账户
     *
     * @return 可选择的默认账户，null表示无账户可选择
     */
    private PaperAccount pickDefaultAccount(List<PaperAccount> accounts) {
        // Returns the first account in list order that is a simulate account or has status OPENED.
        // Example: [paper TOOPEN, paper OPENED, simulate] returns the OPENED one at index 1.
        if (accounts == null || accounts.size() == 0) {
            return null;
        }

        for (PaperAccount account : accounts) {
            if (account instanceof SimulateAccount) {
                return account;
            }
            if (PaperAccount.Status.OPENED.equals(account.getStatus())) {
                return account;
            }
        }
        return null;
    }

    /**
     * Tears down the item views and rebuilds them from mAccounts, or shows the new-account
     * entrance when none can be used, then resolves mSelectedAccount from the stored ids.
     */
    private void rebuildAccountList() {
        if (mAccountContainer == null) {
            return;
        }

        boolean isPaperAccountAlive = false;
        removeAccountViews();

        // An account counts as usable only if it is a simulate account or an OPENED paper account;
        // TOOPEN and NOTOPEN accounts alone do not count.
        if (mAccounts != null && mAccounts.size() > 0) {
            for (PaperAccount account : mAccounts) {
                if (account instanceof SimulateAccount || PaperAccount.Status.OPENED.equals(account.getStatus())) {
                    isPaperAccountAlive = true;
                    break;
                }
            }
        }

        // Anonymous users or users with no usable account get the entrance. Any stored pattern
        // lock is cleared and disabled, and the container stays empty because removeAccountViews
        // already ran.
        if (AccountSession.getInstance().isAnonymous() || !isPaperAccountAlive) {
            showNewAccountEntrance();
            if (PatternLockHelper.hasPattern(getContext())) {
                disablePatternLock();
            }
        } else {
            List<SelectableItem> items = new ArrayList<>();
            AbstractPaperTradeItemAccountView accountView;
            // One view per account, in mAccounts order, each wired to open the choose-account
            // dialog.
            for (PaperAccount account : mAccounts) {
                if (account instanceof SimulateAccount) {
                    accountView = new SimulateAccountItemView(XYPaperTradeContainerFragment.this, (SimulateAccount) account);
                } else {
                    accountView = new PaperTradeItemAccountView(XYPaperTradeContainerFragment.this, account);
                }
                accountView.setChooseAccountClickListener(mChooseAccountClickListener);
                items.add(accountView);
                mAccountContainer.addView(accountView);
            }
            mAccountSelector.setItems(items);
            mAccountSelector.setOnItemCheckedListener(mTabSelectListener);

            // The stored simulate aid is tried first, then the manager's current account id.
            // findAccountById accepts only OPENED or simulate accounts; if both lookups fail,
            // mSelectedAccount is null and selectAccount picks the default.
            String aid = TradeUtils.getCurrentAid();
            mSelectedAccount = findAccountById(mAccounts, aid);
            if (mSelectedAccount == null) {
                aid = PaperAccountManager.getInstance().getCurrentAccount().getAccountId();
                mSelectedAccount = findAccountById(mAccounts, aid);
            }

            // Selection and the more-action button are applied only while the fragment is not
            // hidden. Otherwise onBecameSelected applies them later.
            if (!isHidden()) {
                updateMoreAction();
                selectAccount(mSelectedAccount);
            }

            // When usable accounts exist, any entrance left from an earlier rebuild is removed.
            removeNewAccountEntrance();
        }
    }

    /**
     * Calls clear on every item view before detaching them all. The cast relies on the container
     * holding only item views.
     */
    private void removeAccountViews() {

        if (mAccountContainer == null) {
            return;
        }

        if (mAccountContainer.getChildCount() > 0) {
            for (int i = 0; i < mAccountContainer.getChildCount(); i++) {
                AbstractPaperTradeItemAccountView account = (AbstractPaperTradeItemAccountView) mAccountContainer.getChildAt(i);
                account.clear();
            }

            mAccountContainer.removeAllViews();
        }
    }

    private void onStockColorChanged() {
        refreshSimulateViews();
    }

    /**
     * Only simulate account views are reloaded on a colour change; paper account views are left as
     * they are.
     */
    private void refreshSimulateViews() {
        if (mAccountContainer == null) {
            return;
        }
        for (int i = 0; i < mAccountContainer.getChildCount(); i++) {
            View account = mAccountContainer.getChildAt(i);
            if (account instanceof SimulateAccountItemView) {
                ((SimulateAccountItemView) account).reload();
            }
        }
    }

    /**
     * Inflates the entrance only when no view with its id is in the root yet, so repeated rebuilds
     * do not stack copies. It is inflated with the trade theme wrapped around the activity.
     */
    private void showNewAccountEntrance() {
        if (mRootLayout == null) {
            return;
        }
        View vgNewAccountEntrance = mRootLayout.findViewById(R.id.xy_paper_trade_new_account_entrance);
        if (vgNewAccountEntrance == null) {
            Context ctx = new ContextThemeWrapper(getActivity(), com.sollenex.xueying.trade.base.ThemeManager.getInstance().getCurrentThemeRes());

            vgNewAccountEntrance = LayoutInflater.from(ctx).inflate(R.layout.xy_paper_trade_new_account_entrance, null, false);

            // When a confirm-pattern view is present, the entrance is inserted before the root's
            // last child, keeping that last child drawn above it.
            if (mRootLayout.findViewById(R.id.confirm_pattern_view) != null) {
                ViewGroup parent = mRootLayout;
                parent.addView(vgNewAccountEntrance, parent.getChildCount() - 1);
            } else {
                mRootLayout.addView(vgNewAccountEntrance);
            }

            // 开户
            mRootLayout.findViewById(R.id.create_account).setOnClickListener(view -> {
                onCreateAccountClick(view);
            });
            // 模拟交易
            mRootLayout.findViewById(R.id.create_simulate).setOnClickListener(createSimulateClickListener);

        }
    }

    /**
     * Builds the policy dialog for the fixed class code "FUS" and reports a position event.
     */
    private void onCreateAccountClick(View v) {
        showPolicyDialog("FUS");

        EventFacade.reportPosition(6000, 1);
    }

    private void removeNewAccountEntrance() {
        View vgNewAccountEntrance = mRootLayout.findViewById(R.id.xy_paper_trade_new_account_entrance);
        mRootLayout.removeView(vgNewAccountEntrance);
    }

    /**
     * Removes the saved pattern and turns off the stored pattern-lock preference, so a logged-out
     * or account-less page keeps no lock.
     */
    private void disablePatternLock() {
        PatternLockHelper.clearPattern(getContext());
        PreferenceHelper.putBoolean(getString(R.string.key_pattern_lock_enable), false);
    }

    /**
     * Shows the parent's more-action button only for a logged-in user with at least one account.
     * It acts only when the parent is an added TradeHomeFragment, and in that case it also hides
     * the gradient view.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateMoreAction() {

        boolean hasMoreAction = !LoginHelper.getInstance().isAnonymous() && (mAccounts != null && mAccounts.size() > 0);

        Fragment fragment = getParentFragment();

        if (!(fragment instanceof TradeHomeFragment) || !fragment.isAdded()) {
            return;
        }

        fragment.getView().findViewById(R.id.magic_gradient_view).setVisibility(View.GONE);
        View moreAction = fragment.getView().findViewById(R.id.more_action);
        if (hasMoreAction) {
            moreAction.setVisibility(View.VISIBLE);
            moreAction.setOnClickListener(
                    view -> {
                        startActivity(SingleFragmentActivity.createIntent(getContext(), TradeSimulateSettingFragment.class));
                    }
            );
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the parent's layout.
            moreAction.setVisibility(View.INVISIBLE);
        }
    }

    // 只比较账户ID和状态
    private boolean sameAccounts(List<PaperAccount> prev, List<PaperAccount> current) {
        if (prev == null || current == null || prev.size() != current.size()) {
            return false;
        }

        for (int i = 0; i < prev.size(); i++) {
            PaperAccount p = prev.get(i);
            PaperAccount c = current.get(i);

            // Null IDs on both sides count as equal; nsne needs a non-null current ID equal to the
            // previous one. Status uses the same rule.
            boolean nsn = c.getAccountId() == null && p.getAccountId() == null;
            boolean nsne = c.getAccountId() != null && c.getAccountId().equals(p.getAccountId());

            boolean sn = c.getStatus() == null && p.getStatus() == null;
            boolean sne = c.getStatus() != null && c.getStatus().equals(p.getStatus());

            if (!(nsn || nsne) || !(sn || sne)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first account whose ID equals id and that is OPENED or a simulate account.
     * Example: id matching only a TOOPEN paper account returns null. An empty or null id returns
     * null at once.
     */
    private PaperAccount findAccountById(List<PaperAccount> accounts, String id) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }

        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (PaperAccount account : accounts) {
            if (id.equals(account.getAccountId())
                    && (PaperAccount.Status.OPENED.equals(account.getStatus())
                    || account instanceof SimulateAccount)) {
                return account;
            }
        }

        return null;
    }

    /**
     * Returns the child index whose account has the same ID; this equals the mAccounts index after
     * a rebuild. A null account, a null ID or no match gives 0.
     */
    private int indexOfAccount(PaperAccount account) {
        if (mAccountContainer == null) {
            return 0;
        }

        for (int i = 0; i < mAccountContainer.getChildCount(); i++) {

            View view = mAccountContainer.getChildAt(i);
            if (view instanceof AbstractPaperTradeItemAccountView) {
                PaperAccount obj = ((AbstractPaperTradeItemAccountView) view).getAccount();

                if (account != null && account.getAccountId() != null
                        && account.getAccountId().equals(obj.getAccountId()))
                    return i;
            }
        }
        return 0;
    }

    /**
     * Applies the hide flag to each item view, choosing the flag by the view's type.
     */
    private void applyAssetsHidden() {

        boolean assetsHidden;
        if (mAccountContainer == null) {
            return;
        }

        for (int i = 0; i < mAccountContainer.getChildCount(); i++) {
            View account = mAccountContainer.getChildAt(i);
            if (account instanceof PaperTradeItemAccountView) {
                // The hide flag is read from separate storage for each account kind.
                assetsHidden = XYTradeStorageHelp.getInstance().getBoolean("key_paper_hide_account_info", false);
                ((PaperTradeItemAccountView) account).setAssetsHidden(assetsHidden);
            } else if (account instanceof SimulateAccountItemView) {
                assetsHidden = PreferenceHelper.getSimulateAssetsInfoHide(false);
                ((SimulateAccountItemView) account).setAssetsHidden(assetsHidden);
            }
        }
    }

    /**
     * FrameLayout acting as the selectable container. Its setOnItemCheckedListener does nothing;
     * the check listener is set on mAccountSelector instead.
     */
    private class AccountContainerView extends FrameLayout implements SelectableContainer {
        public AccountContainerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        }
    }

    /**
     * Builds and shows a bottom dialog listing mAccounts, unless one is already showing.
     */
    private View.OnClickListener mChooseAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mAccountDialog == null || !mAccountDialog.isShowing()) {
                View customView = LayoutInflater.from(getContext()).inflate(R.layout.trade_home_paper_choose_account_dialog, null);
                FrameLayout list = (FrameLayout) customView.findViewById(R.id.list_container);
                float itemHeight = ResourceUtil.getDimension(R.dimen.trade_simulate_account_item_height);
                RecyclerView recyclerView = new RecyclerView(getContext());
                recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                recyclerView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, getActivity()));
                list.addView(recyclerView);
                // With more than 6 accounts, the list height is capped at 5.5 item heights plus 32
                // dp per counted group. Example: item height 60 px, 32 dp = 64 px, match and
                // simulate accounts present, so 330 + 64 × 3 = 522 px.
                if (mAccounts.size() > 6) {
                    // Limit the list height to 5.5 items.
                    int visibleAccountItemCount = 1;
                    if (hasMatchAccount()) {
                        visibleAccountItemCount++;
                    }
                    if (hasSimulateAccount()) {
                        visibleAccountItemCount++;
                    }
                    int height = (int) (itemHeight * 5.5f) + (int) DensityUtils.dp2px(32.0f) * visibleAccountItemCount;
                    recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                    // The shadow divider is shown only when the list is capped and can scroll.
                    customView.findViewById(R.id.divider_shadow).setVisibility(View.VISIBLE);
                }

                PaperAccountChooseItemAdapter adapter = new PaperAccountChooseItemAdapter(mAccounts, mSelectedAccount);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

                // Transparent window background, full width, pinned to the bottom, with a 0.3 dim
                // behind it.
                mAccountDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                mAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mAccountDialog.setContentView(customView);
                mAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                WindowManager.LayoutParams layoutParams = mAccountDialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.dimAmount = 0.3f;
                layoutParams.windowAnimations = R.style.TradeOptionsAnim;
                layoutParams.gravity = Gravity.BOTTOM;
                mAccountDialog.getWindow().setAttributes(layoutParams);
                mAccountDialog.show();

                customView.findViewById(R.id.cancel).setOnClickListener(view2 -> {
                    mAccountDialog.dismiss();
                });

                adapter.setListener(new PaperAccountChooseItemAdapter.Listener() {

                    // TOOPEN and NOTOPEN accounts cannot be selected, and the dialog stays open
                    // for them. A simulate account stores its aid; any other clears the aid and
                    // becomes the manager's current account. rebuildAccountList tries the aid
                    // first, so clearing it lets the manager's choice win.
                    @Override
                    public void onAccountClick(PaperAccount account) {
                        if (PaperAccount.Status.TOOPEN.equals(account.getStatus())
                                || PaperAccount.Status.NOTOPEN.equals(account.getStatus())) {
                            return;
                        }
                        if (account instanceof SimulateAccount) {
                            TradeUtils.setCurrentAid(((SimulateAccount) account).getAid());
                        } else {
                            TradeUtils.setCurrentAid("");
                            PaperAccountManager.getInstance().setCurrentAccount(account);
                        }

                        selectAccount(account);
                        mAccountDialog.dismiss();
                    }

                    @Override
                    public void onManageClick() {
                        DefaultUrlOpener.INSTANCE.open(getContext(), HostUrls.buildMainSiteUrl("/broker/mockTradeConfig"));
                        mAccountDialog.dismiss();
                    }

                    @Override
                    public void onCreateAccountClick(PaperAccount account) {
                        if (account.isMatchType() && !TextUtils.isEmpty(account.getAccountClassEnrollLink())) {
                            DefaultUrlOpener.INSTANCE.open(getContext(), account.getAccountClassEnrollLink());
                        } else {
                            showPolicyDialog(account.getAccountClassCode());
                            mAccountDialog.dismiss();
                        }
                        EventFacade.reportPosition(6001, 1);
                    }
                });
                // indexOf uses equals; 0 needs no scroll, and -1 (the selected account is not in
                // the list) skips the scroll.
                int position = mAccounts.indexOf(mSelectedAccount);
                if (position > 0) {
                    recyclerView.scrollToPosition(position);

                }
            }
        }
    };

    /**
     * Parses the HTML policy text and swaps each URLSpan for a URLSpanNoUnderline with the same
     * URL and range, so the links lose their underline and open showPolicyDetail. The positive
     * button fetches the account detail for the class code and clears the current aid.
     */
    private void showPolicyDialog(final String accountClassCode) {

        String strCancel = getString(R.string.cancel);
        String strConfirm = getString(R.string.agree);
        String strTitle = getString(R.string.account_paper_trade_policy_on_dialog);
        Spanned spText = Html.fromHtml(strTitle);
        SpannableStringBuilder builder = new SpannableStringBuilder(spText);

        URLSpan[] urlSpans = builder.getSpans(0,builder.length(), URLSpan.class);
        for(URLSpan span:urlSpans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            URLSpan newSpan = new URLSpanNoUnderline(span.getURL());
            builder.setSpan(newSpan,start,end,0);
        }

        AlertDialogBuilder.DialogBuilder.create(getContext())
                .setTitle("模拟交易创建")
                .setMessage(builder)
                .setNegativeButton(strCancel)
                .setPositiveButton(strConfirm, new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        PaperAccountManager.getInstance().fetchAccountDetail(accountClassCode);
                        TradeUtils.setCurrentAid("");
                    }
                });
    }


    /**
     * The link is drawn without underline in the theme's level-1 colour, and a click passes the
     * link URL to showPolicyDetail instead of opening it.
     */
    class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, getContext().getTheme()));
        }
        @Override
        public void onClick(View widget) {
            showPolicyDetail(getURL());
        }
    }

    /**
     * The argument is the link URL. A URL containing "#privacy" gets a text dialog; any other gets
     * a 300 dp WebView loading the fixed disclosure page with a black or white theme, chosen by
     * night mode.
     */
    private void showPolicyDetail(String accountClassCode) {
        AlertDialogBuilder dialog = AlertDialogBuilder.DialogBuilder.create(getContext());
        String strTitle;
        if(accountClassCode.contains("#privacy")) {
            strTitle = getString(R.string.account_paper_trade_policy_privacy_title);
            String content = getString(R.string.account_paper_trade_policy_privacy_content);
            dialog.setMessage(content);
        }else {
            strTitle = getString(R.string.account_paper_trade_policy_service_title);
            WebView webView = new WebView(getContext());
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(300.0f)));
            webView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color,getContext().getTheme()));
            webView.setVerticalScrollBarEnabled(false);
            String url = "https://www.brokerage.example/disclosure/mock-trading?theme=" + (ThemeManager.getInstance().isNightMode() ? "black" : "white");
            webView.loadUrl(url);
            dialog.setContentView(webView);
        }
        dialog.setTitle(strTitle);
        dialog.setNegativeButton(getString(R.string.i_do_know));
    }

    /**
     * True if any account's class type is "MATCH"; used to size the choose-account list.
     */
    private boolean hasMatchAccount() {
        if (mAccounts != null) {
            for (PaperAccount account : mAccounts) {
                if ("MATCH".equals(account.getAccountClassType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any account is a SimulateAccount; used to size the choose-account list.
     */
    private boolean hasSimulateAccount() {
        if (mAccounts != null) {
            for (PaperAccount account : mAccounts) {
                if (account instanceof SimulateAccount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Anonymous users are sent to login. Others get a themed name field inside a CommonDialog; the
     * field carries an id so the button callback can find it again.
     */
    private void showCreateAccountDialog(View view) {
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.startLogin(getActivity());
            return;
        }

        final EditText nameEdit = new EditText(getContext());
        nameEdit.setId(R.id.account_name);
        nameEdit.setHint(R.string.trade_simulate_account_name_legal_tip);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A visual length above 8 shows a toast and cuts the text to what precedes the
                // edit point. Example: typing a 9th character at start 8 keeps the first 8
                // characters, and the cursor moves to 8. The setText call fires this callback
                // again with the shorter text, which passes.
                if (TextEllipsisUtils.visualLength(s.toString()) > 8) {
                    ToastUtils.showToast(R.string.trade_simulate_account_name_too_long);
                    nameEdit.setText(nameEdit.getText().toString().substring(0, start));
                    nameEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)DensityUtils.dp2px(40.0f));
        int margin = (int)DensityUtils.dp2px(16.0f);
        int bottomMargin = (int)DensityUtils.dp2px(12.0f);
        int paddingHorizontal = (int)DensityUtils.dp2px(10.0f);
        int paddingVertical = (int)DensityUtils.dp2px(8.0f);
        layoutParams.setMargins(margin, bottomMargin, margin, bottomMargin);
        nameEdit.setLayoutParams(layoutParams);
        nameEdit.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        ViewUtils2.setBackground(nameEdit, ResourceUtil.getThemeDrawable(R.attr.attr_bg_order_edittext, getActivity()));
        nameEdit.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getActivity()));
        nameEdit.setHintTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, getActivity()));
        nameEdit.setTextSize(15f);

        CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog commonDialog, int which) {
                // Creation runs only for which equal to 2, reading the name back through the
                // dialog by the field's id.
                if (which == 2) {
                    EditText nameEdit = commonDialog.findViewById(R.id.account_name);
                    String name = nameEdit.getText().toString();
                    createSimulateAccount(name);
                }
            }
        }).setDialogTitle(getString(R.string.trade_simulate_create_account))
                .addContent(nameEdit)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton(getString(R.string.create))
                .show();

        // Shows the keyboard in a later main-thread run, after the dialog's show call has
        // returned.
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, 0);
            }
        });
    }

    /**
     * On success it reloads the simulate accounts and shows a success toast; on failure it shows
     * the error.
     */
    private void createSimulateAccount(String name) {
        ApiManager.getHttpClient().createSimulateAccount(name, new ResponseListener<SimulateAccount>() {
            @Override
            public void onResponse(SimulateAccount response) {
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
     * Reads a stored JSON remind and builds an alert only when action_alert exists and its update
     * stamp is non-empty and differs from the last one saved. Saving the new stamp keeps the same
     * alert from being built again. Example: saved "a" and new "b" builds it and saves "b"; the
     * next call sees "b" and returns.
     */
    private void showHomeRemind() {
        String jsonStr = PreferenceHelper.getString("trade_simulate_home_remind", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        JsonObject jsonRoot = GsonHolder.GsonProvider.getGson().fromJson(jsonStr, JsonObject.class);
        if (JsonFieldReader.isAbsent(jsonRoot, "action_alert")) {
            return;
        }

        JsonObject jsonData = jsonRoot.get("action_alert").getAsJsonObject();

        String newAlertTimeStr = JsonFieldReader.getString(jsonData, "action_alert_update");
        String oldAlertTimeStr = PreferenceHelper.getString("trade_simulate_home_alert_update_time", "");
        if (TextUtils.isEmpty(newAlertTimeStr) || newAlertTimeStr.equals(oldAlertTimeStr)) {
            return;
        }

        AlertDialogBuilder dlgBuilder = AlertDialogBuilder.DialogBuilder.create(getContext());
        dlgBuilder.setTitle(JsonFieldReader.getString(jsonData, "action_alert_title"));
        dlgBuilder.setMessage(JsonFieldReader.getString(jsonData, "action_alert_content"));
        dlgBuilder.setPositiveButton(JsonFieldReader.getString(jsonData, "action_alert_confirm"), (view) -> {
            openAlertLink(jsonData, dlgBuilder, view);
        });

        String cancelStr = JsonFieldReader.getString(jsonData, "action_alert_cancel");
        // The negative button is added only when a cancel label is present.
        if (!TextUtils.isEmpty(cancelStr)) {
            dlgBuilder.setNegativeButton(cancelStr);
        }

        PreferenceHelper.putString("trade_simulate_home_alert_update_time", newAlertTimeStr);
    }

    /**
     * Opens the alert's link when one is given; the dialog is dismissed either way.
     */
    private void openAlertLink(JsonObject jsonData, AlertDialogBuilder dlgBuilder, View view) {
        String kvLink = JsonFieldReader.getString(jsonData, "action_alert_link");
        if (!TextUtils.isEmpty(kvLink)) {
            DefaultUrlOpener.INSTANCE.open(getActivity(), kvLink);
        }
        dlgBuilder.dismiss();
    }

}
