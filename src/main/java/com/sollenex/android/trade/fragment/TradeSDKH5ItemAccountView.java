/*
 * Shows one broker account whose trading page is a TradeWebViewFragment, placed in a container
 * built at run time under a header with the logo, the broker name and some buttons. The
 * constructor inflates the layout and does all setup in initViews, which attaches the web fragment
 * at once and wires the refresh, back or home buttons to it. Page events come back through
 * h5Listener, which records the login state, turns a temporary account into a kept one and reports
 * custom events through reportEvent. onSelected reports the last known login state, and clear
 * detaches the fragment from the host's child manager.
 */
package com.sollenex.android.trade.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeWebViewFragment;
import com.sollenex.android.trade.TradeWebViewFragment.H5EventListener;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Account page for a broker whose trading runs in a TradeWebViewFragment. It reports page events under
 * event keys 1 to 5. A temporary account is saved as soon as its page loads or logs in.
 */
public class TradeSDKH5ItemAccountView extends AbstractTradeItemAccountView {

    /**
     * The host fragment supplies the context, the activity for theme lookups, the child fragment
     * manager, account removal and the liveness check.
     */
    private TradeFragment tradeFragment;
    private TradeAccount account;
    private TradeWebViewFragment h5Fragment;
    private TextView brokerNameView;
    private OnClickListener chooseBrokerClickListener;
    /**
     * Last login state pushed by the page through onLoginStateChanged. It is false until the page
     * reports one and is sent with every selection.
     */
    private boolean loggedIn;

