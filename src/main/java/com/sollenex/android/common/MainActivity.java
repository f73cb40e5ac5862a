package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.event.AppForegroundEvent;
import com.sollenex.android.common.userguide.RecommendUserActivity;
import com.sollenex.android.common.widget.MainTabHost;
import com.sollenex.android.community.draftbox.event.DraftSaveSuccessEvent;
import com.sollenex.android.community.home.event.RefreshEvent;
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterContainerFragment;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.android.app.AppObservable;
import rx.functions.Action1;

/**
 * The home screen: the tab bar of the app's main pages (MainTabHost) and the badge of unread
 * messages. The extra "extra_notification" that callers pass picks the tab it shows; a link it is
 * opened with (its data) opens that link's screen through UrlRouter.
 */
public class MainActivity extends AppBaseActivity implements QuoteCenterContainerFragment.IErrorMessageHolder {
    public static final String EXTRA_NOTIFICATION = "extra_notification";

    /**
     * Every MainActivity that is alive, oldest first.
     */
    public static final List<WeakReference<MainActivity>> activityStack = new ArrayList<>();

    MainTabHost mainTabHost;
    TextView messageNotice;

    private Unbinder unbinder;
    private String unreadCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // each tab page carries its own bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        activityStack.add(new WeakReference<>(this));
        EventBus.getDefault().register(this);

        mainTabHost.setupFragmentHost(this, getSupportFragmentManager(), R.id.real_tab_content);
        mainTabHost.setupTabs(tradeBundle(getIntent()), tabTag(getIntent()));
        mainTabHost.setCurrentTabByTag(tabTag(getIntent()));
        addSubscription(AppObservable.bindActivity(this, MessageSubjects.unreadCountSubject)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        setUnreadCount(count);
                    }
                }));
        handleIntent(getIntent());
    }

    /** The launcher: no window bar over the tabs, and no swipe that closes the program. */
    @Override
    public boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_NOTIFICATION)) {
            mainTabHost.setCurrentTabByTag(tabTag(intent));
        }
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            MainActivity activity = activityStack.get(i).get();
            if (activity == null || activity == this) {
                activityStack.remove(i);
            }
        }
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * The tab that an "extra_notification" value opens: the trade pages for the broker, simulated
     * and paper accounts and the trade login, "my" page for the settings, the home page otherwise.
     */
    static String tabTag(Intent intent) {
        switch (intent.getIntExtra(EXTRA_NOTIFICATION, -1)) {
            case 9:
            case 10:
            case 1003:
            case 1007:
            case 1009:
                return MainTabHost.TRADE_TAG;
            case 11:
                return MainTabHost.MY_TAG;
            default:
                return MainTabHost.HOME_TAG;
        }
    }

    /**
     * The trade page's arguments: the broker account to show, and the paper-trade page for 1003.
     */
    static Bundle tradeBundle(Intent intent) {
        Bundle bundle = new Bundle();
        Parcelable account = intent.getParcelableExtra("arg_tid_sdk_broker_to_show");
        if (account != null) {
            bundle.putParcelable("arg_tid_sdk_broker_to_show", account);
        }
        if (intent.getIntExtra(EXTRA_NOTIFICATION, -1) == 1003) {
            bundle.putString("page_type", "moni");
        }
        return bundle;
    }

    private void handleIntent(Intent intent) {
        if (intent.getIntExtra(EXTRA_NOTIFICATION, -1) == 13) {
            openMessages();
        }
        if (intent.getBooleanExtra("extra_to_recommend_user", false)) {
            Intent recommend = new Intent(this, RecommendUserActivity.class);
            recommend.putExtra("stock_ids", intent.getStringExtra("stock_ids"));
            startActivity(recommend);
        }
        if (intent.getBooleanExtra("extra_need_login", false)) {
            DefaultUrlOpener.INSTANCE.open(this, "/account_login");
        }
        if (intent.getData() != null) {
            UrlRouter.route(intent.getDataString(), this);
        }
    }

    private void setUnreadCount(int count) {
        unreadCount = String.valueOf(count);
        messageNotice.setText(count > 99 ? "99+" : unreadCount);
        messageNotice.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void openMessages() {
        DefaultUrlOpener.INSTANCE.open(this, "/recent_talk");
    }

    public void openMessageCenter() {
        openMessages();
    }

    /**
     * The title of the tab that is shown.
     */
    public String getCurrentTitle() {
        View tab = mainTabHost.getCurrentTabView();
        TextView name = tab == null ? null : (TextView) tab.findViewById(R.id.tab_name);
        return name == null ? "" : name.getText().toString();
    }

    /**
     * Selecting the shown tab again makes its page reload.
     */
    public void refresh() {
        mainTabHost.setCurrentTab(mainTabHost.getCurrentTab());
    }

    /**
     * The home tab turns into a refresh button while the timeline is scrolled down.
     */
    public void setRefreshHintVisible(boolean visible) {
        EventBus.getDefault().post(new RefreshEvent(visible));
    }

    /**
     * The number of new statuses on the home tab; 0 hides it.
     */
    public void updateTabBadge(int count) {
        View tab = mainTabHost.getTabWidget().getChildTabViewAt(0);
        TextView badge = tab == null ? null : (TextView) tab.findViewById(R.id.tab_badge);
        if (badge != null) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showTip(String message) {
        showToast(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back in the foreground, the shown page reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEnterForegroundEvent(AppForegroundEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDraftSaveSuccessEvent(DraftSaveSuccessEvent event) {
        showToast(getString(R.string.main_draft_saved));
    }
}
