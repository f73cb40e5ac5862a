/*
 * Shows a small popup menu of feedback choices for one timeline item and acts on the choice the
 * user picks. onCreate reads the item's ids, the choice list and an anchor offset from the intent
 * extras. setupViews then places and skins the popup above or below the anchor, starts a two-stage
 * grow animation and builds a fixed list of report reasons. FeedbackAdapter renders whatever list
 * currentFeedbacks points at: tapping a report-type row swaps in the report reasons, and the back
 * icon swaps the original list back. Every other choice sends a request, posts a hide event and
 * closes the popup through the shrink animation, whose end finishes the activity with no window
 * transition.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppSettings;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.base.util.FeedbackUtil;
import com.sollenex.android.client.AliveCheckable;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.commonui.resource.ResourceUtils;
import com.sollenex.android.commonui.statusbar.StatusBarHelper;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.community.timeline.event.TimelineHideEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.model.ApiResult;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AliveCheckable through isAlive, and dislikeTimeline passes this activity to
 * ApiCallback in that role.
 */
public class TimelineFeedbackActivity extends Activity implements AliveCheckable {

    /**
     * Top-level choices from the caller, which clickBackView restores.
     */
    private List<TimelineFeedback> feedbackList;
    private long timelineId;
    @BindView(R.id.feedback_container)
    RecyclerView mFeedbackRecycleView;
    private long statusId;
    private String symbol;
    private int strategyId;
    /**
     * Vertical screen position of the anchor in pixels, compared with half the screen height to
     * decide whether the popup opens upward or downward.
     */
    private float anchorOffset;
    @BindView(R.id.feed_title)
    RelativeLayout titleLayout;
    @BindView(R.id.feedback)
    ImageView feedback;

    /**
     * Fixed report sub-menu built in setupViews; every entry has type 3, so tapping one falls into
     * the default branch of handleItemAction.
     */
    private List<TimelineFeedback> reportReasons;
    /**
     * Points at either feedbackList or reportReasons rather than a copy, and the adapter reads it
     * at bind time.
     */
    private List<TimelineFeedback> currentFeedbacks;
    @BindView(R.id.feedback_dialog)
    LinearLayout container;

