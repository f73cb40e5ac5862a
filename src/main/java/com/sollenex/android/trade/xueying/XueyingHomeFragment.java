/*
 * Securities-account trading home screen on TradeHomeFragment, also implementing PlaybackCallback
 * with empty methods. On view creation it may prompt an OAuth-based account sync and shows any
 * pending relation-change notice. It also subscribes to TradeConstants.Marker messages, which
 * re-check relations and refresh. Visibility comes through onBecameSelected and onPrepare, which
 * set pageShown; pageShown gates fetchFundInfo. Because refreshOnShow and pauseRefresh are
 * emptied, the superclass versions run only from those two callbacks. clearAccountStatus hides the
 * list and hosts an H5 page in a child fragment container, and bindUtilListener later removes it.
 */
package com.sollenex.android.trade.xueying;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.commonui.view.SnowballRefreshHeader;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeSettingFragment;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.PlaybackCallback;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.TradeConstants;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.fragment.TradeHomeFragment;
import com.sollenex.xueying.trade.h5.TradeH5Launcher;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import io.reactivex.disposables.Disposable;
import rx.functions.Action0;

/**
 * 证券账户交易主界面
 */
public class XueyingHomeFragment extends TradeHomeFragment implements PlaybackCallback {

    /**
     * Created in onViewCreated and disposed in onDestroyView, so each view has its own
     * subscription.
     */
    private Disposable disposable;
    /**
     * Set true by onBecameSelected and false by onPrepare; it gates fetchFundInfo and lets onViewCreated
     * replay onBecameSelected.
     */
    private boolean pageShown = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setRefreshHeader(new SnowballRefreshHeader(getContext()));

        // Both flags default to false when they have never been stored.
        boolean hadLogonXueying = XYTradeStorageHelp.getAccountStorage().getBoolean("had_logon_xueying_v2", false);
        boolean promptForSync = XYTradeStorageHelp.getAccountStorage().getBoolean("had_prompted_sync_xid_by_xueqiu", false);

        // 未降级、没有会话、未登录过且未提示过同步时，提示同步交易账户
        if (!XYTradeStorageHelp.isRankDegraded() && AccountManager.getInstance().getSession() == null
                && !hadLogonXueying && !promptForSync) {
            // The prompted flag is stored only after a session arrives, so a failed or empty
            // response lets the next view creation try again.
            promptAccountSync();
        }

        // Runs on every view creation and consumes any stored relation marker.
        checkRelationChange();

        // Each Marker re-checks relations, refreshes the account state and finishes any running
        // pull-to-refresh.
        disposable = MessageBus.INSTANCE.toObservable(TradeConstants.Marker.class).subscribe(this::onMarker);

