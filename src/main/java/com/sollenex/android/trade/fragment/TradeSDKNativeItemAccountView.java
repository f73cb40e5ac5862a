/*
 * Shows one broker account whose trading content is a child fragment, placed in a container built
 * at run time under a header. The constructor builds only the header and an empty container. The
 * fragment is attached later, on selection, by loadFragment, which reuses one from the host's
 * child manager or, for tid GTJA only, creates one through H5Opener. Each selection schedules a
 * save of a temporary account on the main worker, a login-content check on the IO worker and a
 * report one second later. Login content is found by scanning the visible TextViews in the
 * fragment's view tree for fixed labels, and loginState keeps the previous result, so a change
 * from no content to content can be reported.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountSession;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class TradeSDKNativeItemAccountView extends AbstractTradeItemAccountView {

    /**
     * The host fragment supplies the context, the activity for theme lookups, the child fragment
     * manager, account removal and the liveness check.
     */
    private TradeFragment tradeFragment;
    private TradeAccount account;
    private TextView brokerNameView;
    private OnClickListener chooseBrokerClickListener;

    /**
     * 登录状态标识
     */
    private boolean loggedIn = false;

    /**
     * 检索登录内容的状态
     * -1 未检索
     * 1 已有登录内容
     * 2 无登录内容
     */
    private int loginState = -1;

    /**
     * fragment内容
     */
    private ViewGroup fragmentContainer;

    /**
     * 子交易内容Fragment
     */
    private Fragment nativeFragment = null;

    public TradeSDKNativeItemAccountView(TradeFragment tradeFragment, TradeAccount account) {
        super(tradeFragment.getContext());
        this.tradeFragment = tradeFragment;
        this.account = account;

        // Inflating with attachToRoot true makes the layout's children reachable by the
        // findViewById calls in initViews.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_sdk_native_item_broker, this, true);
        initViews();
    }

    private void initViews() {
        NetImageView brokerLogo = findViewById(R.id.broker_logo);
        brokerLogo.loadImage(account.getTradeBroker().getTraderLogo());

        brokerNameView = findViewById(R.id.broker_name);
        brokerNameView.setText(account.getTradeBroker().getTraderName());
        // chooseBrokerClickListener is still null during construction;
        // setChooseBrokerClickListener binds the real listener later.
        brokerNameView.setOnClickListener(chooseBrokerClickListener);
        Drawable drawable = ResourceUtil.getDrawableFromAttr(R.attr.attr_timeline_arrow_down, tradeFragment.getActivity());
        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // Only a temporary account shows the exit button. It is hidden once the scheduled save
        // succeeds.
        if (account.isTemporary()) {
            setExitButtonVisible(true);
        }

        // 动态创建fragment容器
        fragmentContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        p.topMargin = (int) DisplayUtil.dp2px(37.0f);
        fragmentContainer.setLayoutParams(p);
        fragmentContainer.setId(DisplayUtil.generateViewId());
        ViewGroup rootView = (FrameLayout) findViewById(R.id.root_view);
        // The container is added at index 0, beneath the header, and is left empty here;
        // loadFragment fills it on the first selection.
        rootView.addView(fragmentContainer, 0);
    }

    private void loadFragment() {
        // 动态加载fragment
        String tag = "fragment_tag_pre" + fragmentContainer.getId();
        FragmentManager fragmentManager = tradeFragment.getChildFragmentManager();
        nativeFragment = fragmentManager.findFragmentByTag(tag);
        // An already registered fragment is placed again. GTJA gets a new H5Opener fragment for a
        // fixed update page. For any other tid with nothing registered, nativeFragment stays null,
        // so the next onSelected calls this method again.
        if (nativeFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(fragmentContainer.getId(), nativeFragment, tag);
            // commitAllowingStateLoss only schedules the transaction, so the fragment's view may
            // not exist yet when this method returns; until it does, hasLoginContent returns
            // false.
            transaction.commitAllowingStateLoss();
        } else if ("GTJA".equals(account.getTid())) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            String bindUrl = "https://broker.example/maintenance/update?tid=GTJA";
            nativeFragment = H5Opener.createFragment(bindUrl);
            transaction.replace(fragmentContainer.getId(), nativeFragment, tag);
            transaction.commitAllowingStateLoss();
        }

        if (loggedIn) {
            reportLogin();
        }
    }

    @Override
    public void onUnselected() {
        // loggedIn follows selection rather than any page event: it is cleared here and set by
        // onSelected and onReselected.
        loggedIn = false;
    }

    @Override
    public void onSelected() {
        loggedIn = true;
        // The save and the login check are only scheduled here and run later on their workers, so
        // they may run before the fragment that loadFragment attaches below has a view.
        saveTemporaryAccount();
        checkLoginState();
        reportLogin();
        if (nativeFragment == null) {
            loadFragment();
        }
    }

    @Override
    public void onReselected() {
        loggedIn = true;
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

    @Override
    public void setChooseBrokerClickListener(OnClickListener chooseBrokerClickListener) {
        this.chooseBrokerClickListener = chooseBrokerClickListener;
        if (brokerNameView != null) {
            brokerNameView.setOnClickListener(chooseBrokerClickListener);
        }
    }

    @Override
    public boolean isAlive() {
        return tradeFragment.isAlive();
    }

    @Override
    public void clear() {
        if (nativeFragment != null) {
            tradeFragment.getChildFragmentManager().beginTransaction().remove(nativeFragment).commitAllowingStateLoss();
        }
    }

    private void saveTemporaryAccount() {
        if (account.isTemporary()) {
            // This outer check only avoids scheduling. The task checks again because the flag and
            // the page can change before it runs, and it saves the account only once login content
            // is visible. It runs on the main thread, as it reads and changes views.
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    // Both conditions are checked again when the task runs. If no login text is
                    // visible at that moment, the account stays temporary until a later selection
                    // schedules another try.
                    if (account.isTemporary() && hasLoginContent()) {
                        account.setTemporary(false);
                        setExitButtonVisible(false);
                        Intent intent = new Intent("com.sollenex.android.action.addSDKTradeAccount");
                        intent.putExtra("extra_trade_account", account);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private void checkLoginState() {
        // Runs on the IO worker with no delay, comparing the current result with the previous
        // check kept in loginState.
        RxSchedulers.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                boolean curState = hasLoginContent();
                // For example, the first check with no content sets loginState to 2. A later check
                // that finds content reports once and sets it to 1, and further checks with
                // content report nothing.
                if (loginState == -1) {
                    // 首次检测，仅记录当前状态
                    loginState = curState ? 1 : 2;
                } else {
                    if (curState && loginState == 2) {
                        // 由无登录内容变为有登录内容时上报
                        reportLoginState();
                    }
                    loginState = curState ? 1 : 2;
                }
            }
        });
    }

    /**
     * 检测交易子页面中是否显示了指定文字（仅 GTJA）
     */
    private boolean hasLoginContent() {
        ViewGroup fragmentContainer = this.fragmentContainer;
        // This is the same tag that loadFragment uses, so it finds the fragment attached there.
        String tag = "fragment_tag_pre" + fragmentContainer.getId();
        Fragment fragment = tradeFragment.getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.getView() != null) {
            View fragmentView = fragment.getView();
            if (fragmentView instanceof ViewGroup) {
                ViewGroup fragmentRoot = (ViewGroup) fragmentView;
                // Only GTJA is scanned. Every other tid gets false, so saveTemporaryAccount never
                // keeps its account and its loginState only ever becomes 2.
                if (account.getTid().equals("GTJA")) {
                    String[] checkingTargets = new String[] {"证券总资产", "证券市值", "当日盈亏", "可用资金", "退出登录", "资产请求失败"};
                    // A TextView matches when its text contains any one of the labels as a
                    // substring.
                    return containsAnyText(fragmentRoot, checkingTargets);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and stops at the first match. Only visible children are checked,
     * so an invisible or gone ViewGroup is skipped along with everything inside it. The group
     * passed in is not itself tested, and an empty group returns false.
     */
    private boolean containsAnyText(ViewGroup group, String[] checkingTargets) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = group.getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {
                if (childView instanceof ViewGroup) {
                    boolean contained = containsAnyText((ViewGroup) childView, checkingTargets);
                    if (contained) {
                        return true;
                    }
                } else if (childView instanceof TextView) {
                    TextView textView = (TextView) childView;
                    String content = textView.getText().toString();
                    for (String target : checkingTargets) {
                        if (content.contains(target)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void setExitButtonVisible(boolean visible) {
        View existButton = findViewById(R.id.temporary_account_exit);
        // Hiding the button leaves any earlier click listener in place; the listener is only
        // attached when the button is shown.
        existButton.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            existButton.setOnClickListener(new OnClickListener() {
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

    private void reportExit() {
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        reportEvent(4, data);
    }

    private void reportLoginState() {
        JsonObject data = new JsonObject();
        data.addProperty("tid", account.getTid());
        // Sent only by checkLoginState, when a check finds login content after an earlier check
        // found none.
        reportEvent(2, data);
    }

    private void reportLogin() {
        // The report runs on the IO worker one second after scheduling. It reads loginState when
        // it runs, so is_login is false until a check has found content, including while
        // loginState is still -1.
        RxSchedulers.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                // The task runs a second later, so it checks the account again before reading the
                // tid.
                if (account == null) {
                    return;
                }
                // 打点上报
                TrackEvent uploadInAppBrowserStatus = new TrackEvent(1502, 0);
                uploadInAppBrowserStatus.addProperty("tid", account.getTid());
                EventTracker.track(uploadInAppBrowserStatus);

                // 上报登录状态
                JsonObject data = new JsonObject();
                data.addProperty("tid", account.getTid());
                data.addProperty("is_login", loginState == 1);
                reportEvent(1, data);
            }
        }, 1, TimeUnit.SECONDS);
    }

    private void reportEvent(final int eventKey, JsonObject data) {
        // The id joins four parts with '|': the user id, the current time in milliseconds, the
        // fixed 1525 and the event key. For example, uid "u1" with key 1 gives
        // "u1|<millis>|1525|1".
        final String id = String.format("%s|%s|%s|%s", AccountSession.getInstance().getUid(),
                System.currentTimeMillis(), 1525, eventKey);

        // Any failure in serializing or logging goes to ErrorHandler2, so it does not escape the
        // scheduled tasks that call this method.
        try {
            EventFacade.logCustom(id, GsonHolder.getGson().toJson(data));
        } catch (Exception e) {
            ErrorHandler2.handle(e);
        }
    }
}
