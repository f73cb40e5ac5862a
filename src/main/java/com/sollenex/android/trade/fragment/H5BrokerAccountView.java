/*
 * Shows one web-based broker account inside the trade screen: a header with the broker's logo and
 * name, an optional exit control for a temporary account, and a TradeWebViewFragment hosted as a
 * child fragment of the owning TradeFragment. The constructor inflates the layout and builds
 * everything in initViews, which attaches the web fragment and registers fragmentCallback on it.
 * Page events from that callback turn a temporary account into a kept one and send statistics. The
 * loggedIn flag they set is reported when the tab is selected. Every statistic goes through
 * sendStatistics, which posts a pipe-separated key plus a JSON body holding the account tid.
 */
package com.sollenex.android.trade.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeWebViewFragment;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class H5BrokerAccountView extends AbstractTradeItemAccountView {

    /**
     * Owning fragment; supplies the child fragment manager, the activity for theme lookups,
     * liveness and account removal.
     */
    private TradeFragment parent;
    private TradeAccount account;
    private View.OnClickListener chooseBrokerListener;
    private TextView brokerNameView;
    private TradeWebViewFragment webFragment;
    /**
     * Last flag passed to onUrlRequestedWithFlag; starts false and is sent as is_login by
     * reportShowEvent.
     */
    private boolean loggedIn;

    public H5BrokerAccountView(TradeFragment context, TradeAccount tradeAccount) {
        super(context.getContext());
        this.parent = context;
        account = tradeAccount;
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_sdk_h5_item_broker, this, true);
        initViews();
    }

    @Override
    public void onSelected() {
        reportShowEvent();
    }

    @Override
    public void onUnselected() {

    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    @Override
    public void setChooseBrokerClickListener(OnClickListener listener) {
        this.chooseBrokerListener = listener;
        if (brokerNameView != null) {
            brokerNameView.setOnClickListener(listener);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isAlive() {
        return parent.isAlive();
    }


    @Override
    public void clear() {
        if (webFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the parent's state
            // has been saved, at the cost of that change not being restored.
            parent.getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
        }
    }

    public void clearWebLocalStorage() {
        if (webFragment != null) {
            webFragment.clearLocalStorage();
        }
    }

    @Override
    public void onReselected() {

    }


    private void initViews() {
        ((NetImageView) findViewById(R.id.broker_logo)).loadImage(account.getTradeBroker().getTraderLogo());
        brokerNameView = (TextView) findViewById(R.id.broker_name);
        brokerNameView.setText(account.getTradeBroker().getTraderName());
        // This runs from the constructor, before setChooseBrokerClickListener can have been
        // called, so it sets a null listener; the real one arrives later through that setter.
        brokerNameView.setOnClickListener(chooseBrokerListener);
        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ResourceUtil.getThemeDrawable(R.attr.attr_timeline_arrow_down, parent.getActivity()), null);
        // Only temporary accounts show the exit control; saveTemporaryAccount hides it again once
        // the account is kept.
        if (account.isTemporary()) {
            setTemporaryVisible(true);
        }

        // The container is added at index 0 of root_view so the layout's own children draw over
        // it, and the 37dp top margin keeps the header row above the web content visible.
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params1.topMargin = (int) DensityUtils.dpToPx(37.0F);
        container.setLayoutParams(params1);
        container.setId(DensityUtils.generateId());
        ((FrameLayout) findViewById(R.id.root_view)).addView(container, 0);
        // The tag depends on a freshly generated container id, so a fragment is reused only if one
        // with that exact tag is still registered in the child manager.
        String tag = "fragment_tag_pre" + container.getId();
        Fragment nativeFragment = parent.getChildFragmentManager().findFragmentByTag(tag);
        if (nativeFragment == null) {
            // A new fragment opens the URL that buildWebUrl derives from this account's bind URL
            // and tid.
            nativeFragment = TradeWebViewFragment.newInstance(buildWebUrl(account.getTid(), account.getTradeBroker().getBindUrl()), account.getTid());
        }
        FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
        transaction.replace(container.getId(), nativeFragment, tag);
        transaction.commitAllowingStateLoss();

        // webFragment is kept for the reload, home, clear and local-storage calls, and the
        // callback is attached so page events reach this view.
        webFragment = (TradeWebViewFragment) nativeFragment;
        webFragment.setListener(fragmentCallback);

        final View refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the button from 120 to 360 degrees over 400 ms, slowing toward the end,
                // while the page reloads.
                ObjectAnimator animator = ObjectAnimator.ofFloat(refreshBtn, "rotation", 120, 360).setDuration(400);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                webFragment.reload();
            }
        });

        View homeButton = findViewById(R.id.home_btn);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment.loadInitialUrl();
            }
        });

    }

    private TradeWebViewFragment.WebViewListener fragmentCallback = new TradeWebViewFragment.WebViewListener() {
        @Override
        public void onUrlRequested(String url) {
            // Any requested URL counts as use, so a temporary account is kept on the first page
            // request; later requests find it non-temporary and only send the type-2 statistic.
            saveTemporaryAccount();
            reportRefreshTap();
        }

        @Override
        public void onUrlRequestedWithFlag(String url, boolean hasFlag) {
            // Stored even when false, so a later show event reports the most recent flag.
            loggedIn = hasFlag;
            if (hasFlag) {
                saveTemporaryAccount();
            }
        }

        @Override
        public void onClose(String url) {
            reportLoginTap();
        }

        @Override
        public void onRefresh(String url) {
            reportErrorEvent();
        }
    };

    /**
     * Passing false only hides the control; the click listener set earlier stays attached but
     * cannot be tapped while the view is GONE.
     */
    private void setTemporaryVisible(boolean visible) {
        final View tempView = findViewById(R.id.temporary_account_exit);
        tempView.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            tempView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is delegated to the parent, then an event of type 4 is sent with the
                    // tid.
                    parent.removeAccount(account);
                    reportExitTap();
                }
            });
        }
    }

    private void saveTemporaryAccount() {

        // The flag is cleared first, which makes this a one-time step: repeated page events do
        // nothing once the account is kept.
        if (account.isTemporary()) {
            account.setTemporary(false);
            setTemporaryVisible(false);
            // Other components learn about the kept account through this local broadcast, which
            // carries the whole TradeAccount as an extra; TradeAccountSync is updated after it.
            Intent intent = new Intent("com.sollenex.android.action.addSDKTradeAccount");
            intent.putExtra("extra_trade_account", account);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            TradeAccountSync.addAccount(account);
        }
    }


    private void reportLoginTap() {
        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        sendStatistics(5, object);
    }

    private void reportExitTap() {
        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        sendStatistics(4, object);
    }


    private void reportRefreshTap() {
        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        sendStatistics(2, object);
    }

    private void reportShowEvent() {
        // Each show sends two reports: a TrackEvent through EventFacade and an HTTP statistic of
        // type 1 that adds is_login.
        TrackEvent hitpoint = new TrackEvent(1502, 0);
        hitpoint.addProperty("tid", account.getTid());
        EventFacade.report(hitpoint);


        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        object.addProperty("is_login", loggedIn);
        sendStatistics(1, object);
    }


    private void reportErrorEvent() {
        JsonObject object = new JsonObject();
        object.addProperty("tid", account.getTid());
        sendStatistics(3, object);
    }

    private void sendStatistics(int eventType, JsonObject extraData) {
        // The key is four pipe-separated fields: session token time, current time in milliseconds,
        // the constant 1525 and the event type, e.g. "<tokenTime>|<nowMillis>|1525|1".
        String url = String.format("%s|%s|%s|%s",
                AccountSession.getInstance().getTokenTime(),
                System.currentTimeMillis(),
                1525, eventType);

        try {
            // Both callbacks are empty, so server replies and request errors are ignored; only
            // exceptions thrown while issuing the request reach the catch below.
            ApiManager.getHttpClient().reportEvent(url, GsonHolder.getGson().toJson(extraData), new ResponseListener<JsonObject>() {

                @Override
                public void onResponse(JsonObject response) {
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                }
            });
        } catch (Exception e) {
            // A failure thrown while issuing the request is shown to the user as an error toast
            // instead of propagating.
            ToastUtils.showError(e);
        }

    }

    /**
     * Returns the URL the web fragment opens: outside the special release case, the bind URL is
     * URL-encoded into the redirect_url parameter of a fixed proxy address, alongside tid.
     */
    private String buildWebUrl(String tid, String src) {
        // 4.4.2 系统版本问题单独处理
        if (Build.VERSION.RELEASE.equals("4.4.2")) {
            // For tid "HTZL" the bind URL is URL-decoded before use; if decoding fails, the error
            // is logged and the undecoded string is returned.
            if ("HTZL".equals(tid)) {
                try {
                    src = URLDecoder.decode(src, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogManager.INSTANCE.error(e);
                }
            }
            return src;
        } else {
            try {
                return String.format("https://broker.example/maintenance/proxy?tid=%s&redirect_url=%s", tid, URLEncoder.encode(src, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                LogManager.INSTANCE.error(e);
            }
            // If encoding fails, the raw bind URL is loaded without the proxy.
            return src;
        }
    }
}
