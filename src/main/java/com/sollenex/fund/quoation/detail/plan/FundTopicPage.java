/*
 * Shows a fund topic page: a collapsing header built from the topic passed in the bundle, or from
 * a bare id, followed by a list of cards that the presenter loads. getView inflates the layout,
 * wires the views and then posts loadTopicData. That posted task shows the header from the bundle
 * data at once and asks the presenter for cards, using a period value chosen by the topic id. When
 * the topic asks for it, the content expands from a start rectangle on entry and shrinks back on
 * back press. While registered on EventBus, UrlEvents with period-like values reload the cards,
 * and any other value is routed as a URL.
 */
package com.sollenex.fund.quoation.detail.plan;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.logging.core.Logger;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.IndexDiscovery;
import com.sollenex.fund.commonlib.model.fund.FundTopicResp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.StickyHeaderRecyclerViewContainer;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;
import com.sollenex.fund.djbasiclib.utils.SoftInputUtils;
import com.sollenex.fund.djbasiclib.utils.exposure.ExposureTracker;
import com.sollenex.fund.quoation.detail.plan.adapter.FundTopicAdapter;
import com.sollenex.fund.quoation.topic.component.TimeRangeTabComponent;
import com.sollenex.fund.quoation.topic.component.TopicCategoryComponent;
import com.sollenex.fund.quoation.topic.component.TopicTypesDelegate;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@DJRouteNode(path = "/topic", pageId = 50, desc = "基金专题页", alternate = {"/subject/column/9", "/subject/short-fund", "^/topic/(?<id>\\d+)"})
public class FundTopicPage extends MVPPage implements PlanTopicView {
    // Read together with topic.isAnimImg to decide on the expand animation in showTopic and
    // onBackPressed, and on the empty slide animations.
    private boolean animationEnabled = true;

    private FundTopicAdapter topicAdapter;
    // Taken from the bundle or built from its "id". showTopic writes title and subTitle back into
    // it, and the share click hands it to the presenter.
    private IndexDiscovery.ItemTopic topic;
    private ExposureTracker exposureTracker;

    // Case-insensitive match of a topic id against "4". For this id, loadTopicData requests period
    // "1" instead of the id itself.
    public static boolean isPeriodFour(String period) {
        return "4".equalsIgnoreCase(period);
    }

    // Case-insensitive match against "12". For this id, loadTopicData requests period "all".
    public static boolean isPeriodTwelve(String period) {
        return "12".equalsIgnoreCase(period);
    }

    // Query value that onMessageEvent adds to routed URLs when it is non-empty. It may be null if
    // the bundle has no "source", and the isEmpty check covers that.
    String source = "";

    public FundTopicPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        // A parcelled topic takes precedence. Without one, a topic carrying only the id is built,
        // so its title and images stay unset until showTopic runs.
        topic = data.getParcelable("key_topic");
        if (topic == null) {
            String id = data.getString("id");
            Logger.info("短期理财", "mTopic.id = " + id);
            topic = new IndexDiscovery.ItemTopic();
            topic.id = id;
        }

        // With no id the window controller goes back to the previous page, but construction still
        // completes.
        if (TextUtils.isEmpty(topic.id)) {
            mWindowController.showPrevious();
        }
        source = data.getString("source");
        Logger.info("source : " + source);