    // Consumes clicks on the popup so they don't reach the dismissing background
    private static void onContainerClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout and the
        // attr-based row icons resolve against the night or day style.
        applyTheme();
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the calling screen show through around the popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cmy_feedback);
        // Binding must come before setupViews, which uses container, mFeedbackRecycleView and
        // titleLayout.
        ButterKnife.bind(this);
        setupWindow();

        // The activity expects to be launched with these extras; missing keys read as 0, 0f or
        // null.
        Bundle extras = this.getIntent().getExtras();
        feedbackList = extras.getParcelableArrayList("extra_feedback");
        timelineId = extras.getLong("extra_timeline_id");
        statusId = extras.getLong("extra_status_id");
        symbol = extras.getString("extra_symbol");
        strategyId = extras.getInt("extra_strategy_id");
        anchorOffset = extras.getFloat("extra_offset");

        // Precondition: extra_feedback must be present, because playEnterAnimation, called from
        // setupViews, calls size() on this list.
        currentFeedbacks = feedbackList;
        setupViews();
    }

    private void setupWindow() {
        StatusBarHelper.setStatusBarStyle(this, true);
        StatusBarHelper.applyWindowStyle(getWindow());
    }

    private void setupViews() {
        mFeedbackRecycleView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mFeedbackRecycleView.setAdapter(new FeedbackAdapter(this));
        int height = DisplayUtil.getScreenHeight(this);
        DisplayUtil.dp2px(12);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // An anchor in the lower half pins the popup to the parent bottom so it opens upward, with
        // its bottom edge at the anchor. On a 2000 px screen, an anchor at 1500 gives bottomMargin
        // 500; an anchor at 400 gives topMargin 400 plus 34 dp, which places the popup below the
        // anchor.
        if (anchorOffset > height / 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = (int) (height - anchorOffset);
        } else {
            layoutParams.topMargin = (int) (anchorOffset + DisplayUtil.dp2px(34));
        }
        // getPopupBackground applies the same half-screen test, so the background shape matches
        // the direction chosen here.
        container.setBackgroundResource(getPopupBackground());
        container.setLayoutParams(layoutParams);

        // The popup consumes its own taps, while a tap on the surrounding feedback_view dismisses
        // it through the exit animation.
        container.setOnClickListener(e -> onContainerClick(e));
        findViewById(R.id.feedback_view).setOnClickListener(this::dismissPopup);


        playEnterAnimation();

        // The ids 2, 3, 1 and 7 are what sendFeedback reports when one of these rows is tapped;
        // the insertion order is the display order.
        reportReasons = new ArrayList<>();
        reportReasons.add(new TimelineFeedback(2L, getString(R.string.reportspam_sexy),
                3));

        reportReasons.add(new TimelineFeedback(3L, getString(R.string.reportspam_politics),
                3));

        reportReasons.add(new TimelineFeedback(1L, getString(R.string.reportspam_ad),
                3));

        reportReasons.add(new TimelineFeedback(7L, getString(R.string.reportspam_physical_abuse),
                3));
    }

    private void dismissPopup(View v) {
        playExitAnimation();
    }

    private void playEnterAnimation() {
        // Expected popup height by item count, used only as the Y pivot: 123 dp for up to two
        // items, 166 dp for three or four, 205 dp for more than four. The estimate is used because
        // this runs from onCreate, where the container's laid-out height is not available.
        float totalHeight = DisplayUtil.dp2px(123);
        if (currentFeedbacks.size() == 3 || currentFeedbacks.size() == 4) {
            totalHeight = DisplayUtil.dp2px(166);
        } else if (currentFeedbacks.size() > 4) {
            totalHeight = DisplayUtil.dp2px(205);
        }
        container.setVisibility(View.VISIBLE);
        int height = DisplayUtil.getScreenHeight(this);
        // Pivot X is 24 dp in from the screen's right edge. For upward popups pivot Y is the
        // bottom, so the popup grows out of the anchor.
        container.setPivotX(DisplayUtil.getScreenWidth(this) - DisplayUtil.dp2px(24));
        if (anchorOffset > height / 2) {
            container.setPivotY(totalHeight);
        }
        // The popup scales from 0.1 to a 2% overshoot over 150 ms. The second set starts at 120 ms
        // and settles back to 1.0 over 120 ms, so the two stages overlap by 30 ms and the entry
        // ends at about 240 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "scaleX", 0.1f, 1.02f).setDuration(150);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(container, "scaleY", 0.1f, 1.02f).setDuration(150);
        AnimatorSet enterSet = new AnimatorSet();
        enterSet.setInterpolator(new DecelerateInterpolator());
        enterSet.play(animator).with(animator1);
        enterSet.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(container, "scaleX", 1.02f, 1.0f).setDuration(120);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(container, "scaleY", 1.02f, 1.0f).setDuration(120);
        AnimatorSet settleSet = new AnimatorSet();
        settleSet.setInterpolator(new DecelerateInterpolator());
        settleSet.play(animator3).with(animator4);
        settleSet.setStartDelay(120);
        settleSet.start();
    }

    private void playExitAnimation() {
        // By now the popup has been laid out, so its real height replaces the estimate used on
        // entry.
        float totalHeight = container.getHeight();
        int height = DisplayUtil.getScreenHeight(this);
        if (anchorOffset > height / 2) {
            container.setPivotY(totalHeight);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "scaleX", 1f, 0.f).setDuration(150);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(container, "scaleY", 1f, 0.f).setDuration(150);
        AnimatorSet exitSet = new AnimatorSet();
        exitSet.setInterpolator(new AccelerateInterpolator());
        exitSet.play(animator).with(animator1);
        // Finishing waits until the shrink ends so the popup visibly closes first; the background
        // tap, completed actions and the login redirect all exit through here.
        exitSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TimelineFeedbackActivity.this.onBackPressed();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        exitSet.start();
    }

    @Override
    public void onBackPressed() {
        // Zero transition resources suppress the default window animation, since the popup has
        // already animated itself out.
        finish();
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.feedback)
    void clickBackView(View v) {
        // Back icon in the report title bar: restores the top-level choices and hides the title
        // bar that handleItemAction showed.
        currentFeedbacks = feedbackList;
        mFeedbackRecycleView.getAdapter().notifyDataSetChanged();
        titleLayout.setVisibility(View.GONE);
    }

    private void sendFeedback(TimelineFeedback feedback) {
        // The choice id is narrowed to int for the report call, and the last argument is always 0
        // here.
        FeedbackUtil.reportStatus(statusId, (int) feedback.getId(), 0);
    }

    private void addToBlacklist(TimelineFeedback feedback) {
        // The blacklist target is the choice's own id, not statusId or timelineId.
        ApiManager.getApi().addToBlacklist(feedback.getId(), new HttpCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
            }

            @Override
            public void onError(SNBFClientException e) {
            }
        });
    }

    private void dislikeTimeline(TimelineFeedback feedback) {
        // The choice id is sent as a string reason. The tracking event below is recorded right
        // after the request is issued, without waiting for its result.
        ApiManager.getApi().dislikeTimeline(timelineId, strategyId, statusId, symbol,
                String.valueOf(feedback.getId()), new ApiCallback<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean result) {
                    }

                    @Override
                    public void onError(SNBFClientException e) {
                    }
                });
        // 交互埋点
        TrackEvent trackEvent = new TrackEvent(1100, 48);
        trackEvent.addProperty("status_id", String.valueOf(statusId));
        // Records the choice's display name rather than its id.
        trackEvent.addProperty("unlike_type", feedback.getName());
        EventTracker.track(trackEvent);
    }

    /**
     * Shared closing step for completed actions: it shows a toast, posts a TimelineHideEvent
     * carrying the timeline and status ids to subscribers, then shrinks and finishes the popup.
     */
    private void reduceSimilarContent() {
        ErrorHandler2.showToast("将减少推荐类似内容");
        EventBus.getDefault().post(new TimelineHideEvent(timelineId, statusId));
        playExitAnimation();
    }

    /**
     * Reads currentFeedbacks at bind time, so any code that swaps that field must then call
     * notifyDataSetChanged.
     */
    private class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public FeedbackAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  inflater.inflate(R.layout.fragment_cmy_feedback_item, parent, false);
            return new FeedbackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TimelineFeedback model = currentFeedbacks.get(position);
            bindItem(model, (FeedbackViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list (for example, no extra_feedback) shows zero rows here.
            return currentFeedbacks == null ? 0 : currentFeedbacks.size();
        }
        private void bindItem(TimelineFeedback model, FeedbackViewHolder holder, int position) {
            holder.titleView.setText(model.getName());
            // Hides the divider under the last row; with three items, only the row at position 2
            // has no divider.
            holder.divider.setVisibility(position == currentFeedbacks.size() - 1 ? View.GONE : View.VISIBLE);
            // The chevron marks type 2, the only type that opens a sub-list instead of acting.
            holder.moreIcon.setVisibility(model.getType() == 2 ? View.VISIBLE : View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            // Type picks the icon: 0 dislike, 1 blacklist, 2 report. Any other type, such as the
            // type-3 report reasons, has no icon. Visibility is reset to VISIBLE first because a
            // recycled holder may still be GONE from an earlier row.
            switch (model.getType()) {
                case 0:
                    holder.iconView.setImageDrawable(ResourceUtils.getDrawableFromAttr(R.attr.attr_feed_dislike, getTheme()));
                    break;
                case 1:
                    holder.iconView.setImageDrawable(ResourceUtils.getDrawableFromAttr(R.attr.attr_feed_blacklist, getTheme()));
                    break;
                case 2:
                    holder.iconView.setImageDrawable(ResourceUtils.getDrawableFromAttr(R.attr.attr_feed_report, getTheme()));
                    break;
                default:
                    holder.iconView.setVisibility(View.GONE);
            }
            // A fresh listener on every bind captures this row's model, so a recycled holder acts
            // on its current item.
            holder.rootView.setOnClickListener(e -> handleItemAction(model, e));
        }

        private void handleItemAction(TimelineFeedback model, View e) {
            // Types 0, 1 and any unlisted type act and then close through reduceSimilarContent;
            // type 2 opens the report reasons instead.
            switch (model.getType()) {
                case 0:
                    dislikeTimeline(model);
                    reduceSimilarContent();
                    break;
                case 1:
                    addToBlacklist(model);
                    reduceSimilarContent();
                    break;
                case 2:
                    // Anonymous users are sent to login and the popup closes instead of showing
                    // the reasons.
                    if (AccountSession.getInstance().isAnonymous()) {
                        LoginHelper.showLogin(TimelineFeedbackActivity.this);
                        playExitAnimation();
                        break;
                    }
                    // Swapping the reference and notifying redraws the same list with the reasons,
                    // and the title bar with the back icon becomes visible.
                    currentFeedbacks = reportReasons;
                    notifyDataSetChanged();
                    titleLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    sendFeedback(model);
                    reduceSimilarContent();
                    break;
            }
        }

        /**
         * Holds the row's views, looked up once when each item is inflated.
         */
        private class FeedbackViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            View divider;
            ImageView moreIcon;
            ViewGroup rootView;
            ImageView iconView;

            public FeedbackViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.filter_name);
                divider = itemView.findViewById(R.id.divider);
                moreIcon = itemView.findViewById(R.id.iv_more);
                iconView = itemView.findViewById(R.id.icon);
                rootView = itemView.findViewById(R.id.root);
            }
        }
    }

    /**
     * Uses the same half-screen test as setupViews: anchors in the lower half get the down shape
     * and the others get the up shape, each with a night variant.
     */
    private int getPopupBackground() {
        int height = DisplayUtil.getScreenHeight(this);
        int upDrawable = ThemeManager.getInstance().isNightMode(this) ? R.drawable.feedback_popup_up_night: R.drawable.feedback_popup_up;
        int downDrawable = ThemeManager.getInstance().isNightMode(this) ? R.drawable.feedback_popup_down_night : R.drawable.feedback_popup_down;
        if (anchorOffset > height / 2) {
            return downDrawable;
        }
        return upDrawable;
    }

    @Override
    public boolean isAlive() {
        // Alive means not destroyed, checked through the version-aware isDestroyed below.
        return !isDestroyed();
    }

    /**
     * Manual flag for Android versions before Jelly Bean MR1, where Activity.isDestroyed is not
     * available.
     */
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag is already true while teardown runs.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return destroyed;
        } else {
            return super.isDestroyed();
        }
    }

    /**
     * Night mode is read from AppSettings here, while getPopupBackground asks ThemeManager.
     */
    protected void applyTheme() {
        if (AppSettings.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
