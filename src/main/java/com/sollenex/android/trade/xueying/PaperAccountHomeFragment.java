/*
 * Simulated-trading home screen built on the xueying TradeHomeFragment. newInstance puts the
 * PaperAccount in the arguments, and getPaperAccount reads it lazily; getTradeAccount returns the
 * same value. setupListHeader adds an info row with the account name and logo and hides this
 * fragment's action bar. refreshOnShow refreshes through the superclass, shows a top advert banner
 * and points the parent's more button at trade settings. Two seconds later a bottom advert, chosen
 * by the unrealized PnL rate, slides in if the fragment is visible and none is present yet.
 * Polling is switched off, and advert impressions, clicks and closes are reported as TrackEvents.
 */
package com.sollenex.android.trade.xueying;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.common.widget.AddCustomView;
import com.sollenex.android.commonui.view.SnowballRefreshHeader;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.TradeSettingFragment;
import com.sollenex.xueying.trade.account.AdvertisingStatusHelper;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.account.model.TradeAccount;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 模拟交易主界面
 */

public class PaperAccountHomeFragment extends com.sollenex.xueying.trade.fragment.TradeHomeFragment {

    /**
     * Filled from the arguments on the first getPaperAccount call and cached after that.
     */
    private PaperAccount paperAccount;

    /**
     * Read only in setupListHeader, so it must be set before the header is built to have any
     * effect.
     */
    private View.OnClickListener headerClickListener;

    @NotNull
    @Override
    public TradeAccount getTradeAccount() {
        // Depends on the arguments set by newInstance. It is null when the fragment was created
        // another way.
        return getPaperAccount();
    }


    public static PaperAccountHomeFragment newInstance(PaperAccount paperAccount) {
        PaperAccountHomeFragment fragment = new PaperAccountHomeFragment();
        Bundle data = new Bundle();
        // The key must match the one getPaperAccount reads.
        data.putParcelable("arg_paper_account", paperAccount);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Swaps in the SnowballRefreshHeader after the superclass setup has run.
        refreshLayout.setRefreshHeader(new SnowballRefreshHeader(getContext()));

    }

