/*
 * Shows one user's profile page: header, certifications, counts, follow controls, fund and cube
 * cards, and a tabbed pager of that user's timelines. The User parceled into the intent is the
 * shared state. setUserFollowed replaces it and rebinds the action bar, header, commerce banner,
 * certifications, follow buttons and counts. The UserProfilePresenter drives the page through the
 * ProfileCallback methods (setLoading builds the tabs; showFundSummary, showLiveState and
 * showRecommendUsers fill their sections), and follow, block and reload actions are sent back to
 * it. Follow-state changes arrive through local broadcasts and an EventBus event, each updating
 * user and redrawing the follow buttons via showEmptyState. App-bar scrolling and the
 * pull-to-refresh header set the action bar's opacity and icons and stretch the background image.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.chat.ChatPermissionChecker;
import com.sollenex.android.common.format.TimeUtils;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.search.UserStatusSearchActivity;
import com.sollenex.android.common.widget.AddCustomView;
import com.sollenex.android.common.widget.CommonAttentionView;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerScaleTransitionPagerTitleView;
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerTitleViewBuilder;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.community.adapter.CommunityPagerAdapter;
import com.sollenex.android.community.fragment2.UserProfileTimelineFragment;
import com.sollenex.android.community.home.event.FollowUserEvent;
import com.sollenex.android.community.home.follow.FollowSubscribeHelper;
import com.sollenex.android.community.home.recommend.view.BannerView;
import com.sollenex.android.community.model.AnchorLiveState;
import com.sollenex.android.community.model.LiveState;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserOrStockFollowConfig;
import com.sollenex.android.community.model.UserProfileCommonAttention;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.community.presenter.UserProfilePresenter;
import com.sollenex.android.community.profile.ProfileCallbacks;
import com.sollenex.android.community.timeline.view.status.StatusCardPrivateFund;
import com.sollenex.android.community.widget.CircleImageView;
import com.sollenex.android.community.widget.FundCubeCardView;
import com.sollenex.android.community.widget.MutualFundCubeCardView;
import com.sollenex.android.community.widget.UserCertificationView;
import com.sollenex.android.community.widget.userrecommend.RecommendUserView;
import com.sollenex.android.cube.CubeListActivity;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.view.UserInfoShowActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.live.biz.home.LivePlayActivity;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.android.stockmodule.portfolio.PortfolioCategoryActivity;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.ClipboardUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile screen that acts as the view side of ProfileCallbacks.ProfileCallback. The base class's
 * presenter field is cast to UserProfilePresenter wherever the activity needs to load, follow or
 * block. Most bind methods read the user field, so they depend on setUserFollowed or onCreate
 * having set it first.
 */
