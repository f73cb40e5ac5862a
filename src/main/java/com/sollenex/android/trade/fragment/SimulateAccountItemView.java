/*
 * Shows one simulated trading account as a pull-to-refresh expandable list: a header card with
 * asset totals, a reminder band and action buttons, groups of positions per market, and a footer
 * sized to fill the space left over. A refresh calls loadPositions, which fetches positions and
 * caches them as JSON in preferences per account id, falling back to that cache on error, then
 * hands them to applyPositions. applyPositions takes the ALL-market entry out as the summary,
 * keeps each group's sort and expansion state, and fills the adapter. The assetsHidden flag, read
 * from preferences and toggled by the eye icon, decides whether the summary shows numbers or
 * asterisks, and a floating copy of the current market header follows scrolling.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.StockListConverter;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.adapter.SimulateHomePositionListAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.view.TradeActionButtonLayout;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * One card per simulated account; it is Liveness so network callbacks bound to it can check the
 * host fragment, and SelectableItem so a pager-like container can tell it when it becomes the
 * current page.
 */
public class SimulateAccountItemView extends AbstractPaperTradeItemAccountView implements Liveness, SelectableItem {
    private AppBaseFragment host;
    private PullToRefreshExpandableListView positionListView = null;
    private SimulateHomePositionListAdapter positionAdapter = null;
    private boolean visible = false;
    private boolean assetsHidden = false;
    /**
     * Aggregate entry whose market is SimulateMarket.ALL, pulled out of each positions response;
     * it feeds the summary numbers and the profit color and stays null until the first load.
     */
    private SimulateMarketPosition marketPosition;
    /**
     * Sticky copy of a market group header, laid over the top of the list while scrolling; its tag
     * holds the position it is bound to so it is rebound only on change.
     */
    private View floatMarketProfileView;
    private ViewGroup dailyGainTipView;
    /**
     * Kept so setHeader can attach it if the header is built after the listener is set;
     * setChooseAccountClickListener also attaches it directly when the header already exists.
     */
    private View.OnClickListener chooseAccountClickListener = null;
    private SimulateAccount account;
    private PrivilegeConfig privilegeConfig;
    private TradeActionButtonLayout tradeActionLayout;
    private View tradeActionDivider;
    private View headerView;
    private View footerView;
    private View assetsView;