    @Override
    protected void setupListHeader(ListView lv) {
        super.setupListHeader(lv);

        View infoRow = LayoutInflater.from(getContext()).inflate(R.layout.trade_xy_paper_home_account_info_row, null);
        // Index 0 puts the 40dp info row at the top of positionHeader.
        positionHeader.addView(infoRow, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dpToPx(40)));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) positionHeader.findViewById(R.id.card_wrapper).getLayoutParams();
        // A -4dp top margin pulls card_wrapper up 4dp toward the info row. The cast requires
        // card_wrapper's layout params to be LinearLayout ones.
        lp.setMargins(0, -(int)DensityUtils.dpToPx(4), 0, 0);

        TextView name = (TextView) positionHeader.findViewById(R.id.account_name);
        name.setText(getPaperAccount().getAccountClassName());
        ImageView logo = (ImageView) positionHeader.findViewById(R.id.logo);
        logo.setImageResource(getPaperAccount().accountIconResId());
        // With no listener set, this code leaves the name and logo without a click handler.
        if (headerClickListener != null) {
            name.setOnClickListener(headerClickListener);
            logo.setOnClickListener(headerClickListener);
        }


        // This fragment's own action bar is hidden; the parent tab's more button is shown instead
        // when showParentMoreAction runs.
        rootView.findViewById(R.id.action_bar_wrapper).setVisibility(View.GONE);
    }

    @Override
    protected void bindHideAccountButton() {
        hideAccountIcon = (ImageView) positionHeader.findViewById(R.id.hide_account);
        // The icon is taken from positionHeader, where the inflated account info row lives.
        hideAccountIcon.setOnClickListener(v -> onHideAccountIconClick(v));
    }

    /**
     * 点击隐藏账户
     *
     * @param v View
     */
    private void onHideAccountIconClick(View v) {
        // Flips the hidden state, then sends a local broadcast with no extras so other receivers
        // in the app can react.
        setHideAccount(!hideAccount);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.intent.action.PAPER_ACCOUNT_ASSETS_VISIBLE_CHANGE"));

    }


    @Override
    protected void onStockColorChanged() {
        // Does nothing once detached from its activity. When tradeBundle is null there is nothing
        // to release.
        if (getActivity() == null) {
            return;
        }
        // 颜色一修改，主界面也要修改颜色
        if (tradeBundle != null) {
            tradeBundle.release();
        }
    }

    @Override
    protected void refreshOnShow() {
        // Before the view exists, this skips the superclass refresh, the banner and the parent
        // button.
        if (rootView == null) {
            return;
        }
        super.refreshOnShow();

        showTopBanner();
        // Shows the parent tab's gradient and more button and points that button to settings.
        showParentMoreAction();
    }

    /**
     * Left empty, so the superclass polling never starts for this fragment.
     */
    @Override
    protected void startPolling() {
    }

    /**
     * Always makes the refresh layout visible before refreshAccount runs.
     */
    @Override
    protected void refreshAccountState() {

        refreshLayout.setVisibility(View.VISIBLE);
        refreshAccount();
    }

    private void showParentMoreAction() {
        Fragment parentFragment = getParentFragment();
        // Only when hosted in TradeHomeFragment and still added; the parent's view is assumed to
        // exist then.
        if (parentFragment instanceof com.sollenex.android.trade.fragment.TradeHomeFragment && parentFragment.isAdded()) {
            parentFragment.getView().findViewById(R.id.magic_gradient_view).setVisibility(View.VISIBLE);
            View more = parentFragment.getView().findViewById(R.id.more_action);
            more.setVisibility(View.VISIBLE);
            // Each call replaces the click listener on the parent's shared more button.
            more.setOnClickListener(v -> openTradeSettings(v));
        }
    }

    /**
     * 点击设置
     *
     * @param v View
     */
    private void openTradeSettings(View v) {

        // Opens TradeSettingFragment inside a SingleFragmentActivity.
        startActivity(SingleFragmentActivity.newIntent(getContext(), TradeSettingFragment.class));

    }


    @NotNull
    public PaperAccount getPaperAccount() {
        // Arguments are read only while the field is null. After that the cached value is
        // returned.
        if (paperAccount == null && getArguments() != null) {
            paperAccount = getArguments().getParcelable("arg_paper_account");
        }

        return paperAccount;
    }

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    /**
     * 获取公告消息
     */
    private void showTopBanner() {
        // Slot 2 feeds the top banner and slot 3 the bottom advert. The bottom advert is scheduled
        // whether or not a banner item is active.
        JsonObject advertisement = AdvertisingStatusHelper.getActiveItem(2);
        if (advertisement != null) {
            // link may be null. It is captured for both the click handler and the track params.
            String link = JsonHelper.getStringOrNull(advertisement, "link");
            Map<String, String> trackParams = AdvertisingStatusHelper.buildTrackParams(2, link);

            // Assumes advertising_on_top exists in the layout, since the result is used without a
            // null check.
            TextView topBanner = (TextView) findViewInLayout(R.id.advertising_on_top);
            topBanner.setVisibility(View.VISIBLE);
            topBanner.setText(JsonHelper.getStringOrNull(advertisement, "tip"));
            topBanner.setOnClickListener(v -> onAdvertisementClick(link, trackParams, v));

            // The impression carries the same trackParams that the click event attaches later.
            TrackEvent event = new TrackEvent(6001, 3);
            event.setAttach(trackParams);
            EventFacade.reportEvent(event);
        }

        // 2 秒后再显示底部广告
        RxSchedulers.mainWorker.schedule(() -> showBottomAdvertisementIfVisible(),
                2, TimeUnit.SECONDS);
    }

    /**
     * view is not used. The method opens link and reports the click with the banner's track
     * params.
     */
    private void onAdvertisementClick(String link, Map<String, String> attachInfo, View view) {
        DefaultUrlOpener.INSTANCE.open(getActivity(), link);

        TrackEvent event = new TrackEvent(6001, 2);
        event.setAttach(attachInfo);
        EventFacade.reportEvent(event);
    }

    /**
     * 页面可见时才显示底部广告
     */
    private void showBottomAdvertisementIfVisible() {
        // The check runs when the delayed task fires, so an advert is not added if the fragment
        // was hidden or detached during the two seconds.
        if (!isVisible()) {
            return;
        }
        showBottomAdvertisement();
    }

    private void showBottomAdvertisement() {
        // No fund info means no ratio, so no bottom advert is chosen.
        if (fundInfo == null) {
            return;
        }

        // 已经显示过则不再添加
        View shownAdvertisement = findViewInLayout(R.id.paper_trade_home_advertising);
        if (shownAdvertisement != null) {
            return;
        }

        // Converts the rate to a percentage, for example 0.125 becomes 12.5, which selects the
        // slot 3 item.
        double assetsRatio = fundInfo.getUnrealizedPnlRate() * 100.0;
        JsonObject advertisement = AdvertisingStatusHelper.findActiveItem(3, assetsRatio);

        if (advertisement != null) {
            String link = JsonHelper.getStringOrNull(advertisement, "link");
            Map<String, String> trackParams = AdvertisingStatusHelper.buildTrackParams(3, link);

            AddCustomView download = new AddCustomView(getContext());
            // This id is what the earlier findViewInLayout check looks for, so at most one bottom
            // advert is added to the view.
            download.setId(R.id.paper_trade_home_advertising);
            final int margin = (int) DensityUtils.dpToPx(8);
            download.setPadding(margin, 0, margin, 0);

            // The cast requires the fragment's root view to be a FrameLayout. The advert is pinned
            // to the bottom with a 16dp margin.
            FrameLayout parent = (FrameLayout) getView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = (int) DensityUtils.dpToPx(16);
            lp.gravity = Gravity.BOTTOM;
            parent.addView(download, lp);

            // button_color should be a string that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise the button keeps its default colour.
            String buttonColor = JsonHelper.getStringOrNull(advertisement, "button_color");
            if (buttonColor != null) {
                try {
                    download.setButtonBackgroundColor(Color.parseColor(buttonColor));
                } catch (IllegalArgumentException ignored) {
                    // keep the default button colour
                }
            }

            // Binds button text, subject, description and picture; any of these may be null.
            download.bind(JsonHelper.getStringOrNull(advertisement, "button_text"),
                    JsonHelper.getStringOrNull(advertisement, "subject"),
                    JsonHelper.getStringOrNull(advertisement, "desc"),
                    JsonHelper.getStringOrNull(advertisement, "pic"),
                    new AddCustomView.Listener() {
                        @Override
                        public void onFollow() {
                            // Follow opens the link, dismisses the advert and reports 6001/4.
                            // Close only dismisses and reports 6001/5.
                            DefaultUrlOpener.INSTANCE.open(getActivity(), link);
                            dismissAdvertisement();

                            TrackEvent e = new TrackEvent(6001, 4);
                            e.setAttach(trackParams);
                            EventFacade.reportEvent(e);
                        }

                        private void dismissAdvertisement() {
                            // Slides out by the same 104dp used by slideIn. markUpdated runs on
                            // both follow and close.
                            download.slideOut((int) DensityUtils.dpToPx(104));
                            AdvertisingStatusHelper.markUpdated();
                        }

                        @Override
                        public void onClose() {
                            dismissAdvertisement();

                            TrackEvent e = new TrackEvent(6001, 5);
                            e.setAttach(trackParams);
                            EventFacade.reportEvent(e);
                        }
                    });

            // Slides in only after bind, so the content is set before it appears. The impression
            // is reported right after.
            download.slideIn((int) DensityUtils.dpToPx(104));

            TrackEvent event = new TrackEvent(6001, 6);
            event.setAttach(trackParams);
            EventFacade.reportEvent(event);
        }
    }

    @Override
    public boolean isRefreshDisabled() {
        // Refresh is allowed only when the fragment is added, resumed and has its rootView; any
        // one missing disables it.
        return !isAdded() || ! isResumed() || rootView == null;
    }

}
