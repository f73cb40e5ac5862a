/*
 * Shows the current user's profile screen. A header shows either login choices, for anonymous or
 * incomplete accounts, or the user's name, avatar, counts and verification icons. Below it is a
 * list of menu sections built from a stored JSON config. That config is read from local storage on
 * the io worker, split into per-section maps, and handed to the main worker to refill the adapter;
 * when storage is empty or cannot be parsed, a network request fetches and stores it and parsing
 * runs again. Local broadcasts for user updates and logins refresh the header and menu, and
 * toggling day/night restarts the screen with a flag that changes back navigation.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.profilemenu.ProfileMenuStorage;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.account.LoginActivity;
import com.sollenex.android.common.account.LoginVerifier;
import com.sollenex.android.common.account.ThirdAuthHelper;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.account.onelogin.OneLoginAuthHelper;
import com.sollenex.android.common.account.onelogin.OneLoginPreFetcher;
import com.sollenex.android.common.adapter.ProfileMenuAdapter;
import com.sollenex.android.common.model.ProfileMenuItem;
import com.sollenex.android.common.model.ProfileMenuSection;
import com.sollenex.android.common.setting.NewSettingActivity;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.community.UserFollowingActivity;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.WebViewPool;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeListActivity;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The two local broadcast receivers are registered in onCreate and unregistered in onDestroy, so
 * their callbacks can only touch this activity's views while it is alive.
 */
public class MyProfileActivity extends AppBaseActivity {
    @BindView(R.id.profile_image)
    NetImageView profileView;

    @BindView(R.id.vImage)
    UserVerifiedIconsView verifyImage;

    @BindView(R.id.screen_name)
    TextView screenName;

    @BindView(R.id.user_description)
    TextView userDescription;

    @BindView(R.id.status_count)
    TextView statusCount;

    @BindView(R.id.follow_count)
    TextView followCount;

    @BindView(R.id.follower_count)
    TextView followerCount;

    @BindView(R.id.cube_count)
    TextView cubeCount;

    /**
     * Menu data in the shape the adapter takes: each entry is a one-key map from the section's
     * index string to its items, and sectionTitles maps the same index strings to titles.
     * parseMenuConfig replaces both on the io worker, and updateMenuAdapter reads them on the main
     * worker.
     */
    List<Map<String, List<Object>>> menuSections = new ArrayList<>();
    Map<String, String> sectionTitles = new HashMap<>();

    /**
     * Null until the user cache or the network fills it; the header tap handlers below put it into
     * intents even when it is still null.
     */
    private User currentUser;
    /**
     * Read once from the session in onCreate and used as the key for the user cache lookup in
     * updateUserSection.
     */
    private long userId;
    private ProfileMenuAdapter adapter;

    @BindView(R.id.action_day)
    View actionDay;
    @BindView(R.id.action_night)
    View actionNight;
    private boolean themeChanged = false;

