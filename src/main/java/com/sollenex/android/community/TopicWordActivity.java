/*
 * Shows one topic, keyed by the "extra_tag" intent extra: a header with the topic's text, counts
 * and follow buttons, two mirrored rows of sort tabs, and a paged timeline of statuses below.
 * onCreate binds views, starts loadTopic and loadTimeline(1), and subscribes to broadcasts that
 * reload the first page after a post, refetch the topic after login, and patch follow flags on
 * listed users. loadTopic fills the shared topic field, which bindTopicInfo, updateTopicStats and
 * the follow and unfollow listeners read. loadTimeline feeds showStatuses, which records the
 * current page. Scrolling drives updateActionBarAlpha, which fades a solid bar in over the
 * transparent one and shows the sticky tab row.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.b.d;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.ActionSubscriber;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.http.ApiSubscriber;
import com.sollenex.android.base.util.AmountTextUtil;
import com.sollenex.android.base.util.AsyncExecutor;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ErrorHandler;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.commonui.resource.ResourceUtils;
import com.sollenex.android.commonui.statusbar.StatusBarHelper;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineDivider;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.community.timeline.TimelineLoader;
import com.sollenex.android.community.timeline.config.TimelineConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TopicWordActivity extends AppBaseActivity {

    @BindView(R.id.transparent_action_bar)
    RelativeLayout transparentActionBar;
    @BindView(R.id.custom_action_bar)
    RelativeLayout customActionBar;
    @BindView(R.id.action_title)
    TextView actionTitleView;
    @BindView(R.id.action_followed_btn)
    TextView actionFollowedView;
    @BindView(R.id.action_follow_btn)
    TextView actionFollowView;
    @BindView(R.id.container)
    FrameLayout containerView;

    /**
     * Lives inside the header, so it scrolls with the list. It is shown at the start of every
     * first-page load and hidden again by showStatuses or onLoadError.
     */
    private TextView loadingView;

    /**
     * Inflated once in onCreate and added to the adapter as its header. bindTopicInfo and
     * updateTopicStats look their views up inside it, so neither may run with a non-null topic
     * before it exists.
     */
    private View headerView;
    /**
     * The inline tab row inside the header. stickyTabIndicator is a second row with the same tabs
     * in the same order, and selectTab mirrors selection between them by child index.
     */
    private LinearLayout tabIndicator;
    @BindView(R.id.sticky_tab_indicator)
    LinearLayout stickyTabIndicator;
    private ImageView backgroundImage;
    private NetImageView profileImage;
    private View recommendContainer;
    private TextView followBtn;
    private TextView followedBtn;
    private RelativeLayout topicInfoContainer;

    @BindView(R.id.bonus_list)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    private TimelineAdapter adapter;


    /**
     * Holds the tag of the selected tab's first child. "time" is the default, and it is the only
     * order that merges a featured status and reloads after a post broadcast. "hot" hides the
     * featured container.
     */
    private String sortOrder = "time";
    private String tag;

    /**
     * Page number of the last list shown. Only showStatuses sets it, after a successful load, so a
     * failed load leaves it unchanged and the next load-more asks for the same page again.
     */
    private int page = 1;
    private long lastTimestamp = 0;

    /**
     * Null until loadTopic's callback runs. On failure it becomes a placeholder holding only the
     * tag; if its id is 0, updateTopicStats stops before the counts and follow buttons.
     */
    private Topic topic;

    /**
     * Makes the opaque status-bar recolor in updateActionBarAlpha's second branch run once. Its
     * first branch and onResume clear it, so the recolor happens again on the next entry.
     */
    private boolean transparentBarShown = false;

    private d<Long> pageKeys = new d<>();
    TimelineLoader timelineLoader;
    /**
     * Created at field initialisation with this activity as context, and shared by the
     * RecyclerView, the TimelineLoader and updateActionBarAlpha.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    @Override
    protected void applyTheme() {
        // The night style replaces the base theme entirely; only day mode goes through the
        // superclass.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmy_refresh_list_view);
        ButterKnife.bind(this);
        // The system action bar is hidden because the layout draws its own transparent and solid
        // bars (see setupActionBar).
        getSupportActionBar().hide();

        // The tag must be read before setupActionBar, which puts it in the title, and before any
        // request, all of which use it as the topic key.
        tag = getIntent().getStringExtra("extra_tag");

        stickyTabIndicator.setBackgroundColor(ResourceUtils.getAttrColor(R.attr.attr_nav_color, this));
        setupActionBar();

        // topic is still null here, so this returns at once. The header is filled when loadTopic's
        // callback calls bindTopicInfo again, which needs headerView to be inflated by then.
        bindTopicInfo();
        loadTopic();

        // With a null root, LayoutInflater ignores the attach flag and returns the inflated root
        // unattached. The adapter attaches it as its header in setupRecyclerView.
        headerView = LayoutInflater.from(this).inflate(R.layout.cmy_topic_world_header, null, true);
        loadingView = headerView.findViewById(R.id.loading_view);
        tabIndicator = headerView.findViewById(R.id.tab_indicator);
        backgroundImage = headerView.findViewById(R.id.background_image);
        profileImage = headerView.findViewById(R.id.topic_profile_image);
        recommendContainer = headerView.findViewById(R.id.recommend_topic_container);
        followBtn = headerView.findViewById(R.id.follow_btn);
        followedBtn = headerView.findViewById(R.id.followed_btn);
        topicInfoContainer = headerView.findViewById(R.id.topic_info_container);

        // Must follow the inflation: setupRecyclerView adds headerView to the adapter, and
        // setupTabs needs tabIndicator from the header.
        setupRecyclerView();
        setupTabs(tabIndicator);
        setupTabs(stickyTabIndicator);

        loadTimeline(1);

        // Each broadcast subscription is registered through addSubscription. Each handler casts
        // the emitted object to an Intent before acting on it.
        addSubscription(rx.android.b.a.b(this, new IntentFilter("com.sollenex.android.action.statusPosted"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleIntent((Intent) o);
                    }

                    public void handleIntent(Intent intent) {
                        // Only the time order reloads after a post. The reload of page 1 is posted
                        // on the main executor 1000 ms later rather than run at once.
                        if (sortOrder.equals("time")) {
                            AsyncExecutor.MAIN.postDelayed(() -> reloadPage(), 1000, TimeUnit.MILLISECONDS);
                        }
                    }

                    private void reloadPage() {
                        loadTimeline(1);
                    }
                }));

        addSubscription(rx.android.b.a.b(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleIntent((Intent) o);
                    }

                    public void handleIntent(Intent intent) {
                        // Refetching the topic after login rebinds the header, including the
                        // follow buttons, from the new response.
                        loadTopic();
                    }
                }));

        addSubscription(rx.android.b.a.b(this, new IntentFilter("intent_action_follow_status_update"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleIntent((Intent) o);
                    }

                    public void handleIntent(Intent intent) {
                        // The extra may be absent; updateFollowStatus returns at once for a null
                        // user.
                        User user = intent.getParcelableExtra("extra_user");
                        updateFollowStatus(user);
                    }
                }));

        TrackEvent action = new TrackEvent(3400, 5);
        action.addProperty("topic_name", tag);
        EventTracker.track(action);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimelineAdapter(TimelineConfig.forTopic(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.a(new TimelineDivider());
        // With no item animator, the full redraw in updateFollowStatus and page replacements show
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.a(scrollListener);

        //  加载更多
        adapter.setEnableLoadMore(true);
        // With BaseQuickAdapter, load-more fires when the list is scrolled to within two items of
        // its end. That calls loadNextPage, which asks for page + 1.
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new TimelineLoadMoreView());
        adapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);

        adapter.setTopicTag(tag);
        //  点击item进入详情
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        refreshLayout.c(false);
        // With header-and-empty enabled, the header stays visible above the empty view when a page
        // comes back with no statuses.
        adapter.addHeaderView(headerView);
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(new SNBEmptyView(this));

        // Shares the same layout manager and adapter as the list. The scroll listener passes
        // tracking events to it on the worker executor.
        timelineLoader = new TimelineLoader(layoutManager, adapter);
    }

    private void loadNextPage() {
        loadTimeline(page + 1);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions come from the click callback and are looked up in the activity's own adapter
        // field rather than the lambda argument.
        Status status = (Status) this.adapter.getItem(position);
        // When the helper reports the click as handled (returns true), the detail screen is not
        // opened.
        if (CommentImageUtil.handleStatusClick(status, this, "httl")) {
            return;
        }
        Intent intent = new Intent(this, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "httl");
        intent.putExtra("extra_be_from_topic", tag);
        // Opened with request code 1; onActivityResult below only forwards to the superclass.
        startActivityForResult(intent, 1);

        EventTracker.track(new TrackEvent(3400, 1));
    }

    /**
     * Walks every loaded status and copies the broadcast user's follow flag onto each status by
     * that user whose flag differs. The list is redrawn once, and only if something changed.
     * Example: three statuses by user 7 show not-following and the broadcast says following, so
     * all three flip and notifyDataSetChanged runs once.
     */
    private void updateFollowStatus(User user){
        if(user == null || adapter == null){
            return;
        }
        boolean changed = false;
        for(Status status : adapter.getData()){
            if(status.getUser() != null && status.getUser().getUserId() == user.getUserId()){
                if(status.getUser().isFollowing() != user.isFollowing()){
                    status.getUser().setFollowing(user.isFollowing());
                    changed = true;
                }
            }
        }
        if(changed){
            adapter.notifyDataSetChanged();
        }
    }

    private void setupActionBar() {
        // Both bars get this same params object: full width, the custom bar height, and a top
        // margin equal to the status bar height. The bars therefore sit just below the translucent
        // status bar set in applyStatusBarStyle.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.custom_action_bar_height));

        params.setMargins(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
        transparentActionBar.setLayoutParams(params);
        transparentActionBar.requestLayout();

        customActionBar.setLayoutParams(params);
        customActionBar.requestLayout();

        actionTitleView.setText(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared so that, if the list is already past its first item, the next
        // updateActionBarAlpha call repaints the status bar opaque again.
        transparentBarShown = false;
        //  更新透明 nav 的状态
        updateActionBarAlpha();
    }

    @OnClick(R.id.topic_write_btn)
    public void onPostTopicStatusClick() {
        // Guests are sent to login. Everyone else opens the post editor with its text prefilled as
        // an anchor wrapping the tag, followed by a space.
        if (AccountSession.getInstance().isGuest()) {
            LoginHelper.showLogin(this);
        } else {
            Intent intent = new Intent(this, PostStatusActivity.class);
            intent.putExtra("extra_write_type", 3);
            intent.putExtra("extra_auto_text", String.format(Locale.CHINA, "<a href=\\\"\\\">%s</a> ", tag));
            intent.putExtra("extra_notify_post_success", true);
            intent.putExtra("extra_from", "httl");
            startActivity(intent);

            EventTracker.track(new TrackEvent(3400, 2));
        }
    }

    @OnClick({R.id.action_back_btn, R.id.btn_back})
    public void onBackClick() {
        finish();
    }

    @OnClick({R.id.action_more_btn, R.id.btn_more})
    public void onMoreClick() {
        // Nothing is shared until loadTopic has produced a topic, real or placeholder.
        if (topic == null) {
            return;
        }

        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setUrl(topic.getShareUrl());
        shareMessage.setText(String.format(Locale.CHINA, "我刚刚发现了云帆话题 %s ，欢迎一起来讨论。 %s",
                tag, topic.getShareUrl()));
        // The share thumbnail is the topic's image URL. Without one, the bundled default avatar is
        // decoded into a bitmap instead.
        if (!TextUtils.isEmpty(topic.getImageUrl())) {
            shareMessage.setThumbImageUrl(topic.getImageUrl());
        } else {
            shareMessage.setThumbImage(BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.defalut_topic_avatar));
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setType(13);
        shareDialog.setShareMessage(shareMessage);
        shareDialog.show();
    }


    /**
     * Returns how far the first attached child's top lies above the list's top edge, not the total
     * scroll distance. Example: a first child whose top is at -120 gives 120, and an empty list
     * gives 0.
     */
    public int getScrollOffset() {
        View c = recyclerView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = -c.getTop();
        return top;
    }

    @Override
    protected void applyStatusBarStyle(boolean isBlackBackground) {
        StatusBarHelper.setTranslucent(this, true);

        setLightStatusBar(true);
    }

    /**
     * Returns early while topic is null. Content that is null, empty or only whitespace (e.g. "
     * ") hides both the text and its container. The background colour is used only when an image
     * URL is present, and Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse.
     */
    private void bindTopicInfo() {
        if (topic == null) {
            return;
        }

        updateTopicStats();

        TextView contentView = headerView.findViewById(R.id.hash_tag_content);
        // content
        if (TextUtils.isEmpty(topic.getContent()) || TextUtils.isEmpty(topic.getContent().trim())) {
            headerView.findViewById(R.id.hash_tag_content_container).setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.hash_tag_content_container).setVisibility(View.VISIBLE);
            contentView.setText(topic.getContent());
        }

        // profile image
        if (!TextUtils.isEmpty(topic.getImageUrl())) {
            profileImage.loadUrl(topic.getImageUrl());

            // background image
            if (!TextUtils.isEmpty(topic.getBackgroundColor())) {
                backgroundImage.setVisibility(View.GONE);
                ImageView backgroundMask = headerView.findViewById(R.id.background_mask);
                backgroundMask.setBackgroundColor(Color.parseColor(topic.getBackgroundColor()));
                backgroundMask.setVisibility(View.VISIBLE);
                int color = Color.parseColor(topic.getBackgroundColor());
                setGradientBackground(color, color);
            }
        } else {
            //  默认
            setGradientBackground(ResourceUtils.getColor(R.color.gradient_blu_level1_begin), ResourceUtils.getColor(R.color.gradient_blu_level1_end));
        }
    }

    /**
     * Builds a left-to-right linear gradient between the two colours. All eight corner-radius
     * values are set, an x and a y radius for each of the four corners, to 20 dp each.
     */
    private void setGradientBackground(int gradientColor1, int gradientColor2) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{gradientColor1, gradientColor2});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        float topRadius = DisplayUtil.dpToPx(20);
        gradientDrawable.setCornerRadii(new float[]{topRadius, topRadius, topRadius, topRadius, topRadius, topRadius, topRadius, topRadius});
    }

    /**
     * Works only when the view's params carry margins; for other params types it does nothing.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * The title and action-bar title are set from the tag even for the placeholder topic. The
     * count line shows both parts when both counts are positive, only the positive one otherwise,
     * and is hidden when neither is. Example: 1200 followers and 0 statuses show only the follower
     * part.
     */
    private void updateTopicStats() {

        TextView hashTagTitleView = headerView.findViewById(R.id.hash_tag_title);
        TextView statusCountView = headerView.findViewById(R.id.hash_tag_status_count);
        hashTagTitleView.setText(tag);
        actionTitleView.setText(tag);

        if (topic.getId() == 0) {
            return;
        }

        if (topic.getStatusCount() <= 0 && topic.getFollowerCount() <= 0) {
            statusCountView.setVisibility(View.GONE);
        } else {
            statusCountView.setVisibility(View.VISIBLE);
            String followerCount = AmountTextUtil.formatCount(topic.getFollowerCount());
            String statusCount = AmountTextUtil.formatCount(topic.getStatusCount());
            if (topic.getFollowerCount() > 0 && topic.getStatusCount() > 0) {
                statusCountView.setText(String.format(Locale.CHINA, "%s 人关注  |  %s 条讨论", followerCount, statusCount));
            } else if (topic.getFollowerCount() > 0) {
                statusCountView.setText(String.format(Locale.CHINA, "%s 人关注", followerCount));
            } else if (topic.getStatusCount() > 0) {
                statusCountView.setText(String.format(Locale.CHINA, "%s 条讨论", statusCount));
            }
        }

        // getLineCount reflects wrapping only after the text has been laid out, so the check runs
        // 10 ms later on the view's queue. A title that wraps onto more than one line zeroes the
        // info container's margins; the container is made visible either way.
        hashTagTitleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hashTagTitleView.getLineCount() > 1) {
                    setMargins(topicInfoContainer, 0, 0, 0, 0);
                }
                topicInfoContainer.setVisibility(View.VISIBLE);
            }
        }, 10);

        // Also runs after every successful follow or unfollow, because those callbacks call
        // updateTopicStats.
        updateFollowButtons();
    }

    /**
     * The header buttons and the action-bar buttons mirror each other, and each pair gets the same
     * listeners, so either button of a pair sends the same request.
     */
    private void updateFollowButtons() {
        if (topic.isFollowing()) {
            actionFollowedView.setVisibility(View.VISIBLE);
            actionFollowView.setVisibility(View.GONE);
            followedBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.GONE);
        } else {
            actionFollowView.setVisibility(View.VISIBLE);
            actionFollowedView.setVisibility(View.GONE);
            followBtn.setVisibility(View.VISIBLE);
            followedBtn.setVisibility(View.GONE);
        }

        actionFollowView.setOnClickListener(followClickListener);
        followBtn.setOnClickListener(followClickListener);
        actionFollowedView.setOnClickListener(unfollowClickListener);
        followedBtn.setOnClickListener(unfollowClickListener);
    }

    /**
     * Tracks the click, then asks the API to follow by topic id. On a success result the flag and
     * follower count are updated locally, e.g. 41 to 42, and redrawn without a refetch. The share
     * prompt follows unless the account session has disabled it. A failed result shows its server
     * message.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrackEvent action = new TrackEvent(3400, 8);
            action.addProperty("topic_name", tag);
            EventTracker.track(action);
            ApiManager.getApi().followTopic(topic.getId(), new ApiCallback<ApiResult>(TopicWordActivity.this) {

                @Override
                public void onSuccess(ApiResult result) {
                    if (result.isSuccess()) {
                        topic.setFollowing(true);
                        topic.setFollowerCount(topic.getFollowerCount() + 1);
                        updateTopicStats();

                        if (!AccountSession.getInstance().isShareTipDisabled()) {
                            showShareDialog();
                        }
                    } else {
                        ErrorHandler2.showMessage(result.getMessage());
                    }
                }

                @Override
                public void onFailure(SNBFClientException e) {
                    ErrorHandler.handle(e, TopicWordActivity.this);
                }

            });
        }
    };

    /**
     * Tracks the click and only shows a confirmation dialog naming the tag. The unfollow request
     * is sent from the dialog's button callback, not from the click itself.
     */
    private View.OnClickListener unfollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrackEvent action = new TrackEvent(3400, 9);
            action.addProperty("topic_name", tag);
            EventTracker.track(action);
            new MaterialDialog.Builder(TopicWordActivity.this)
                    .b(getString(R.string.confirm_delete_attention, tag))
                    .f(R.string.confirm)
                    .j(R.string.cancel)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            unfollowTopic();
                        }
                    })
                    .c();
        }
    };

    /**
     * The dialog callback calls ApiManager.init() before getApi(), then posts the share text as a
     * new status with type "hashtag" and the topic id as a string. Errors are shown, and a success
     * only shows a message.
     */
    private void showShareDialog() {
        String shareMsg = String.format(Locale.CHINA,
                "我刚刚关注了云帆话题 %s 欢迎一起来讨论", this.tag);
        new MaterialDialog.Builder(TopicWordActivity.this)
                .a(R.string.share_to_friends)
                .b(shareMsg)
                .f(R.string.confirm)
                .j(R.string.cancel)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        Context baseContext = getBaseContext();
                        ApiManager.init();
                        CommentImageUtil.postStatus(baseContext,
                                ApiManager.getApi(), null, shareMsg, "hashtag",
                                String.valueOf(topic.getId())).b(new rx.e_2() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e1) {
                                ErrorHandler2.showError(e1);
                            }

                            @Override
                            public void onNext(Object _status) {
                                onShareSuccess((Status) _status);
                            }

                            private void onShareSuccess(Status _status) {
                                ErrorHandler2.showMessage(getString(R.string.share_success));
                            }
                        });
                    }
                }).c();


    }

    /**
     * On a success result the flag is cleared and the follower count lowered locally, e.g. 42 to
     * 41, before the stats are redrawn. A transport failure goes to ErrorHandler2.showError rather
     * than the ErrorHandler.handle used by follow.
     */
    private void unfollowTopic() {
        ApiManager.getApi().unfollowTopic(topic.getId(), new ApiCallback<ApiResult>(this) {
            @Override
            public void onFailure(SNBFClientException e) {
                ErrorHandler2.showError(e);
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    topic.setFollowing(false);
                    topic.setFollowerCount(topic.getFollowerCount() - 1);
                    updateTopicStats();
                } else {
                    ErrorHandler2.showMessage(apiResult.getMessage());
                }
            }
        });
    }

    /**
     * Needs at least one tab. Each child must be a ViewGroup whose first child is a TextView
     * carrying the sort-order tag and whose second child is the indicator view. The first tab is
     * marked selected here without starting a load.
     */
    public void setupTabs(ViewGroup indicator) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) indicator.getChildAt(i);
            tab.setOnClickListener(view -> selectTab(indicator, view));
        }
        setTabSelected((ViewGroup) indicator.getChildAt(0), true);
    }

    private void selectTab(ViewGroup indicator, View view) {
        // Tapping the tab that is already selected does nothing, so the current order is not
        // reloaded.
        if (view.isSelected()) {
            return;
        }

        // clear normal indicator selected state
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) indicator.getChildAt(i);
            setTabSelected(tab, false);
        }
        setTabSelected((ViewGroup) view, true);
        // The order string is read from the tab text view's tag, and page 1 is reloaded with it.
        sortOrder = ((ViewGroup) view).getChildAt(0).getTag().toString();
        loadTimeline(1);

        TrackEvent action = new TrackEvent(3400, 3);
        action.addProperty("tab_name", sortOrder);
        action.addProperty("topic_name", tag);
        EventTracker.track(action);

        // 同步另一组 tab 的选中状态
        ViewGroup otherIndicator = stickyTabIndicator.getVisibility() == View.VISIBLE
                ? tabIndicator
                : stickyTabIndicator;
        for (int i = 0; i < otherIndicator.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) otherIndicator.getChildAt(i);
            setTabSelected(tab, false);
        }
        setTabSelected((ViewGroup) otherIndicator.getChildAt(indicator.indexOfChild(view)), true);
    }

    /**
     * Selection means a bold label and a visible indicator; deselection means a normal label and a
     * hidden indicator.
     */
    private void setTabSelected(ViewGroup tab, boolean isSelected) {
        tab.setSelected(isSelected);

        TextView textView = (TextView) tab.getChildAt(0);
        View indicatorView = tab.getChildAt(1);
        if (isSelected) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
            indicatorView.setVisibility(View.GONE);
        }
    }

    private void loadTopic() {
        // A failed fetch still binds a placeholder topic carrying the tag, so the header shows at
        // least the title.
        ApiManager.getApi().getTopic(tag, new ApiCallback<Topic>(this) {
            @Override
            public void onFailure(SNBFClientException reason) {
                topic = new Topic();
                topic.setTag(tag);
                bindTopicInfo();
            }

            @Override
            public void onSuccess(Topic t) {
                topic = t;
                bindTopicInfo();
            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            updateActionBarAlpha();

            final TrackEvent event = new TrackEvent(3400, 10);
            AsyncExecutor.WORKER.post(() -> reportScroll(event));
        }

        private void reportScroll(TrackEvent event) {
            timelineLoader.report(false, event);
        }
    };

    private void updateActionBarAlpha() {
        // In this branch transparentBarShown is cleared and the bars follow fromTop, the status
        // bar height plus the scroll offset plus the bar height. Example with 1 px per dp, a 24 px
        // status bar and a 48 px bar: fromTop is 72 + scroll. At scroll 0 it is 72, under the 100
        // px threshold, so the solid bar's alpha is 0. At scroll 55 alpha is (127 - 100) / (154 -
        // 100) = 0.5. At scroll 100, 172 passes 154, which hides the transparent bar and gives
        // alpha 1.
        if (layoutManager.n() < 1) {
            transparentBarShown = false;
            float transparentAlphaThreshold = DisplayUtil.dpToPx(100);
            // The sticky row appears once the scroll passes the inline row's top minus the bars'
            // bottom edge. Example: tabs at 300 px with 72 px of bars switch at a scroll above
            // 228.
            float worldTabStickyThreshold = tabIndicator.getTop()
                    - (StatusBarHelper.getStatusBarHeight(this) + ResourceUtils.getDimension(R.dimen.custom_action_bar_height));
            float maxAlphaThreshold = DisplayUtil.dpToPx(96 + 58);
            float scroll = getScrollOffset();
            float fromTop = StatusBarHelper.getStatusBarHeight(this) + scroll + ResourceUtils.getDimension(R.dimen.custom_action_bar_height);
            if (fromTop > transparentAlphaThreshold) {
                float alpha = (fromTop - transparentAlphaThreshold) / (maxAlphaThreshold - transparentAlphaThreshold);
                if (fromTop > maxAlphaThreshold) {
                    transparentActionBar.setVisibility(View.GONE);
                    alpha = 1.f;
                }
                customActionBar.setAlpha(alpha);

                StatusBarHelper.setColor(TopicWordActivity.this, getColorWithAlpha(alpha));
                StatusBarHelper.refresh(getWindow());

            } else {
                transparentActionBar.setVisibility(View.VISIBLE);
                customActionBar.setAlpha(0.f);
                StatusBarHelper.setTranslucent(TopicWordActivity.this, true);
            }

            if (scroll > worldTabStickyThreshold) {
                stickyTabIndicator.setVisibility(View.VISIBLE);
            } else {
                stickyTabIndicator.setVisibility(View.GONE);
            }
        } else {
            // In this branch the sticky row stays visible and the status bar is painted with the
            // fully opaque nav colour, once until the flag is cleared.
            stickyTabIndicator.setVisibility(View.VISIBLE);
            if (!transparentBarShown) {
                transparentBarShown = true;

                StatusBarHelper.setColor(TopicWordActivity.this, getColorWithAlpha(1.f));
                StatusBarHelper.refresh(getWindow());
            }
        }
    }

    /**
     * Converts alpha 0..1 to a two-digit hex byte and swaps it for the nav colour's own alpha
     * byte. Example: 0.5 gives round(127.5) = 128, which is "80". A nav colour of 0xFFFAFAFA gives
     * "fffafafa", which becomes "fafafa", so the result is "#80fafafa".
     */
    private int getColorWithAlpha(float alpha) {
        String alphaCode = Integer.toString(Math.round(alpha * 0xFF), 16);
        alphaCode = alphaCode.length() == 1 ? "0" + alphaCode : alphaCode;
        String colorCode = Integer.toHexString(ResourceUtils.getAttrColor(R.attr.attr_nav_color, this));
        return Color.parseColor(String.format(Locale.CHINA, "#%s%s", alphaCode, colorCode.substring(2)));
    }

    private void loadTimeline(int page) {
        // Only first-page loads show the loading view. The hot order also hides the featured
        // container up front, since mergeExcellent runs only for the time order.
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
            //  热门排序时隐藏精选模块
            if ("hot".equals(sortOrder)) {
                recommendContainer.setVisibility(View.GONE);
            }
        }
        if (page == 1 && "time".equals(sortOrder)) {
            // For the first page in time order, the lambda receives the featured list, requested
            // from timestamp 0, together with the timeline page. mergeExcellent combines them, the
            // result goes to onFirstPageLoaded, and errors go to onLoadError.
            rx.a_2.a(requestTopStatuses(0), requestTimeline(page),
                    (excellents, statuses) -> mergeExcellent(excellents, statuses)
            ).a((Object data) -> onFirstPageLoaded(page, data), e -> onLoadError(e));

        } else {
            // Other orders and later pages request only the timeline.
            requestTimeline(page).a(statuses -> onPageLoaded(page, statuses), e -> onLoadError(e));
        }
    }

    /**
     * With at least one featured status, the container is shown and wired to open the featured
     * screen, and the first featured status is inserted at index 0 of the timeline list itself.
     * Example: [E1] and [S1..S20] give [E1, S1..S20]. A null or empty featured list hides the
     * container and returns the list unchanged.
     */
    private Object mergeExcellent(ArrayList<Status> excellents, ArrayList<Status> statuses) {
        if (excellents != null && excellents.size() > 0) {
            recommendContainer.setVisibility(View.VISIBLE);
            recommendContainer.setOnClickListener(view -> openExcellent(view));
            statuses.add(0, excellents.get(0));
        } else {
            recommendContainer.setVisibility(View.GONE);
        }

        return statuses;
    }

    private void openExcellent(View view) {
        Intent intent = new Intent(this, TopicExcellentActivity.class);
        intent.putExtra("extra_tag", tag);
        startActivity(intent);

        TrackEvent action = new TrackEvent(3400, 4);
        action.addProperty("topic_name", tag);
        EventTracker.track(action);
    }

    private void onFirstPageLoaded(int page, Object data) {
        // The merged result arrives as Object, so it is cast back to the list type that
        // mergeExcellent returned.
        ArrayList<Status> statuses = (ArrayList<Status>) data;
        showStatuses(statuses, page);
    }

    private void onPageLoaded(int page, ArrayList<Status> statuses) {
        showStatuses(statuses, page);
    }

    /**
     * Page 1 replaces the adapter data. Later pages are appended, finish the load-more state, and
     * keep load-more enabled only if at least 5 statuses arrived; e.g. a page of 3 ends paging.
     */
    private void showStatuses(ArrayList<Status> statuses, int page) {
        loadingView.setVisibility(View.GONE);

        this.page = page;

        if (page == 1) {
            adapter.setNewData(statuses);
        } else {
            adapter.addData(statuses);
            adapter.loadMoreComplete();
            adapter.setEnableLoadMore(statuses.size() >= 5);
        }

        // 吸顶 tab 显示时，首页加载完将列表定位到第一条内容
        if (stickyTabIndicator.getVisibility() == View.VISIBLE && page == 1) {
            // The offset adds the status bar, the action bar and 40 dp; with a 24 px status bar, a
            // 48 px bar and 1 px per dp it is 112. Position 1 is the first item after the header.
            int customActionBarAndTabMargin = (int) (StatusBarHelper.getStatusBarHeight(this)
                    + ResourceUtils.getDimension(R.dimen.custom_action_bar_height) + DisplayUtil.dpToPx(40));
            layoutManager.b(1, customActionBarAndTabMargin);
        }
    }

    /**
     * Also runs for first-page failures, so load-more is marked failed even then. page is left
     * unchanged, so a retry asks for the same page again.
     */
    private void onLoadError(Throwable e) {
        loadingView.setVisibility(View.GONE);
        adapter.loadMoreFail();
        ErrorHandler2.showError(e);
    }

    private rx.a_2<ArrayList<Status>> requestTimeline(int page) {
        // The subscriber is passed as the request callback and then observed. sortOrder and tag
        // are read when this runs, so a tab switch takes effect on the next request.
        ApiSubscriber<ArrayList<Status>> subscriber = new ApiSubscriber<>(this);
        ApiManager.getApi().getTopicStatuses(tag, page, sortOrder, subscriber);
        return subscriber.observe(this);
    }

    private rx.a_2<ArrayList<Status>> requestTopStatuses(long timestamp) {
        ApiSubscriber<ArrayList<Status>> subscriber = new ApiSubscriber<>(this);
        ApiManager.getApi().getTopicExcellentStatuses(tag, 0, timestamp, 1, subscriber);
        return subscriber.observe(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
