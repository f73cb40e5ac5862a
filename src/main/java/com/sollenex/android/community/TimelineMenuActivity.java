/*
 * Shows a full-screen transparent menu of seven posting actions that slide in one after another,
 * and opens the screen for the chosen action. Each action view is wrapped in an AnimatedItem whose
 * on-screen rectangle is captured by a one-shot global layout listener. Each capture posts a
 * message to the main-thread handler, and only once all items are laid out does it compute the
 * travel distance and start the entry chain. Each item's animation posts a delayed message that
 * starts the next item, so list order is stagger order. The exit walks the same chain, moving each
 * item back and fading it out, and the end of the last item's exit finishes the activity. Item
 * clicks send anonymous users to login; otherwise they log a tracking event, launch the target
 * screen and finish at once.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.StatusBarUtil2;
import com.sollenex.android.commonui.util.StatusBarHelper;
import com.sollenex.android.community.editor.rich.RichTextActivity;
import com.sollenex.android.community.post.PostUserSearchActivity;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

public class TimelineMenuActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.ib_close)
    ImageButton closeView;
    @BindView(R.id.tv_image)
    TextView postImageView;
    @BindView(R.id.tv_post)
    TextView postStatusView;
    @BindView(R.id.tv_ask)
    TextView askView;
    @BindView(R.id.tv_article)
    TextView postArticleView;
    @BindView(R.id.tv_offer_reward)
    TextView offerRewardView;
    @BindView(R.id.tv_bonus)
    TextView bonusView;
    @BindView(R.id.tv_topic)
    TextView topicView;
    @BindView(R.id.rl_root)
    RelativeLayout rootView;

    /**
     * Offset in pixels added to each item's captured top to get its resting position. It is set
     * once by computeMoveY after every item is laid out and stays 0 before that.
     */
    private int moveY;
    private String source;
    private boolean fromHtl;
    /**
     * Animation order and the handler's index space: message arg1 values are indexes into this
     * list, which buildItems fills once.
     */
    private List<AnimatedItem> items = new ArrayList<>();
    private DecelerateInterpolator interpolator;

    /**
     * Created during construction on the main thread, so it uses the main looper; layout reports,
     * stagger steps and animation starts are therefore handled one at a time on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_VIEW_RECT_INFO_FINISHED:
                    // Sent once per item; onAllRectsReady ignores every call until the last item
                    // has reported.
                    onAllRectsReady();
                    break;
                case MSG_START_ENTRY_ANIM:
                    startEntryAnimation();
                    break;
                case MSG_ENTRY_ANIM_DELAY:
                    // arg1 holds the index of the item just started, so the next one is index + 1.
                    // After the last index (6 with seven items) the chain stops.
                    int index = msg.arg1;
                    index++;
                    if (index < items.size()) {
                        animateIn(items.get(index));
                    }
                    break;
                case MSG_EXIT_ANIM_DELAY:
                    int index1 = msg.arg1;
                    index1++;
                    if (index1 < items.size()) {
                        animateOut(items.get(index1));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private static final int GET_VIEW_RECT_INFO_FINISHED = 102;
    private static final int MSG_START_ENTRY_ANIM = 99;
    private static final int MSG_ENTRY_ANIM_DELAY = 100;
    private static final int MSG_EXIT_ANIM_DELAY = 101;
    /**
     * Length in ms of each item's main slide-and-fade. The stagger between items is this divided
     * by the item count: 150 / 7 = 21 ms with integer division.
     */
    private static final int ANIMATION_DURATION = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, so that the night
        // style applies to the inflated views.
        applyTheme();
        StatusBarUtil2.setStatusBarDark(this);
        // A transparent window background lets the screen underneath show through behind the menu.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_menu);
        StatusBarHelper.applyStatusBar(this);

        source = getIntent().getStringExtra("extra_source");
        // A null extra gives false here rather than throwing, because the literal is the receiver
        // of equals.
        fromHtl = "htl".equals(source);

        ButterKnife.bind(this);

        setupViews();

        // Logs that the menu was opened, tagged with the caller's source. Item clicks use the same
        // event id with 1 as second argument, through trackClick.
        TrackEvent event = new TrackEvent(1108, 0);
        event.addProperty("source", source);
        EventTracker.track(event);

    }


    private void setupViews() {
        buildItems();

        // Top padding equal to the status bar height keeps the menu content below the status bar.
        rootView.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);

        for (final AnimatedItem item : items) {
            item.view.setOnClickListener(this);
            // Every item starts fully transparent and appears only through the entry animation's
            // alpha fade.
            item.view.setAlpha(0f);
        }

        // INVISIBLE rather than GONE keeps the hidden item's space, so the other items keep their
        // places. The item stays in the list and still runs through both animation chains, but it
        // is not drawn.
        if (PreferenceHelper.getBonusSwitch(false)) {
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.INVISIBLE);
        }

        if (PreferenceHelper.getPaidMentionAvailability(true)) {
            askView.setVisibility(View.VISIBLE);
        } else {
            askView.setVisibility(View.INVISIBLE);
        }

        // One interpolator instance is shared by every animator this activity builds.
        interpolator = new DecelerateInterpolator();

        registerLayoutListeners();
    }

    /**
     * The add order below is the stagger order. Item 0 also drives the close-button rotation, and
     * its height feeds computeMoveY.
     */
    private void buildItems() {
        AnimatedItem postStatus = new AnimatedItem();
        postStatus.view = postStatusView;
        postStatus.bounds = new Rect();

        AnimatedItem postImage = new AnimatedItem();
        postImage.view = postImageView;
        postImage.bounds = new Rect();

        AnimatedItem postArticle = new AnimatedItem();
        postArticle.view = postArticleView;
        postArticle.bounds = new Rect();

        AnimatedItem ask = new AnimatedItem();
        ask.view = askView;
        ask.bounds = new Rect();

        AnimatedItem offerReward = new AnimatedItem();
        offerReward.view = offerRewardView;
        offerReward.bounds = new Rect();

        AnimatedItem bonus = new AnimatedItem();
        bonus.view = bonusView;
        bonus.bounds = new Rect();

        AnimatedItem topic = new AnimatedItem();
        topic.view = topicView;
        topic.bounds = new Rect();

        items.add(postStatus);
        items.add(postImage);
        items.add(postArticle);
        items.add(ask);
        items.add(offerReward);
        items.add(bonus);
        items.add(topic);
    }

    private void registerLayoutListeners() {
        for (final AnimatedItem item : items) {
            // Registers a one-shot listener per item that records where the view landed after the
            // first layout pass.
            item.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Coordinates are in the window's global space and become the start point of
                    // this item's slide.
                    item.view.getGlobalVisibleRect(item.bounds);
                    Logger.d("getViewRectInfo animObject.mView = " + item.bounds.toString());
                    // Removing the listener keeps later layout passes from overwriting the
                    // captured rectangle and re-sending the ready message.
                    item.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    item.laidOut = true;

                    // The message is sent rather than acted on here; the handler then checks
                    // whether this was the last item to report.
                    Message message = handler.obtainMessage(GET_VIEW_RECT_INFO_FINISHED);
                    handler.sendMessage(message);
                }
            });
        }
    }

    // Vertical distance the items travel from their laid-out position during the entry animation.
    private void computeMoveY() {
        // Example: a 1920 px screen with a 60 px status bar, a 100 px first item and 34 dp = 102
        // px at density 3 gives (1920 - 60 - 200 - 102) / 2 = 779 px. Integer division drops an
        // odd remainder.
        moveY = (DensityUtils.getScreenHeight(getApplicationContext())
                - DensityUtils.getStatusBarHeight(getApplicationContext())
                - items.get(0).bounds.height() * 2
                - (int) DensityUtils.dpToPx(34.0F))
                / 2;
        Logger.d("initViewRectInfo mMoveY = " + moveY);
    }

    /**
     * Runs for every layout report and returns early while any item is not yet laid out, so the
     * animation starts only on the last report.
     */
    private void onAllRectsReady() {
        for (AnimatedItem item : items) {
            if (!item.laidOut) {
                return;
            }
        }

        // Drops any ready message still queued, so a duplicate cannot start the entry chain a
        // second time.
        handler.removeMessages(GET_VIEW_RECT_INFO_FINISHED);
        computeMoveY();
        startEntryAnimation();
    }

    private void startEntryAnimation() {
        animateIn(items.get(0));
    }

    private void animateIn(AnimatedItem item) {
        // The list holds distinct objects, so indexOf maps this item to exactly one position,
        // which is passed on in the stagger message.
        int index = items.indexOf(item);
        AnimatorSet animSetXY = new AnimatorSet();
        // The slide ends 10 px past the resting position while the item fades in over
        // ANIMATION_DURATION.
        AnimatorSet.Builder builder = animSetXY.play(ObjectAnimator.ofFloat(item.view, View.Y,
                item.bounds.top, item.bounds.top + moveY + 10))
                .with(ObjectAnimator.ofFloat(item.view, View.ALPHA, 0f, 1f));

        // Only the first item's animation also turns the close button from 0 to 90 degrees, so the
        // button rotates once per opening.
        if (index == 0) {
            builder.with(ObjectAnimator.ofFloat(closeView, View.ROTATION, 0, 90));
        }

        animSetXY.setInterpolator(interpolator);
        animSetXY.setDuration(ANIMATION_DURATION);

        // Overshoot the target, then settle back with a small bounce.
        ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(item.view,
                View.Y, item.bounds.top + moveY + 10, item.bounds.top + moveY - 5);
        scaleYAnim1.setDuration(50);
        scaleYAnim1.setInterpolator(interpolator);

        ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(item.view,
                View.Y, item.bounds.top + moveY - 5, item.bounds.top + moveY);
        scaleYAnim2.setDuration(50);
        scaleYAnim2.setInterpolator(interpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        // Example: with top 300 and moveY 779, the view goes from 300 to 1089, then to 1074, and
        // settles at 1079. Each item takes 150 + 50 + 50 = 250 ms.
        animatorSet.playSequentially(animSetXY, scaleYAnim1, scaleYAnim2);
        animatorSet.start();

        Message message = handler.obtainMessage(MSG_ENTRY_ANIM_DELAY);
        message.arg1 = index;
        // The next item starts ANIMATION_DURATION / items.size() ms later (21 ms with seven
        // items), while this one is still moving, which produces the cascade.
        handler.sendMessageDelayed(message, ANIMATION_DURATION / items.size());
    }

    /**
     * Bound to the close button and to the background; starts the exit chain at the first item.
     */
    @OnClick({R.id.ib_close, R.id.rl_root})
    public void startOutAnimation() {
        animateOut(items.get(0));
    }

    private void animateOut(AnimatedItem item) {
        int index = items.indexOf(item);
        AnimatorSet animatorSet = new AnimatorSet();
        // Reverses the entry: the item moves from its resting position back to the captured top
        // while fading out, with no bounce.
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(item.view, View.Y,
                item.bounds.top + moveY, item.bounds.top))
                .with(ObjectAnimator.ofFloat(item.view, View.ALPHA, 1f, 0f));

        // The close button turns back from 90 to 0 degrees together with the first item only.
        if (index == 0) {
            builder.with(ObjectAnimator.ofFloat(closeView, View.ROTATION, 90,
                    0));
        }

        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(ANIMATION_DURATION);

        // Only the last item's animation gets the listener, so the activity finishes after the
        // final item fades. With seven items that is about 6 × 21 + 150 = 276 ms after the chain
        // starts.
        if (index + 1 == items.size()) {
            animatorSet.addListener(animatorListener);
        }

        animatorSet.start();

        // Uses the same stagger as the entry, so items leave in list order.
        Message message = handler.obtainMessage(MSG_EXIT_ANIM_DELAY);
        message.arg1 = index;
        handler.sendMessageDelayed(message, ANIMATION_DURATION / items.size());
    }

    @Override
    public void onBackPressed() {
        // Back finishes with the fade transition and does not play the exit animation.
        exitActivity();
        super.onBackPressed();
    }

    /**
     * The fade pair replaces the default activity transition and is set right after finish().
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    @Override
    public void onClick(View v) {
        // Anonymous users are sent to login and the menu stays open; no screen is launched and no
        // click is tracked.
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.startLogin(this);
            return;
        }
        // Each action opens its screen and then finishes the menu at once, skipping the exit
        // animation.
        switch (v.getId()) {
            case R.id.tv_image:
                openImagePost();
                exitActivity();
                break;
            case R.id.tv_post:
                openPostStatus();
                exitActivity();
                break;
            case R.id.tv_ask:
                openUserSearch();
                exitActivity();
                break;
            case R.id.tv_article:
                openRichText();
                exitActivity();
                break;
            case R.id.tv_offer_reward:
                openReplierProfile();
                exitActivity();
                break;
            case R.id.tv_bonus:
                openBonusSend();
                exitActivity();
                break;
            case R.id.tv_topic:
                openTopicPost();
                exitActivity();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the post editor with write type 3, passing fromHtl as the notify-post-success flag
     * along with the caller's source.
     */
    private void openPostStatus() {
        trackClick("发帖");
        Intent postIntent = new Intent(this, PostStatusActivity.class);
        postIntent.putExtra("extra_write_type", 3);
        postIntent.putExtra("extra_notify_post_success", fromHtl);
        postIntent.putExtra("extra_from", source);
        startActivity(postIntent);
    }

    /**
     * Uses the same editor and extras as openPostStatus, plus a flag to pick an image.
     */
    private void openImagePost() {
        trackClick("发图");
        Intent postIntent = new Intent(this, PostStatusActivity.class);
        postIntent.putExtra("extra_write_type", 3);
        postIntent.putExtra("extra_notify_post_success", fromHtl);
        postIntent.putExtra("extra_pick_image", true);
        postIntent.putExtra("extra_from", source);
        startActivity(postIntent);
    }

    /**
     * Opens user search with type 1 and direct-search set, carried in a Bundle. Unlike the editor
     * launches, it passes neither source nor fromHtl.
     */
    private void openUserSearch() {
        trackClick("提问");

        Intent intent = new Intent(this,
                PostUserSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 1);
        bundle.putBoolean("extra_search_user_direct", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openRichText() {
        trackClick("长文");
        startActivity(new Intent(this, RichTextActivity.class));
        // Stores true under post_long_status_tag every time this action is chosen, after the
        // editor has been started.
        PreferenceHelper.putBoolean("post_long_status_tag", true);
    }

    private void openBonusSend() {
        trackClick("红包");
        startActivity(new Intent(this, BonusSendActivity.class));
    }

    private void openReplierProfile() {
        trackClick("悬赏");
        Intent intent = new Intent(this, ReplierProfileActivity.class);
        intent.putExtra("extra_ui_mode", 2);
        intent.putExtra("extra_direct", true);
        startActivity(intent);
    }

    /**
     * Uses the same editor and extras as openPostStatus, plus a topic-post flag.
     */
    private void openTopicPost() {
        trackClick("话题");
        Intent postIntent = new Intent(this, PostStatusActivity.class);
        postIntent.putExtra("extra_write_type", 3);
        postIntent.putExtra("extra_notify_post_success", fromHtl);
        postIntent.putExtra("extra_post_topic", true);
        postIntent.putExtra("extra_from", source);
        startActivity(postIntent);
    }

    /**
     * The click event uses the same id 1108 as the open event, with second argument 1, the source,
     * and the action's label.
     */
    private void trackClick(String name) {
        TrackEvent event = new TrackEvent(1108, 1);
        event.addProperty("source", source);
        event.addProperty("name", name);
        EventTracker.track(event);
    }

    /**
     * Attached only to the last item's exit animation; only its end callback does anything.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // onAnimationEnd is also called after a cancel, so a cancelled final exit still
            // finishes the activity.
            exitActivity();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Switches to the night style only in night mode; otherwise the activity keeps its default
     * theme.
     */
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
    }

    /**
     * Per-item state: the view, whether its first layout has been captured, and its global
     * rectangle.
     */
    private class AnimatedItem {
        View view;
        boolean laidOut;
        Rect bounds;
    }

}