    /**
     * Takes the user from the "user_key" extra when the intent has extras, then redraws the header
     * without re-checking the bind-phone tip.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                currentUser = intent.getExtras().getParcelable("user_key");
            }
            updateUserSection(false);
        }
    };

    /**
     * After a login, the header is redrawn and the menu is reloaded, because parseMenuConfig picks
     * the stored config by whether the session is anonymous.
     */
    private BroadcastReceiver loggedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserSection(false);
            scheduleMenuRefresh();
            // The tip is evaluated a second later, on the main worker, instead of right away.
            RxSchedulers.mainWorker.schedule(MyProfileActivity.this::updateBindPhoneTip, 1, TimeUnit.SECONDS);
        }
    };

    private ListView listView;

    @BindView(R.id.anonymous_user_info_row)
    ViewGroup anonymousUserRowLayout;

    @BindView(R.id.bind_phone_tip)
    ViewGroup bindingPhoneLayout;

    @BindView(R.id.close_tip)
    View closeBindPhoneTip;

    @BindView(R.id.logon_user_info_row)
    ViewGroup logonUserRowLayout;

    @BindView(R.id.name_container)
    ViewGroup nameContainer;

    @BindView(R.id.login_mode)
    ViewGroup loginModeLayout;

    @BindView(R.id.login_default)
    ViewGroup defaultLoginLayout;

    @BindView(R.id.tv_tips)
    View tvTips;

    @BindView(R.id.tv_login_wx)
    TextView tvLoginWx;

    @BindView(R.id.tv_login_phone)
    TextView tvLoginPhone;

    @BindView(R.id.iv_last_by_weixin)
    ImageView lastByWx;
    @BindView(R.id.iv_last_by_weibo)
    ImageView lastByWeibo;
    @BindView(R.id.iv_last_by_qq)
    ImageView lastByQq;

    @BindView(R.id.rl_login_wx)
    ViewGroup loginWXLayout;

    @BindView(R.id.rl_login_more)
    ViewGroup loginMoreLayout;

    @BindView(R.id.rl_login_phone)
    ViewGroup loginPhoneLayout;

    @BindView(R.id.rl_login_qq)
    ViewGroup loginQQLayout;

    @BindView(R.id.rl_login_weibo)
    ViewGroup loginWeiboLayout;

    @BindView(R.id.tv_login)
    TextView loginView;

    @BindView(R.id.login_more)
    TextView loginMore;

    /**
     * lastLoginType is compared with modeNone in updateUserSection; the last-login badge is
     * refreshed only when it holds another value.
     */
    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private int lastLoginType = modeNone; // mode type

    private ThirdAuthHelper loginManager;
    /**
     * Registered only when the WeChat row is tapped; it passes the returned login intent to
     * loginManager to finish the third-party login.
     */
    private BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loginManager.handleLoginIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_cmy_my_profile);
        // Set to true only by onThemeToggle, when it relaunches this screen after switching theme.
        themeChanged = getIntent().getBooleanExtra("extra_is_theme_changed", false);

        userId = AccountSession.getInstance().getTokenTime();
        listView = findViewById(R.id.list_view);
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.my_profile_header, listView, false);
        // The header is added before setAdapter and before ButterKnife.bind, and the adapter and
        // header code below use the bound fields, so those calls must come after the bind.
        listView.addHeaderView(headerView);
        ButterKnife.bind(this);

        loginManager = new ThirdAuthHelper(this);
        // Built over the initial empty collections; updateMenuAdapter refills it once
        // parseMenuConfig has run.
        adapter = new ProfileMenuAdapter(this, R.layout.grid_item, menuSections, sectionTitles, 3, null);
        listView.setAdapter(adapter);
        updateThemeButtons();
        // true makes the logged-in branch evaluate the bind-phone tip; later calls from the
        // receivers pass false.
        updateUserSection(true);
        reloadMenu();

        // Receivers are registered on the application-level manager, and onDestroy unregisters
        // them from the same instance.
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(userUpdateReceiver, new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO"));
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(loggedInReceiver, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    @Override
    protected boolean shouldSwipeBack() {
        // A screen restarted by a theme toggle turns off swipe-back, so leaving it goes through
        // onBackPressed, which returns to MainActivity.
        return !themeChanged;
    }

    /**
     * 更新用户按钮配置数据
     */
    private void requestProfileMenuConfig() {
        //请求更新用户Menu config
        final String menuKey = RemoteConfigSync.getProfileMenuConfigKey();
        // The last stored update time is sent as a string, and it is 0 when none is stored.
        long timeStamp = PreferenceHelper.getProfileMenuConfigUpdatedAlt(0L);

        ApiManager.getHttpClient().getProfileMenuConfig(menuKey, String.valueOf(timeStamp), new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                onMenuLoaded(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                //do nothing
            }

            // Expects a response shaped like {"data": {menuKey: {...}}}. It stores the object
            // under menuKey and then re-parses with updateUI true so the new sections reach the
            // adapter.
            public void onMenuLoaded(JsonObject data){
                if (data != null && !JsonFieldReader.isAbsent(data, "data")) {
                    JsonObject json = data.getAsJsonObject("data");
                    saveProfileMenu(menuKey, json.getAsJsonObject(menuKey));
                    loadMenuInBackground(true);
                }
            }
        });
    }

    /**
     * Stores the "content" array re-serialized to a string. A null or JSON-null object, or one
     * without "content", stores nothing.
     */
    private void saveProfileMenu(String key, JsonObject theJson) {
        LogManager.INSTANCE.debug("syncProfileMenu() data = " + theJson);
        if (theJson != null && !theJson.isJsonNull() && !JsonFieldReader.isAbsent(theJson, "content")) {
            int type = theJson.get("update_type").getAsInt();
            long timeStamp = theJson.get("timestamp").getAsLong();

            JsonArray content = theJson.getAsJsonArray("content");
            Gson gson = GsonHolder.GsonProvider.getGson();
            String contentStr = gson.toJson(content);
            LogManager.INSTANCE.debug("syncProfileMenu() content = " + contentStr);

            // The "profileMenuConfig_V12" key goes to the logged-in slot and any other key goes to
            // the anonymous slot, each with its own timestamp preference.
            if ("profileMenuConfig_V12".equals(key)) {
                ProfileMenuStorage.setProfileMenuConfig(contentStr);
                // Content is stored whatever update_type is, but the timestamp is saved only when
                // update_type is above 0.
                if (type > 0) {
                    PreferenceHelper.setProfileMenuConfigUpdated(timeStamp);
                }
            } else {
                ProfileMenuStorage.setAnonymousProfileMenuConfig(contentStr);
                if (type > 0) {
                    PreferenceHelper.setProfileMenuConfigUpdatedAnonymous(timeStamp);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the visible menu items each time the screen returns to the front, without
        // re-parsing the config.
        adapter.notifyDataSetChanged();
        EventFacade.report(new TrackEvent(3000, 0));
    }

    private void reloadMenu() {
        loadMenuInBackground(true);
    }

    /**
     * Runs on the main worker and copies the current menuSections and sectionTitles fields into
     * the adapter, then redraws.
     */
    private void updateMenuAdapter() {
        adapter.clear();
        adapter.addAll(menuSections);
        adapter.setHeaders(sectionTitles);
        adapter.notifyDataSetChanged();
    }

    private void scheduleMenuRefresh() {
        // Delays the reload by one second after a login broadcast.
        RxSchedulers.mainWorker.schedule(this::reloadMenuDelayed, 1000, TimeUnit.MILLISECONDS);
    }

    private void reloadMenuDelayed() {
        reloadMenu();
    }

    private void updateThemeButtons() {
        boolean isNightMode = AppEngine.getInstance().isNightMode();
        // Only one of the two buttons is visible: night mode shows the day button and day mode
        // shows the night button, and both share one toggle listener.
        if (isNightMode) {
            actionDay.setVisibility(View.VISIBLE);
            actionNight.setVisibility(View.GONE);
        } else {
            actionDay.setVisibility(View.GONE);
            actionNight.setVisibility(View.VISIBLE);
        }
        actionDay.setOnClickListener(themeToggleListener);
        actionNight.setOnClickListener(themeToggleListener);
    }

    @OnClick(R.id.action_setting)
    public void actionSetting() {
        startActivity(new Intent(this, NewSettingActivity.class));
        // 3001:设置按钮
        EventFacade.reportPosition(3000, 3001);
    }

    @OnClick(R.id.action_back)
    public void actionBack() {
        onBackPressed();
    }

    private View.OnClickListener themeToggleListener = this::onThemeToggle;

    private void onThemeToggle(View v) {
        // The web view pool is cleared before the theme flips, then a fresh copy of this screen is
        // started with the theme-changed flag and a fade transition.
        WebViewPool.getInstance().clearPool();
        ThemeManager.toggleNightMode(this);

        Intent intent = new Intent(this, MyProfileActivity.class);
        intent.putExtra("extra_is_theme_changed", true);
        startActivity(intent);
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
        // The old instance finishes one second later, not right away.
        RxSchedulers.mainWorker.schedule(this::finishAfterDelay, 1000, TimeUnit.MILLISECONDS);
    }

    private void finishAfterDelay() {
        finish();
    }

    private void loadMenuInBackground(final boolean updateUI) {
        // Skips work once the activity is destroyed, for example when a menu response arrives
        // after the screen has closed.
        if (isDestroyed()) {
            return;
        }
        RxSchedulers.ioWorker.schedule(() -> parseMenuConfig(updateUI));
    }

    private void parseMenuConfig(boolean updateUI) {
        String menuStr;
        // Anonymous sessions read the anonymous config slot and all others read the logged-in
        // slot, which matches how saveProfileMenu routes keys.
        if (AccountSession.getInstance().isAnonymous()) {
            menuStr = ProfileMenuStorage.getAnonymousProfileMenuConfig();
        } else {
            menuStr = ProfileMenuStorage.getProfileMenuConfig();
        }

        // Each fallback here returns after starting a network request. When the response stores
        // usable content, loadMenuInBackground brings control back to this method.
        if (TextUtils.isEmpty(menuStr)) {
            requestProfileMenuConfig();
            return;
        }

        // A stored config that starts with "{" is an object, not the section array this screen
        // parses, so it is not used and a network fetch is requested instead.
        if (menuStr.startsWith("{")) {
            requestProfileMenuConfig();
            return;
        }

        List<ProfileMenuSection> sections = null;
        try {
            TypeToken<List<ProfileMenuSection>> menuSectionTypeToken = new TypeToken<List<ProfileMenuSection>>() {
            };
            sections = GsonHolder.GsonProvider.getGson().fromJson(menuStr, menuSectionTypeToken.getType());
        }catch (Exception e){
            LogManager.INSTANCE.error(e);
        }
        if(sections == null){
            requestProfileMenuConfig();
            return;
        }

        Map<String, String> newTitles = new HashMap<>();
        List<Map<String, List<Object>>> newSections = new ArrayList<>();

        // For example, sections [A, B] give titles {"0": A's title, "1": B's title} and sections
        // [{"0": A's items}, {"1": B's items}].
        for (int sectionIdx = 0; sectionIdx < sections.size(); ++sectionIdx) {
            ProfileMenuSection section = sections.get(sectionIdx);
            String sectionIdxStr = String.valueOf(sectionIdx);
            newTitles.put(sectionIdxStr, section.getSection());
            List<Object> menuItems = new ArrayList<>();
            List<ProfileMenuItem> menus = section.getList();

            for (ProfileMenuItem item : menus) {
                menuItems.add(item);
            }

            Map<String, List<Object>> kv = new HashMap<>();
            kv.put(sectionIdxStr, menuItems);
            newSections.add(kv);
        }
        // Both fields are replaced by assignment only after the new collections are fully built,
        // so updateMenuAdapter never reads a half-filled list.
        sectionTitles = newTitles;
        menuSections = newSections;

        // This runs on the io worker, so the adapter refresh is posted to the main worker once
        // all sections are added.
        if (updateUI) {
            RxSchedulers.mainWorker.schedule(this::updateMenuAdapter);
        }
    }

    private void updateUserSection(boolean firstTime) {
        // Anonymous sessions and sessions that need login both get the login row. needsLogin shows
        // a single button that completes the user info, while a plain anonymous session shows the
        // third-party login choices.
        if (AccountSession.getInstance().isAnonymous() || AccountSession.getInstance().needsLogin()) {
            anonymousUserRowLayout.setVisibility(View.VISIBLE);
            logonUserRowLayout.setVisibility(View.GONE);

            if (AccountSession.getInstance().needsLogin()) {
                loginModeLayout.setVisibility(View.GONE);
                loginMore.setVisibility(View.GONE);
                defaultLoginLayout.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.GONE);
                loginView.setText(R.string.complete_user_info);
            } else {
                showViews(loginModeLayout, loginWeiboLayout, loginQQLayout, loginMore, tvTips);
                hideViews(loginMoreLayout, tvLoginPhone, tvLoginWx, defaultLoginLayout);
            }

            if (lastLoginType != modeNone) {
                updateLastLoginIcon();
            }

            loginView.setOnClickListener(this::onLoginClick);
            loginWeiboLayout.setOnClickListener(this::onWeiboLoginClick);
            loginQQLayout.setOnClickListener(this::onQqLoginClick);
            loginWXLayout.setOnClickListener(this::onWeixinLoginClick);
        } else {
            anonymousUserRowLayout.setVisibility(View.GONE);
            logonUserRowLayout.setVisibility(View.VISIBLE);

            // The bind-phone tip is evaluated here only on the first call from onCreate; the login
            // receiver schedules its own check.
            if (firstTime) {
                updateBindPhoneTip();
            }

            // The header is first drawn from the cached user, and fetchUserInfo then replaces it
            // with fresh data.
            currentUser = UserCacheManager.getInstance().getUser(userId);
            bindUserInfo();
            logonUserRowLayout.setOnClickListener(this::onUserRowClick);

            // With no HTTP client the method returns here and skips the fetch; the anonymous
            // branch always reaches fetchUserInfo, which does nothing for anonymous sessions.
            if (ApiManager.getHttpClient() == null) {
                return;
            }
        }

        fetchUserInfo();
    }

    private void onLoginClick(View v) {
        LoginHelper.startLogin(this);
    }

    private void onWeiboLoginClick(View v) {
        loginManager.loginWeibo();
    }

    private void onQqLoginClick(View v) {
        loginManager.loginQq();
    }

    private void onWeixinLoginClick(View v) {
        // The receiver is unregistered before it is registered, so repeated taps leave at most one
        // registration and each result is delivered once.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wechatLoginReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wechatLoginReceiver, new IntentFilter("wechat_intent_login"));
        loginManager.loginWechat();
    }

    private void onUserRowClick(View v) {
        // Opens the profile only once a user with a non-empty screen name is loaded.
        if(currentUser != null && !TextUtils.isEmpty(currentUser.getScreenName())) {
            Intent intent = new Intent();
            intent.setClass(this, UserProfileActivity.class);
            intent.putExtra("extra_user", currentUser);
            startActivity(intent);
        }
    }

    private void updateLastLoginIcon() {
        int mode = SnowballPrefs.getLastLoginMode(this, -1);
        // Badges change only when the stored last login mode equals 5; otherwise they are left as
        // they are.
        if (mode != 5) {
            return;
        }

        String by = SnowballPrefs.getLastThirdAuthLoginBy(this, "");
        // All three badges are hidden first, then at most one is shown; an unknown or empty
        // provider value leaves all of them hidden.
        lastByWx.setVisibility(View.GONE);
        lastByWeibo.setVisibility(View.GONE);
        lastByQq.setVisibility(View.GONE);

        if ("wechat".equals(by)) {
            lastByWx.setVisibility(View.VISIBLE);
        } else if ("weibo".equals(by)) {
            lastByWeibo.setVisibility(View.VISIBLE);
        } else if ("qq".equals(by)) {
            lastByQq.setVisibility(View.VISIBLE);
        }
    }

    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    private void updateBindPhoneTip() {
        // Listeners are set again on every call. The tip is hidden when the cached user has a
        // bound phone or the reminder was cancelled before.
        bindingPhoneLayout.setOnClickListener(this::onBindPhoneClick);
        closeBindPhoneTip.setOnClickListener(this::onCloseBindTipClick);

        if (AccountSession.getInstance().getCachedUserInfo().isPhoneBound() || PreferenceHelper.getKeyBindingPhoneReminderCanceled(false)) {
            bindingPhoneLayout.setVisibility(View.GONE);
        } else {
            bindingPhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onBindPhoneClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, VerifyPhoneNumActivity.class);
        intent.putExtra("extra_verify_phone_intent", 3);
        startActivity(intent);
        // Opening phone verification also cancels the reminder for good, so the tip does not come
        // back after returning.
        PreferenceHelper.setKeyBindingPhoneReminderCanceled(true);
        bindingPhoneLayout.setVisibility(View.GONE);
    }

    private void onCloseBindTipClick(View view) {
        bindingPhoneLayout.setVisibility(View.GONE);
        PreferenceHelper.setKeyBindingPhoneReminderCanceled(true);
    }

    private void fetchUserInfo() {
        if (!AccountSession.getInstance().isAnonymous()) {
            // Only non-anonymous sessions fetch. The result is saved to the user cache, becomes
            // currentUser and is drawn into the header, and errors are shown as a toast.
            ApiManager.getHttpClient().fetchUser(AccountSession.getInstance().getTokenTime(), new HostBoundListener<User>(this) {
                @Override
                public void onResponse(User result) {
                    onUserLoaded(result);
                }

                @Override
                public void onErrorResponse(SNBFClientException ex) {
                    ToastUtils.showError(ex);
                }

                public void onUserLoaded(User result){
                    UserCacheManager.getInstance().saveUser(result);
                    currentUser = result;
                    bindUserInfo();

                    // When no user name is stored yet, the fetched screen name is saved and the
                    // header section is redrawn.
                    if (TextUtils.isEmpty(AccountPreferences.getUserName()) && !TextUtils.isEmpty(currentUser.getScreenName())) {
                        AccountPreferences.setUserName(currentUser.getScreenName());
                        updateUserSection(false);
                    }
                }
            });
        }
    }

    private void bindUserInfo() {
        if (currentUser != null) {
            screenName.setText(currentUser.getScreenName());
            // Verification icons are updated in a post to the name view, so they run after layout,
            // when measured widths are available.
            screenName.post(this::updateVerifyIcons);

            userDescription.setText(SNBHtmlUtil.fromHtml(currentUser.getDescription(), this));
            profileView.loadImage(currentUser.getProfileImageWidth_100());
            // Status, follower and following counts go through TextFormatter.formatCount, while
            // the cube count is shown as a plain number.
            statusCount.setText(TextFormatter.formatCount(currentUser.getStatusesCount()));
            followerCount.setText(TextFormatter.formatCount(currentUser.getFollowersCount()));
            followCount.setText(TextFormatter.formatCount(currentUser.getFriendsCount()));

            cubeCount.setText(String.valueOf(currentUser.getCubeCount()));
        }
    }

    private void updateVerifyIcons() {
        verifyImage.setShowRealName(true);
        // Icons get the space the container leaves beside the name; for example, a 600 px
        // container with a 400 px name leaves 200 px.
        int extraWidth = nameContainer.getMeasuredWidth() - screenName.getMeasuredWidth();
        verifyImage.setMaxWidth(extraWidth);
        verifyImage.setVerifiedTypes(currentUser.getVerifiedFlags());
    }

    @OnClick({R.id.login_more, R.id.rl_login_phone, R.id.tv_login_wx})
    public void clickLoginMore(View view) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        // The phone row sets extra_mode to 4 and the other two views set it to 2;
        // extra_ignore_storage_mode is always true.
        if (view.getId() == R.id.rl_login_phone) {
            intent.putExtra("extra_mode", 4);
        } else {
            intent.putExtra("extra_mode", 2);
        }

        bundle.putBoolean("extra_ignore_storage_mode", true);
        intent.putExtras(bundle);
        // The phone mode first runs OneLoginPreFetcher, which decides asynchronously whether the
        // phone check runs before LoginActivity starts.
        if (intent.getIntExtra("extra_mode", 0) == 4) {
            new OneLoginPreFetcher(needPhoneCheck -> launchWithPhoneCheck(intent, needPhoneCheck)).start(this);
        } else {
            startActivity(intent);
        }
        // These paths lead to LoginActivity rather than the WeChat flow, so any WeChat receiver
        // registered earlier is dropped.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wechatLoginReceiver);
    }

    private void launchWithPhoneCheck(Intent intent, boolean needPhoneCheck) {
        if (needPhoneCheck) {
            // When a phone check is needed, one-tap login is tried first, and LoginActivity starts
            // only through the fallback callback.
            new OneLoginAuthHelper(1).requestLogin(this, new OneLoginAuthHelper.LoginFailureHandler() {
                @Override
                public void onLoginFallback() {
                    startActivity(intent);
                }
            });
        } else {
            startActivity(intent);
        }
    }

    @OnClick(R.id.profile_wrapper)
    public void userStatus() {
        // currentUser is passed as is, so the target screen may get null when no user has loaded
        // yet.
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("extra_user", currentUser);
        startActivity(intent);
    }

    @OnClick(R.id.user_followers_wrapper)
    public void userFollowers() {
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("extra_list_type", 2);
        intent.putExtra("extra_user", currentUser);
        startActivity(intent);
    }

    @OnClick(R.id.user_followers_count_wrapper)
    public void userFollows() {
        Intent intent = new Intent(this, UserFollowingActivity.class);
        intent.putExtra("extra_list_type", 1);
        intent.putExtra("extra_user", currentUser);
        startActivity(intent);
    }

    @OnClick(R.id.action_cube)
    public void userCubes() {
        Intent intent = new Intent(this, CubeListActivity.class);
        intent.putExtra("extra_user", currentUser);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A theme-restarted screen returns to MainActivity with CLEAR_TOP before it finishes, so
        // activities above MainActivity in the back stack are removed.
        if (themeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to loginManager so the third-party login flows started from this
        // screen can finish.
        loginManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(loggedInReceiver);
        // The WeChat receiver is also unregistered, since it may have been registered by a tap.
        if (wechatLoginReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wechatLoginReceiver);
        LoginVerifier.getInstance().release();
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode sets the night style directly, while day mode uses the base class's theme.
        boolean isNightMode = AppEngine.getInstance().isNightMode();
        if (isNightMode) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