public class UserProfileActivity extends MVPBaseActivity
	implements ProfileCallbacks.ProfileCallback {

	@BindView(R.id.user_profile_controller)
	RelativeLayout controller;

	/**
	 * Looping Lottie header animation. Its asset depends on night mode, and it is hidden for
	 * commerce users who have a company background image.
	 */
	@BindView(R.id.head_animation_view)
	LottieAnimationView headAnimationView;

	/**
	 * Pager holding the timeline fragments. setupViewPager builds its adapter from tabTitles and
	 * tabFragments.
	 */
	@BindView(R.id.view_pager)
	ViewPager viewPager;

	@BindView(R.id.indicator)
	MagicIndicator magicIndicator;

	/**
	 * Pull-to-refresh container whose header movement drives the background stretch in
	 * setupRefreshLayout. showError hides it.
	 */
	@BindView(R.id.refresh_layout)
	SmartRefreshLayout refreshLayout;

	/**
	 * Collapsing app bar; its offset drives the action bar alpha, icons and gradient in
	 * onAppBarOffsetChanged.
	 */
	@BindView(R.id.appBarLayout)
	AppBarLayout appBarLayout;

	@BindView(R.id.user_profile_common_attention)
	CommonAttentionView commonAttentionView;

	@BindView(R.id.above_part)
	RelativeLayout abovePart;

	@BindView(R.id.action_screen_name)
	TextView actionScreenName;

	/**
	 * Gradient strip faded in by updateGradientVisibility once the header has scrolled past 116dp.
	 */
	@BindView(R.id.action_gradient_part)
	View actionGradientPart;

	@BindView(R.id.action_back)
	ImageButton actionBack;

	@BindView(R.id.action_more)
	ImageButton actionMore;

	@BindView(R.id.action_follow)
	View actionFollow;

	/**
	 * Header background image that is both stretched by the refresh header and shifted with the
	 * app bar offset.
	 */
	@BindView(R.id.background_image)
	ImageView backgroundImage;


	/**
	 * Shimmer shown while the user reloads after a retry; onRefresh swaps it for emptyView.
	 */
	@BindView(R.id.viewpager_loading_view)
	SNBShimmerLoadingView loadingView;
	@BindView(R.id.view_pager_empty_view)
	SNBEmptyView emptyView;

	@BindView(R.id.search_user_profile_status)
	TextView searchUserProfileStatus;

	@BindView(R.id.return_to_top)
	LinearLayout returnToTop;

	/**
	 * Slide-in follow suggestion card; maybeShowFollowCard treats its GONE visibility as "not
	 * currently shown".
	 */
	@BindView(R.id.add_custom)
	AddCustomView addCustomView;

	@BindView(R.id.verified_icons)
	UserVerifiedIconsView userVerifiedIconsView;

	@BindView(R.id.recycler_user_view)
	RecommendUserView recommendUserView;

	/**
	 * Wrapper for the recommended-users strip; hidden on close, and hidden again when a
	 * follow-status broadcast reports an unfollow.
	 */
	@BindView(R.id.recommend_layout)
	LinearLayout recommendLayout;

	@BindView(R.id.icon_recommend_close)
	ImageView ivRecommendCloseArrow;

	/**
	 * Container that bindCertifications clears and refills with one UserCertificationView per
	 * certification entry.
	 */
	@BindView(R.id.certification)
	ViewGroup certificationView;

	/**
	 * Plain real-name marker, shown only when a type 5 flag exists and no certification views were
	 * added.
	 */
	@BindView(R.id.real_name)
	TextView realName;

	@BindView(R.id.live_layout)
	View liveLayout;

	@BindView(R.id.live_tag)
	LottieAnimationView lottieLiveTag;

	/**
	 * Commerce banner widgets: bannerImg shows a single banner, bannerView rotates several, and
	 * bannerRl/bannerSpace hold and space them.
	 */
	@BindView(R.id.banner_ad)
	TextView bannerAd;
	@BindView(R.id.banner_img)
	NetImageView bannerImg;
	@BindView(R.id.banner_rl)
	RelativeLayout bannerRl;
	@BindView(R.id.banner_space)
	View bannerSpace;
	@BindView(R.id.banner_view)
	BannerView bannerView;

	/**
	 * Red-dot indicator inside the pay-ask button. It is assigned in setEditable and hidden in
	 * openReplierProfile, which can only run after setEditable has attached the click listener.
	 */
	private View askQuestionIndicator;

	/**
	 * Profile being shown; starts as the intent's extra_user and is replaced on every
	 * setUserFollowed call. It is also handed back as the activity result in finish.
	 */
	private User user;
	/**
	 * The intent extras below are kept only to pass along to tracking events and presenter follow
	 * calls.
	 */
	private String source; //个人页来源
	private String fromStatusId; // 来自哪个帖子
	private String fromStatusSource; //来自帖子的页面
	private String sourceSymbol;
	private String queryId;

	/**
	 * Copied from the user in onCreate and passed to the presenter constructor.
	 */
	private String traceSource;

	/**
	 * Static, so one Handler is shared by every instance of this activity. Delayed follow requests
	 * are posted here, and onDestroy clears all of its queued work.
	 */
	private static Handler handler = new Handler();
	/**
	 * Custom action bar found in initActionBar. onAppBarOffsetChanged and showEmptyState use it,
	 * so initActionBar must run before either.
	 */
	private ViewGroup actionBarLayout;

	private PopupWindowWithMask subtypePopup;
	/**
	 * Selected status subtype tag from the subtype popup; -1 means none chosen, which is also
	 * required for the follow card to appear.
	 */
	private int selectedSubtypeIndex = -1;
	/**
	 * True when the user's id equals AccountSession's getTokenTime value. It is recomputed
	 * whenever user is replaced and switches the page between own-profile and other-profile
	 * controls.
	 */
	private boolean isSelf = false;
	/**
	 * Both flags are set in bindCertifications and read right after it in setUserFollowed to
	 * decide whether to hide user_info_detail.
	 */
	private boolean hasVerifiedFlags = false;
	private boolean hasDescription = false;
	/**
	 * Tracks whether the gradient strip is shown, so the fade runs only once per crossing of the
	 * threshold.
	 */
	private boolean gradientShown = false;
	/**
	 * Once the follow card has been shown, this stays true for the activity's lifetime, so the
	 * card appears at most once per visit.
	 */
	private boolean followCardShown = false;
	/**
	 * Title placed on the "全部" tab marker view after a subtype is picked.
	 */
	private String currentTabTitle = "全部";
	/**
	 * Parallel lists: tabTitles.get(i) labels tabFragments.get(i). setupSubtypeTabs rebuilds both
	 * together.
	 */
	private List<String> tabTitles = new ArrayList<>();
	private ArrayList<UserProfileTimelineFragment> tabFragments = new ArrayList<>();
	/**
	 * Remote follow-card settings read in onCreate; maybeShowFollowCard dereferences it, so that
	 * method must not run earlier.
	 */
	private UserOrStockFollowConfig followConfig;
	/**
	 * Title view of the "全部" tab, captured while the navigator builds its titles. The subtype
	 * popup anchors on it and its text is rewritten after a subtype choice.
	 */
	private RightCornerMarkerScaleTransitionPagerTitleView currentTitleView;
	private final int maxVisibleTabs = 3;
	/**
	 * Adapter for the last cube or fund group added by showFundSummary; onActivityResult refreshes
	 * a returned cube through it.
	 */
	private CubeListAdapter cubeListAdapter;
	/**
	 * Makes the recommend-strip scroll event report only once per activity.
	 */
	private boolean hasScrolledRecommend = false;
	private ArrayList<RecommendUser> recommendUsers = new ArrayList<>();
	/**
	 * Both are recomputed from the user's verified flags; isCommerceUser is only ever set to true,
	 * so once true it stays true for this activity.
	 */
	private Boolean hasRealNameFlag = false;
	private Boolean isCommerceUser = false;

	/**
	 * Latest live state from showLiveState; null until the presenter reports one, which is why the
	 * header click checks it.
	 */
	LiveState liveState;

	/**
	 * Follow buttons in the info area route to onBackClickListener, which follows with source
	 * "页面"; the action-bar buttons use onMoreClickListener with "导航栏".
	 */
	View.OnClickListener followClickListener = this::onBackClickListener;
	View.OnClickListener actionBarFollowClickListener = this::onMoreClickListener;

	/**
	 * Each call builds a new presenter from the current user and traceSource through
	 * createPresenter.
	 */
	public Presenter getPresenter() {
		return createPresenter();
	}

	/**
	 * Reads the intent, finishes at once if no user was passed, then binds the header, refresh and
	 * app-bar behaviour. It registers the receivers and reports the open event. The order matters:
	 * ButterKnife and the user must be set before initActionBar, setupRefreshLayout and
	 * setUserFollowed touch views or user fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_user_new_profile);
		ButterKnife.bind(this);
		// Registered before the null-user check so the unconditional unregister in onDestroy
		// always has a matching registration.
		EventBus.getDefault().register(this);

		user = getIntent().getParcelableExtra("extra_user");
		source = getIntent().getStringExtra("extra_source");
		fromStatusId = getIntent().getStringExtra("extra_from_status_id");
		fromStatusSource = getIntent().getStringExtra("extra_from_status_source");
		sourceSymbol = getIntent().getStringExtra("extra_source_symbol");
		queryId = getIntent().getStringExtra("extra_query_id");
		// Called before the null check so the debug log below always shows the resolved source.
		initFromStatusSource();
		LogManager.instance.debug(fromStatusId + "  " + fromStatusSource);

		// Without a user, nothing on the page can be bound. finish is called before any view is
		// touched, and its override skips setting a result in this case.
		if (user == null) {
			finish();
			return;
		}

		bannerImg.setVisibility(View.GONE);
		initPageInfo(2700, String.valueOf(user.getUserId()), "个人页");
		// Own-profile check used throughout: hides follow/dm controls and shows the edit button.
		isSelf = user.getUserId() == AccountSession.getInstance().getTokenTime();
		traceSource = user.getTraceSource();

		// Picks the day or night Lottie asset folder from the app's night mode and loops it
		// indefinitely.
		String theme = AppEngine.getInstance().isNightMode() ? "night" : "day";
		headAnimationView.setAnimation("lottie/user_profile/" + theme + "/data.json");
		headAnimationView.setRepeatCount(LottieDrawable.INFINITE);

		initActionBar();
		setupRefreshLayout();
		setupAppBarListeners();

		// Only positive ids are bound and trigger loadVerifiedStatus; with an id of zero or less
		// the header keeps the layout's defaults.
		if (user.getUserId() > 0) {
			setUserFollowed(user, false);
		}
		followConfig = RemoteConfigSync.getInstance().getUserOrStockFollowConfig();
		// Four local broadcasts keep this page in sync: user info edits, follow status changes,
		// add-attention requests, and login. Each has a matching unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(userInfoUpdateReceiver, new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO"));
		LocalBroadcastManager.getInstance(this).registerReceiver(followStatusReceiver, new IntentFilter("intent_action_follow_status_update"));
		LocalBroadcastManager.getInstance(this).registerReceiver(addAttentionReceiver, new IntentFilter("com.sollenex.android.acition.userProfileAddAttention"));
		// Registered on the LocalBroadcastManager obtained from the application context, and
		// unregistered the same way in onDestroy.
		LocalBroadcastManager.getInstance(getApplication()).registerReceiver(loginReceiver,
			new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));

		// Reports the page-open event with the target user and where the visit came from;
		// fromStatusId goes through String.valueOf, so a missing id is sent as "null".
		TrackEvent openProfileEvent = createPageEvent(2700, 14);
		openProfileEvent.addProperty("user_id", String.valueOf(user.getUserId()));
		openProfileEvent.addProperty("from_status_id", String.valueOf(fromStatusId));
		openProfileEvent.addProperty("from_status_source", fromStatusSource);
		openProfileEvent.addProperty("source", source);
		EventFacade.report(openProfileEvent);
		lottieLiveTag.setAnimation("lottie/user_profile/live_play.json");
	}

	/**
	 * Falls back to the class name of the source page when the intent gave no fromStatusSource. An
	 * explicit extra is never overwritten.
	 */
	private void initFromStatusSource() {
		if (!TextUtils.isEmpty(fromStatusSource)) {
			return;
		}

		if (getSourcePageInfo() != null) {
			fromStatusSource = getSourcePageInfo().getClassName();
		}
	}

	/**
	 * Rebuilds the tab lists from scratch. A visitor who does not follow the user sees "热门" first;
	 * followers and the owner see "全部" first. A third "问答" tab is appended only when permission is
	 * true. Fragments come from the Factory with the same argument pairs whatever the order, and
	 * only the "热门" one receives the extra_from_stock_symbol value.
	 */
	private void setupSubtypeTabs(boolean permission) {
		tabTitles.clear();
		tabFragments.clear();
		String symbol = getIntent().getStringExtra("extra_from_stock_symbol");
		if (!user.isFollowing() && !isSelf) {
			tabTitles.add("热门");
			tabTitles.add("全部");
			tabFragments.add(UserProfileTimelineFragment.Factory.newInstance(9, 1, user, symbol));
			tabFragments.add(UserProfileTimelineFragment.Factory.newInstance(-1, -1, user));
		} else {
			tabTitles.add("全部");
			tabTitles.add("热门");
			tabFragments.add(UserProfileTimelineFragment.Factory.newInstance(-1, -1, user));
			tabFragments.add(UserProfileTimelineFragment.Factory.newInstance(9, 1, user, symbol));
		}

		if (permission) {
			tabTitles.add("问答");
			tabFragments.add(UserProfileTimelineFragment.Factory.newInstance(4, 2, user));
		}
	}

	/**
	 * Installs a fresh pager adapter, listener and indicator each time it runs. An offscreen limit
	 * of 2 keeps all three possible tabs alive.
	 */
	private void setupViewPager(boolean permission) {
		setupSubtypeTabs(permission);
		CommunityPagerAdapter pagerAdapter = new CommunityPagerAdapter(getSupportFragmentManager(),
			tabTitles.toArray(new String[0]), tabFragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(pageChangeListener);
		setupMagicIndicator();
		// Posted to the view's queue so the jump runs after the adapter and indicator are
		// attached. When the profile was opened from a stock symbol, it selects whichever index
		// "热门" ended up at.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				String symbol = getIntent().getStringExtra("extra_from_stock_symbol");
				if (!TextUtils.isEmpty(symbol)) {
					viewPager.setCurrentItem(tabTitles.indexOf("热门"));
				}
			}
		});
	}

	/**
	 * Switches the header between commerce and normal styling. A user counts as commerce when any
	 * verified flag has type 9. Commerce users get the company background and mask (if a
	 * background URL exists) and a banner area. With exactly one banner it shows a clickable
	 * single image; with more, it shows a rotating BannerView. Normal users get the Lottie header
	 * and the normal mask, and the banner area is hidden.
	 */
	private void updateCommerceHeader(User user) {

		ArrayList<UserVerifiedType> arrList = user.getVerifiedFlags();
		if (arrList != null && arrList.size() > 0) {
			for (int i = 0; i < arrList.size(); i++) {
				if (arrList.get(i).getVerifiedType() == 9) {
					isCommerceUser = true;
				}
			}
		}

		if (isCommerceUser) {
			if (!TextUtils.isEmpty(user.getSelectCompanyBackground())) {
				headAnimationView.setVisibility(View.GONE);
				// Glide's load is posted through runOnUiThread, so on the main thread it runs
				// immediately.
				runOnUiThread(() -> loadCommerceBackground(user));
				abovePart.setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.attr_mask_user_profile_commerce_header, getTheme()));
			}

			if (user.getSelectCompanyBanners() != null && user.getSelectCompanyBanners().size() > 0) {
				bannerSpace.setVisibility(View.VISIBLE);
				bannerRl.setVisibility(View.VISIBLE);
				// Banner label background alpha is 70 of 255, about 27% opaque.
				bannerAd.getBackground().setAlpha(70);

				if (user.getSelectCompanyBanners().size() == 1) {
					if (!TextUtils.isEmpty(user.getSelectCompanyBanners().get(0).getBanner())) {
						bannerImg.setVisibility(View.VISIBLE);
						bannerView.setVisibility(View.GONE);
						bannerImg.setImageUrl(user.getSelectCompanyBanners().get(0).getBanner());
					} else bannerImg.setVisibility(View.GONE);
					// The click listener is attached even when the single banner has no image, in
					// which case bannerImg is GONE and cannot be tapped.
					bannerImg.setOnClickListener((view) -> onBannerClick(user, view));
				} else {
					// Entries with an empty banner image are skipped, so a list of three where one
					// lacks an image shows two slides. Links are copied only when non-empty.
					ArrayList<Editorial> editorialList = new ArrayList<>();
					for (int i = 0; i < user.getSelectCompanyBanners().size(); i++) {
						Editorial config = new Editorial();
						if (!TextUtils.isEmpty(user.getSelectCompanyBanners().get(i).getBanner())) {
							config.setImage(user.getSelectCompanyBanners().get(i).getBanner());
							if (!TextUtils.isEmpty(user.getSelectCompanyBanners().get(i).getLink())) {
								config.setUrl(user.getSelectCompanyBanners().get(i).getLink());
							}
							editorialList.add(config);
						}
					}
					bannerImg.setVisibility(View.GONE);
					bannerView.setVisibility(View.VISIBLE);
					bannerView.updateBanners(editorialList);
				}
				// Banner exposure is reported whenever at least one banner entry exists, whether
				// one or many.
				TrackEvent trackEvent = new TrackEvent(2700, 38);
				trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
				EventFacade.report(trackEvent);

			} else {
				bannerSpace.setVisibility(View.GONE);
				bannerRl.setVisibility(View.GONE);
			}
		} else {
			bannerRl.setVisibility(View.GONE);
			bannerSpace.setVisibility(View.GONE);
			headAnimationView.setVisibility(View.VISIBLE);
			abovePart.setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.attr_mask_user_profile_header, getTheme()));
		}
	}

	/**
	 * The themed header background resource is the placeholder until the company image loads into
	 * backgroundImage.
	 */
	private void loadCommerceBackground(User user) {
		Glide.with(getBaseContext()).load(user.getSelectCompanyBackground())
			.placeholder(ResourceUtil.getThemeResourceId(R.attr.attr_bg_user_profile_header, getTheme()))
			.into(backgroundImage);
	}

	/**
	 * Uses the first banner's link, matching the single-banner case that attaches this listener.
	 * An empty link does nothing and sends no click event.
	 */
	private void onBannerClick(User user, View view) {
		if (!TextUtils.isEmpty(user.getSelectCompanyBanners().get(0).getLink())) {
			UrlRouter.open(user.getSelectCompanyBanners().get(0).getLink(), this);
			TrackEvent trackEvent = new TrackEvent(2700, 39);
			trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
			EventFacade.report(trackEvent);
		}
	}

	/**
	 * Builds the tab strip over tabTitles and binds it to the viewPager. Every title is built with
	 * its marker index set to the position of "全部", and the title at that position is kept in
	 * currentTitleView. Tapping its marker opens the subtype menu under that title.
	 */
	private void setupMagicIndicator() {
		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {

			@Override
			public int getCount() {
				return tabTitles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {

				// Recomputed for every title because tab order differs between visitors and
				// followers.
				int defaultIndex = tabTitles.indexOf("全部");

				RightCornerMarkerScaleTransitionPagerTitleView titleView = RightCornerMarkerTitleViewBuilder.create(context)
					.setIndex(index)
					.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, getTheme()))
					.setMarkerPadding((int) DensityUtils.dip(3))
					.setMarkerIndex(defaultIndex)
					.setTitle(tabTitles.get(index))
					.setTextSize(16)
					.setMarkerSize((int) DensityUtils.dip(12), (int) DensityUtils.dip(12))
					.setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getTheme()))
					.setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getTheme()))
					.setViewPager(viewPager)
					.setBold(false)
					.setOnPagerTitleViewClickListener(new RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener() {
						@Override
						public void onMarkerShown() {
							// The menu is always anchored on the "全部" title view, the one that
							// carries the marker.
							showSubtypeMenu(currentTitleView);
						}

						@Override
						public void onMarkerHidden() {
							// Hiding the marker re-clicks the stored title, which through
							// setViewPager presumably returns the pager to that tab.
							currentTitleView.performClick();
						}

						@Override
						public void onPageSwitch() {

						}
					}).build();

				if (index == defaultIndex) {
					currentTitleView = titleView;
				}

				return titleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {

				// Indicator colours come from the current theme, so they follow day/night mode at
				// build time only.
				return LinePagerIndicatorBuilder.create(context).setMode(2)
					.setLineHeight(UIUtil.dip2px(context, 3.0))
					.setLineWidth(UIUtil.dip2px(context, 8.0))
					.setRoundRadius(UIUtil.dip2px(context, 3.0))
					.setStartInterpolator(new AccelerateInterpolator())
					.setEndInterpolator(new DecelerateInterpolator(2.0f))
					.setColors(new Integer[] {ResourceUtil.getThemeColor(
						R.attr.attr_my_viewpager_indicator_color, getTheme())})
					.setYOffset(UIUtil.dip2px(context, 4.0))
					.build();
			}
		});

		magicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(magicIndicator, viewPager);

		// The search entry is wired here so it exists only after the pager has been set up.
		searchUserProfileStatus.setOnClickListener(this::onSearchStatusClick);
	}

	private void onSearchStatusClick(View v) {
		openStatusSearch();
	}

	/**
	 * Stretches the header background while the refresh header is pulled. The image height grows
	 * by the pull offset and the width scales by the same ratio, then it is shifted left by half
	 * the extra width to stay centred. Example at 3x density on a 1080px screen: base height 606,
	 * offset 60 gives height 666, width 666/606*1080 = 1186, and translationX -(1186-1080)/2 =
	 * -53.
	 */
	private void setupRefreshLayout() {
		refreshLayout.setOnMultiPurposeListener(new com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {
			@Override
			public void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
				// The Lottie header moves down with the pull so it stays attached to the stretched
				// background.
				headAnimationView.setTranslationY(offset);
				int backgroundHeight = (int) (DensityUtils.dip(202));
				int screenWidth = DensityUtils.getScreenWidth(UserProfileActivity.this);
				int bgLayHeight = backgroundHeight + offset;
				int adgeImgResizeWidth = (int) ((float) bgLayHeight / backgroundHeight * screenWidth);
				int adgeImgResizeHeight = bgLayHeight;
				backgroundImage.getLayoutParams().height = adgeImgResizeHeight;
				backgroundImage.getLayoutParams().width = adgeImgResizeWidth;
				int x = -(adgeImgResizeWidth - screenWidth) / 2;
				backgroundImage.setTranslationX(x);
				backgroundImage.requestLayout();
			}
		});
	}

	/**
	 * The offset listener and the return-to-top click are installed once from onCreate.
	 */
	private void setupAppBarListeners() {
		appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
		returnToTop.setOnClickListener(this::onReturnToTopClick);
	}

	/**
	 * verticalOffset is 0 when expanded and negative while collapsing. Both header images follow
	 * it. The action bar alpha grows linearly to full over the status bar plus action bar height.
	 * For example, with a 72px status bar and a 144px bar, an offset of -108 gives |255/216*-108|
	 * = 127. Anything beyond that height is clamped to 255.
	 */
	private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		backgroundImage.setTranslationY(verticalOffset);
		headAnimationView.setTranslationY(verticalOffset);
		int minAlphaHeight = (int) (StatusBarUtil2.getStatusBarHeight(this) + ResourceUtil.getDimension(R.dimen.custom_action_bar_height));
		int alpha = (int) Math.abs((255f / minAlphaHeight) * verticalOffset);
		if (alpha >= 255) {
			alpha = 255;
		}
		updateGradientVisibility(verticalOffset);
		// Night mode blends towards a dark RGB(22,26,34) bar; day mode blends towards white.
		if (ThemeManager.getInstance().isNightModeLegacy(this)) {
			actionBarLayout.setBackgroundColor(Color.argb(alpha, 22, 26, 34));
		} else {
			actionBarLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
		}

		// Past 10px of scroll, the bar switches to themed dark icons and a light-mode status bar.
		// Otherwise it uses white icons over the header image. actionBarLight records which state
		// applies so onResume can restore it.
		if (verticalOffset < -10) {
			actionBarLight = false;
			actionBack.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_back, this));
			actionMore.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_more, this));
			StatusBarUtil2.applyTransparentWindow(this, true);
			StatusBarUtil2.setStatusBarLightMode(getWindow());

		} else {
			actionBarLight = true;
			actionBack.setImageDrawable(ResourceUtil.getDrawable(R.drawable.nav_icon_back_white));
			actionMore.setImageDrawable(ResourceUtil.getDrawable(R.drawable.nav_icon_more_white));
			StatusBarUtil2.applyTransparentWindow(this, true);
		}
	}

	/**
	 * Declared here but initialised with the other fields; true means the expanded, white-icon
	 * look.
	 */
	private boolean actionBarLight = true;

	/**
	 * Acts only when TimeUtils.shouldThrottle allows it and an adapter exists. It then tells the
	 * current page's fragment, fetched through the adapter's instantiateItem, to reportExposure.
	 */
	private void onReturnToTopClick(View v) {
		if (TimeUtils.shouldThrottle() && viewPager.getAdapter() != null) {
			int current = viewPager.getCurrentItem();
			((UserProfileTimelineFragment) viewPager.getAdapter().instantiateItem(viewPager, current))
				.reportExposure();
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// The newly selected fragment is asked to startLoading and every other fragment gets
		// onFragmentShown. With three tabs and position 1, fragment 1 loads while 0 and 2 are
		// notified.
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < tabFragments.size(); i++) {
				if (position == i) {
					tabFragments.get(i).startLoading();
				} else {
					tabFragments.get(i).onFragmentShown();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Shows the follow card only if every condition holds. The viewer does not follow this user
	 * and it is not their own page; the card has not been shown this visit; the remote config
	 * enables it; no subtype filter is active; and the card is not already visible. The status
	 * count must also reach the config threshold, and the persisted close count must stay below
	 * the config's per-user maximum. Only onClose increments that count.
	 */
	public void maybeShowFollowCard(int statusCount) {
		int shownCount = SnowballPrefs.getInt(this, "user_follow_card_show_count", 0);
		boolean shouldShow = !user.isFollowing()
			&& !followCardShown
			&& !isSelf
			&& followConfig.isShouldShow()
			&& selectedSubtypeIndex == -1
			&& addCustomView.getVisibility() == View.GONE
			&& statusCount >= followConfig.getStatusCount()
			&& shownCount < followConfig.getUserMaxCount();

		if (shouldShow) {
			showFollowCard();
		}
	}

	/**
	 * Presenter callback that builds the tabs (show decides whether the "问答" tab exists) and
	 * starts loading the first tab for this user. Any exception from building or loading is caught
	 * and only printed, leaving the pager as far as it got.
	 */
	@Override
	public void setLoading(boolean show) {
		try {
			setupViewPager(show);
			tabFragments.get(0).setTargetUserId(user.getUserId());
			tabFragments.get(0).startLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped entirely for anonymous sessions. For commerce users, a common-attention result of
	 * type 2 hides the view instead of binding it.
	 */
	@Override
	public void showCommonAttention(UserProfileCommonAttention commonAttention) {
		if (user != null && !AccountSession.getInstance().isAnonymous()) {
			if (isCommerceUser && commonAttention.getType() == 2) {
				commonAttentionView.setVisibility(View.GONE);
			} else {
				commonAttentionView.bindAttention(commonAttention, user);
			}
		}
	}

	/**
	 * Despite its name, this callback shows the network-failure empty state with a retry action
	 * and hides the shimmer.
	 */
	@Override
	public void onRefresh() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setImage(ResourceUtil.getThemeResourceId(R.attr.attr_empty_internet, getTheme()));
		emptyView.setText(getString(R.string.network_connection_fail_message));
		emptyView.setAction(
			getString(R.string.network_fail_click_refresh),
			this::onRetryClick);
	}

	/**
	 * Retry swaps back to the shimmer and asks the presenter to reload the user, which lands again
	 * in setUserFollowed or onRefresh.
	 */
	private void onRetryClick(View v) {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		((UserProfilePresenter) presenter).loadUser();
	}

	/**
	 * The live badge appears only while the anchor is live; the click listener is attached only in
	 * that case.
	 */
	@Override
	public void showLiveState(AnchorLiveState state) {
		liveState = state.getData();
		if (liveState != null && liveState.isLiving()) {
			liveLayout.setVisibility(View.VISIBLE);
			liveLayout.setOnClickListener(this::onLiveClick);
		} else {
			liveLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores the tap when the room code is empty.
	 */
	private void onLiveClick(View v) {
		if (!TextUtils.isEmpty(liveState.getRoom_code())) {
			openLivePlay();
		}
	}

	/**
	 * Long.parseLong throws NumberFormatException if the room code is not a decimal number. The
	 * Kotlin callback returns null as its Unit result.
	 */
	private void openLivePlay() {
		LivePlayActivity.Companion.enterRoomById(this, Long.parseLong(liveState.getRoom_code()),
			() -> null);
	}

	/**
	 * Returns the possibly updated user, for example a changed follow state or remark, to the
	 * caller as RESULT_OK before closing.
	 */
	@Override
	public void finish() {
		if (user != null) {
			Intent data = new Intent();
			data.putExtra("extra_user", user);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	/**
	 * Restores the status bar style that the last app-bar offset chose, since another screen may
	 * have changed it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.actionBarLight) {
			StatusBarUtil2.applyTransparentWindow(this, true);
		} else {
			StatusBarUtil2.setStatusBarLightMode(getWindow());
		}
	}

	/**
	 * Undoes every registration made in onCreate. Clearing the handler drops pending delayed
	 * follow calls so they cannot reach the presenter after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(followStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(addAttentionReceiver);
		LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(loginReceiver);
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	public void refreshPresenterData() {
		((UserProfilePresenter) presenter).refreshUser();
	}

	/**
	 * A user-info update broadcast makes the presenter refetch the user, which rebinds the page
	 * through setUserFollowed.
	 */
	private BroadcastReceiver userInfoUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((UserProfilePresenter) presenter).refreshUser();
		}
	};

	/**
	 * Applies a follow change for the shown user from elsewhere in the app: it updates the
	 * following flag and redraws the follow buttons. After an unfollow it also hides the
	 * recommended-users strip. Changes for other user ids are ignored.
	 */
	private BroadcastReceiver followStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.instance.debug("mFollowStatusUpdateReceiver onReceive intent = " + intent);
			User user = intent.getParcelableExtra("extra_user");
			LogManager.instance.debug("user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
			if (UserProfileActivity.this.user != null && UserProfileActivity.this.user.getUserId() == user.getUserId()) {
				UserProfileActivity.this.user.setFollowing(user.isFollowing());
				showEmptyState();
				if (!user.isFollowing()) {
					recommendUserView.setVisibility(View.GONE);
					recommendLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * An add-attention broadcast follows the shown user with source "广播".
	 */
	private BroadcastReceiver addAttentionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			openFollowing("广播");
		}
	};

	/**
	 * After a login, the user is refetched so viewer-dependent fields such as following and
	 * blocking are reloaded.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((UserProfilePresenter) presenter).refreshUser();
		}
	};

	/**
	 * Uses 116dp as the threshold. The gradient fades in over 500ms when scrolled past it and is
	 * hidden immediately when scrolled back above it. At exactly 116dp neither branch runs, so the
	 * current state is kept.
	 */
	private void updateGradientVisibility(int verticalOffset) {
		int headerHeight = (int) (DensityUtils.dip(116));
		int offset = -verticalOffset;
		if (offset > headerHeight && !gradientShown) {
			fadeView(actionGradientPart, true, 500);
			gradientShown = true;
		}
		if (offset < headerHeight && gradientShown) {
			actionGradientPart.setVisibility(View.INVISIBLE);
			gradientShown = false;
		}
	}

	/**
	 * Fades a view over time milliseconds. For show, it makes the view visible and animates alpha
	 * from 0 to 1. fillAfter holds the end value until onAnimationEnd clears the animation.
	 */
	public static void fadeView(final View view, boolean show, long time) {
		AlphaAnimation animation1;
		float start = 0;
		float end = 1;
		if (show) {
			view.setVisibility(View.VISIBLE);
			start = 0;
			end = 1;
		} else {
			view.setVisibility(View.INVISIBLE);
			start = 1;
			end = 0;
		}
		animation1 = new AlphaAnimation(start, end);
		animation1.setDuration(time);
		animation1.setFillAfter(true);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.setAnimation(animation1);
		animation1.start();
	}

	/**
	 * Builds the presenter from the current user and traceSource fields, so it reflects whatever
	 * those hold at call time.
	 */
	public UserProfilePresenter createPresenter() {
		return new UserProfilePresenter(this, user, traceSource);
	}

	/**
	 * Ignores the translucent argument and always uses a transparent status bar, since the header
	 * image runs underneath it.
	 */
	@Override
	protected void applyStatusBar(boolean translucent) {
		StatusBarUtil2.applyTransparentWindow(this, true);
		setStatusBarColorSet(true);
	}

	/**
	 * Sizes the custom action bar to status bar plus action bar height and pads its top by the
	 * status bar height so icons sit below it. It then fills in the avatar and name and wires
	 * back/more. A followed user shows the name; otherwise the follow button takes its place. It
	 * is called again on every setUserFollowed.
	 */
	public void initActionBar() {
		actionBarLayout = findViewById(R.id.user_profile_action_bar);

		ViewGroup.LayoutParams layoutParams = actionBarLayout.getLayoutParams();
		layoutParams.height = StatusBarUtil2.getStatusBarHeight(this) + DensityUtils.getActionBarHeight(this);
		// set info container height to fix height
		findViewById(R.id.info_container).setMinimumHeight(layoutParams.height);
		actionBarLayout.setLayoutParams(layoutParams);
		actionBarLayout.setPadding(0, StatusBarUtil2.getStatusBarHeight(this), 0, 0);

		actionBack.setOnClickListener(this::onBackClick);
		actionMore.setOnClickListener(this::onMoreClick);

		actionScreenName.setText(user.getScreenName());

		NetImageView netImageView = (NetImageView) findViewById(R.id.action_user_image);
		netImageView.setImageUrl(user.getProfileLargeImageUrl());
		if (user.isFollowing()) {
			actionScreenName.setVisibility(View.VISIBLE);
			actionFollow.setVisibility(View.GONE);
		} else {
			actionScreenName.setVisibility(View.GONE);
			actionFollow.setVisibility(View.VISIBLE);
		}
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void onMoreClick(View v) {
		showMoreMenu();
	}

	/** The presenter's way to the more menu (block, report...) when the profile cannot load. */
	@Override
	public void onMoreClick() {
		showMoreMenu();
	}

	/**
	 * Binds and slides in the follow card by 104dp, then reports the show event. Follow hides the
	 * card and sends the follow 200ms later, with a trailing false argument that the other follow
	 * path does not pass. Close hides it and increments the persisted close count that limits
	 * future showings.
	 */
	private void showFollowCard() {
		addCustomView.getHeaderView().setCircle(true);
		addCustomView.bind(getString(R.string.follow), user.getScreenName(),
			followConfig.getUserAlertInfo(), user.getProfileImageWidth_100(), new AddCustomView.Listener() {
				@Override
				public void onFollow() {
					hideFollowCard();
					handler.postDelayed(() -> sendFollowRequest(), 200);
					TrackEvent trackFollowEvent = createPageEvent(2700, 21);
					trackFollowEvent.addProperty("uid", String.valueOf(user.getUserId()));
					EventFacade.report(trackFollowEvent);
				}

				private void sendFollowRequest() {
					((UserProfilePresenter) presenter).follow("页面", fromStatusId, fromStatusSource, sourceSymbol, queryId, false);
				}

				@Override
				public void onClose() {
					hideFollowCard();
					int count = SnowballPrefs.getInt(UserProfileActivity.this, "user_follow_card_show_count", 0);
					SnowballPrefs.setInt(UserProfileActivity.this, "user_follow_card_show_count", count + 1);

					TrackEvent closeEvent = createPageEvent(2700, 22);
					closeEvent.addProperty("uid", String.valueOf(user.getUserId()));
					EventFacade.report(closeEvent);
				}
			});
		addCustomView.slideIn(DensityUtils.dip(104));
		followCardShown = true;

		TrackEvent event = createPageEvent(2700, 20);
		event.addProperty("uid", String.valueOf(user.getUserId()));
		EventFacade.report(event);
	}

	/**
	 * Slides out only a visible card, so calling it when the card was never shown is harmless.
	 */
	private void hideFollowCard() {
		if (addCustomView.getVisibility() == View.VISIBLE) {
			addCustomView.slideOut(DensityUtils.dip(104));
		}
	}

	/**
	 * Builds the share payload from the user's profile URL: the text mentions the screen name and
	 * URL, and the thumbnail is the default profile image. Extra entries keyed wx_ carry a content
	 * line, the description as the alternate content, and one title for both title keys.
	 */
	private ShareMessage buildShareMessage() {
		ShareMessage shareMessage = new ShareMessage();
		String url = SnowBall.buildUrl("/" + user.getUserId());
		String content = String.format(Locale.CHINA,
			"快来看看@%s 的个人主页 %s ，推荐你关注", user.getScreenName(), url);
		String title = user.getScreenName() + " 的冰山主页";

		shareMessage.setText(content);
		shareMessage.setUrl(url);
		//分享图片的链接
		shareMessage.setThumbImageUrl(user.getProfileDefaultImageUrl());
		//设置分享到微信的内容
		shareMessage.getContentMap().put("wx_content_type", content);

		//设置微信朋友圈的内容
		shareMessage.getContentMap().put("wx_friend_content", user.getDescription());

		//设置微信的标题
		shareMessage.getTitleMap().put("wx_title", title);

		//设置微信朋友圈标题
		shareMessage.getTitleMap().put("wx_friend_title", title);

		return shareMessage;
	}

	/**
	 * Opens the more sheet; nothing happens for a missing user or id 0. On your own page, group,
	 * remark, spam and block are hidden. For a blocked user, group and remark are hidden and block
	 * reads as cancel-block. Otherwise remark reads as update when one exists, and group and
	 * remark need the viewer to follow the user. Search is always hidden here.
	 */
	public void showMoreMenu() {
		if (user == null || user.getUserId() == 0) {
			return;
		}

		ShareActionSheet moreMenu = new ShareActionSheet(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.user_profile_more_action, null, false);
		if (isSelf) {
			container.findViewById(R.id.menu_group).setVisibility(View.GONE);
			container.findViewById(R.id.menu_remark).setVisibility(View.GONE);
			container.findViewById(R.id.menu_spam).setVisibility(View.GONE);
			container.findViewById(R.id.menu_block).setVisibility(View.GONE);
		} else {
			if (user.isBlocking()) {
				container.findViewById(R.id.menu_group).setVisibility(View.GONE);
				container.findViewById(R.id.menu_remark).setVisibility(View.GONE);
				((TextView) container.findViewById(R.id.menu_block_text))
					.setText(getString(R.string.cancel_block));
			} else {
				if (!TextFormatter.isEmpty(user.getRemark())) {
					((TextView) container.findViewById(R.id.menu_remark_text))
						.setText(getString(R.string.remark_update));
				}
				if (!user.isFollowing()) {
					container.findViewById(R.id.menu_remark).setVisibility(View.GONE);
					container.findViewById(R.id.menu_group).setVisibility(View.GONE);
				}
			}
		}

		container.findViewById(R.id.menu_search).setVisibility(View.GONE);

		// Every direct child of the inflated container shares one click handler, which dispatches
		// on the clicked view's id.
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setOnClickListener(v -> onMoreMenuClick(container, moreMenu, v));
		}

		// The subscribe toggle is offered only to followers of this user.
		if (user.isFollowing()) {
			FollowSubscribeHelper.showSubscribeButton(container, user.getUserId());
		}

		moreMenu.setActionType(3);
		moreMenu.addCustomView(container);
		moreMenu.setShareMessage(buildShareMessage());
		moreMenu.show();

	}

	/**
	 * Handles a tap in the more sheet, then dismisses it. Block for an anonymous session opens
	 * login and returns without dismissing, leaving the sheet open under the login screen.
	 */
	private void onMoreMenuClick(ViewGroup view, ShareActionSheet moreMenu, View v) {
		switch (v.getId()) {
			case R.id.menu_group:
				GroupDialogHelper.showFriendshipGroupDialog(this, user.getUserId(), true, true);
				break;
			case R.id.subscribe:
				FollowSubscribeHelper.bindSubscribeButton(view, user.getUserId());

				// The label is read after bindSubscribeButton has updated it; matching
				// subscribe_news logs through logSubscribeTip, any other text through
				// logUnsubscribeFailure.
				String newsTip = ((TextView) view.findViewById(R.id.tv_subscribe)).getText().toString();
				if (getString(R.string.subscribe_news).equals(newsTip)) {
					FollowSubscribeHelper.logSubscribeTip();
				} else {
					FollowSubscribeHelper.logUnsubscribeFailure();
				}
				break;
			case R.id.menu_remark:
				showRemarkDialog();
				break;
			case R.id.menu_spam:
				ReportSpamHelper.showReportDialog(this, user.getUserId(), 2);
				break;
			case R.id.menu_info:
				Intent intent = new Intent(this, UserInfoShowActivity.class);
				intent.putExtra("extra_user", user);
				startActivity(intent);
				break;
			case R.id.menu_search:
				openStatusSearch();
				break;
			case R.id.menu_block:
				if (AccountSession.getInstance().isAnonymous()) {
					LoginHelper.showLogin(this);
					return;
				}
				((UserProfilePresenter) presenter).toggleBlock();
				break;
		}

		moreMenu.dismiss();
	}

	/**
	 * Opens the user's status search with the pop-in transition; reached from the search entry
	 * above the pager.
	 */
	private void openStatusSearch() {
		Intent intent = new Intent(this, UserStatusSearchActivity.class);
		intent.putExtra("extra_user", user);
		startActivity(intent);
		overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
	}

	/**
	 * Title reads set or update depending on whether a remark exists, and the input is prefilled
	 * with the current remark. While typing, confirm is disabled once
	 * TextEllipsisUtils.visualLength exceeds 100, so exactly 100 is still allowed.
	 */
	private void showRemarkDialog() {
		String titile = getString(R.string.remark_set);
		if (!TextFormatter.isEmpty(user.getRemark())) {
			titile = getString(R.string.remark_update);
		}
		MaterialDialog dialog = new MaterialDialog.Builder(this)
			.title(titile)
			.positiveText(R.string.confirm)
			.negativeText(R.string.cancel)
			.input("", user.getRemark(), this::onRemarkConfirmed).show();
		dialog.getInputEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int wordW = TextEllipsisUtils.visualLength(s.toString());

				if (wordW > 100) {
					dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
				} else {
					dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void onRemarkConfirmed(MaterialDialog dialog, CharSequence input) {
		String newRemark = input.toString();
		saveRemark(newRemark);
	}

	/**
	 * Sends the remark to the server and updates the UI only on success. The name label shows the
	 * remark, or the screen name when the remark is empty, and the user and its cached copy get
	 * the new remark. A failed result toasts the server message if present; a transport error
	 * toasts the exception.
	 */
	private void saveRemark(final String remark) {
		ApiManager.getHttpClient().updateRemark(user.getUserId(), remark,
			new HostBoundListener<RequestResult2>(this) {
				@Override
				public void onResponse(RequestResult2 response) {
					handleRemarkResult(response);
				}

				@Override
				public void onErrorResponse(SNBFClientException exception) {
					ToastUtils.showError(exception);
				}

				public void handleRemarkResult(RequestResult2 ret) {
					if (ret.getSuccess()) {
						ToastUtils.showToast(R.string.operation_success);
						TextView userName = (TextView) findViewById(R.id.user_name);
						userName.setText(TextUtils.isEmpty(remark) ? user.getScreenName() : remark);
						user.setRemark(remark);
						UserCacheManager.getInstance().saveUser(user);
					} else if (ret.getMessage() != null) {
						ToastUtils.showToast(ret.getMessage());
					}
				}
			});
	}

	/**
	 * Presenter callback controlling the pay-ask button. Its red dot stays until PreferenceHelper
	 * reports the feature was entered before. The button itself needs the editable flag, the
	 * paid-mention preference (defaulting to true), and a profile that is not your own.
	 */
	@Override
	public void setEditable(boolean editable) {
		View payAskQuestion = findViewById(R.id.pay_ask_question);
		askQuestionIndicator = payAskQuestion.findViewById(R.id.iv_indicator);

		if (!PreferenceHelper.getPayAskFirstIn(false)) {
			askQuestionIndicator.setVisibility(View.VISIBLE);
		} else {
			askQuestionIndicator.setVisibility(View.GONE);
		}
		//总的可编辑权限 && 付费权限
		if (editable && PreferenceHelper.getPaidMentionAvailability(true) && !isSelf) {
			payAskQuestion.setVisibility(View.VISIBLE);
			payAskQuestion.setOnClickListener(this::onAskQuestionClick);
		} else {
			payAskQuestion.setVisibility(View.GONE);
		}
	}

	/**
	 * The replier screen opens only after PhoneBindingHelper's verification passes and invokes the
	 * callback.
	 */
	private void onAskQuestionClick(View v) {
		new PhoneBindingHelper().verifyPhoneThen(this, this::openReplierProfile);
	}

	/**
	 * Returns Unit as the Kotlin callback type requires; null is returned because the result is
	 * not used here. Opening the screen also clears the red dot and reports the event.
	 */
	private Unit openReplierProfile() {
		Intent intent = new Intent(this, ReplierProfileActivity.class);
		intent.putExtra("user_id", String.valueOf(user.getUserId()));
		intent.putExtra("extra_direct", true);
		startActivity(intent);

		askQuestionIndicator.setVisibility(View.GONE);

		TrackEvent replyEvent = createPageEvent(2700, 4);
		replyEvent.addProperty("target_uid", String.valueOf(user.getUserId()));
		replyEvent.addProperty("source", source);
		EventFacade.report(replyEvent);

		return null;
	}

	/**
	 * Central rebind after the user changes. It replaces user and recomputes isSelf, then asks for
	 * verified status only on an unchanged (initial) bind once a presenter exists.
	 * bindCertifications must run before the hasVerifiedFlags/hasDescription check below, because
	 * it sets both flags. Others see follow buttons via showEmptyState; the owner sees the edit
	 * button.
	 */
	@Override
	public void setUserFollowed(User freshUser, boolean changed) {
		user = freshUser;
		isSelf = user.getUserId() == AccountSession.getInstance().getTokenTime();
		if (!changed && presenter != null) {
			((UserProfilePresenter) presenter).loadVerifiedStatus();
		}

		initActionBar();
		bindHeader();
		updateCommerceHeader(user);
		bindCertifications();
		if (!isSelf) {
			showEmptyState();
		} else {
			bindEditButton();
		}
		bindCounts();

		if (!hasVerifiedFlags && !hasDescription) {
			findViewById(R.id.user_info_detail).setVisibility(View.GONE);
		}
		findViewById(R.id.user_info_detail).setOnClickListener(this::onUserInfoDetailClick);
		findViewById(R.id.dm).setOnClickListener(this::onDirectMessageClick);
	}

	private void onUserInfoDetailClick(View v) {
		Intent intent = new Intent(this, UserInfoShowActivity.class);
		intent.putExtra("extra_user", user);
		startActivity(intent);
	}

	/**
	 * isNotFlagged sends the viewer to login instead of opening a chat, and ChatPermissionChecker
	 * can veto the chat. Only a chat that actually starts is reported.
	 */
	private void onDirectMessageClick(View v) {
		if (AccountSession.getInstance().isNotFlagged()) {
			LoginHelper.showLogin(this);
			return;
		}
		long userId = user.getUserId();
		if (ChatPermissionChecker.interceptChat(this, userId)) {
			return;
		}
		GroupDialogHelper.startChatWithUser(user, this);

		TrackEvent sendDM = createPageEvent(2700, 15);
		sendDM.addProperty("user_id", String.valueOf(user.getUserId()));
		sendDM.addProperty("source", source);
		EventFacade.report(sendDM);
	}

	/**
	 * Shows a bundled placeholder avatar immediately, then replaces it with the loaded bitmap if a
	 * large image URL exists. The subscription is handed to addDisposable and load errors are only
	 * logged. The name falls back to "用户" plus the id when the screen name is empty, and a
	 * non-empty remark replaces it.
	 */
	public void bindHeader() {
		//设置用户头像
		CircleImageView headImg = (CircleImageView) findViewById(R.id.user_header_img);
		String imgUrl = user.getProfileLargeImageUrl();
		headImg.setImageDrawable(ResourceUtil.getDrawable(R.drawable.profile_blue_90));
		if (!TextUtils.isEmpty(imgUrl)) {
			ImageRequest2 imageRequest = new ImageRequest2().setUrl(imgUrl);
			addDisposable(com.rensara.framework.image.ImageLoader.INSTANCE
				.load(imageRequest)
				.subscribe(headImg::setImageBitmap, LogManager.instance::error));
		}
		headImg.setOnClickListener(this::onHeaderImageClick);

		//设置用户名
		TextView userName = (TextView) findViewById(R.id.user_name);
		userName.setText(!TextUtils.isEmpty(user.getScreenName()) ?
			user.getScreenName() : "用户" + user.getUserId());
		userName.setOnLongClickListener(this::onNameLongClick);

		//用备注名代替名字
		if (!TextFormatter.isEmpty(user.getRemark())) {
			userName.setText(user.getRemark());
		}
	}

	/**
	 * While the user is live with a room code, tapping the avatar enters the room. Otherwise it
	 * opens the original-size image, gated on the large URL being non-empty.
	 */
	private void onHeaderImageClick(View view) {
		if (liveState != null && liveState.isLiving() && !TextUtils.isEmpty(liveState.getRoom_code())) {
			openLivePlay();
		} else {
			if (!TextUtils.isEmpty(user.getProfileLargeImageUrl())) {
				ImageBrowse.Companion.fromActivity(this).builder()
					.setCurrentUrl(user.getProfileOriginImageUrl())
					.setUrl(user.getProfileOriginImageUrl())
					.setAnimResIds(R.anim.pop_in, R.anim.default_fade_out)
					.start();
			}
		}
	}

	/**
	 * Copies the screen name, not a remark shown in its place. Returning false leaves the long
	 * press unconsumed.
	 */
	private boolean onNameLongClick(View v) {
		ClipboardUtils.copyText(this, user.getScreenName());
		ToastUtils.showToast("用户名已复制");
		return false;
	}

	/**
	 * Rebuilds the certification list from the verified flags. Type 5 only sets the real-name
	 * flag. Type 10 adds one clickable view per data entry (icon, description, arrow when a link
	 * exists). Any other type adds one view with its verified icon and description. Example: flags
	 * [5, 3] add one view for type 3, so realName stays hidden; flags [5] alone add none and show
	 * realName.
	 */
	public void bindCertifications() {
		certificationView.removeAllViews();
		hasRealNameFlag = false;

		hasVerifiedFlags = user.getVerifiedFlags() != null && user.getVerifiedFlags().size() > 0;
		if (hasVerifiedFlags) {
			for (int i = 0; i < user.getVerifiedFlags().size(); i++) {
				if (user.getVerifiedFlags().get(i).getVerifiedType() == 5) {
					hasRealNameFlag = true;
				}
				if (user.getVerifiedFlags().get(i).getVerifiedType() == 10) {
					if (user.getVerifiedFlags().get(i).getData() != null &&
						user.getVerifiedFlags().get(i).getData().size() > 0) {
						for (int j = 0; j < user.getVerifiedFlags().get(i).getData().size(); j++) {
							UserCertificationView ucView = new UserCertificationView(this);
							ucView.setCertificationInfo(
								-1,
								user.getVerifiedFlags().get(i).getData().get(j).getIcon(),
								user.getVerifiedFlags().get(i).getData().get(j).getDesc());
							final String link = user.getVerifiedFlags().get(i).getData().get(j).getLink();
							ucView.setArrowShow(!TextUtils.isEmpty(link));
							ucView.setOnClickListener(v -> onCertificationClick(link, v));
							certificationView.addView(ucView);
						}
					}
				} else {
					if (user.getVerifiedFlags().get(i).getVerifiedType() != 5) {
						UserCertificationView ucView = new UserCertificationView(this);
						UserVerifiedType verified = user.getVerifiedFlags().get(i);
						ucView.setCertificationInfo(ImageLoader.getVerifiedIcon(verified), "",
							user.getVerifiedFlags().get(i).getVerifiedDescription());
						certificationView.addView(ucView);
					}
				}
			}
			if (certificationView.getChildCount() > 0) {
				certificationView.setVisibility(View.VISIBLE);
				realName.setVisibility(View.GONE);
			} else if (hasRealNameFlag) {
				realName.setVisibility(View.VISIBLE);
			}
		}

		//简述
		TextView description = (TextView) findViewById(R.id.description);
		// The description is shown as HTML-parsed text. Visitors see a default text when the user
		// has none, and an owner with no description sees nothing; hasDescription is set whenever
		// the line is shown.
		if (!TextUtils.isEmpty(user.getDescription())) {
			hasDescription = true;
			description.setText(String.format(Locale.CHINA, "简介：%s",
				SNBHtmlUtil.parseHtml(user.getDescription(), this)));
			description.setVisibility(View.VISIBLE);
		} else if (!isSelf) {
			hasDescription = true;
			description.setText("简介：" + ResourceUtil.getString(R.string.user_description));
			description.setVisibility(View.VISIBLE);
		} else {
			description.setVisibility(View.GONE);
		}
	}

	private void onCertificationClick(String url, View view) {
		if (!TextUtils.isEmpty(url)) {
			UrlRouter.open(url, this);
		}
	}

	/**
	 * Own-profile variant: pay-ask, direct message and follow are hidden and only the edit button
	 * remains.
	 */
	public void bindEditButton() {
		ViewGroup container = (ViewGroup) findViewById(R.id.info_container);
		container.findViewById(R.id.pay_ask_question).setVisibility(View.GONE);
		container.findViewById(R.id.dm).setVisibility(View.GONE);
		container.findViewById(R.id.follow_btn).setVisibility(View.GONE);
		container.findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.edit_btn).setOnClickListener(this::onEditClick);
	}

	private void onEditClick(View v) {
		Intent intent = new Intent(this, UpdateUserInfoActivity.class);
		intent.putExtra("user_key", user);
		startActivity(intent);
	}

	/**
	 * Despite its name, this redraws the follow controls from user state. All four info-area
	 * buttons and both action-bar buttons are hidden first, then at most one info-area state is
	 * shown, and nothing for your own page. Blocked wins over following; mutual follow uses the
	 * followed-each button with no action-bar button. Returning early when any info-area button is
	 * missing avoids touching an unbound layout.
	 */
	@Override
	public void showEmptyState() {
		ViewGroup container = (ViewGroup) findViewById(R.id.info_container);
		if (container == null) {
			return;
		}

		View followButton = container.findViewById(R.id.follow_btn);
		View followedButton = container.findViewById(R.id.followed_btn);
		View followedEachButton = container.findViewById(R.id.followed_each_btn);
		View cancelButton = container.findViewById(R.id.cancel_block_btn);
		View actionBarFollowButton = actionBarLayout.findViewById(R.id.follow_btn);
		View actionBarFollowedButton = actionBarLayout.findViewById(R.id.followed_btn);

		if (followButton == null || followedButton == null || followedEachButton == null || cancelButton == null) {
			return;
		}

		followButton.setVisibility(View.GONE);
		followedButton.setVisibility(View.GONE);
		followedEachButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		actionBarFollowButton.setVisibility(View.GONE);
		actionBarFollowedButton.setVisibility(View.GONE);

		if (isSelf) {
			return;
		}

		if (user.isBlocking()) {
			cancelButton.setVisibility(View.VISIBLE);
		} else if (user.isFollowing()) {
			if (user.isFollowMe()) {
				followedEachButton.setVisibility(View.VISIBLE);
			} else {
				actionBarFollowedButton.setVisibility(View.VISIBLE);
				followedButton.setVisibility(View.VISIBLE);
			}
		} else {
			followButton.setVisibility(View.VISIBLE);
			actionBarFollowButton.setVisibility(View.VISIBLE);
			actionFollow.setVisibility(View.VISIBLE);
			actionScreenName.setVisibility(View.GONE);
		}

		followButton.setOnClickListener(followClickListener);
		followedButton.setOnClickListener(followClickListener);
		followedEachButton.setOnClickListener(followClickListener);
		cancelButton.setOnClickListener(followClickListener);
		actionBarFollowButton.setOnClickListener(actionBarFollowClickListener);
		actionBarFollowedButton.setOnClickListener(actionBarFollowClickListener);

	}

	private void onBackClickListener(View v) {
		openFollowing("页面");
	}

	private void onMoreClickListener(View v) {
		openFollowing("导航栏");
	}

	/**
	 * For a blocked user this toggles the block instead of following. Otherwise, a
	 * not-yet-followed user first triggers loading of recommended users, then the card is hidden
	 * and presenter.follow runs on the handler.
	 */
	public void openFollowing(String source) {
		if (user.isBlocking()) {
			((UserProfilePresenter) presenter).toggleBlock();
		} else {
			if (!user.isFollowing()) {
				((UserProfilePresenter) presenter).loadRecommendUsers();
			}
			hideFollowCard();
			// wait for the follow card to slide out before following
			int delay = addCustomView.getVisibility() == View.VISIBLE ? 200 : 0;
			// Delays 200ms when the card still reports VISIBLE at this point, otherwise posts with
			// no delay, so the presenter call always runs on a later turn of the main loop.
			handler.postDelayed(() -> presentSource(source), delay);
		}
	}

	private void presentSource(String source) {
		((UserProfilePresenter) presenter).follow(source, fromStatusId, fromStatusSource, sourceSymbol, queryId);
	}

	/**
	 * Wires the four count cells to their list screens. Follower and following counts go through
	 * formatCount and may be abbreviated; stock and cube counts are shown as plain numbers.
	 */
	public void bindCounts() {
		//粉丝
		findViewById(R.id.user_followers).setOnClickListener(this::onFollowersClick);
		TextView followerCount = (TextView) findViewById(R.id.follower_count);
		followerCount.setText(formatCount(followerCount, user.getFollowersCount()));
		//关注
		findViewById(R.id.user_follows).setOnClickListener(this::onFollowsClick);
		TextView followCount = (TextView) findViewById(R.id.follow_count);
		followCount.setText(formatCount(followCount, user.getFriendsCount()));
		//持仓
		findViewById(R.id.user_stocks).setOnClickListener(this::onStocksClick);
		TextView stockCount = (TextView) findViewById(R.id.stock_count);
		stockCount.setText(String.valueOf(user.getStocksCount()));
		//组合
		findViewById(R.id.user_cubes).setOnClickListener(this::onCubesClick);
		TextView cubeCount = (TextView) findViewById(R.id.cube_count);
		cubeCount.setText(String.valueOf(user.getCubeCount()));
	}

	/**
	 * Both list screens receive the whole user plus a list-type code: 2 for followers, 1 for
	 * followed users.
	 */
	private void onFollowersClick(View v) {
		Intent intent = new Intent(this, UserListActivity.class);
		intent.putExtra("extra_list_type", 2);
		intent.putExtra("extra_user", user);
		startActivity(intent);
	}

	private void onFollowsClick(View v) {
		Intent intent = new Intent(this, UserFollowingActivity.class);
		intent.putExtra("extra_list_type", 1);
		intent.putExtra("extra_user", user);
		startActivity(intent);
	}

	private void onStocksClick(View v) {
		Intent intent = new Intent(this, PortfolioCategoryActivity.class);
		intent.putExtra("extra_user_id", user.getUserId());
		startActivity(intent);
		TrackEvent stockEvent = createPageEvent(2700, 5);
		stockEvent.addProperty("uid", String.valueOf(user.getUserId()));
		EventFacade.report(stockEvent);
	}

	private void onCubesClick(View v) {
		Intent intent = new Intent(this, CubeListActivity.class);
		intent.putExtra("extra_user", user);
		startActivity(intent);
		TrackEvent cubeEvent = createPageEvent(2700, 6);
		cubeEvent.addProperty("uid", String.valueOf(user.getUserId()));
		EventFacade.report(cubeEvent);
	}

	/**
	 * Abbreviates a count only when its digits would be wider than one count cell. The cell width
	 * is the measured followers cell, or before layout (width 0) a quarter of the screen minus
	 * 40dp. Example: a 1080px screen at 3x gives (1080-120)/4 = 240px, so a number measuring 260px
	 * is passed to TextFormatter.formatCount.
	 */
	private String formatCount(TextView view, int count) {
		float leftDistance = DensityUtils.dip(this, 20);
		float rightDistance = DensityUtils.dip(this, 20);
		int itemWidth = (int) (DensityUtil.getScreenWidth(this) - (leftDistance + rightDistance)) / 4;
		int fixedWidth = findViewById(R.id.user_followers).getWidth();
		if (fixedWidth == 0) {
			fixedWidth = itemWidth;
		}
		if (view.getPaint().measureText(String.valueOf(count)) > fixedWidth) {
			return TextFormatter.formatCount(count);
		} else {
			return String.valueOf(count);
		}
	}

	/**
	 * Fills the fund area with at most three cards, taken in order: private funds, mutual funds,
	 * user fund cubes, then the cubes group and the funds group. Each later group is considered
	 * only if the full sizes of earlier groups total under three. Example: 2 private and 3 mutual
	 * add two private cards and one mutual card. The totals of 5 exceed three, so a view-more link
	 * is appended. With nothing at all, the method returns before touching views.
	 */
	@Override
	public void showFundSummary(ArrayList<SimplePrivateFund> privateFunds,
								ArrayList<MutualFundInfo> mutualFunds,
								ArrayList<Cube> cubes,
								ArrayList<SimpleFundCube> userCubes, ArrayList<Cube> funds) {
		int fundsNum = 0;
		int cubesNum = 0;
		int userCubesNum = 0;
		int privateFundsNum = 0;
		int mutualFundsNum = 0;
		if (privateFunds != null && privateFunds.size() > 0) {
			privateFundsNum = privateFunds.size();
		}
		if (mutualFunds != null && mutualFunds.size() > 0) {
			mutualFundsNum = mutualFunds.size();
		}
		if (userCubes != null && userCubes.size() > 0) {
			userCubesNum = userCubes.size();
		}

		if (cubes != null && cubes.size() > 0) {
			cubesNum = cubes.size();
		}

		if (funds != null && funds.size() > 0) {
			fundsNum = funds.size();
		}

		int count = privateFundsNum + cubesNum + userCubesNum + fundsNum + mutualFundsNum;
		if (count == 0) {
			return;
		}

		// Visibility is set from the same counts that made count non-zero, so the container
		// becomes visible past this point.
		ViewGroup container = (ViewGroup) findViewById(R.id.private_fund_container);
		container.setVisibility((privateFundsNum > 0 ||
			userCubesNum > 0 || cubesNum > 0 || fundsNum > 0 || mutualFundsNum > 0) ? View.VISIBLE : View.GONE);

		if (container != null) {
			container.removeAllViews();
		}

		String symbols = "";
		if (privateFundsNum > 0) {
			for (int i = 0; i < privateFunds.size(); i++) {
				if (i >= 3) break;

				container.addView(createPrivateFundCard(privateFunds.get(i)));
				addDivider(container);
				symbols += privateFunds.get(i).getSymbol() + ";";
			}
		}

		// i counts mutual funds, so privateFundsNum + i caps the combined total at three.
		if (privateFundsNum < 3 && mutualFundsNum > 0) {
			for (int i = 0; i < mutualFundsNum; i++) {
				if (privateFundsNum + i >= 3) {
					break;
				}
				container.addView(createMutualFundCard(mutualFunds.get(i)));
				addDivider(container);
				symbols += mutualFunds.get(i).getPlanCode() + ";";
			}
		}

		if (privateFundsNum + mutualFundsNum < 3 && userCubesNum > 0) {
			for (int i = 0; i < userCubesNum; i++) {
				if (privateFundsNum + i + mutualFundsNum >= 3) break;
				container.addView(createFundCubeCard(userCubes.get(i)));
				addDivider(container);
				symbols += userCubes.get(i).getPlanCode() + ";";
			}
		}

		// Cubes are shown through one adapter view holding up to the remaining slots, so a single
		// child here may display several cubes.
		if (privateFundsNum + mutualFundsNum + userCubesNum < 3 && cubesNum > 0) {
			int shouldAdd = Math.min(cubesNum, 3 - privateFundsNum - mutualFundsNum - userCubesNum);
			setupCubeAdapter(shouldAdd, cubes, "type_sp");
			container.addView(cubeListAdapter.getView(0, null, container));
			addDivider(container);
			for (int i = 0; i < shouldAdd; i++) {
				symbols += cubes.get(i).getSymbol() + ";";
			}
		}

		if (privateFundsNum + mutualFundsNum + userCubesNum + cubesNum < 3 && fundsNum > 0) {
			int shouldAdd = Math.min(fundsNum, 3 - privateFundsNum - mutualFundsNum - userCubesNum - cubesNum);
			setupCubeAdapter(shouldAdd, funds, "type_zh");
			container.addView(cubeListAdapter.getView(0, null, container));
			addDivider(container);
			for (int i = 0; i < shouldAdd; i++) {
				symbols += funds.get(i).getSymbol() + ";";
			}
		}

		// Above three items in total, a view-more link closes the list. Otherwise the trailing
		// spacer added after the last card is removed.
		if (privateFundsNum + mutualFundsNum + userCubesNum + cubesNum + fundsNum > 3) {
			TextView viewMore = createViewMoreView(privateFunds, mutualFunds, cubes, userCubes, funds);
			container.addView(viewMore);
		} else {
			container.removeViewAt(container.getChildCount() - 1);
		}

		// Reports the fund-area exposure with every shown item's symbol or plan code joined by
		// semicolons.
		TrackEvent trackEvent = new TrackEvent(2700, 32);
		trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
		trackEvent.addProperty("symbol", symbols);
		EventFacade.report(trackEvent);
	}

	/**
	 * Replaces cubeListAdapter with a new adapter holding the first shouldAdd items of the given
	 * group, with follow buttons hidden on your own profile. A zero count leaves the previous
	 * adapter in place; when both the cubes and funds groups run, the field ends up holding the
	 * funds adapter.
	 */
	private void setupCubeAdapter(int shouldAdd, ArrayList<Cube> cubeList, String type_sp) {
		if (shouldAdd == 0) {
			return;
		}
		cubeListAdapter = new CubeListAdapter(this, type_sp);
		cubeListAdapter.setFollowHidden(user.getUserId() == AccountSession.getInstance().getTokenTime());
		cubeListAdapter.setMultiSelect(true);
		ArrayList<Cube> cubes = new ArrayList<Cube>();
		for (int i = 0; i < shouldAdd; i++) {
			cubes.add(cubeList.get(i));
		}
		cubeListAdapter.setItems(cubes);
	}

	private TextView createViewMoreView(final ArrayList<SimplePrivateFund> privateFunds,
										final ArrayList<MutualFundInfo> mutualFunds,
										final ArrayList<Cube> cubes, final ArrayList<SimpleFundCube> userCubes,
										final ArrayList<Cube> funds) {
		TextView viewMore = new TextView(this);
		viewMore.setText("查看更多 >");
		viewMore.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blu_level2, getTheme()));
		viewMore.setGravity(Gravity.CENTER);
		viewMore.setOnClickListener(
			v -> openFundCardList(
				privateFunds, userCubes, cubes, funds, mutualFunds, v));
		return viewMore;
	}

	/**
	 * Passes all five full lists to UserFundCardActivity with request code 2, so a returned cube
	 * is refreshed in onActivityResult.
	 */
	private void openFundCardList(ArrayList privateFunds, ArrayList userCubes,
								  ArrayList cubes, ArrayList funds,
								  ArrayList mutualFunds, View v) {
		Intent intent = new Intent(this, UserFundCardActivity.class);
		intent.putExtra("privacy_fund", privateFunds);
		intent.putExtra("fund_combine", userCubes);
		intent.putExtra("cube", cubes);
		intent.putExtra("user_cube", funds);
		intent.putExtra("mutual_fund", mutualFunds);
		intent.putExtra("extra_user", user);
		startActivityForResult(intent, 2);
		TrackEvent trackEvent = new TrackEvent(2700, 17);
		trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
		EventFacade.report(trackEvent);
	}

	public FundCubeCardView createFundCubeCard(SimpleFundCube c) {
		FundCubeCardView v = new FundCubeCardView(this);
		PrivilegeConfig config = PrivilegeConfig.getInstance();
		v.bindData(config, c, user);
		return v;
	}

	public MutualFundCubeCardView createMutualFundCard(MutualFundInfo info) {
		MutualFundCubeCardView view = new MutualFundCubeCardView(this);
		view.setData(PrivilegeConfig.getInstance(), info);
		return view;
	}

	/**
	 * The fund object itself is updated to list this user's screen name as its manager before
	 * binding.
	 */
	public StatusCardPrivateFund createPrivateFundCard(SimplePrivateFund simpleFund) {
		simpleFund.setManager(user.getScreenName());
		StatusCardPrivateFund fundView = new StatusCardPrivateFund(this);
		fundView.bindFundWithUser(PrivilegeConfig.getInstance(), simpleFund, user);
		return fundView;
	}

	/**
	 * Adds a 0dp-high spacer after each card; showFundSummary removes the last one when no
	 * view-more link follows.
	 */
	private void addDivider(ViewGroup container) {
		container.addView(
			new View(this),
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dip(0)));
	}

	public void showError() {
		refreshLayout.setVisibility(View.GONE);
		findViewById(R.id.error_text).setVisibility(View.VISIBLE);
	}

	/**
	 * Creates the popup on first use, then places it under the title, centred horizontally. If it
	 * would run past the screen bottom, it goes above the title with the bottom arrow instead.
	 * Example: title at y 2000 and 120px high, menu 558px, on a 2340px screen gives 2678 > 2340,
	 * so yOffset is -678. An 85dp (255px) popup over a 150px title gets xOffset -52.
	 */
	private void showSubtypeMenu(View view) {
		if (subtypePopup == null) {
			createSubtypeMenu();
		}

		int[] location = new int[2];
		view.getLocationInWindow(location);
		View contentView = subtypePopup.getContentView();
		int menuHeight = (int) DensityUtils.dip(186);
		View topArrow = contentView.findViewById(R.id.iv_up);
		View bottomArrow = contentView.findViewById(R.id.iv_down);
		int titleHeight = view.getMeasuredHeight();

		int yOffset = 0;

		if (location[1] + titleHeight + menuHeight > DensityUtils.getScreenHeight(this)) {
			yOffset = -menuHeight - titleHeight;
			topArrow.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.VISIBLE);
		} else {
			topArrow.setVisibility(View.VISIBLE);
			bottomArrow.setVisibility(View.GONE);
		}

		int xOffset = -(subtypePopup.getWidth() - view.getWidth()) / 2;

		subtypePopup.showAsDropDown(view, xOffset, yOffset);
	}

	/**
	 * Built once and reused. Each TextView child carries an integer tag identifying its subtype,
	 * and the current selection is coloured before any tap.
	 */
	private void createSubtypeMenu() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.user_profile_status_subtype_menu, null);
		subtypePopup = new PopupWindowWithMask(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		subtypePopup.setWidth((int) DensityUtils.dip(85));
		subtypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		subtypePopup.setFocusable(true);
		subtypePopup.setOutsideTouchable(true);

		// The interceptor returns false, so touches are never swallowed and the popup's normal
		// outside-touch handling applies.
		subtypePopup.setTouchInterceptor((v, event) -> isTouchOutside(v, event));

		ViewGroup buttons = (ViewGroup) view.findViewById(R.id.type_list);
		updateSubtypeColors(buttons, selectedSubtypeIndex);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			if (button instanceof TextView) {
				button.setOnClickListener(v -> onSubtypeSelected(buttons, v));
			}
		}
	}

	/**
	 * Acts only when a different subtype is chosen: it stores it, recolours the buttons, and
	 * renames the marker title. The current page's fragment then refilters with the new index and
	 * title. Tapping the already selected subtype does nothing and leaves the popup open.
	 */
	private void onSubtypeSelected(ViewGroup buttons, View v) {
		int index = Integer.valueOf(v.getTag().toString());
		boolean changed = index != selectedSubtypeIndex;
		if (changed) {
			TextView button = (TextView) v;
			selectedSubtypeIndex = Integer.parseInt(button.getTag().toString());
			currentTabTitle = button.getText().toString();
			updateSubtypeColors(buttons, selectedSubtypeIndex);
			currentTitleView.setTitle(currentTabTitle);
			int current = viewPager.getCurrentItem();
			UserProfileTimelineFragment fragment =
				(UserProfileTimelineFragment) viewPager.getAdapter().instantiateItem(viewPager, current);
			fragment.updateStatusFilter(selectedSubtypeIndex, currentTabTitle, true);
			subtypePopup.dismiss();
		}
	}

	/**
	 * Switches to the "全部" tab, resets its marker title and scrolls that fragment to the top.
	 * selectedSubtypeIndex is left as it was.
	 */
	public void selectAllTab() {
		for (int i = 0; i < tabTitles.size(); i++) {
			if (tabTitles.get(i).equals("全部")) {
				viewPager.setCurrentItem(i);
				int current = viewPager.getCurrentItem();
				UserProfileTimelineFragment fragment =
					(UserProfileTimelineFragment) viewPager.getAdapter().instantiateItem(viewPager, current);
				currentTitleView.setTitle("全部");
				fragment.scrollToTop();
			}
		}
	}

	private static boolean isTouchOutside(View v, MotionEvent event) {
		return false;
	}

	/**
	 * The button whose tag equals selected gets the highlight colour; all others get the primary
	 * theme text colour. With selected -1, no button is highlighted.
	 */
	private void updateSubtypeColors(ViewGroup buttons, int selected) {
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof TextView) {
				TextView button = (TextView) buttons.getChildAt(i);
				if (Integer.valueOf(button.getTag().toString()) == selected) {
					button.setTextColor(ResourceUtil.getColor(R.color.blu_level2));
				} else {
					button.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this));
				}
			}
		}
	}

	/**
	 * An empty result keeps whatever was shown. Otherwise the strip shows the list, the first
	 * scroll is reported once per activity, and the close arrow hides the strip.
	 */
	@Override
	public void showRecommendUsers(ArrayList<RecommendUser> recs) {
		if (recs.size() == 0) {
			return;
		}
		recommendUsers = recs;
		recommendLayout.setVisibility(View.VISIBLE);
		recommendUserView.setVisibility(View.VISIBLE);
		recommendUserView.setUsers(recs);
		recommendUserView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (!hasScrolledRecommend) {
					hasScrolledRecommend = true;
					EventFacade.report(createPageEvent(2700, 27));
				}
			}
		});
		ivRecommendCloseArrow.setOnClickListener(this::onRecommendCloseClick);
	}

	private void onRecommendCloseClick(View v) {
		recommendLayout.setVisibility(View.GONE);
		EventFacade.report(createPageEvent(2700, 23));
	}

	@Override
	protected void applyMethodProviderTheme() {
		if (AppEngine.getInstance().isNightMode()) {
			setTheme(R.style.SNB_Theme_Night);
		} else {
			super.applyMethodProviderTheme();
		}
	}

	/**
	 * Handles three result codes, each only when the result is OK. Codes 2 and 98 refresh the
	 * returned cube in the current cube adapter. Code 7 updates the follow flag of a matching
	 * recommended user. Every path ends by passing the result to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2 || requestCode == 98) {
				Cube cube = data.getParcelableExtra("extra_cube");
				if (cubeListAdapter != null) {
					cubeListAdapter.refreshCube(cube);
				}
			} else if (requestCode == 7) {
				User followedUser = data.getParcelableExtra("extra_user");
				if (followedUser != null) {
					updateRecommendUser(followedUser);
				}
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the first recommended user with a matching id is updated, then the whole list is re-set
	 * on the view to redraw it.
	 */
	private void updateRecommendUser(User followedUser) {
		for (int i = 0; i < recommendUsers.size(); i++) {
			if (recommendUsers.get(i).getUserId() == followedUser.getUserId()) {
				recommendUsers.get(i).setFollowing(followedUser.isFollowing());
				break;
			}
		}
		recommendUserView.setUsers(recommendUsers);
	}

	/**
	 * Delivered on the main thread by EventBus; a follow change for the shown user updates it and
	 * redraws the follow buttons.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateFollowUser(FollowUserEvent event) {
		if (event.getUserId() == user.getUserId()) {
			user.setFollowing(event.isFollow());
			showEmptyState();
		}
	}

	/**
	 * Hands super a new empty Bundle instead of outState, so the state the superclass writes is
	 * not placed into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(new Bundle());
	}
}
