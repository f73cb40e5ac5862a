/*
 * Hosts the public timeline screen: an app bar with a profile icon, search text, header shortcut
 * buttons and a quick-action popup, above a ViewPager with one PublicTimelineItemFragmentV2 per
 * category. onCreate registers six local broadcast receivers and starts a four-minute refresh
 * cycle on a MessageDispatcher; onDestroy unregisters them and cancels the pending message.
 * onCreateView inflates and binds the root view once and reuses it later, and onViewCreated then
 * builds the header buttons and the category pager, shows the user icon and search text, and may
 * start onboarding guide popups. The pager adapter records each page fragment in itemFragments as
 * it is instantiated, and currentPosition picks which one refreshCurrentItem and onActivityResult
 * reach. Categories, header buttons and search hots come from JSON kept in preferences.
 */
package com.sollenex.android.publictimeline.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.image.view.NetImageView;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.AsyncExecutor;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.base.util.MessageCallback;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.NotificationHelper;
import com.sollenex.android.community.timeline.promotion.NewUserCardManager;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.InterestedActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.MyProfileActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.EnterButton;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.util.StatusBarHelper;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.PostMenuActivity;
import com.sollenex.android.community.TimelineMenuActivity;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener;
import com.sollenex.android.publictimeline.ui.view.FixAppBarLayoutBehavior;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class PublicTimelineFragmentV2 extends BaseTimelineFragment implements BaseTimelineFragment.Refreshable {

    /**
     * JSON array of eight category objects, each with category, column and en fields.
     * setupCategoryPager uses it when nothing is stored and falls back to it when the stored list
     * fails its check. Its second entry has category 6, the value that check requires at index 1.
     */
    private static final String DEFAULT_CATEGORIES = "[{\"category\":200,\"column\":\"\u5934\u6761\",\"en\":\"personal_recommend\"},{\"category\":6,\"column\":\"\u76f4\u64ad\",\"en\":\"livenews\"},{\"category\":111,\"column\":\"\u623f\u4ea7\",\"en\":\"property\"},{\"category\":102,\"column\":\"\u6e2f\u80a1\",\"en\":\"hk\"},{\"category\":104,\"column\":\"\u57fa\u91d1\",\"en\":\"financial_management\"},{\"category\":101,\"column\":\"\u7f8e\u80a1\",\"en\":\"us\"},{\"category\":110,\"column\":\"\u4fdd\u9669\",\"en\":\"insurance\"},{\"category\":105,\"column\":\"\u6caa\u6df1\",\"en\":\"cn\"}]";

    @BindView(R.id.public_timeline_actionbar)
    View actionBar;
    @BindView(R.id.user_profile_icon)
    NetImageView userProfileIcon;
    @BindView(R.id.tv_search)
    TextView searchText;
    @BindView(R.id.quick_action)
    FrameLayout adIcon;
    @BindView(R.id.quick_action_sign)
    ImageView quickActionSign;
    @BindView(R.id.unread_count)
    ImageView unReadCount;
    @BindView(R.id.public_timeline_header_container)
    LinearLayout headerContainer;
    @BindView(R.id.layout_quick_add)
    LinearLayout layoutQuickAdd;
    @BindView(R.id.divider)
    View viewDivider;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_add_stock)
    ImageView ivAddStock;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    TabPageIndicator indicator;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;

    /**
     * Inflated on the first onCreateView and kept for the fragment's lifetime. The broadcast
     * receivers read a non-null value as the sign that a view exists.
     */
    private View rootView;
    /**
     * Set to true once loadHeaderButtons has added its buttons.
     */
    boolean headerLoaded;
    private PopWindowHolder popWindowHolder;
    private ItemPagerAdapter pagerAdapter;
    /**
     * Sized to the category count by setupCategoryPager. Its length is also the adapter's page
     * count. Slot i stays null until the adapter instantiates page i, so every reader checks for
     * null.
     */
    private PublicTimelineItemFragmentV2[] itemFragments;
    /**
     * Replaced as a whole by setupCategoryPager. Index i gives the category of page i and of
     * itemFragments[i].
     */
    private List<PublicTimelineCategory> categories = new ArrayList<>();
    private int currentPosition;    // current position of the view pager
    /**
     * Holds the latest app bar state so pages created later start with it instead of a default.
     */
    private AppBarStateChangeListener.State appBarState;
    /**
     * Created in onCreate before the first scheduleRefresh. It is also handed to every page
     * fragment as its messageHandler.
     */
    private MessageDispatcher handler;
    // Message 100 (scheduleRefresh) refreshes the current page and starts the next 4 minutes.
    private MessageCallback handlerCallback = msg -> {
        // Message 100 reschedules itself each time it runs, so the cycle keeps going until
        // onDestroy removes message 100.
        if (msg.what == 100) {
            refreshCurrentItem();
            scheduleRefresh();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }
    };
    private PrivacyAgreementDialogManager privacyDialogManager;
    /**
     * Stays 0 unless showStockGuide ran first, which sets it to 1. The personal-guide events
     * report it as added, so "1" means the stock guide came before.
     */
    private int addedCount;
    /**
     * True from onResume until onStop. showGeneralNotice also clears it after launching a notice,
     * so at most one notice opens per resume.
     */
    private boolean isResumed;
    /**
     * Each receiver wraps its action with receiver(), so it does nothing when no view or context
     * is present. They are registered in onCreate under separate action strings.
     */
    private BroadcastReceiver enterButtonReceiver = receiver(this::loadHeaderButtons);
    private BroadcastReceiver userInfoReceiver = receiver(this::loadCurrentUser);
    private BroadcastReceiver searchTextReceiver = receiver(this::updateSearchText);
    /**
     * privacyDialogManager is created in onCreate before this receiver is registered, so the
     * lambda never meets a null manager.
     */
    private BroadcastReceiver privacyDialogReceiver = receiver(() -> privacyDialogManager.checkAndShowPrivacyDialog());
    private BroadcastReceiver generateNoticeReceiver = receiver(this::scheduleNoticeShow);
    private BroadcastReceiver pushNoticeReceiver = receiver(() -> {
        // The push-notification dialog is offered only while the fragment is visible; broadcasts
        // at other times are dropped.
        if (isVisible()) {
            NotificationHelper.showNotificationDialogIfNeeded();
        }
    });

    /** A receiver that runs action while this fragment has its view. */
    private BroadcastReceiver receiver(Runnable action) {
        // Receivers stay registered from onCreate to onDestroy, longer than the view lives. This
        // check skips actions that would touch views after the view is gone.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (rootView != null && getContext() != null) {
                    action.run();
                }
            }
        };
    }

    /**
     * Opens the profile screen and sends one tracking event with two flags describing the user's
     * header state.
     */
    @OnClick(R.id.user_profile_container)
    void onUserProfileContainer() {
        startActivity(new Intent(getContext(), MyProfileActivity.class));

        TrackEvent trackEvent = createTrackEvent(1100, 1);
        boolean newHeader = PreferenceHelper.getBoolean("interest_to_main_with_new_header", false);
        boolean interestToMain = NewUserCardManager.INSTANCE.isNewUser();
        // scale is "0" only when both checks are false. For example, newHeader false and new user
        // true gives "1". This is the same condition that loadUserIcon uses to pick its
        // placeholder.
        trackEvent.addProperty("scale", !newHeader && !interestToMain ? "0" : "1");
        User currentUser = UserCacheManager.getInstance().getUser(AccountSession.getInstance().getUid());
        // personal is "1" only when the current user is cached and has a non-empty
        // getProfileImageWidth_100 value. A cache miss reports "0".
        boolean isPortrait = currentUser != null && !TextUtils.isEmpty(currentUser.getProfileImageWidth_100());
        trackEvent.addProperty("personal", isPortrait ? "1" : "0");
        EventTracker.track(trackEvent);
    }

    @OnClick(R.id.tv_search)
    void onHomeSearch() {
        Intent intent = new Intent(getContext(), USearchActivity.class);
        intent.putExtra("extra_from_page", "ptl");
        // Request code 5 makes onActivityResult call updateSearchHint when the search screen
        // returns RESULT_OK.
        startActivityForResultWithAnim(intent, 5, R.anim.pop_in, R.anim.default_fade_out);
    }

    @OnClick(R.id.btn_action_message)
    void onActionMessage() {
        // Does nothing unless the host activity is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openMessages();
        }
    }

    @OnClick(R.id.quick_action)
    void onQuickAction() {
        if (popWindowHolder != null) {
            // Opens or closes the popup. The add-friend item below is refreshed on every tap, so
            // preference changes show the next time the menu opens.
            popWindowHolder.togglePopup();
        }
        // When the add-friend-hidden preference is true the item is removed. Otherwise its icon
        // depends on the first-time flag (default true) and on night mode.
        if (PreferenceHelper.isAddFriendHidden(false)) {
            popWindowHolder.itemAddFriend.setVisibility(View.GONE);
        } else {
            Drawable left;
            if (SnowballPrefs.isAddFriendNew(getContext(), true)) {
                left = ResourceUtil.getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_night_first : R.drawable.icon_im_newtalk_add_first);
            } else {
                left = ResourceUtil.getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_timeline_night : R.drawable.icon_im_newtalk_add);
            }
            // setCompoundDrawables draws nothing for a drawable without bounds. The bounds use the
            // intrinsic width and the minimum height.
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getMinimumHeight());
            popWindowHolder.itemAddFriend.setCompoundDrawables(left, null, null, null);
            popWindowHolder.itemAddFriend.setVisibility(View.VISIBLE);
        }

        // Marks the quick action as seen, so the refreshQuickActionSign call right after hides the
        // badge.
        SnowballPrefs.setQuickActionNew(getContext(), false);
        refreshQuickActionSign();
        EventTracker.trackAction(1100, 49);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPageInfo(1100, null, null);
        privacyDialogManager = new PrivacyAgreementDialogManager(getContext());
        IntentFilter filter1 = new IntentFilter("intent_action_enter_button_config_updated");
        IntentFilter filter2 = new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO");
        IntentFilter filter3 = new IntentFilter("action_search_text_status_changed");
        IntentFilter filter4 = new IntentFilter("com.xieqiu.android.action.privacyAgreementDialog.Show");
        IntentFilter filter5 = new IntentFilter("extra_generate_notice");
        IntentFilter filter6 = new IntentFilter("extra_push_notice");
        // All six receivers use the application context's LocalBroadcastManager. onDestroy must
        // unregister through that same manager.
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(enterButtonReceiver, filter1);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(userInfoReceiver, filter2);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(searchTextReceiver, filter3);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(privacyDialogReceiver, filter4);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(generateNoticeReceiver, filter5);
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(pushNoticeReceiver, filter6);

        setExposurePageId(1001);
        // The handler must exist before scheduleRefresh, which removes and posts messages through
        // it.
        handler = new MessageDispatcher<>(handlerCallback);
        // The first automatic refresh fires four minutes after the fragment is created, whether or
        // not a view exists yet.
        scheduleRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, binds and sets up the popup and app bar. Later calls
        // return the same view with its state intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cmy_public_timeline_v2, container, false);

            // Bind ButterKnife
            ButterKnife.bind(this, rootView);
            // The holder builds its own popup content. Its togglePopup anchors on adIcon, which
            // the bind call above has just assigned.
            popWindowHolder = new PopWindowHolder();
            ViewGroup.LayoutParams params = actionBar.getLayoutParams();
            // Height is status bar plus action bar, and the top padding equals the status bar. For
            // example, 24 px plus 56 px gives 80 px, with 56 px left below the padding for
            // content.
            params.height = StatusBarHelper.getStatusBarHeight(getContext()) + DisplayUtil.getActionBarHeight(getContext());
            actionBar.setLayoutParams(params);
            actionBar.setPadding(0, StatusBarHelper.getStatusBarHeight(getContext()), 0, 0);

            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // The custom behavior is installed before the offset listener is added.
            lp.setBehavior(new FixAppBarLayoutBehavior());
            // Only state changes are forwarded to onAppBarStateChanged; pixel offset changes are
            // ignored.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    PublicTimelineFragmentV2.this.onAppBarStateChanged(state);
                }

                @Override
                public void onOffsetPixelsChanged(AppBarLayout appBarLayout, int offsetPixels) {

                }
            });
        } else if (rootView.getParent() != null) {
            // A reused root view can still belong to the previous container. Android throws when a
            // view that already has a parent is added again, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the root view is reused. Header, pager, user
        // icon, privacy dialog and search text are all rebuilt each time.
        loadHeaderButtons();
        setupCategoryPager();
        loadCurrentUser();
        privacyDialogManager.checkAndShowPrivacyDialog();
        updateSearchText();
        // The guide runs only when the activity intent exists and the new-header flag is still
        // false.
        Intent intent = getActivity().getIntent();
        if (intent == null || SnowballPrefs.getBoolean(getContext(), "interest_to_main_with_new_header", false)) {
            return;
        }
        // Type 2 shows the personal guide, and type 1 shows the stock guide, which chains into the
        // personal guide. A type of 0 or a missing extra returns early.
        int type = intent.getIntExtra("interest_to_main", 0);
        if (type == 0) {
            return;
        } else if (type == 2) {
            showPersonalGuide();
        } else if (type == 1) {
            showStockGuide();
        }
        // Any nonzero type sets the flag, even one that shows no guide, so this block runs at most
        // once per stored flag. The icon is then reloaded.
        SnowballPrefs.setBoolean(getContext(), "interest_to_main_with_new_header", true);
        loadCurrentUser();
    }

    /**
     * Picks the search text by priority: a non-empty search ad title, then the first cached hot
     * title, then the default hint string. It sets the text itself, not the hint.
     */
    private void updateSearchText() {
        if (AdClickReporter.getInstance().hasSearchAd()) {
            String adSearchDefaultText = JsonFieldReader.getString(AdClickReporter.getInstance().getSearchAd(), "title");
            if (!TextUtils.isEmpty(adSearchDefaultText)) {
                searchText.setText(adSearchDefaultText);
                return;
            }
        }
        List<SearchTodayHots> hots = loadSearchHotsCache();
        if (hots != null && hots.size() != 0) {
            searchText.setText(hots.get(0).getTitle());
        } else {
            searchText.setText(getString(R.string.search_input_hint));
        }
    }

    private List<SearchTodayHots> loadSearchHotsCache()
    {
        // The cached hots JSON defaults to an empty string. When it is empty the method returns
        // null without parsing.
        String cache = SnowballPrefs.getSearchTodayHots(getContext(), "");
        if (!TextUtils.isEmpty(cache)) {
            Gson gson = new Gson();
            return gson.fromJson(cache, new TypeToken<List<SearchTodayHots>>() {
            }.getType());
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the notice is scheduled, so the delayed showGeneralNotice sees true if the
        // fragment is still resumed two seconds later.
        isResumed = true;
        if (AdClickReporter.getInstance().hasNotice("index"))
            scheduleNoticeShow();

        // Reapplies the stored quick-add choice on each resume. After onQuickAddClose writes
        // false, the row stays hidden.
        updateQuickAddLayout(PreferenceHelper.getShowQuickAdd(false));

        EventTracker.track(new TrackEvent(1001, 8));
    }

    /**
     * Dims the activity window to 0.3 and shows the guide below the profile icon, shifted 8 dp
     * left and 33 dp up. The dismiss listener restores the alpha.
     */
    public void showPersonalGuide() {
        PopupWindow popupWindow = createMaskPopup(R.layout.guide_personal_center);
        // The window stays dimmed until the dismiss listener runs dismissPersonalGuide.
        setWindowAlpha(0.3f);
        popupWindow.showAsDropDown(userProfileIcon, (int) -DisplayUtil.dpToPx(8f), -(int) DisplayUtil.dpToPx(33f));
        popupWindow.setOnDismissListener(() -> dismissPersonalGuide(popupWindow));
        TrackEvent trackEvent = new TrackEvent(1100, 74);
        trackEvent.addProperty("added", String.valueOf(addedCount));
        EventTracker.track(trackEvent);
    }

    private void dismissPersonalGuide(PopupWindow popupWindow) {
        // The alpha is restored before dismissing, and the close event reports the same added
        // value as the open event.
        setWindowAlpha(1f);
        popupWindow.dismiss();

        TrackEvent trackEvent = new TrackEvent(1100, 75);
        trackEvent.addProperty("added", String.valueOf(addedCount));
        EventTracker.track(trackEvent);
    }

    public void showStockGuide() {
        PopupWindow popupWindow = createMaskPopup(R.layout.guide_stock);
        setWindowAlpha(0.3f);
        // xOffset is 1.5/5 of the screen width minus 25 dp. For example, a 1080 px wide screen at
        // density 3 gives 324 - 75 = 249 px.
        int xOffset = (int) ((DisplayUtil.getScreenWidth(getContext()) * 1.5 / 5.0 - DisplayUtil.dpToPx(25f)));
        // The guide is placed at the START gravity with the full screen height passed as its y
        // offset.
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.START, xOffset, DisplayUtil.getScreenHeight(getContext()));
        popupWindow.setOnDismissListener(() -> dismissStockGuide(popupWindow));
        // Set before the chain continues, so both personal-guide events that follow report added
        // as "1".
        addedCount = 1;
        EventTracker.track(new TrackEvent(1100, 72));
    }

    private void dismissStockGuide(PopupWindow popupWindow) {
        setWindowAlpha(1f);
        popupWindow.dismiss();
        // Dismissing the stock guide opens the personal guide, so type 1 shows both guides one
        // after the other.
        showPersonalGuide();

        EventTracker.track(new TrackEvent(1100, 73));
    }

    /**
     * Changes the alpha of the whole activity window, not just this fragment. It needs an attached
     * activity.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Builds a masked popup around the given layout. It is not focusable and not touchable but is
     * outside-touchable, wraps its content in both directions, and has a transparent background.
     */
    public PopupWindow createMaskPopup(int layout) {
        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
        PopupWindowWithMask popupWindow = new PopupWindowWithMask(getContext());
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // ColorDrawable(0) is fully transparent, so only the inflated content is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(contentView);
        return popupWindow;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here so a notice scheduled before the stop does not open while the fragment is
        // stopped.
        isResumed = false;
    }

    /**
     * 加载用户头像
     *
     * @param user 用户实体
     */
    public void loadUserIcon(@NonNull User user) {
        // The placeholder is used only when the uri is empty. In that case it is loaded at 33 dp
        // square; otherwise the image at the uri is loaded.
        String uri = user.getProfileImageWidth_100();
        boolean newHeader = PreferenceHelper.getBoolean("interest_to_main_with_new_header", false);
        boolean interestToMain = NewUserCardManager.INSTANCE.isNewUser();

        // 加载默认头像
        int placeHolder = (newHeader || interestToMain) ? (ThemeManager.getInstance().isNightMode() ? R.drawable.icon_new_user_night : R.drawable.icon_new_user_day) : R.drawable.profile_blue_30;

        if (TextUtils.isEmpty(uri)) {
            userProfileIcon.loadResource(placeHolder, (int) DisplayUtil.dpToPx(33f), (int) DisplayUtil.dpToPx(33f));
        } else {
            userProfileIcon.loadImage(uri);
        }
    }

    /**
     * 装载HEADER按钮
     */
    public void loadHeaderButtons() {
        // Runs before the early return, so the badge is refreshed even when no buttons are built.
        refreshQuickActionSign();
        String buttonJson = PreferenceHelper.getEnterButtons(null);
        // Leaves any existing buttons in place when there is no context, no container or no stored
        // button JSON.
        if (getContext() == null || headerContainer == null || TextUtils.isEmpty(buttonJson)) {
            return;
        }

        headerContainer.setVisibility(View.VISIBLE);

        LinearLayout buttonGroup = headerContainer.findViewById(R.id.buttons_container);
        // Clearing first stops repeated loads, such as from the enter-button broadcast, from
        // stacking duplicate buttons.
        buttonGroup.removeAllViews();
        buttonGroup.setVisibility(View.VISIBLE);

        Gson gson = GsonHolder.getGson();
        ArrayList<EnterButton> buttonList = gson.fromJson(buttonJson, new TypeToken<ArrayList<EnterButton>>() {
        }.getType());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // At most five buttons are shown, and each has weight 1, so they share the row equally.
        // For example, seven configured buttons give the first five at one fifth of the width
        // each.
        int count = Math.min(buttonList.size(), 5);
        for (int i = 0; i < count; i++) {
            EnterButton button = buttonList.get(i);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.cmy_discover_header_button, null);
            v.setLayoutParams(lp);
            bindHeaderButton(button, v);
            buttonGroup.addView(v);
        }
        headerLoaded = true;
    }

    private void bindHeaderButton(EnterButton button, View container) {
        TextView buttonText = container.findViewById(R.id.button_text);
        buttonText.setText(button.getButtonName());
        NetImageView buttonIcon = container.findViewById(R.id.button_icon);
        // The icon link is chosen by night mode when the button is bound. A theme change shows
        // only after the buttons are reloaded.
        String imageLink = ThemeManager.getInstance().isNightMode() ? button.getImageLink_3x_dark() : button.getImageLink_3x();
        buttonIcon.loadImage(imageLink);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to the button's target url and tracks the button name as nav_name.
                UrlRouter.route(button.getTargetUrl(), getContext());
                TrackEvent trackEvent = createTrackEvent(1100, 4);
                trackEvent.addProperty("nav_name", button.getButtonName());
                EventTracker.track(trackEvent);
            }
        });
    }

    private void onAppBarStateChanged(AppBarStateChangeListener.State state) {
        // Stored before the null check, so pages created later still get the state through
        // getItem.
        this.appBarState = state;
        if (itemFragments == null) {
            return;
        }
        // Pushes the state to every page instantiated so far; null slots are skipped.
        for (int i = 0; i < itemFragments.length; i++) {
            if (itemFragments[i] != null) {
                itemFragments[i].setAppBarState(state);
            }
        }
        if (getActivity() != null) {
            // Collapsed uses the nav color and expanded uses the background color. Any other state
            // leaves the indicator as it is.
            if (state == AppBarStateChangeListener.State.COLLAPSED) {
                indicator.setTextBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_nav_color, getActivity()));
            } else if (state == AppBarStateChangeListener.State.EXPANDED) {
                indicator.setTextBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_bg_color, getActivity()));
            }
        }
    }

    public void setupCategoryPager() {
        categories.clear();
        String categoryJson = PreferenceHelper.getPublicTimelineCategories(DEFAULT_CATEGORIES);
        // Parses the stored categories, with DEFAULT_CATEGORIES as the default when nothing is
        // stored.
        categories = GsonHolder.getGson().fromJson(categoryJson, new TypeToken<ArrayList<PublicTimelineCategory>>() {
        }.getType());
        // 配置不完整时回退到默认分类
        if (categories == null || categories.size() < 4 || categories.get(1).getCategory() != 6) {
            categories = GsonHolder.getGson().fromJson(DEFAULT_CATEGORIES, new TypeToken<ArrayList<PublicTimelineCategory>>() {
            }.getType());
        }
        // A fresh array drops references to earlier page fragments. instantiateItem fills it again
        // as the pager re-creates pages.
        itemFragments = new PublicTimelineItemFragmentV2[categories.size()];
        pagerAdapter = new ItemPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(viewPager);
        // Keeps one page on each side of the current one alive, so only neighbouring slots in
        // itemFragments are certain to be filled.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter.notifyDataSetChanged();
        // Stops at the first tab index where indicator.getTabView returns null. Tabs after it get no click
        // handler.
        for (int i = 0; i < categories.size(); i++) {
            if (indicator.getTabView(i) == null) {
                return;
            }
            int position = i;
            // The index is copied to a final local so each lambda keeps its own tab position. This
            // listener replaces the indicator's own click handling on the tab.
            indicator.getTabView(i).setOnClickListener(view -> onTabClick(position, view));
        }
    }

    private void onTabClick(int position, View view) {
        // Tapping the tab that is already selected does nothing, including no tracking event.
        if (position != viewPager.getCurrentItem()) {
            try {
                viewPager.setCurrentItem(position);
                TrackEvent trackEvent = new TrackEvent(1100, 39);
                trackEvent.addProperty("name", categories.get(position).getColumn());
                EventTracker.track(trackEvent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 4分钟后发送刷新消息
     */
    public void scheduleRefresh() {
        // Removing first keeps a single pending refresh, even though onCreate and the refresh
        // callback both call this.
        handler.removeMessages(100);
        Message message = new Message();
        message.what = 100;
        // 240000 ms is four minutes.
        handler.sendMessageDelayed(message, 240000L);
    }

    public void updateQuickAddLayout(boolean isQuickAddShown) {
        // Listeners are set again on every call; each call replaces the previous listener.
        ivClose.setOnClickListener(this::onQuickAddClose);
        layoutQuickAdd.setOnClickListener(this::onQuickAddClick);

        if (ThemeManager.getInstance().isNightMode()) {
            ivAddStock.setImageResource(R.drawable.img_stock_add_night);
            ivClose.setImageResource(R.drawable.icon_close_night);
            viewDivider.setBackgroundResource(R.drawable.stock_shadow_bg_night);
        } else {
            ivAddStock.setImageResource(R.drawable.img_stock_add);
            ivClose.setImageResource(R.drawable.icon_close_day);
            viewDivider.setBackgroundResource(R.drawable.stock_shadow_bg);
        }
        // This is the only place where the stored preference passed in from onResume controls
        // visibility.
        layoutQuickAdd.setVisibility(isQuickAddShown ? View.VISIBLE : View.GONE);
    }

    private void onQuickAddClose(View v) {
        // Hides the row now and stores false, so the next onResume keeps it hidden.
        layoutQuickAdd.setVisibility(View.GONE);
        PreferenceHelper.setShowQuickAdd(false);

        // 点击关闭以后给后台发一个消息
        ApiManager.getInstance();
        // Tells the server the "portfolio" guide was closed. Both callbacks are empty, so failures
        // change nothing on screen.
        ApiManager.getClient().closeGuide("portfolio", new HttpCallback<Boolean>() {
            @Override
            public void onError(SNBFClientException exception) {

            }

            @Override
            public void onResponse(Boolean response) {

            }
        });

        //埋点
        EventTracker.trackAction(1100, 58);
    }

    private void onQuickAddClick(View v) {
        Context ctx = getContext();
        // Needs an Activity context. Request code 3 makes a RESULT_OK return jump to the first
        // page, refresh it and hide this row.
        if (ctx instanceof Activity) {
            InterestedActivity.start((Activity) ctx, new ArrayList<>(), 3);
            // 点击加自选埋点
            EventTracker.trackAction(1100, 57);
        }
    }

    /**
     * 刷新快捷操作角标
     */
    public void refreshQuickActionSign() {
        if (quickActionSign == null) {
            return;
        }
        // The quick-action-new flag defaults to true. The add-friend value is the hidden
        // preference, whatever the local name says.
        boolean hasClickPopMenu = SnowballPrefs.isQuickActionNew(getContext(), true);
        boolean isAddFriendShown = PreferenceHelper.isAddFriendHidden(false);
        // The badge is visible only when the quick action is still new and add-friend is not
        // hidden. After onQuickAction sets the flag to false, the badge is gone.
        quickActionSign.setVisibility(!hasClickPopMenu || isAddFriendShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshCurrentItem() {
        // Skipped when the current page fragment is not instantiated yet, so a refresh message
        // that fires before the pager exists does nothing.
        if (hasCurrentItem()) {
            itemFragments[currentPosition].refreshTimeline();
        }
    }

    @Override
    public void onRefreshRequested() {
        // Refreshes the user icon as well as the visible page.
        loadCurrentUser();
        refreshCurrentItem();
    }

    private boolean hasCurrentItem() {
        // Guards against a missing array, a position past the array end and a slot that has not
        // been instantiated yet.
        return itemFragments != null && itemFragments.length > currentPosition
                && itemFragments[currentPosition] != null;
    }

    private void loadCurrentUser() {
        // 加载缓存
        User user = UserCacheManager.getInstance().getUser(AccountSession.getInstance().getUid());
        if (user != null) {
            loadUserIcon(user);
        } else {
            fetchUser();
        }
    }

    public void fetchUser() {
        ApiManager.getInstance();
        ApiManager.getClient().fetchUser(AccountSession.getInstance().getUid(), new ApiCallback<User>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                ErrorHandler2.handle(exception);
            }

            @Override
            public void onResponse(User response) {
                // The response is saved before the icon check, so the next loadCurrentUser reads
                // it from the cache.
                UserCacheManager.getInstance().saveUser(response);
                // 有更新就显示新头像
                if (response != null && response.getProfileDefaultImageUrl() != null) {
                    loadUserIcon(response);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 3, 4 and 5 come from quick-add, the general notice and search. They are
        // handled only with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    viewPager.setCurrentItem(0);
                    // Set directly so the refresh on the next line targets page 0 without waiting
                    // for the page listener.
                    currentPosition = 0;
                    refreshCurrentItem();
                    layoutQuickAdd.setVisibility(View.GONE);
                    break;
                case 4:
                    refreshCurrentItem();
                    break;
                case 5:
                    updateSearchHint();
                    break;
                default:
                    break;
            }
        }
        // Every result is forwarded to the current page, whatever its code or outcome.
        if (hasCurrentItem()) {
            itemFragments[currentPosition].onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateSearchHint() {
        // With a search ad, only the hint is set from the ad title and the text stays as it is.
        // Without one, this falls back to updateSearchText.
        if (AdClickReporter.getInstance().hasSearchAd()) {
            String adSearchDefaultText = JsonFieldReader.getString(AdClickReporter.getInstance().getSearchAd(), "title");
            searchText.setHint(adSearchDefaultText);
        } else {
            updateSearchText();
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate, using the same application-context manager.
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(enterButtonReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(searchTextReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(privacyDialogReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(generateNoticeReceiver);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(pushNoticeReceiver);
        // Cancels the pending refresh so the callback cannot run after the fragment is destroyed.
        handler.removeMessages(100);
        super.onDestroy();
    }

    /**
     * Serves page fragments from itemFragments. getItem returns a recorded fragment or creates a
     * new one, and instantiateItem records whatever fragment the pager actually uses.
     */
    class ItemPagerAdapter extends FragmentPagerAdapter {

        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (itemFragments[position] != null) {
                return itemFragments[position];
            }
            // A new page starts with the current app bar state and its category.
            Fragment fragment = PublicTimelineItemFragmentV2.newInstance(appBarState, categories.get(position));
            ((PublicTimelineItemFragmentV2) fragment).messageHandler = handler;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PublicTimelineItemFragmentV2 fragment = (PublicTimelineItemFragmentV2) super.instantiateItem(container, position);
            // super.instantiateItem can return a fragment the FragmentManager already holds rather
            // than one from getItem. The handler, category and array slot are therefore set here
            // for every page.
            fragment.messageHandler = handler;
            fragment.category = categories.get(position);
            itemFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero until setupCategoryPager creates the array.
            return itemFragments != null ? itemFragments.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the category's column value.
            return categories.get(position).getColumn();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
            // instantiate each page again.
            return POSITION_NONE;
        }
    }

    /**
     * Owns the quick-action popup. The constructor builds it and binds the item views, and each
     * item handler first closes it through togglePopup and then acts.
     */
    class PopWindowHolder {
        /**
         * Stays null when the constructor returns early for lack of an activity or inflater.
         * togglePopup then does nothing.
         */
        PopupWindowWithMask popupWindow;
        @BindView(R.id.item_switch_mode)
        TextView itemSwitchNightMode;
        @BindView(R.id.item_add_friend)
        TextView itemAddFriend;

        @OnClick(R.id.item_post_status)
        void onPostStatus() {
            // Closes the popup before anything else. An anonymous user is sent to login and the
            // return skips the tracking call.
            togglePopup();
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(getActivity());
                return;
            } else {
                Intent intent = new Intent(getContext(), TimelineMenuActivity.class);
                // PostMenuActivity replaces TimelineMenuActivity when the add-friend-hidden
                // preference is true.
                if (PreferenceHelper.isAddFriendHidden(false)) {
                    intent = new Intent(getContext(), PostMenuActivity.class);
                }
                intent.putExtra("extra_source", "ptl");
                startActivityWithAnim(intent, 0, 0);
            }
            EventTracker.trackAction(1100, 50);
        }

        @OnClick(R.id.item_add_stock)
        void onAddStock() {
            togglePopup();
            Intent intent = new Intent(getContext(), USearchActivity.class);
            // Uses request code 5, the same as the search bar, so a RESULT_OK return updates the
            // search hint.
            startActivityForResultWithAnim(intent, 5, R.anim.pop_in, R.anim.default_fade_out);
            EventTracker.trackAction(1100, 52);
        }

        @OnClick(R.id.item_create_cube)
        void onCreateCube() {
            togglePopup();
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(getActivity());
                return;
            }

            ApiManager.getInstance();
            // The creation screen opens only when the server check reports success; otherwise the
            // returned message is shown.
            ApiManager.getClient().checkCreateCube(new ApiCallback<RequestResult2>(PublicTimelineFragmentV2.this) {
                @Override
                public void onError(SNBFClientException exception) {
                    ErrorHandler2.handle(exception);
                }

                @Override
                public void onResponse(RequestResult2 result) {
                    if (result.getSuccess()) {
                        Intent intent = new Intent(getContext(), CreateCubeActivity.class);
                        startActivity(intent);
                    } else {
                        ErrorHandler2.showMessage(result.getMessage());
                    }
                }
            });

            // Tracked right away, before the server check answers.
            EventTracker.trackAction(1100, 51);
        }

        @OnClick(R.id.item_switch_mode)
        void onSwitchMode() {
            Context context = getContext();
            // Without a context the popup stays open and nothing is sent.
            if (context == null) {
                return;
            }
            togglePopup();


            Intent intent = new Intent("INTENT_TIME_LINE_SWITCH_THEME");
            // Sends the theme switch as a local broadcast; nothing in this class registers for
            // that action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            EventTracker.trackAction(1100, 53);
            PreferenceHelper.setThemeSwitched(true);
        }

        @OnClick(R.id.item_add_friend)
        void addFriendClick() {
            togglePopup();

            Intent intent = new Intent(getContext(), FindPeopleActivity.class);
            startActivity(intent);
            // Clears the add-friend first-time flag, so the next onQuickAction shows the regular
            // icon.
            SnowballPrefs.setAddFriendNew(getContext(),false);

            EventTracker.trackAction(1100, 62);
        }

        PopWindowHolder() {
            // Both early returns leave popupWindow null and the item fields unbound.
            if (getActivity() == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            View contentView = inflater.inflate(R.layout.fragment_cmy_public_timeline_popwindow, null);
            this.popupWindow = new PopupWindowWithMask(getContext());
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            if (display != null) {
                // The content is measured against the display size so the popup width is known
                // before it is first shown. togglePopup relies on that width for its offset.
                contentView.measure(display.getWidth(), display.getHeight());
                int width = contentView.getMeasuredWidth();
                popupWindow.setWidth(width);
            }
            this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.popupWindow.setContentView(contentView);
            // Binding needs the content view inflated above. The label next is then chosen once
            // from the night mode at construction.
            ButterKnife.bind(this, contentView);
            if (ThemeManager.getInstance().isNightMode()) {
                itemSwitchNightMode.setText("日间模式");
            } else {
                itemSwitchNightMode.setText("夜间模式");
            }
        }

        private void togglePopup() {
            if (this.popupWindow == null)
                return;
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            } else {
                // showAsDropDown positions from the anchor's bottom-left corner. An x of minus the
                // width plus 34 dp puts the popup's right edge 34 dp right of adIcon's left edge;
                // for example, 400 px wide at density 3 gives x = -298.
                int x = (int) (0 - this.popupWindow.getWidth() + DisplayUtil.dpToPx(34f));
                this.popupWindow.showAsDropDown(adIcon, x, 0);
            }
        }
    }

    private void scheduleNoticeShow() {
        // Called from onResume and from the notice broadcast. The two-second delay lets
        // showGeneralNotice check isResumed when it fires.
        AsyncExecutor.delayed.postDelayed(
                this::showGeneralNotice,
                2L, TimeUnit.SECONDS
        );
    }

    private void showGeneralNotice() {
        // Shows nothing unless the fragment is resumed. Clearing isResumed afterwards makes a
        // second scheduled call in the same resume do nothing.
        if (isResumed) {
            Intent intent = new Intent(getActivity(), GeneralNoticeActivity.class);
            intent.putExtra("extra_notice_id", AdClickReporter.getInstance().getNoticeId());
            // Request code 4 makes a RESULT_OK return refresh the current page.
            startActivityForResultWithAnim(intent, 4, R.anim.default_fade_in, R.anim.default_fade_out);
            isResumed = false;
        }
    }
}
