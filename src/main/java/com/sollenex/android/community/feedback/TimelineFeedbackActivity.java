/*
 * Shows a small popup of feedback choices for one timeline post and carries out the choice the
 * user taps. The popup is placed just above or below a screen position passed in the launching
 * intent. onCreate reads the option list and the ids from the extras. setupViews then places the
 * popup, starts the scale-in animation and builds a fixed list of report reasons. The adapter
 * always renders displayedFeedbacks, which points either at the intent's list or at the report
 * reasons: a type-2 entry swaps in the reasons, and the back arrow swaps back. Several choices end
 * in onReportResult, which toasts, posts an EventBus event and calls dismiss, whose shrink
 * animation finishes the activity with no transition.
 */
package com.sollenex.android.community.feedback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.community.timeline.event.RecommendStatusIdsEvent;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TimelineFeedbackActivity extends Activity implements Liveness {

    @BindView(R.id.feedback_container)
    RecyclerView mFeedbackRecycleView;
    @BindView(R.id.feed_title)
    RelativeLayout titleLayout;
    @BindView(R.id.feedback)
    ImageView feedback;
    @BindView(R.id.feedback_dialog)
    LinearLayout container;

    /**
     * Options received in the intent; clickBackView points displayedFeedbacks back at this list.
     */
    private List<TimelineFeedback> originalFeedbacks;
    /**
     * The only list the adapter reads for count and binding, so every reassignment must be
     * followed by notifyDataSetChanged.
     */
    private List<TimelineFeedback> displayedFeedbacks;
    /**
     * Report reasons built in setupViews and shown after a type-2 entry is tapped by a signed-in
     * user.
     */
    private List<TimelineFeedback> reportFeedbacks;

    private long timelineId;
    private long statusId;
    private String symbol;
    private int feedbackStrategyId;
    /**
     * Vertical position of the anchor in screen pixels, as sent by the caller. It is compared with
     * half the screen height to decide whether the popup opens above or below it.
     */
    private float offset;


    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that inflated views
        // resolve the day or night attributes.
        applyTheme();
        // requestWindowFeature must run before content is set. The transparent background lets the
        // previous screen stay visible around the popup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_cmy_feedback);
        ButterKnife.bind(this);
        setupStatusBar();
        // The extras bundle must be present, and so must the feedback list, because
        // showEnterAnimation calls size() on it.
        Bundle extra = getIntent().getExtras();
        originalFeedbacks = extra.getParcelableArrayList("extra_feedback");
        timelineId = extra.getLong("extra_timeline_id");
        statusId = extra.getLong("extra_status_id");
        symbol = extra.getString("extra_symbol");
        feedbackStrategyId = extra.getInt("extra_strategy_id");
        offset = extra.getFloat("extra_offset");

        // Both fields refer to the same list, not a copy.
        displayedFeedbacks = originalFeedbacks;
        setupViews();
    }

    private void setupStatusBar() {
        StatusBarUtil2.applyTransparentWindow(this, true);
        StatusBarUtil2.setStatusBarLightMode(getWindow());
    }

    private void setupViews() {
        mFeedbackRecycleView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mFeedbackRecycleView.setAdapter(new FeedbackAdapter(this));

        int screenHeight = DensityUtils.getScreenHeight(this);
        DensityUtils.dp2px(12.0f);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // The integer half-screen test picks the side. With screenHeight 2000 and offset 1400,
        // 1400 > 1000, so the popup is pinned to the bottom with bottomMargin 600 and its bottom
        // edge lands on the anchor. With offset 600 it opens downward with topMargin 600 plus
        // 34dp.
        if (offset > screenHeight/2) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = (int) (screenHeight - offset);
        } else {
            lp.topMargin = (int) (offset + DensityUtils.dp2px(34.0f));
        }
        // The same half-screen test chooses between the down and up arrow backgrounds, so the
        // arrow points at the anchor.
        container.setBackgroundResource(getBackgroundResource());

        container.setLayoutParams(lp);
        // An empty listener consumes taps on the popup itself, so they do not reach the
        // feedback_view handler that dismisses it.
        container.setOnClickListener( v -> {});
        // A tap anywhere outside the popup dismisses it with the shrink animation.
        findViewById(R.id.feedback_view).setOnClickListener(this::onOutsideClick);

        showEnterAnimation();

        // Every reason has type 3, so it is drawn without an icon, and tapping it goes through
        // handleFeedbackAction, which branches on the first constructor argument as the id.
        reportFeedbacks = new ArrayList<>();
        reportFeedbacks.add(new TimelineFeedback(2, getString(R.string.reportspam_sexy), 3));
        reportFeedbacks.add(new TimelineFeedback(3, getString(R.string.reportspam_politics), 3));
        reportFeedbacks.add(new TimelineFeedback(1, getString(R.string.reportspam_ad), 3));
        reportFeedbacks.add(new TimelineFeedback(7, getString(R.string.reportspam_physical_abuse), 3));
        reportFeedbacks.add(new TimelineFeedback(12, getString(R.string.reportspam_illegal_stock), 3));
        reportFeedbacks.add(new TimelineFeedback(6, getString(R.string.reportspam_plagiarize), 3));
        reportFeedbacks.add(new TimelineFeedback(11, getString(R.string.reportspam_tort_complaint), 3));

    }

    private void onOutsideClick(View v) {
        dismiss();
    }

    private void showEnterAnimation() {
        float pivotY;
        // The pivot height roughly follows the popup's height, judged by row count: 3 or 4 rows
        // give 166dp, 5 or more give 205dp, and 0 to 2 rows give 123dp.
        if (displayedFeedbacks.size() == 3 || displayedFeedbacks.size() == 4 ) {
            pivotY = DensityUtils.dp2px(166.0f);
        } else if (displayedFeedbacks.size() > 4) {
            pivotY = DensityUtils.dp2px(205.0f);
        } else {
            pivotY = DensityUtils.dp2px(123.0f);
        }
        container.setVisibility(View.VISIBLE);

        int screenHeight = DensityUtils.getScreenHeight(this);

        // The horizontal pivot is 24dp in from the right screen edge, so the popup grows out of
        // that point.
        container.setPivotX(DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(24.0f));
        //箭头自然向下
        if (offset > screenHeight/2) {
            // Only an upward-opening popup gets the explicit pivot; a downward one keeps the
            // view's default pivot.
            container.setPivotY(pivotY);
        }

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 0.1f, 1.02f).setDuration(150);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 0.1f, 1.02f).setDuration(150);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();

        // The settle set (1.02 to 1 over 120 ms) starts 120 ms in, while the 150 ms grow set still
        // has 30 ms left, which gives a small overshoot-and-settle.
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(container, "scaleX", 1.02f, 1).setDuration(120);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(container, "scaleY", 1.02f, 1).setDuration(120);
        AnimatorSet animatorSet2 = new AnimatorSet();

        animatorSet2.setInterpolator(new DecelerateInterpolator());
        animatorSet2.play(scaleX2).with(scaleY2);
        animatorSet2.setStartDelay(120);
        animatorSet2.start();

    }

    private void dismiss() {
        // Using the full height as pivot makes an upward-opening popup shrink toward its bottom
        // edge, where the arrow sits.
        float pivotY = container.getHeight();

        int screenHeight = DensityUtils.getScreenHeight(this);

        if (offset > screenHeight/2) {
            container.setPivotY(pivotY);
        }

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 1f, 0f).setDuration(150);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 1f, 0f).setDuration(150);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing is deferred until the shrink ends, so the popup is seen collapsing
                // before the activity closes.
                onBackPressed();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Passing 0,0 drops the system exit animation, so only dismiss's own animation shows.
        overridePendingTransition(0,0);
    }

    @OnClick(R.id.feedback)
    void clickBackView(View v){
        // The back arrow returns from the report reasons to the original options and hides the
        // header that holds it.
        displayedFeedbacks = originalFeedbacks;
        mFeedbackRecycleView.getAdapter().notifyDataSetChanged();
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * View data for one row: title, optional subtitle and an icon resource, where 0 means no icon.
     */
    class FeedbackItem {
        private String name;
        private String subtitle;
        private int iconRes;

        public FeedbackItem(String name, String subtitle, int icon) {
            this.name = name;
            this.subtitle = subtitle;
            this.iconRes = icon;
        }

        public String getName() {
            return name;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    /**
     * Maps a feedback option to row text and icon. Type 2 gets the report icon, and type 3 gets
     * its name with no icon. Any other type is styled by id: ids 2, 3 and 4 use fixed titles, id 9
     * and every other id keep the option's name and differ only in icon.
     */
    private FeedbackItem createItemInfo(TimelineFeedback feedback) {
        FeedbackItem item;
        if (feedback.getType() == 2) {
            item = new FeedbackItem(feedback.getName(), null, ResourceUtil.getThemeResourceId(R.attr.attr_feedback_report, getTheme()));
        } else if (feedback.getType() == 3) {
            item = new FeedbackItem(feedback.getName(), null, 0);
        } else {
            switch ((int) feedback.getId()) {
                case 2:
                    // With individual recommendation the subtitle is empty, so bindItem hides it;
                    // otherwise a fixed subtitle is shown.
                    if (feedback.getIndividualRecommend()) {
                        item = new FeedbackItem("不感兴趣", "", ResourceUtil.getThemeResourceId(R.attr.attr_feedback_dislike, getTheme()));
                    } else {
                        item = new FeedbackItem("不感兴趣", "减少此类推送", ResourceUtil.getThemeResourceId(R.attr.attr_feedback_dislike, getTheme()));
                    }
                    break;
                case 4: {
                    // The subtitle is the option's name with a fixed prefix, including its
                    // trailing space, stripped out. If the prefix is absent, the whole name stays.
                    String subtitle = feedback.getName().replace("不看 ","");
                    item = new FeedbackItem("不看该股票", subtitle, ResourceUtil.getThemeResourceId(R.attr.attr_feedback_ban_stock, getTheme()));
                    break;
                }
                case 3: {
                    // The same stripping as id 4, but the prefix has no trailing space.
                    String subtitle = feedback.getName().replace("不看","");
                    item = new FeedbackItem("不看该用户", subtitle, ResourceUtil.getThemeResourceId(R.attr.attr_feedback_ban_user, getTheme()));
                    break;
                }
                case 9:
                    item = new FeedbackItem(feedback.getName(), null, ResourceUtil.getThemeResourceId(R.attr.attr_feedback_invest_irrelevant, getTheme()));
                    break;
                default:
                    item = new FeedbackItem(feedback.getName(), null, ResourceUtil.getThemeResourceId(R.attr.attr_feedback_ban_stock, getTheme()));
                    break;
            }
        }
        return item;
    }

    /**
     * Inflates one row layout for every entry and binds it from displayedFeedbacks at each
     * position.
     */
    private class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        public FeedbackAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View feedbackView = inflater.inflate(R.layout.fragment_cmy_feedback_item, parent, false);
            return new FeedbackViewHolder(feedbackView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindItem(displayedFeedbacks.get(position), ((FeedbackViewHolder) holder), position);
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty popup instead of an exception here.
            return displayedFeedbacks == null ? 0 : displayedFeedbacks.size();
        }

        private void bindItem(TimelineFeedback feedback, FeedbackViewHolder holder, int position) {
            FeedbackItem itemInfo= createItemInfo(feedback);

            holder.title.setText(itemInfo.getName());
            // TextUtils.isEmpty covers both null and "" subtitles, so either hides the subtitle
            // view.
            if (!TextUtils.isEmpty(itemInfo.getSubtitle())) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(itemInfo.getSubtitle());
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
            // The last row hides its divider. With 4 rows, position 3 gets none.
            holder.divider.setVisibility(position == displayedFeedbacks.size() - 1 ? View.GONE : View.VISIBLE);
            // The chevron appears only on type-2 rows, the ones that open the report reasons.
            holder.moreIcon.setVisibility(feedback.getType() == 2 ? View.VISIBLE : View.GONE);
            if (feedback.getType() == 3) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(itemInfo.iconRes);
            }
            // Each bind replaces the click listener, so a recycled row acts on the option it
            // currently shows.
            holder.root.setOnClickListener(v -> onItemClick(feedback, v));
        }

        /**
         * Type 0 sends feedback and type 1 blocks by the option's id. Type 2 opens the report
         * reasons or asks for login. Any other type, including the type-3 report reasons, is
         * handled by id.
         */
        private void onItemClick(TimelineFeedback feedback, View v) {
            switch (feedback.getType()) {
                case 0:
                    submitFeedback(feedback);
                    // The toast, the event and the dismiss follow at once, without waiting for the
                    // network reply.
                    onReportResult(0);
                    break;
                case 1:
                    requestFeedback(feedback);
                    onReportResult(1);
                    break;
                case 2:
                    // Anonymous users cannot report, so login is requested and the popup closes.
                    if (AccountSession.getInstance().isAnonymous()) {
                        LoginHelper.requireLogin(TimelineFeedbackActivity.this);
                        dismiss();
                    } else {
                        // The list is swapped in place and the header with the back arrow is
                        // shown, keeping the same activity and adapter.
                        displayedFeedbacks = reportFeedbacks;
                        notifyDataSetChanged();
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    handleFeedbackAction(feedback);
                    break;
            }
        }


        private class FeedbackViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView subtitle;
            View divider;
            ImageView moreIcon;
            ImageView icon;
            ViewGroup root;

            public FeedbackViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.filter_name);
                subtitle = itemView.findViewById(R.id.sub_title);
                divider = itemView.findViewById(R.id.divider);
                moreIcon = itemView.findViewById(R.id.iv_more);
                icon = itemView.findViewById(R.id.icon);
                root = itemView.findViewById(R.id.root);
            }
        }

    }

    /**
     * Ids 11 and 6 open a web page and close the popup without a toast or event. Every other id is
     * sent as a spam report for statusId, followed by the spam-report toast.
     */
    private void handleFeedbackAction(TimelineFeedback feedback) {
        switch ((int) feedback.getId()) {
            case 11:
                UrlRouter.open(getString(R.string.link_law_tortreport), this);
                dismiss();
                break;
            case 6:
                UrlRouter.open(getString(R.string.report_plagiarize_url), this);
                dismiss();
                break;
            default:
                // The reason id is passed as the report's last argument; for example, id 12 sends
                // sendReport(statusId, 0, 12).
                ReportSpamHelper.sendReport(statusId, 0, (int) feedback.getId());

                onReportResult(3);
                break;
        }
    }

    private void requestFeedback(TimelineFeedback feedback) {
        // The option's id is sent to blockUser; the reply is cast to RequestResult2 and not
        // otherwise used.
        ApiManager.getHttpClient().blockUser(feedback.getId(), new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResult((RequestResult2) response);
            }

            public void handleResult(RequestResult2 rs) {

            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    private void submitFeedback(TimelineFeedback feedback) {
        // Without individual recommendation, the request and its tracking event carry the option's
        // name. With it, no request is sent and only a different tracking event is logged, with
        // the id as text.
        if (!feedback.getIndividualRecommend()) {
            ApiManager.getHttpClient().sendFeedback(timelineId, feedbackStrategyId, statusId, symbol,
                    String.valueOf(feedback.getId()), new HostBoundListener(this) {
                        @Override
                        public void onResponse(Object response) {
                            handleResult((Boolean) response);
                        }

                        public void handleResult(Boolean contentIsRelate) {

                        }

                        @Override
                        public void onErrorResponse(SNBFClientException exception) {

                        }
                    });

            TrackEvent event = new TrackEvent(1100, 48);
            event.addProperty("status_id", String.valueOf(statusId));
            event.addProperty("unlike_typename", feedback.getName());
            EventFacade.report(event);
        } else {
            TrackEvent event = new TrackEvent(1600, 148);
            event.addProperty("status_id", String.valueOf(statusId));
            event.addProperty("symbol", symbol);
            event.addProperty("tab_name", "推荐");
            event.addProperty("text", "" + feedback.getId());
            EventFacade.report(event);
        }
    }

    /**
     * Type 3 shows the spam-report success message, and any other value the similar-content
     * message. Both then notify listeners of the timeline and status ids and close the popup.
     */
    private void onReportResult(int type) {
        if (type == 3) {
            ToastUtils.show(R.string.post_reportspam_success);
        } else {
            ToastUtils.show(R.string.similar_content_will_be_reduced);
        }
        EventBus.getDefault().post(new RecommendStatusIdsEvent(timelineId, statusId));

        dismiss();
    }

    private int getBackgroundResource() {
        int screenHeight = DensityUtils.getScreenHeight(this);
        // The night check runs separately for each drawable pair; each pair has a day and a night
        // version.
        int backgroundResourceIdUp = ThemeManager.getInstance().isNightModeLegacy(this) ? R.drawable.feedback_popup_up_night : R.drawable.feedback_popup_up;
        int backgroundResourceIdDown = ThemeManager.getInstance().isNightModeLegacy(this) ? R.drawable.feedback_popup_down_night : R.drawable.feedback_popup_down;
        return offset > screenHeight/2 ? backgroundResourceIdDown : backgroundResourceIdUp;
    }

    @Override
    public boolean isAlive() {
        // Delegates to Activity.isDestroyed, so the activity counts as alive until onDestroy has
        // run.
        return !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    /**
     * Chooses the night or day style from the app-wide night setting; onCreate calls it before
     * anything is inflated.
     */
    protected void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