    /**
     * The order matters: the layout must be inflated before initViews looks up its children, and
     * initServices must read assetsHidden from preferences before initViews applies the mask.
     */
    public SimulateAccountItemView(AppBaseFragment host, SimulateAccount account) {
        super(host.getContext());
        this.host = host;
        this.account = account;
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_item_simulate_account, this, true);
        initServices();
        initViews();
        initExtra();
    }

    private void initServices() {
        privilegeConfig = PrivilegeConfig.getInstance();
        // Defaults to false, so assets are shown unless the user hid them earlier.
        assetsHidden = PreferenceHelper.getSimulateAssetsInfoHide(false);
    }

    @Override
    public boolean isAlive() {
        // Delegates to the host fragment; this view is passed as the Liveness of the
        // HostBoundListener in loadPositions.
        return host.isAlive();
    }

    @Override
    public void onUnselected() {
        visible = false;
    }

    /**
     * Becoming the current page recomputes the footer for the current size and starts a refresh of
     * the positions.
     */
    @Override
    public void onSelected() {
        visible = true;
        updateFooterHeight();
        refreshList();
    }

    @Override
    public void onReselected() {
        // Reselecting only marks the page visible again and does not reload.
        visible = true;
    }

    /**
     * Applies the mask immediately; maskAssets uses headerView, so this must not run before
     * setHeader has built it.
     */
    public void setAssetsHidden(boolean assetsHidden) {
        this.assetsHidden = assetsHidden;
        if (assetsHidden) {
            maskAssets();
        } else {
            unmaskAssets();
        }
    }

    @Override
    public SimulateAccount getAccount() {
        return account;
    }

    @Override
    public void setChooseAccountClickListener(View.OnClickListener onClickListener) {
        this.chooseAccountClickListener = onClickListener;
        // Before the header exists the stored field is enough, since setHeader reads
        // chooseAccountClickListener.
        if (headerView != null) {
            headerView.findViewById(R.id.broker_name).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void refresh() {
        // Guarded so a refresh already in progress is not restarted; refreshList below has no such
        // guard.
        if (positionListView != null && !positionListView.isRefreshing()) {
            // Puts the list into its refreshing state; the OnRefreshListener registered in
            // initViews is what calls loadPositions.
            positionListView.setRefreshing();
        }
    }

    private void initViews() {
        floatMarketProfileView = this.findViewById(R.id.float_market_profile);
        // Made clickable so touches on the floating header are taken by it instead of reaching the
        // list rows underneath.
        floatMarketProfileView.setClickable(true);
        floatMarketProfileView.setVisibility(View.GONE);
        // The title row inside the floating header is hidden; only the market profile part is
        // shown there.
        floatMarketProfileView.findViewById(R.id.simulate_position_list_title).setVisibility(View.GONE);

        positionListView = (PullToRefreshExpandableListView) findViewById(R.id.list);
        ExpandableListView listView = positionListView.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        // The header must be added before setAdapter, and the footer is added after it; setHeader
        // also builds headerView, which setAssetsHidden and initActionButtons below depend on.
        setHeader(listView);
        if (positionAdapter == null) {
            positionAdapter = new SimulateHomePositionListAdapter(getContext());
        }

        listView.setAdapter(positionAdapter);
        setFooter(listView);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        positionListView.setOnScrollListener(positionScrollListener);
        positionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPositions();
            }
        });

        ImageView assetsEye = (ImageView) findViewById(R.id.assets_eye);
        assetsEye.setVisibility(VISIBLE);
        Drawable drawableResId = assetsHidden ? ResourceUtil.getThemeDrawable(R.attr.attr_icon_eye_close, getContext().getTheme()) : ResourceUtil.getThemeDrawable(R.attr.attr_icon_eye_open, getContext().getTheme());
        assetsEye.setImageDrawable(drawableResId);
        assetsEye.setOnClickListener(assetsEyeClickListener);
        // Runs after setHeader so the header's asset fields exist; with assetsHidden true this
        // writes asterisks, otherwise it shows numbers if marketPosition is already set.
        setAssetsHidden(assetsHidden);
        dailyGainTipView = (ViewGroup) findViewById(R.id.daily_gain_tip);

        initActionButtons();
    }

    private void setHeader(ListView listView) {
        // Inflated without a parent because it is handed to addHeaderView rather than attached to
        // a layout directly.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_position_header, null);
        TextView tvName = (TextView) headerView.findViewById(R.id.broker_name);
        tvName.setText(account.getName());
        if (this.chooseAccountClickListener != null) {
            tvName.setOnClickListener(chooseAccountClickListener);
        }
        // The down arrow on the name hints that tapping it opens the account chooser.
        tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getAttrDrawable(R.attr.attr_timeline_arrow_down, host.getActivity()), null);
        ((TextView) headerView.findViewById(R.id.label_profit_loss)).setText(R.string.today_profit_loss);
        bindRemindBand();
        assetsView = headerView.findViewById(R.id.assets_view);
        assetsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the asset detail page for this account, passing the account id as gid and
                // the fixed tid MONI in the query.
                UrlRouter.route(SnowBall.buildUrl(String.format("/broker/mockAssetsDetail?gid=%s&tid=%s", account.getAid(), "MONI")), getContext());
            }
        });
        assetsView.findViewById(R.id.property_detail_btn).setVisibility(VISIBLE);
        setFundColumnsLabel(headerView);
        listView.addHeaderView(headerView);
        // Colors the card once at build time; marketPosition is still null here, so getProfitValue
        // gives 0.0.
        applyProfitTheme();
    }

    /**
     * Shows a reminder band described by a JSON object stored in preferences; it is hidden when
     * nothing is stored or the content is empty, and left as is when the stored update flag
     * matches the one the user last dismissed.
     */
    private void bindRemindBand() {
        final View remindBandView = headerView.findViewById(R.id.remind_band_view);
        String updateTime = PreferenceHelper.getString("trade_simulate_home_remind", "");
        if (TextUtils.isEmpty(updateTime)) {
            remindBandView.setVisibility(View.GONE);
            return;
        }

        JsonObject json = GsonHolder.provider.getGson().fromJson(updateTime, JsonObject.class);
        final String updateFlag = JsonFieldReader.getString(json, "remind_update");
        String remindUpdateFlag = PreferenceHelper.getString("trade_simulate_home_remind_update_time", "");
        // A match means the user already closed this version of the reminder, so the method
        // returns without changing the band's visibility.
        if (remindUpdateFlag != null && remindUpdateFlag.equals(updateFlag)) {
            return;
        }

        String content = JsonFieldReader.getString(json, "remind_content");
        if (TextUtils.isEmpty(content)) {
            remindBandView.setVisibility(View.GONE);
            return;
        }

        boolean hasAction = !TextUtils.isEmpty(JsonFieldReader.getString(json, "remind_action"));
        boolean couldClose = JsonFieldReader.getBoolean(json, "remind_could_close", true);
        // The threshold starts at 14 and grows by 2 when there is no action button and by 2 more
        // when there is no close button; for example no action and closable gives 16, action and
        // not closable gives 16, and no action and not closable gives 18.
        int cutWhether = (!hasAction ? 2 : 0) + 14;
        cutWhether += couldClose ? 0 : 2;
        // Long reminders get trailing spaces appended
        if (TextEllipsisUtils.visualLength(content) > cutWhether) {
            content += "                                                ";
        }

        final TextView remindText = remindBandView.findViewById(R.id.remind_text);
        remindText.setText(content);

        TextView remindAction = headerView.findViewById(R.id.remind_action);
        if (hasAction) {
            remindAction.setVisibility(VISIBLE);
            remindAction.setText(JsonFieldReader.getString(json, "remind_action"));
            if (!JsonFieldReader.isAbsent(json, "action_alert")) {
                // The click listener is set only when the JSON has an action_alert object;
                // otherwise the action text shows but tapping it does nothing here.
                remindAction.setOnClickListener(v -> showActionAlert(json, v));
            }
        } else {
            remindAction.setVisibility(View.GONE);
        }

        remindBandView.setVisibility(View.VISIBLE);
        final View close = remindBandView.findViewById(R.id.remind_close);

        if (couldClose) {
            close.setVisibility(View.VISIBLE);
            // Closing stores updateFlag so the check above skips this same reminder on later
            // builds.
            close.setOnClickListener(v -> dismissRemindBand(updateFlag, remindBandView, v));
        } else {
            close.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a dialog from the nested action_alert object using its title, content, confirm,
     * cancel and link fields; the cancel button is added only when its text is non-empty.
     */
    private void showActionAlert(final JsonObject json, View v) {
        final JsonObject alert = json.get("action_alert").getAsJsonObject();

        AlertDialogBuilder builder = AlertDialogBuilder.DialogBuilder.create(getContext());
        builder.setTitle(JsonFieldReader.getString(alert, "action_alert_title"));
        builder.setMessage((CharSequence) JsonFieldReader.getString(alert, "action_alert_content"));
        builder.setPositiveButton(JsonFieldReader.getString(alert, "action_alert_confirm"), v1 -> openActionAlertLink(alert, builder, v1));
        String cancelText = JsonFieldReader.getString(alert, "action_alert_cancel");
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText);
        }
    }

    /**
     * Confirming opens the link when one is given and always dismisses the dialog.
     */
    private void openActionAlertLink(final JsonObject alert, AlertDialogBuilder builder, View v1) {
        String url = JsonFieldReader.getString(alert, "action_alert_link");
        if (!TextUtils.isEmpty(url)) {
            DefaultUrlOpener.INSTANCE.open(getContext(), url);
        }
        builder.dismiss();
    }

    /**
     * Static because it only writes the dismissed version to preferences and hides the given view.
     */
    private static void dismissRemindBand(String version, final View remindView, View v1) {
        PreferenceHelper.putString("trade_simulate_home_remind_update_time", version);
        remindView.setVisibility(View.GONE);
    }

    private void setFooter(ListView listView) {
        // Inflated with the list as parent but not attached, so it gets layout params and
        // getLayoutParams below is not null.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_home_empty_view, listView, false);
        footerView.setMinimumHeight(0);
        // Starts very tall, 1280dp, so the list can scroll before the first load;
        // updateFooterHeight later shrinks it to fit.
        footerView.getLayoutParams().height = (int) DensityUtils.dpToPx(getContext(), 1280.0f);
        listView.addFooterView(footerView);
    }

    /** Flashes the account's card once, to point at the current account. */
    public void highlight() {
        AlphaAnimation flash = new AlphaAnimation(0.3f, 1f);
        flash.setDuration(300);
        startAnimation(flash);
    }

    /**
     * Unlike refresh, this sets the refreshing state even when a refresh is already running.
     */
    public void refreshList() {
        if (positionListView != null) {
            positionListView.setRefreshing();
        }
    }

    /**
     * Writes marketPosition's numbers into the header; it does nothing before the first load or
     * while assets are hidden, so it never overwrites the asterisks written by maskAssets.
     */
    private void updateSummary() {
        if (marketPosition == null || assetsHidden) {
            return;
        }

        View fundLayout = findViewById(R.id.fund_columns_row_1);
        View col1 = fundLayout.findViewById(R.id.row_1_column_1);
        View col2 = fundLayout.findViewById(R.id.row_1_column_2);
        View col3 = fundLayout.findViewById(R.id.row_1_column_3);
        View col4 = fundLayout.findViewById(R.id.row_1_column_4);

        TextView fund = (TextView) findViewById(R.id.total_market_value);
        fund.setText(TextFormatter.formatAmount(marketPosition.getMarketValue()));

        TextView tvDayFloat = (TextView) findViewById(R.id.total_day_float);
        // The rate is a fraction turned into a percent with an explicit plus for positive values:
        // 0.0123 gives "+1.23%", -0.05 gives "-5.00%" and 0 gives "0.00%".
        final String rate = String.format("%s%.2f%%", marketPosition.getDayFloatRate() > 0 ? "+" : "",
                marketPosition.getDayFloatRate() * 100);
        final String amount = String.format("%s%s", marketPosition.getDayFloatAmount() > 0 ? "+" : "",
                TextFormatter.formatAmount(marketPosition.getDayFloatAmount()));
        // Amount and rate share one TextView on two lines, amount first.
        tvDayFloat.setText(String.format("%s\n%s", amount, rate));

        ((TextView) findViewById(R.id.label_market_value)).setText(String.format(getContext().getString(R.string.trade_simulate_market_value_label_variable), TradeUtils.getCurrencyName(marketPosition.getCurrency())));
        ((TextView) col1.findViewById(R.id.value)).setText(TextFormatter.formatAmount(marketPosition.getFloatAmount()));
        ((TextView) col2.findViewById(R.id.value)).setText(String.format("%s%.2f%%", marketPosition.getFloatRate() > 0 ? "+" : "", marketPosition.getFloatRate() * 100));
        ((TextView) col3.findViewById(R.id.value)).setText(TextFormatter.formatAmount(marketPosition.getAccumAmount()));
        ((TextView) col4.findViewById(R.id.value)).setText(String.format("%s%.2f%%", marketPosition.getAccumRate() > 0 ? "+" : "", marketPosition.getAccumRate() * 100));
    }

    /**
     * Sets the labels of the four fund columns once; the values are written later by updateSummary
     * or maskAssets into the same four cells.
     */
    private void setFundColumnsLabel(View header) {
        View fundLayout = header.findViewById(R.id.fund_columns_row_1);
        View col1 = fundLayout.findViewById(R.id.row_1_column_1);
        View col2 = fundLayout.findViewById(R.id.row_1_column_2);
        View col3 = fundLayout.findViewById(R.id.row_1_column_3);
        View col4 = fundLayout.findViewById(R.id.row_1_column_4);

        ((TextView) col1.findViewById(R.id.label)).setText(R.string.trade_total_income_balance);
        ((TextView) col2.findViewById(R.id.label)).setText(R.string.trade_total_income_rate);
        ((TextView) col3.findViewById(R.id.label)).setText(R.string.trade_accumulation_income_balance);
        ((TextView) col4.findViewById(R.id.label)).setText(R.string.trade_accumulation_income_rate);
    }

    /**
     * Replaces every number in the summary with asterisks and shows the closed eye; the leading
     * spaces in the day float text keep both lines offset the same way.
     */
    private void maskAssets() {
        Drawable drawableResId = ResourceUtil.getAttrDrawable(R.attr.attr_icon_eye_close, host.getActivity());
        ((ImageView) headerView.findViewById(R.id.assets_eye)).setImageDrawable(drawableResId);
        TextView fund = (TextView) findViewById(R.id.total_market_value);
        TextView totalDayFloat = (TextView) findViewById(R.id.total_day_float);
        fund.setText("****");
        totalDayFloat.setText("          **\n          **");
        View fundLayout = findViewById(R.id.fund_columns_row_1);
        View col1 = fundLayout.findViewById(R.id.row_1_column_1);
        View col2 = fundLayout.findViewById(R.id.row_1_column_2);
        View col3 = fundLayout.findViewById(R.id.row_1_column_3);
        View col4 = fundLayout.findViewById(R.id.row_1_column_4);

        ((TextView) col1.findViewById(R.id.value)).setText("**");
        ((TextView) col2.findViewById(R.id.value)).setText("**");
        ((TextView) col3.findViewById(R.id.value)).setText("**");
        ((TextView) col4.findViewById(R.id.value)).setText("**");
    }

    /**
     * Shows the open eye and rewrites the numbers through updateSummary, which needs assetsHidden
     * already false or it returns early.
     */
    private void unmaskAssets() {
        Drawable drawableResId = ResourceUtil.getAttrDrawable(R.attr.attr_icon_eye_open, host.getActivity());
        ((ImageView) findViewById(R.id.assets_eye)).setImageDrawable(drawableResId);
        updateSummary();
    }

    /**
     * Toggles the mask, persists the new choice so later cards read it in initServices, and sends
     * a local broadcast so any receiver registered for that action can follow the change.
     */
    private OnClickListener assetsEyeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            assetsHidden = !assetsHidden;
            PreferenceHelper.setSimulateAssetsInfoHide(assetsHidden);
            if (assetsHidden) {
                maskAssets();
            } else {
                unmaskAssets();
            }
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.PAPER_ACCOUNT_ASSETS_VISIBLE_CHANGE"));
        }
    };

    private void loadPositions() {
        // The HostBoundListener is given this view as its Liveness, tying the callbacks to the
        // host fragment through isAlive.
        ApiManager.getHttpClient().fetchSimulatePositions(account.getAid(), false, new HostBoundListener<List<SimulateMarketPosition>>(this) {
            @Override
            public void onResponse(List<SimulateMarketPosition> response) {
                handlePositions(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // A network error message is shown only when the host sits in MainActivity; other
                // errors show nothing here.
                if (exception != null && exception instanceof SNBFNetworkException) {
                    if (host.getActivity() != null && host.getActivity() instanceof MainActivity) {
                        ((MainActivity) host.getActivity()).showMessage(host.getString(R.string.network_error));
                    }
                }

                // The refreshing state is ended before the cached data is applied, on both the
                // success and the error path.
                if (positionListView != null) {
                    positionListView.onRefreshComplete();
                }
                // Fall back to the last cached positions
                String cache = PreferenceHelper.getString(positionsCacheKey(), "[]");
                // With nothing cached the default "[]" parses to an empty list, so applyPositions
                // then has no groups and the footer shows the empty view.
                List<SimulateMarketPosition> positions = GsonHolder.provider.getGson().fromJson(cache, new TypeToken<ArrayList<SimulateMarketPosition>>() {
                }.getType());
                applyPositions(positions);
                updateFooterHeight();
            }

            // A null response leaves the cache and the adapter untouched but still recomputes the
            // footer.
            public void handlePositions(List<SimulateMarketPosition> positions) {
                if (positionListView != null) {
                    positionListView.onRefreshComplete();
                }

                if (positions != null) {
                    // The raw response is cached before applyPositions removes the ALL entry from
                    // the list, so the cache keeps the aggregate for the offline fallback.
                    String value = GsonHolder.provider.getGson().toJson(positions);
                    PreferenceHelper.putString(positionsCacheKey(), value);
                    applyPositions(positions);
                }
                updateFooterHeight();
            }
        });
    }

    /**
     * Splits the response into the summary entry and the market groups, sorts each group's
     * positions by their natural order, carries over sort and expansion state from the previous
     * groups, and hands the groups to the adapter; the first non-empty load expands group 0.
     */
    private void applyPositions(List<SimulateMarketPosition> positions) {
        for (SimulateMarketPosition item : positions) {
            if (SimulateMarket.ALL.equals(item.getMarket())) {
                marketPosition = item;
                // The loop breaks right after removing, which keeps the for-each iterator from
                // being used on the changed list; only the first ALL entry is taken, and if none
                // is present marketPosition keeps its previous value.
                positions.remove(item);
                break;
            }
        }
        for (SimulateMarketPosition item : positions) {
            if (item.getList() != null && item.getList().size() > 0) {
                Collections.sort(item.getList());
            }
        }
        // Sort state and expansion state are read from the adapter's old groups here, so both
        // steps must run before setPositions replaces them.
        if (positionAdapter.getPositions() != null) {
            copySortState(positionAdapter.getPositions(), positions);
            keepGroupExpansion();
        }
        // True only on a change from no groups to some groups, so group 0 is auto-expanded once
        // and later reloads keep whatever the user expanded.
        boolean isEmpty = positionAdapter.getPositions().size() == 0 && positions.size() > 0;
        positionAdapter.setPositions(positions);
        updateSummary();
        applyProfitTheme();
        if (isEmpty) {
            ((ExpandableListView) positionListView.getRefreshableView()).expandGroup(0);
        }
    }

    /**
     * One cache entry per account id, so several simulated accounts do not share cached positions.
     */
    private String positionsCacheKey() {
        return "simulate_positions" + account.getAid();
    }

    /**
     * Matches old and new groups by market name and copies the chosen sort column and the
     * profit-loss column flag; new markets keep their defaults and old groups with a null market
     * are skipped.
     */
    private void copySortState(List<SimulateMarketPosition> positions, List<SimulateMarketPosition> newPositions) {
        for (SimulateMarketPosition oldItem : positions) {
            for (SimulateMarketPosition newItem : newPositions) {
                if (oldItem.getMarket() != null && oldItem.getMarket().equals(newItem.getMarket())) {
                    newItem.updateSortByColumn(oldItem.getSortByColumn());
                    newItem.setShowProfitLossColumn(oldItem.getShowProfitLossColumn());
                    break;
                }
            }
        }
    }

    /**
     * Builds four fixed action buttons and routes their clicks; the listener compares the clicked
     * config by identity against these local objects, so it only works with these same instances.
     */
    private void initActionButtons() {
        tradeActionLayout = (TradeActionButtonLayout) headerView.findViewById(R.id.trade_actions_line_1);
        tradeActionDivider = headerView.findViewById(R.id.trade_actions_line_divider);
        TradeActionConfig addConfig = new TradeActionConfig();
        addConfig.setIcon("trade_icon_add_transaction");
        addConfig.setName(host.getString(R.string.trade_simulate_home_action_add));

        TradeActionConfig historyConfig = new TradeActionConfig();
        historyConfig.setIcon("trade_icon_history");
        historyConfig.setName(host.getString(R.string.trade_simulate_home_action_history));

        TradeActionConfig orderRecordConfig = new TradeActionConfig();
        orderRecordConfig.setIcon("icon_trade_menu_order_record_v3");
        orderRecordConfig.setName(host.getString(R.string.trade_history));

        TradeActionConfig transferConfig = new TradeActionConfig();
        transferConfig.setIcon("icon_trade_menu_trans_v3");
        transferConfig.setName(host.getString(R.string.bank_transfer));

        List<TradeActionConfig> actions = new ArrayList<>();
        actions.add(addConfig);
        actions.add(historyConfig);
        actions.add(orderRecordConfig);
        actions.add(transferConfig);

        setActionButtons(actions);
        tradeActionLayout.setOnTradeActionButtonClickListener(new TradeActionButtonLayout.OnTradeActionButtonClickListener() {
            @Override
            public void onActionClick(TradeActionButtonLayout view, TradeActionConfig item) {
                Intent intent = null;
                if (item == addConfig) {
                    intent = SimulationOrderActivity.createIntent(getContext(), account, "BUY");
                } else if (item == historyConfig) {
                    Bundle args = new Bundle();
                    args.putParcelable("arg_simulate_account", account);
                    // History starts its activity directly and returns, so it skips the shared
                    // startActivity at the end.
                    host.startActivity(SingleFragmentActivity.createIntent(host.getContext(), SimulatePositionHistoryFragment.class, args));
                    return;
                } else if (item == orderRecordConfig) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> tabs = new ArrayList<>();
                    tabs.add("TAB_TRANSACTION");
                    bundle.putStringArrayList("EXTRA_SHOW_TABS", tabs);
                    bundle.putParcelable("EXTRA_SIMULATION_ACCOUNT", account);
                    // The order record screen opens with only the transaction tab and with long
                    // click on transactions enabled.
                    bundle.putBoolean("EXTRA_TRANSACTION_LONG_CLICKABLE", true);
                    intent = SingleFragmentActivity.createIntent(getContext(), TradeHistoryFragment.class, bundle);
                } else if (item == transferConfig) {
                    Bundle args = new Bundle();
                    args.putParcelable("arg_simulate_account", account);
                    intent = SingleFragmentActivity.createIntent(getContext(), BankTransferFragment2.class, args);
                }

                if (intent != null) {
                    host.startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds the button row from the list in its order; a null list or a missing layout leaves
     * the row untouched, and an empty list hides both the row and its divider.
     */
    public void setActionButtons(List<TradeActionConfig> actionButtons) {
        if (actionButtons == null || tradeActionLayout == null) {
            return;
        }

        tradeActionLayout.removeAllViews();

        for (int i = 0; i < actionButtons.size(); i++) {
            tradeActionLayout.addActionButton(actionButtons.get(i));
        }

        if (actionButtons.size() > 0) {
            tradeActionLayout.setVisibility(VISIBLE);
            tradeActionDivider.setVisibility(VISIBLE);
        } else {
            tradeActionLayout.setVisibility(GONE);
            tradeActionDivider.setVisibility(GONE);
        }
    }

    /**
     * Sizes the footer so the header, the group rows and the footer together fill this view's
     * height, with a floor of 200dp when there are no groups and 10dp otherwise.
     */
    private void updateFooterHeight() {
        if (footerView == null || positionListView == null) {
            return;
        }

        int height = getHeight();
        // Not laid out yet, retry shortly
        if (height == 0) {
            // Schedules itself again every 20 ms on the main worker until the view has been laid
            // out and has a non-zero height.
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    updateFooterHeight();
                }
            }, 20, TimeUnit.MILLISECONDS);
            return;
        }

        boolean isEmpty = positionAdapter.getGroupCount() == 0;
        // Each group is counted at 70dp; expanded children are not counted. For example with a
        // 1800px view, a 600px header, 3 groups at 3x density (210px each) the footer gets 1800 -
        // 600 - 630 = 570px.
        int groupHeight = (int) DensityUtils.dpToPx(70f);
        int size = positionAdapter.getGroupCount() * groupHeight;
        int headerSize = headerView.getHeight();
        int h = height - headerSize - size;
        int minimumSize = (int) DensityUtils.dpToPx(isEmpty ? 200f : 10f);
        if (h < minimumSize) {
            h = minimumSize;
        }
        footerView.getLayoutParams().height = h;
        // Notifying the adapter makes the list lay out again so the new footer height takes
        // effect.
        positionAdapter.notifyDataSetChanged();
        if (isEmpty) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Shows the empty description in the footer and makes its add button open a BUY order for this
     * account.
     */
    private void showEmptyView() {
        footerView.findViewById(R.id.empty_desc_view).setVisibility(VISIBLE);
        footerView.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                host.startActivity(SimulationOrderActivity.createIntent(getContext(), account, "BUY"));
            }
        });
    }

    private void hideEmptyView() {
        footerView.findViewById(R.id.empty_desc_view).setVisibility(GONE);
    }

    /**
     * Tapping a position opens its profit detail page for this account and symbol; returning false
     * leaves the click unconsumed.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            SimulatePosition item = positionAdapter.getChildItem(groupPosition, childPosition);
            if (item == null) {
                return false;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_SIMULATE_ACCOUNT", account);
            bundle.putString("ARG_SYMBOL", item.getSymbol());
            Intent intent = SingleFragmentActivity.createIntent(getContext(), SimulateProfitDetailFragment.class, bundle);
            host.startActivity(intent);
            return false;
        }
    };

    /**
     * Long press on a position opens a menu to buy, sell, view the trend or delete it; long
     * presses on anything but a child row return false so they are not consumed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long packedPosition) {
            if (ExpandableListView.getPackedPositionType(packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                return false;
            }

            final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            // A group index past the adapter's group count is consumed without showing a menu.
            if (groupPosition >= positionAdapter.getGroupCount()) {
                return true;
            }

            final int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            final SimulatePosition item = positionAdapter.getChildItem(groupPosition, childPosition);

            String[] items = new String[]{host.getString(R.string.simulation_trade_menu_buy),
                    host.getString(R.string.simulation_trade_menu_sell),
                    host.getString(R.string.simulation_trade_menu_trend),
                    host.getString(R.string.simulation_trade_menu_delete)};

            new MaterialDialog.Builder(getContext())
                    .title(item.getName())
                    .items(items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                            Intent intent = null;
                            // Items 0 and 1 open the order screen for this symbol with BUY or
                            // SELL.
                            if (which == 0 || which == 1) {
                                String direction = which == 0 ? "BUY" : "SELL";
                                intent = SimulationOrderActivity.createIntent(getContext(), account, direction, item.getSymbol(), 11);
                            } else if (which == 2) {
                                // The trend entry opens a stock list built from all positions in
                                // the same group, starting at the pressed child.
                                intent = IntentFactory.createStockListIntent(getContext(),
                                        StockListConverter.toStockListFromPositions(positionAdapter.getGroupItem(groupPosition).getList()),
                                        childPosition);
                                intent.putExtra("extra_come_from_type", StockCodeMapper.getGradeCode(4));
                            } else if (which == 3) {
                                // Delete asks for confirmation first and only then calls
                                // deletePosition.
                                new MaterialDialog.Builder(getContext())
                                        .content(R.string.simulation_trade_delete_stock_transaction)
                                        .positiveText(R.string.confirm)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                                deletePosition(positionAdapter.getGroupItem(groupPosition), item);
                                            }
                                        })
                                        .show();
                            }

                            if (intent != null) {
                                host.startActivity(intent);
                            }
                        }
                    })
                    .show();
            return true;
        }
    };

    /**
     * Deletes the position on the server by symbol and account id; on any response it shows a
     * success toast and reloads the list, and on error it shows the error.
     */
    private void deletePosition(SimulateMarketPosition groupItem, SimulatePosition item) {
        ApiManager.getHttpClient()
                .deleteSimulatePosition(item.getSymbol(), account.getAid(), new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        handleDeleted(response);
                    }

                    public void handleDeleted(Boolean result) {
                        ToastUtils.show(R.string.delete_sccuess);
                        refreshList();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }
                });
    }

    /**
     * Uses the day float amount of the aggregate entry, or 0.0 before it has been loaded.
     */
    private double getProfitValue() {
        return marketPosition == null ? 0.0 : marketPosition.getDayFloatAmount();
    }

    /**
     * Picks the card background and its shadow from the color that privilegeConfig gives for
     * today's profit value: the red color selects the red set, the green color the green set, and
     * any other color the default set.
     */
    private void applyProfitTheme() {
        int downColor = ResourceUtil.getColor(R.color.red);
        int upColor = ResourceUtil.getColor(R.color.grn);
        int colorProfit = privilegeConfig.resolveCode(getProfitValue());

        int resId;
        int shadowResId;
        if (colorProfit == downColor) {
            resId = R.attr.attr_round_corner_bg_trade_red;
            shadowResId = R.drawable.round_corner_bg_trade_card_red_shadow;
        } else if (colorProfit == upColor) {
            resId = R.attr.attr_round_corner_bg_trade_green;
            shadowResId = R.drawable.round_corner_bg_trade_green_shadow;
        } else {
            resId = R.attr.attr_round_corner_bg_trade_default;
            shadowResId = R.drawable.round_corner_bg_trade_default_shadow;
        }

        ViewUtils2.setBackground(headerView.findViewById(R.id.assets_view),
                ResourceUtil.getThemeDrawable(resId, getContext().getTheme()));

        // In the legacy night mode the wrapper always gets the night shadow, whatever the profit
        // color.
        if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
            setBackgroundKeepPadding(headerView.findViewById(R.id.assets_view_wrapper), R.drawable.round_corner_bg_trade_default_shadow_night, getContext());
        } else {
            setBackgroundKeepPadding(headerView.findViewById(R.id.assets_view_wrapper), shadowResId, getContext());
        }
    }

    /**
     * Keeps the floating market header in sync with the group at the top of the list and slides it
     * up as the next group header comes under it.
     */
    private AbsListView.OnScrollListener positionScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index 0 is treated as the header card, so the floating header is shown only once the
            // list has scrolled past it.
            if (firstVisibleItem > 0) {
                SimulateMarketPosition position = findPositionAt(firstVisibleItem);
                // The header is rebound only when the group at the top differs from the one stored
                // in the tag, so plain scrolling inside a group does not rebind it.
                if (position != null && (floatMarketProfileView.getTag() == null || !position.equals(floatMarketProfileView.getTag()))) {
                    SimulateHomePositionListAdapter.HeaderViewHolder holder = SimulateHomePositionListAdapter.HeaderViewHolder.create(floatMarketProfileView);
                    SimulateHomePositionListAdapter.bindHeader(holder, position, privilegeConfig);
                    // The expand arrow is hidden on the floating copy.
                    holder.arrowView.setVisibility(View.INVISIBLE);
                    floatMarketProfileView.setTag(position);
                }
                floatMarketProfileView.setVisibility(View.VISIBLE);
            } else {
                floatMarketProfileView.setVisibility(View.GONE);
            }

            // Push the floating market header up as the next group header reaches it
            ExpandableListView listView = positionListView.getRefreshableView();
            if (listView.getChildCount() > 1) {
                View view = listView.getChildAt(1);
                if (view != null && view.findViewById(R.id.profile_view) != null) {
                    if (view.getTop() < floatMarketProfileView.getHeight()) {
                        // For example with a 120px floating header and the next group header at
                        // top 80, it is moved up by 40px.
                        int top = floatMarketProfileView.getHeight() - view.getTop();
                        floatMarketProfileView.setY(-top);
                    } else {
                        floatMarketProfileView.setY(0);
                    }
                } else {
                    floatMarketProfileView.setY(0);
                }
            }
        }
    };

    /**
     * Maps a flat list index to its market group by counting one row for each group header plus
     * all of its positions, whether or not the group is expanded; with groups of 2 and 3
     * positions, indices 1 to 3 give the first group and 4 to 7 the second, and anything beyond
     * gives null.
     */
    private SimulateMarketPosition findPositionAt(int index) {
        List<SimulateMarketPosition> positions = positionAdapter.getPositions();
        int currentIndex = 0;
        for (SimulateMarketPosition position : positions) {
            currentIndex++;
            currentIndex += position.getList() == null ? 0 : position.getList().size();
            if (index <= currentIndex) {
                return position;
            }
        }
        return null;
    }

    /**
     * Records which groups are expanded, keyed by the old group objects, then on the main worker
     * reapplies those states to the new groups that are equal to an old key; groups with no match
     * keep their current state.
     */
    private void keepGroupExpansion() {
        final Map<SimulateMarketPosition, Boolean> states = new HashMap<>();
        for (int i = 0; i < positionAdapter.getPositions().size(); i++) {
            boolean isExpand = ((ExpandableListView) positionListView.getRefreshableView()).isGroupExpanded(i);
            states.put(positionAdapter.getPositions().get(i), isExpand);
        }

        // Deferred so it runs after applyPositions has called setPositions, since the indices must
        // then refer to the new groups; the footer is recomputed afterwards because expansion
        // changes the list.
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                ExpandableListView listView = positionListView.getRefreshableView();
                for (int i = 0; i < positionAdapter.getPositions().size(); i++) {
                    boolean isExpand = positionListView.getRefreshableView().isGroupExpanded(i);
                    SimulateMarketPosition position = positionAdapter.getPositions().get(i);
                    if (states.containsKey(position)) {
                        if (states.get(position)) {
                            listView.expandGroup(i);
                        } else {
                            listView.collapseGroup(i);
                        }
                    }
                    states.put(position, isExpand);
                }
                updateFooterHeight();
            }
        });
    }

    /**
     * Re-applies theme colors to the list rows and reloads privilegeConfig before recoloring the
     * card, so a change in its color rules is picked up.
     */
    public void reload() {
        if (positionAdapter != null) {
            positionAdapter.refreshTheme();
            positionAdapter.notifyDataSetChanged();
        }

        privilegeConfig = PrivilegeConfig.getInstance();
        applyProfitTheme();
    }

    /**
     * Setting a background replaces the view's padding with the drawable's own, so the padding is
     * saved first and put back afterwards.
     */
    private static void setBackgroundKeepPadding(View v, int resId, Context context) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int top = v.getPaddingTop();
        int left = v.getPaddingLeft();
        int right = v.getPaddingRight();
        int bottom = v.getPaddingBottom();
        ViewUtils2.setBackground(v, drawable);
        v.setPadding(left, top, right, bottom);
    }

    private void initExtra() {

    }

    @Override
    public void clear() {

    }

    /**
     * Returns the same account as getAccount.
     */
    public SimulateAccount getTradeAccount() {
        return account;
    }
}