    public TradeSDKH5ItemAccountView(TradeFragment tradeFragment, TradeAccount account) {
        super(tradeFragment.getContext());
        this.tradeFragment = tradeFragment;
        this.account = account;

        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById calls in initViews can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_sdk_h5_item_broker, this, true);
        initViews();
    }

    @Override
    public void onUnselected() {

    }

    @Override
    public void onSelected() {
        reportLoginState();
    }

    @Override
    public void onReselected() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    private void initViews() {
        NetImageView brokerLogo = findViewById(R.id.broker_logo);
        brokerLogo.loadImage(account.getTradeBroker().getTraderLogo());

        brokerNameView = findViewById(R.id.broker_name);
        brokerNameView.setText(account.getTradeBroker().getTraderName());
        // The constructor runs before any setter can be called, so chooseBrokerClickListener is
        // still null here; setChooseBrokerClickListener binds the real listener later.
        brokerNameView.setOnClickListener(chooseBrokerClickListener);
        Drawable drawable = ResourceUtil.getDrawableFromAttr(R.attr.attr_timeline_arrow_down, tradeFragment.getActivity());
        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // Only a temporary account shows the exit button. saveTemporaryAccount hides it again once
        // the account is kept.
        if (account.isTemporary()) {
            setExitButtonVisible(true);
        }

        // 动态创建fragment容器
        FrameLayout fragmentContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The container starts 37dp below the root's top. Adding it at index 0 makes it draw
        // beneath the root's other children, such as the header.
        p.topMargin = (int) DisplayUtil.dp2px(37.0f);
        fragmentContainer.setLayoutParams(p);
        // A generated id gives the transaction a target container and makes the tag below specific
        // to this container.
        fragmentContainer.setId(DisplayUtil.generateViewId());
        ViewGroup rootView = (FrameLayout) findViewById(R.id.root_view);
        rootView.addView(fragmentContainer, 0);

        // 动态加载fragment
        String tag = "fragment_tag_pre" + fragmentContainer.getId();
        // A fragment is reused only if one is already registered under this tag. Otherwise a new
        // one is built from the broker's bind URL after buildUrl rewrites it.
        Fragment fragment = tradeFragment.getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            String bindUrl = buildUrl(account.getTid(), account.getTradeBroker().getBindUrl());
            fragment = TradeWebViewFragment.newInstance(bindUrl, account.getTid());
        }
        FragmentTransaction transaction = tradeFragment.getChildFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment, tag);
        // commitNow runs the transaction before returning, so the fragment is attached before the
        // buttons that call into it are wired.
        transaction.commitNow();

        // Assumes whatever sits under the tag is a TradeWebViewFragment. The listener is set even on a
        // reused fragment so its events reach this view.
        h5Fragment = (TradeWebViewFragment) fragment;
        h5Fragment.setEventListener(h5Listener);

        final View refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button spins from 120 to 360 degrees over 400 ms as feedback only. reload is
                // called at once, without waiting for the animation.
                ObjectAnimator animator = ObjectAnimator.ofFloat(refreshBtn, "rotation", 120f, 360f).setDuration(400);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                h5Fragment.reload();
            }
        });

        // DFCF 使用返回按钮
        if ("DFCF".equals(account.getTid())) {
            final View backBtn = findViewById(R.id.back_btn);
            backBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    h5Fragment.goBack();
                }
            });
            h5Fragment.setBackVisibilityListener(new TradeWebViewFragment.H5BackVisibilityListener() {
                @Override
                public void onBackStateChanged(boolean canGoBack, int count) {
                    // The back button shows only when the page can go back and count is above 1.
                    // For example, canGoBack true with count 1 hides it.
                    backBtn.setVisibility((canGoBack && count > 1) ? VISIBLE : GONE);
                }
            });
        } else {
            // 其他券商显示首页按钮
            View homeBtn = findViewById(R.id.home_btn);
            // Every tid other than "DFCF" gets a visible home button that sends the page to its
            // home through goHome.
            homeBtn.setVisibility(VISIBLE);
            homeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    h5Fragment.goHome();
                }
            });
        }
    }

    @Override
    public void setChooseBrokerClickListener(OnClickListener chooseBrokerClickListener) {
        this.chooseBrokerClickListener = chooseBrokerClickListener;
        // The field keeps the listener for later use. When the name view already exists, the
        // listener is bound right away.
        if (brokerNameView != null) {
            brokerNameView.setOnClickListener(chooseBrokerClickListener);
        }
    }

    private void setExitButtonVisible(boolean visible) {
        View existButton = findViewById(R.id.temporary_account_exit);
        // Hiding the button leaves any earlier click listener in place; the listener is only
        // attached when the button is shown.
        existButton.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            existButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host removes the account first, and event key 4 is reported afterwards
                    // with the same account's tid.
                    tradeFragment.removeAccount(account);
                    reportExit();
                }
            });
        }
    }

    private void saveTemporaryAccount() {
        // The flag makes this run once. After the first call isTemporary is false, so later
        // onLoaded or login events skip it.
        if (account.isTemporary()) {
            account.setTemporary(false);
            setExitButtonVisible(false);

            Intent intent = new Intent("com.sollenex.android.action.addSDKTradeAccount");
            intent.putExtra("extra_trade_account", account);

            // LocalBroadcastManager delivers the intent only inside this app's process. It carries
            // the account, now marked non-temporary, as an extra.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    private void reportRefresh() {
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        reportEvent(5, data);
    }

    private void reportExit() {
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        reportEvent(4, data);
    }

    private void reportLoaded() {
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        reportEvent(2, data);
    }

    private void reportLoginState() {
        // 打点上报
        TrackEvent uploadInAppBrowserStatus = new TrackEvent(1502, 0);
        uploadInAppBrowserStatus.addProperty("tid", account.getTid());
        EventTracker.track(uploadInAppBrowserStatus);

        // 上报登录状态
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        data.addProperty("is_login", loggedIn);
        reportEvent(1, data);
    }

    private void reportLogin() {
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        reportEvent(3, data);
    }

    private void reportEvent(final int eventKey, JsonObject data) {
        // The id joins four parts with '|': the user id, the current time in milliseconds, the
        // fixed 1525 and the event key. For example, uid "u1" with key 3 gives
        // "u1|<millis>|1525|3".
        final String id = String.format("%s|%s|%s|%s", AccountSession.getInstance().getUid(),
                System.currentTimeMillis(), 1525, eventKey);

        // Any failure in serializing or logging goes to ErrorHandler2, so it does not propagate
        // into the page callbacks that call this method.
        try {
            EventFacade.logCustom(id, GsonHolder.getGson().toJson(data));
        } catch (Exception e) {
            ErrorHandler2.handle(e);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews passes it to the fragment.
     */
    private TradeWebViewFragment.H5EventListener h5Listener = new H5EventListener() {

        @Override
        public void onLoaded(String url) {
            // A finished load is enough to keep a temporary account, so the save happens before
            // the load is reported.
            saveTemporaryAccount();
            reportLoaded();
        }

        @Override
        public void onRefresh(String url) {
            reportRefresh();
        }

        @Override
        public void onLogin(String url) {
            reportLogin();
        }

        @Override
        public void onLoginStateChanged(String url, boolean isLogin) {
            // Only a change to true saves the account; false just updates the value that
            // onSelected reports.
            loggedIn = isLogin;
            if (isLogin) {
                saveTemporaryAccount();
            }
        }
    };

    /**
     * Picks the URL by the exact Android release string. On "4.4.2" the original is kept, and for
     * tid "HTZL" only it is first URL-decoded as UTF-8. On any other release the original is
     * URL-encoded (for example, "a?b=1" becomes "a%3Fb%3D1") and passed as redirect_url to a proxy
     * page along with the tid. If encoding or decoding throws, the error is logged and the
     * original URL is returned unchanged.
     */
    private String buildUrl(String tid, String originalUrl) {
        String resultUrl = originalUrl;
        // 4.4.2 系统直接使用原地址，HTZL 需先解码
        if (Build.VERSION.RELEASE.equals("4.4.2")) {
            if ("HTZL".equals(tid)) {
                try {
                    resultUrl = URLDecoder.decode(originalUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.log(e);
                }
            }
        } else {
            try {
                // 其他系统通过代理页加载
                String encodeUrl = URLEncoder.encode(originalUrl, "utf-8");
                resultUrl = String.format("https://broker.example/maintenance/proxy?tid=%s&redirect_url=%s", tid, encodeUrl);
            } catch (UnsupportedEncodingException e) {
                Logger.log(e);
            }
        }
        return resultUrl;
    }

    public void notifyFragment() {
        // Before initViews has set h5Fragment this does nothing; afterwards the host's notice is
        // passed on to the page.
        if (h5Fragment != null) {
            h5Fragment.onHostNotify();
        }
    }

    @Override
    public boolean isAlive() {
        return tradeFragment.isAlive();
    }

    @Override
    public void clear() {
        if (h5Fragment != null) {
            // commitAllowingStateLoss lets the removal go ahead even after the host has saved its
            // state.
            tradeFragment.getChildFragmentManager().beginTransaction().remove(h5Fragment).commitAllowingStateLoss();
        }
    }
}