        // If onBecameSelected arrived before the view existed, it returned early; it is replayed now that
        // rootView is set.
        if (pageShown) {
            onBecameSelected();
        }
    }

    /**
     * Declares throws Exception to match RxJava's Consumer signature used by subscribe.
     */
    private void onMarker(TradeConstants.Marker m) throws Exception {
        checkRelationChange();
        refreshAccountState();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // disposable stays null if onViewCreated never reached the subscribe.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void setupListHeader(ListView lv) {
        super.setupListHeader(lv);

        View infoRow = LayoutInflater.from(getContext()).inflate(R.layout.trade_xy_fd_home_account_info_row, null);
        // Inserts a 40dp account info row at the top of positionHeader, as the paper screen does.
        positionHeader.addView(infoRow, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dpToPx(40)));


        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) positionHeader.findViewById(R.id.card_wrapper)
                .getLayoutParams();
        // A -4dp top margin pulls card_wrapper up under the info row. The cast requires
        // LinearLayout params.
        lp.setMargins(0, -(int)DensityUtils.dpToPx(4), 0, 0);

        showAccountTitle();
        // This fragment's action bar is hidden, and showParentMoreAction shows the parent's more
        // button instead.
        rootView.findViewById(R.id.action_bar_wrapper).setVisibility(View.GONE);
    }

    @Override
    protected void refreshAccountState() {
        super.refreshAccountState();

        showAccountTitle();
    }

    private void showAccountTitle() {
        String accountId = AccountManager.getInstance().getFdAccountId();
        // accountId must be non-null here because its length is read. For an 8-character id the
        // masked range is 1 to 4.
        accountId = NumberFormatUtils.maskRange(accountId, 1, accountId.length() - 4);
        // Produces "name(masked id)" from the account_snowball_securities string.
        String title = String.format("%s(%s)", getString(R.string.account_snowball_securities), accountId);
        ((TextView) positionHeader.findViewById(R.id.account_name)).setText(title);

    }

    /**
     * 绑定隐藏账户按钮
     *
     */
    @Override
    protected void bindHideAccountButton() {
        hideAccountIcon = (ImageView) positionHeader.findViewById(R.id.hide_account);
        hideAccountIcon.setOnClickListener(v -> onHideAccountIconClick(v));
    }

    /**
     * 点击隐藏账户
     *
     * @param v View
     */
    private void onHideAccountIconClick(View v) {
        setHideAccount(!hideAccount);

        // Toggles the hidden state and reports position 22000/3; unlike the paper screen, nothing
        // is broadcast.
        EventFacade.reportPosition(22000, 3);
    }

    @Override
    protected void onStockColorChanged() {
        if (getActivity() == null) {
            return;
        }
        // 颜色一修改，主界面也要修改颜色
        if (tradeBundle != null) {
            tradeBundle.release();
        }
    }

    @Override
    protected void clearAccountStatus() {
        // Hides the list and the login fragment before adding the H5 container.
        refreshLayout.setVisibility(View.GONE);
        hideLoginFragment();

        // Adding only when the view exists and no container is present keeps repeat calls from
        // stacking containers.
        if (getView() != null && findViewInLayout(R.id.trade_xy_new_account_entrance) == null) {
            FrameLayout account = new FrameLayout(getContext());
            account.setId(R.id.trade_xy_new_account_entrance);
            Fragment webFragment;
            // Reuses a tagged child fragment that already exists, for example one restored by the
            // child fragment manager, instead of building a new one.
            if (getChildFragmentManager().findFragmentByTag("xy_new_account_fragment_tag") != null) {
                webFragment = getChildFragmentManager().findFragmentByTag("xy_new_account_fragment_tag");
            } else {
                // Not degraded gives no query; degraded but not fully gives "?rank=rank_one";
                // fully degraded gives "?rank=rank_two".
                String level = XYTradeStorageHelp.isRankDegraded() ? (XYTradeStorageHelp.isRankFullyDegraded() ? "?rank=rank_two" : "?rank=rank_one") : "";
                webFragment =
                        TradeH5Launcher.buildPageView("https://i.brokerage.example/trade" + level, true);
            }
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // commit runs asynchronously, so the container added to the view just below is in
            // place when the replace executes.
            ft.replace(R.id.trade_xy_new_account_entrance, webFragment, "xy_new_account_fragment_tag");
            ft.commit();

            ((ViewGroup) getView()).addView(account);
        }
    }

    @Override
    protected void bindUtilListener() {
        // Acts only when both the container view and the tagged child fragment exist.
        View entrance = findViewInLayout(R.id.trade_xy_new_account_entrance);
        if (entrance != null) {
            Fragment xy = getChildFragmentManager().findFragmentByTag("xy_new_account_fragment_tag");
            if (xy != null) {
                // Posted to the main worker. isAdded is checked when the task runs, and
                // commitAllowingStateLoss lets the removal go through even after state has been
                // saved.
                RxSchedulers.mainWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        if (!isAdded()) {
                            return;
                        }
                        ((ViewGroup) getView()).removeView(entrance);

                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.remove(xy);
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        }
    }

    @Override
    public void onBecameSelected() {
        // Set before the rootView check so onViewCreated can replay this call once the view
        // exists.
        pageShown = true;

        if (rootView == null) {
            return;
        }

        // Calls the superclass version directly, because this class's refreshOnShow is empty.
        super.refreshOnShow();

        showParentMoreAction();

        showHomeRemindAlert();
    }

    @Override
    public void onPrepare() {
        // Clearing pageShown stops fetchFundInfo. super.pauseRefresh is used because this class's
        // override is empty.
        pageShown = false;
        super.pauseRefresh();
    }

    /**
     * Shows the parent tab's gradient and more button and sends the button to settings; it only
     * does this inside an added TradeHomeFragment.
     */
    private void showParentMoreAction() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof com.sollenex.android.trade.fragment.TradeHomeFragment && parentFragment.isAdded()) {
            parentFragment.getView().findViewById(R.id.magic_gradient_view).setVisibility(View.VISIBLE);
            View more = parentFragment.getView().findViewById(R.id.more_action);
            more.setVisibility(View.VISIBLE);
            // Each call replaces the click listener on the parent's more button.
            more.setOnClickListener(v -> openTradeSettings(v));
        }
    }

    /**
     * 点击管理
     *
     * @param v View
     */
    private void openTradeSettings(View v) {
        startActivity(SingleFragmentActivity.newIntent(getContext(), TradeSettingFragment.class));
    }

    /**
     * 检查账号关联关系是否发生变更，变更时提示
     *
     */
    private void checkRelationChange() {
        // A null value means no relation change is pending.
        String markXueqiuRelationChanged = XYTradeStorageHelp.getAccountStorage()
                .getString("mark_xueqiu_relation_changed", (String) null);
        if (markXueqiuRelationChanged != null) {
            showRelationChangedDialog(markXueqiuRelationChanged);
            // Cleared after showing, so each stored marker produces one dialog.
            XYTradeStorageHelp.getAccountStorage().putString("mark_xueqiu_relation_changed", (String) null);
        }
    }

    /**
     * 用当前登录账号查询交易账户，查到后提示一键同步
     */
    protected void promptAccountSync() {

        // Logs in with the session's token time as a string and its access token. Errors are
        // ignored: no dialog appears and the prompted flag stays false.
        AccountApi.Companion.getInstance()
            .loginWithOAuth(AccountSession.getInstance().getTokenTime() + "",
                AccountSession.getInstance().getAccessToken(), "YOUR_CLIENT_ID", true,
                (ResponseListener) new HostBoundListener<XidSession>(this) {
                    @Override
                    public void onResponse(XidSession session) {
                        handleLogonResult(session);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {

                    }

                    public void handleLogonResult(XidSession session) {

                        if (session == null) {
                            return;
                        }


                        // Uses the fd trade id when present, else the profile's display name, else
                        // "". For example, a null trade id with display name "A" gives "A".
                        String tradeAccountId =
                            session.getFdTradeId() != null ? session.getFdTradeId() : session.getUserProfile() != null
                                ? (session.getUserProfile().getDisplayName() != null
                                    ? session.getUserProfile().getDisplayName().toString() : "") : "";

                        CommonDialog dialog = CommonDialog.create(getActivity());
                        dialog.setDialogTitle(getString(R.string.sync_xy_account_prompt_title));
                        dialog.setMessage(getString(R.string.sync_xy_account_prompt_content,
                            !TextUtils.isEmpty(tradeAccountId) ? "(" + tradeAccountId + ")" : tradeAccountId));
                        dialog.setRightButton(getString(R.string.one_key_to_sync));
                        dialog.setLeftButton(getContext().getString(R.string.cancel));
                        dialog.setListener((dia, which) -> onSyncChoice(session, dia, which));
                        dialog.show();

                        // Stored once the dialog is shown, so onViewCreated does not prompt again.
                        XYTradeStorageHelp.getAccountStorage().putBoolean(
                            "had_prompted_sync_xid_by_xueqiu", true);

                        EventFacade.reportEvent(new TrackEvent(7100, 5));

                    }

                    private void onSyncChoice(XidSession session, CommonDialog dialog, int buttonId) {

                        // buttonId 2 is the case tracked as "synchronous". State is refreshed only
                        // if an account status exists and the fragment is still added.
                        if (buttonId == 2) {
                            AccountManager.getInstance().updateSession(session, true);
                            if (AccountManager.getInstance().getAccountStatus() != null) {
                                if (isAdded()) {
                                    refreshAccountState();
                                }
                            }
                        }

                        // Reported for every button choice, labelled synchronous or cancel.
                        TrackEvent event = new TrackEvent(7100, 6);
                        event.addProperty("type", buttonId == 2 ? "synchronous" : "cancel");
                        EventFacade.reportEvent(event);
                    }

                });
    }

    protected void showRelationChangedDialog(String relation) {

        String content;
        // Any value other than "xueqiu_relation_drop" gets the replace message.
        if ("xueqiu_relation_drop".equals(relation)) {
            // 已丢失
            content = getString(R.string.xueqiu_relation_changed_prompt_drop);
        } else {
            // 已更换
            content = getString(R.string.xueqiu_relation_changed_prompt_replace);
        }

        CommonDialog dialog = CommonDialog.create(getActivity());
        dialog.setDialogTitle(getString(R.string.xueqiu_relation_changed_prompt_title));
        dialog.setMessage(content);
        // The dialog has a single middle button and no listener.
        dialog.setMidButton(getString(R.string.i_know));
        dialog.show();
    }

    @Override
    public void fetchFundInfo(boolean manualRefresh) {

        // Fund info loads only between onBecameSelected and onPrepare.
        if (pageShown) {
            super.fetchFundInfo(manualRefresh);
        }
    }

    /**
     * 按配置准备首页提醒弹窗，同一次更新只处理一次
     */
    private void showHomeRemindAlert() {

        // The config is JSON stored in preferences. An empty value means there is nothing to
        // process.
        String remindConfig = PreferenceHelper.getString("trade_hkus_home_remind", "");
        if (TextUtils.isEmpty(remindConfig)) {
            return;
        }

        JsonObject result = GsonHolder.INSTANCE.getGson().fromJson(remindConfig, JsonObject.class);
        // Without an action_alert object there is nothing to prepare.
        if (JsonFieldReader.isAbsent(result, "action_alert")) {
            return;
        }
        JsonObject action_alert = result.get("action_alert").getAsJsonObject();
        String action_alert_update = JsonFieldReader.getString(action_alert, "action_alert_update");
        String updateTimeShown = PreferenceHelper.getString("trade_hkus_home_alert_update_time", "");
        // Proceeds only when the update value is non-empty and differs from the last one stored.
        // For example, stored "v1" and config "v1" skips; config "v2" proceeds.
        if (!TextUtils.isEmpty(action_alert_update) && !action_alert_update.equals(updateTimeShown)) {
            AlertDialogBuilder builder = AlertDialogBuilder.DialogBuilder.create(getContext());
            builder.setTitle(JsonFieldReader.getString(action_alert, "action_alert_title"));
            builder.setMessage(JsonFieldReader.getString(action_alert, "action_alert_content"));
            builder.setPositiveButton(JsonFieldReader.getString(action_alert, "action_alert_confirm"), view -> {
                onAlertConfirmed(action_alert, builder, view);
            });
            String cancel = JsonFieldReader.getString(action_alert, "action_alert_cancel");
            if (!TextUtils.isEmpty(cancel)) {
                builder.setNegativeButton(cancel);
            }
            // Storing the value means the same update is not processed again.
            PreferenceHelper.putString("trade_hkus_home_alert_update_time", action_alert_update);

        }

    }

    /**
     * Opens the link only when it is non-empty, then dismisses the dialog in either case.
     */
    private void onAlertConfirmed(JsonObject action_alert, AlertDialogBuilder builder, View view) {
        String link = JsonFieldReader.getString(action_alert, "action_alert_link");
        if (!TextUtils.isEmpty(link)) {
            DefaultUrlOpener.INSTANCE.open(getActivity(), link);
        }
        builder.dismiss();
    }

    /**
     * Left empty; pausing happens through onPrepare, which calls super.pauseRefresh.
     */
    @Override
    protected void pauseRefresh() {
    }

    /**
     * Left empty; refreshing on show happens through onBecameSelected instead.
     */
    @Override
    protected void refreshOnShow() {
    }

    /**
     * The PlaybackCallback methods onPlay, onHostHidden and onHostShown are all left empty here.
     */
    @Override
    public void onPlay() {

    }

    @Override
    public void onHostHidden() {

    }

    @Override
    public void onHostShown() {

    }
}