        // Created here and started in firstVisible.
        exposureTracker = new ExposureTracker();
        // 统计点
        EventManager.getInstance().report(new DJEvent(10111, 0));
    }

    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    // Overridable factory used by getPresenter. The rest of the page casts presenter to
    // PlanPresenter, so an override must return that type.
    protected PlanPresenter createPresenter() {
        return new PlanTopicPresenter(mWindowController, getData());
    }

    RecyclerView topicRecyclerView;
    TextView titleText;
    ImageView backButton;
    AppBarLayout appBarLayout;
    SimpleDraweeView headerImage;
    TextView headerTitleView;
    TextView headerSubtitleView;
    View subtitleContainer;
    View contentView;
    View headerView;
    View bottomContainer;
    View videoView;

    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    StickyHeaderRecyclerViewContainer stickyContainer;
    ImageView shareButton;

    @Override
    public View getView() {
        // The layout is inflated and wired first; loadTopicData then only posts work, so the root
        // is returned before any data is shown.
        View root = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_fund_topic, null, false);
        initViews(root);
        loadTopicData();
        return root;
    }

    private void initViews(View root) {
        topicRecyclerView = root.findViewById(R.id.rv_fund);
        titleText = root.findViewById(R.id.tv_toolbar_title);
        backButton = root.findViewById(R.id.iv_nav_bak);
        appBarLayout = root.findViewById(R.id.appbar);
        headerImage = root.findViewById(R.id.iv_header);
        headerTitleView = root.findViewById(R.id.tv_header_title);
        headerSubtitleView = root.findViewById(R.id.tv_header_subtitle);
        subtitleContainer = root.findViewById(R.id.vg_subtitle);
        contentView = root.findViewById(R.id.content);
        headerView = root.findViewById(R.id.v_header);
        bottomContainer = root.findViewById(R.id.vg_bottom);
        videoView = root.findViewById(R.id.v_video);

        collapsingToolbar = root.findViewById(R.id.toolbarlayout);
        toolbar = root.findViewById(R.id.toolbar);
        shareButton = root.findViewById(R.id.iv_nav_transmit);
        stickyContainer = root.findViewById(R.id.sticky);

        topicAdapter = new FundTopicAdapter(getHostActivity());
        // The app bar gets a fixed 160dp height. The video button's bottom margin is a quarter of
        // that height minus 28dp: at 3 px per dp that is 480/4 − 84 = 36px.
        int h = ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp);
        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        layoutParams.height = h;
        appBarLayout.setLayoutParams(layoutParams);

        int videoBottom = (int) (h / 4F - ResourceUtil.dpToPx(28));
        FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        videoLayoutParams.bottomMargin = videoBottom;
        videoView.setLayoutParams(videoLayoutParams);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's own onBackPressed runs first so it can start the reverse expand
                // animation, then the window controller handles navigation.
                onBackPressed();
                mWindowController.onBackPressed();
            }
        });

        // With no item animator, updateItems swaps cards without change animations.
        topicRecyclerView.setItemAnimator(null);
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        topicRecyclerView.setAdapter(topicAdapter);

        titleText.setText("基金专题");
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                /* value range:0-1*/
                float ratio = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
                int colorStart = ResourceUtil.getThemeColor(R.attr.attr_nav_text_color, getHostActivity());
                int evaluateColor = ResourceUtil.evaluateColor(ratio, ResourceUtil.getColor(R.color.transparent),colorStart);
                titleText.setTextColor(evaluateColor);

                // Both icons blend from white to the theme's nav icon color with the same ratio,
                // so they stay readable over the image and over the collapsed bar.
                shareButton.setColorFilter(ResourceUtil.evaluateThemeColor(ratio, R.attr.attr_white, R.attr.attr_nav_icon_color, getHostActivity()), PorterDuff.Mode.SRC_IN);
                backButton.setColorFilter(ResourceUtil.evaluateThemeColor(ratio, R.attr.attr_white, R.attr.attr_nav_icon_color, getHostActivity()), PorterDuff.Mode.SRC_IN);
            }
        });
        // Checked only once, while the views are built: the share button shows only if the
        // presenter already reports loaded data.
        if (((PlanPresenter) presenter).isLoaded()) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlanPresenter) presenter).onTopicClick(getHostActivity(), topic);
            }
        });

        // The sticky header components are added in this order: category, types, time range.
        stickyContainer.addComponent(new TopicCategoryComponent());
        stickyContainer.addComponent(new TopicTypesDelegate());
        stickyContainer.addComponent(new TimeRangeTabComponent());

    }

    private void loadTopicData() {
        // Copies the bundle topic into a response object so that showTopic can fill the header
        // before the presenter returns data.
        final FundTopicResp resp = new FundTopicResp();
        resp.detail = topic.detail;
        resp.coverImg = topic.coverImg;
        resp.title = topic.title;
        resp.subTitle = topic.subTitle;
        resp.funds = topic.funds;
        resp.videoUrl = topic.videoUrl;
        // Posted so that showTopic, and the expand animation that reads contentView's location and
        // size, run on a later main-thread pass rather than inside getView.
        topicRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                showTopic(resp, true);
                // Picks the period argument: id "4" requests "1", id "12" requests "all", and any
                // other id requests "".
                if (isPeriodFour(topic.id)) {
                    ((PlanPresenter)presenter).loadData(topic.id, "1");
                } else if (isPeriodTwelve(topic.id)) {
                    ((PlanPresenter)presenter).loadData(topic.id, "all");
                } else {
                    ((PlanPresenter)presenter).loadData(topic.id, "");
                }
            }
        });
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Exposure tracking starts on the first visibility only.
        exposureTracker.start();
    }

    @Override
    public void visible() {
        super.visible();
        // The guard stops a second registration when visible is called again. Unregistration
        // happens only in onRemoved, so events still arrive while the page is hidden.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public Context getContext() {
        return getHostActivity();
    }

    @Override
    public void showTopic(final FundTopicResp resp, boolean animation) {
        // A null response leaves the current header untouched.
        if (resp == null) {
            return;
        }
        if (!TextUtils.isEmpty(resp.coverImg)) {
            // The cover URL gets a size suffix based on the default display width before Fresco
            // loads it.
            headerImage.setImageURI(Uri.parse(ImageUtils.appendSizeSuffix(resp.coverImg, FundViewUtils.getDefaultDisplayWidth(getHostActivity()))), getHostActivity());
        }
        titleText.setText(resp.title);
        headerTitleView.setText(resp.title);
        // The title and subtitle are copied back into topic so that later share clicks use the
        // loaded text.
        topic.title = resp.title;
        topic.subTitle = resp.subTitle;

        if (TextUtils.isEmpty(resp.subTitle)) {
            subtitleContainer.setVisibility(View.GONE);
        } else {
            subtitleContainer.setVisibility(View.VISIBLE);
            headerSubtitleView.setText(resp.subTitle);
        }

        // On the animated path, contentView is made visible in the animation's onAnimationStart.
        // Otherwise it is shown here at once.
        if (animation && topic.isAnimImg && animationEnabled) {
            playEntranceAnimation(false);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(resp.videoUrl)) {
            videoView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            // Each non-empty videoUrl replaces the click listener, which opens VideoPlayerActivity
            // with that URL.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity(), VideoPlayerActivity.class);
                    intent.putExtra("key_video_url", resp.videoUrl);
                    getHostActivity().startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Plays the reverse animation only if animations are enabled and the topic is animated or
        // missing. Returning false leaves the back press unhandled, so callers continue their own
        // back handling.
        if (animationEnabled) {
            if (topic == null || topic.isAnimImg) {
                playEntranceAnimation(true);
            }
        }
        return false;
    }

    private void playEntranceAnimation(boolean reserved) {
        // Duration is 300ms plus up to 160ms in proportion to how far down the screen the source
        // image sat. For example, imgY 960 on a 1920px display gives 300 + 0.5 × 160 = 380ms.
        float duration = 300 + topic.imgY * 1.0f / FundViewUtils.getDefaultDisplayHeight(getHostActivity()) * 160;
        Logger.info("duration=" + duration);

        // Animates from the topic's source rectangle (imgX, imgY, imgWidth, imgHeight) to
        // contentView's current location and size.
        final ImageExpandAnimation expandAnimation = new ImageExpandAnimation(contentView, topic.imgX, topic.imgY, topic.imgWidth, topic.imgHeight);
        expandAnimation.setFillAfter(false);
        expandAnimation.setFillEnabled(false);
        expandAnimation.setDuration((long) duration);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
                // Only the forward entrance slides the bottom container up 800px and the subtitle
                // up 400px. The subtitle takes longer (600ms against 500ms), so it settles last.
                if (!reserved) {
                    bottomContainer.setTranslationY(800);
                    bottomContainer.animate().translationY(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();

                    subtitleContainer.setTranslationY(400);
                    subtitleContainer.animate().translationY(0).setDuration(600).setInterpolator(new FastOutSlowInInterpolator()).start();

                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation. Because fill is disabled, no transformation is
                // kept afterwards.
                contentView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // ReversedInterpolator maps the eased value f to 1 − f, so interpolated time runs from 1
        // to 0 and the content shrinks back into the source rectangle.
        if (reserved) {
            expandAnimation.setInterpolator(new ReversedInterpolator(new FastOutSlowInInterpolator()));
        } else {
            expandAnimation.setInterpolator(new FastOutSlowInInterpolator());
        }
        contentView.startAnimation(expandAnimation);
    }


    @Override
    public void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            // An empty message falls back to the generic network error string.
            error = ResourceUtil.getString(R.string.network_erro);
        }
        Toast.makeText(getHostActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCards(List<Object> items) {
        // Cards from the presenter replace the adapter's items.
        topicAdapter.updateItems(items);
    }

    @Override
    public int getSlideInAnimation() {
        // When the expand animation drives the transition, the window's slide-in uses the empty
        // animation so the two don't overlap.
        if (topic != null && topic.isAnimImg && animationEnabled) {
            return R.anim.empty_anim;
        }
        return super.getSlideInAnimation();
    }

    @Override
    public int getSlideOutAnimation() {
        // Same condition as the slide-in, for leaving the page.
        if (topic != null && topic.isAnimImg && animationEnabled) {
            return R.anim.empty_anim;
        }
        return super.getSlideOutAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UrlEvent event) {
        // Every UrlEvent is reported first, whichever branch follows.
        EventManager.getInstance().report(new DJEvent(10111, 1));
        // "1", "2" and "3", and "all", "month", "7", "14" and "28" (case-insensitive), are period
        // values that reload the cards for the same topic. Any other value is treated as a URL.
        if ("1".equalsIgnoreCase(event.url)
                || "2".equalsIgnoreCase(event.url)
                || "3".equalsIgnoreCase(event.url)) {
            ((PlanPresenter)presenter).loadData(topic.id, event.url);
        } else if ("all".equalsIgnoreCase(event.url)
                ||"month".equalsIgnoreCase(event.url)
                || "7".equalsIgnoreCase(event.url)
                || "14".equalsIgnoreCase(event.url)
                || "28".equalsIgnoreCase(event.url)) {
            ((PlanPresenter)presenter).loadData(topic.id, event.url);
        } else {
            // The page source is appended only when the URL is non-empty, doesn't already contain
            // "source" anywhere, and source is set. If appending throws, the error is logged and
            // the URL is opened unchanged.
            if (!StringFormatter.isEmpty(event.url) && !event.url.contains("source")) {
                if (!TextUtils.isEmpty(source)) {
                    try {
                        event.url = UrlUtils.appendQueryParam(event.url, "source", source);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
            RouteManager.getInstance().openUrlSimple(mWindowController, event.url);
        }
    }

    public class ReversedInterpolator implements Interpolator {
        private Interpolator interpolator;

        public ReversedInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        @Override
        public float getInterpolation(float input) {
            // Input 0 gives 1 and input 1 gives 0, so any animation using this interpolator plays
            // backwards.
            return 1F - interpolator.getInterpolation(input);
        }
    }

    /** Moves and resizes the target from the given start rect to its own location and size. */
    public class ImageExpandAnimation extends Animation {
        View target;
        int startX;
        int startY;
        int endX;
        int endY;
        int startWidth;
        int startHeight;
        int viewHeight;
        int viewWidth;

        public ImageExpandAnimation(View target, int startX, int startY, int startWidth, int startHeight) {
            this.target = target;
            this.startX = startX;
            this.startY = startY;
            this.startWidth = startWidth;
            this.startHeight = startHeight;
            // The end location and size are read once, in the constructor, from the target's
            // current on-screen position and measured size.
            Pair<Integer, Integer> location = SoftInputUtils.getViewLocation(target);
            endX = location.first;
            endY = location.second;
            viewHeight = target.getHeight();
            viewWidth = target.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Each dimension is interpolated linearly from start to end. With startWidth 300,
            // viewWidth 1080 and t = 0.5 the width is 300 + 780 × 0.5 = 690.
            int width = (int) (startWidth + (viewWidth - startWidth) * interpolatedTime);
            int height = (int) (startHeight + (viewHeight - startHeight) * interpolatedTime);
            float x = (startX + (endX - startX) * interpolatedTime);
            float y = (startY + (endY - startY) * interpolatedTime);


            // The interpolated location is applied through translation, while the size below goes
            // through the layout params.
            target.setTranslationX(x);
            target.setTranslationY(y);

            // Alpha rises as 5t² during the first fifth: 0.05 at t = 0.1 and nearly 0.2 just below
            // t = 0.2, then it jumps to fully opaque.
            if (interpolatedTime < 0.2) {
               target.setAlpha(interpolatedTime * interpolatedTime * 5);
            } else {
                target.setAlpha(1F);
            }

            // The layout params are rewritten on each frame, so the target is laid out again at
            // every step.
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            lp.height = height;
            lp.width = width;
            target.setLayoutParams(lp);
        }
        @Override
        public boolean willChangeBounds() {
            return false;
        }
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 50;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // No window title bar config, because the page draws its own toolbar.
        return null;
    }
}
