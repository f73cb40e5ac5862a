/*
 * A bottom action bar for a status detail screen, holding a write-comment box with a hint, a
 * comment count badge, retweet and like buttons with counts, and a Lottie like animation. The
 * constructor inflates the layout and lets ButterKnife fill the view fields. Callers must call
 * setOnBottomMenuClickEvent before bindStatus, because bindStatus only attaches click handlers
 * when a listener is already set. bindStatus fills the hint, the counts and the like state, and
 * loads the like animation once per instance, guarded by configLoaded. The other public methods
 * adjust like state, comment count, animation playback and the visible icon group after binding.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.LikeConfig;
import com.sollenex.android.community.model.Status;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.TextFormatter;

import java.util.concurrent.TimeUnit;

public class StatusDetailBottomMenu extends FrameLayout {
    private Context context;

    /**
     * These fields are assigned by the generated StatusDetailBottomMenu_ViewBinding, which needs
     * package access, so they cannot be private.
     */
    @BindView(R.id.bottom_menu_write_comment)
    RelativeLayout writeCommentView;
    @BindView(R.id.bottom_menu_comment_hint)
    TextView commentHintView;
    @BindView(R.id.bottom_menu_comment_container)
    FrameLayout commentContainer;
    @BindView(R.id.bottom_menu_comment_group)
    FrameLayout commentGroup;
    @BindView(R.id.bottom_menu_comment_count)
    ImageView commentCountView;
    @BindView(R.id.bottom_menu_content_group)
    FrameLayout contentGroup;
    @BindView(R.id.bottom_menu_retweet_status)
    FrameLayout reTweetView;
    @BindView(R.id.ic_menu_retweet_status)
    ImageView icTweetView;
    @BindView(R.id.bottom_menu_retweet_count)
    TextView reTweetCountView;
    @BindView(R.id.bottom_menu_like_status)
    FrameLayout likeView;
    @BindView(R.id.bottom_menu_like_count)
    TextView likeCountView;
    @BindView(R.id.like_animation_view)
    LottieAnimationView likeAnimationView;

    /**
     * Set true by loadLikeConfig. While it is true, bindStatus skips reloading the animation, so
     * binding a second status keeps the first one's like animation unless a caller resets this
     * public flag.
     */
    public Boolean configLoaded = false;

    private View.OnClickListener clickListener;

    public StatusDetailBottomMenu(@NonNull Context context) {
        this(context, null);
    }

    public StatusDetailBottomMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusDetailBottomMenu(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated with no parent, so its root gets MATCH_PARENT params from
        // addView. ButterKnife.bind(this) must run after addView, because the views are looked up
        // inside this view's own hierarchy.
        View view = LayoutInflater.from(context).inflate(R.layout.status_detail_bottom_menu, null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    private void updateLikeAnimation() {
        // Falls back to a bundled asset: lottie/status/like_night.json in legacy night mode, or
        // lottie/status/like.json otherwise.
        String prefix = ThemeManager.getInstance().isNightModeLegacy(getContext()) ? "like_night" : "like";
        likeAnimationView.setAnimation(String.format("lottie/status/%s.json", prefix));
    }

    /**
     * Clears any left drawable, such as the disabled-comment icon set in updateCommentHint, and
     * removes "<br />" tags. A null hint throws NullPointerException.
     */
    public void setHintText(String hint) {
        commentHintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        commentHintView.setText(hint.replaceAll("<br />", ""));
    }

    /**
     * Picks the hint in priority order. An unanswered question written by the current user gets
     * the reply-answer text in gld colour, and its retweet button is hidden. Otherwise a status
     * with an offer gets the write-answer text. Anything else gets the remote strategy text, or
     * the default write-comment text, greyed out with a disabled icon when comments are forbidden.
     * Index 0 of typedArray is attr_text_level2_color, and the array is recycled on every non-null
     * path.
     */
    public void updateCommentHint(Status status) {

        if (status == null) {
            return;
        }

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level2_color
                , R.attr.attr_icon_toolbar_liked
                , R.attr.attr_icon_toolbar_like
        });

        // The author id is compared with == against the current session's user id.
        if ("UNANSWERED".equals(StatusUtil.getAnswerType(status)) && StatusUtil.getAuthorId(status) == AccountSession.getInstance().getUserId()) {
            commentHintView.setTextColor(ResourceUtil.getColor(R.color.gld));
            commentHintView.setText(R.string.reply_answer);
            hideRetweet();
        } else if (status.getOffer() != null) {
            commentHintView.setText(R.string.write_answer);
            commentHintView.setTextColor(ResourceUtil.getColor(typedArray.getResourceId(0, 0)));
        } else {
            String strategyQuestion = RemoteConfigSync.getInstance().getCommentStrategyText();
            if (!TextUtils.isEmpty(strategyQuestion)) {
                commentHintView.setText(strategyQuestion);
            } else {
                commentHintView.setText(R.string.write_comment);
            }

            if (status.isForbiddenComment()) {
                commentHintView.setCompoundDrawablesWithIntrinsicBounds(
                        ResourceUtil.getAttrDrawable(R.attr.attr_icon_write_comment_disable, getContext().getTheme()), null, null, null);
                commentHintView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color_disable, context.getTheme()));
            } else {
                commentHintView.setTextColor(ResourceUtil.getColor(typedArray.getResourceId(0, 0)));
            }
        }
        typedArray.recycle();
    }

    public void bindStatus(Status status) {
        if (status == null) {
            return;
        }
        updateCommentHint(status);

        // When the Lottie view fails to load, for example a remote URL chosen in loadLikeConfig,
        // it falls back to the bundled animation.
        likeAnimationView.setFailureListener(error -> onLikeFailure(error));

        // 如果是私密帖，无法转发帖子
        if (status.isPrivate()) {
            hideRetweet();
        } else {
            setCountText(reTweetCountView, status.getRetweetsCount());

        }
        setCountText(likeCountView, status.getLikeCount());
        // The like animation is loaded on the first bind only. Later binds reuse it until
        // configLoaded is set back to false.
        if (!configLoaded) {
            loadLikeConfig(status);
        }
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level2_color
                , R.attr.attr_feed_card_foot_like
        });
        // Runs 10 ms later on RxSchedulers.mainWorker, reading the min and max frames at that
        // time. A liked status shows the last frame and an unliked one shows the first.
        RxSchedulers.mainWorker.schedule(() -> updateLikeFrame(status), 10, TimeUnit.MILLISECONDS);
        updateLikeState(status.isLiked(), status.getLikeCount());
        typedArray.recycle();

        // With no listener set, nothing is wired here, including the forbidden-comment dialog.
        if (clickListener != null) {
            if (status.isForbiddenComment()) {
                writeCommentView.setOnClickListener(v -> showForbiddenCommentDialog(v));
                writeCommentView.setBackground(ResourceUtil.getAttrDrawable(R.attr.attr_nav_search_bg_color_disable, context.getTheme()));
            } else {
                writeCommentView.setOnClickListener(clickListener);
                writeCommentView.setBackground(ResourceUtil.getAttrDrawable(R.attr.attr_nav_search_bg_color, context.getTheme()));
            }
            // A forbidden or legal-user-visible status keeps the retweet view visible, but shows
            // the disabled icon and removes its click listener.
            if (status.isForbiddenRetweet() || status.isLegalUserVisible()) {
                reTweetView.setOnClickListener(null);
                icTweetView.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_toolbar_transmit_disable, context.getTheme()));
            } else {
                reTweetView.setOnClickListener(clickListener);
                icTweetView.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_icon_toolbar_transmit, context.getTheme()));
            }

            likeView.setOnClickListener(clickListener);
            commentContainer.setOnClickListener(clickListener);
        }
    }

    private void onLikeFailure(Throwable error) {
        updateLikeAnimation();
    }

    private void updateLikeFrame(Status status) {
        float value = status.isLiked() ? likeAnimationView.getMaxFrame() : likeAnimationView.getMinFrame();
        likeAnimationView.setFrame((int)value);
    }

    private void showForbiddenCommentDialog(View v) {
        AlertDialogBuilder.DialogBuilder
                .newBuilder(context)
                .setContent((CharSequence) "根据相关法律法规，本帖无法评论")
                .setConfirmText("我知道了")
                .show();
    }

    /**
     * Chooses where the animation comes from. An empty saved like config means the status's own
     * config is used. A saved config whose feed scope is null or contains "6" also allows the
     * status config. Any other saved config leaves likeConfig null, which means the bundled
     * animation. A non-empty middle icon URL is loaded remotely; otherwise the bundled animation
     * is used. configLoaded becomes true on every path.
     */
    public void loadLikeConfig(Status status) {
        String likeConfigJson = SnowballPrefs.getLikeConfig(context, "");
        LikeConfig likeConfig = null;
        if (!(TextUtils.isEmpty(likeConfigJson))) {
            LikeConfig userLocalLikeConfig = GsonHolder.GsonProvider.getGson().fromJson(likeConfigJson, LikeConfig.class);
            if (userLocalLikeConfig.getFeedScope() == null || (userLocalLikeConfig.getFeedScope().contains("6"))) {
                likeConfig = status.getLikeConfig();
            }
        } else {
            likeConfig = status.getLikeConfig();
        }
        if (likeConfig != null) {
            if (likeConfig.getLikeIcon() != null && (!TextUtils.isEmpty(likeConfig.getLikeIcon().getMiddle()))) {
                likeAnimationView.setAnimationFromUrl(likeConfig.getLikeIcon().getMiddle());
            } else {
                updateLikeAnimation();
            }
        } else {
            updateLikeAnimation();
        }
        configLoaded = true;
    }

    public void startLikeAnimation() {
        // Plays from the current frame, which updateLikeFrame or resetLikeAnimation will have set.
        likeAnimationView.playAnimation();
    }

    public void resetLikeAnimation() {
        // Any running animation is cancelled before jumping to the first frame, so the view ends
        // up in the unliked pose.
        if (likeAnimationView.isAnimating())
        {
            likeAnimationView.cancelAnimation();
        }
        likeAnimationView.setFrame((int)likeAnimationView.getMinFrame());
    }

    public void updateLikeState(boolean liked, int likeCount) {
        // Uses colour org when liked and the theme's level-1 text colour otherwise. The count is
        // then shown or hidden by setCountText.
        if (liked) {
            likeCountView.setTextColor(ResourceUtil.getColor(R.color.org));
        } else {
            likeCountView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, getContext().getTheme()));
        }
        setCountText(likeCountView, likeCount);
    }

    /**
     * Any count of zero or less hides the view entirely. For example, 0 gives GONE, while 1500 is
     * shown in whatever form TextFormatter.formatCount produces.
     */
    private void setCountText(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(TextFormatter.formatCount(count));
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void updateCommentCount(int count) {
        if (count > 0) {
            // The count is drawn into a Drawable and shown in an ImageView, not in a TextView.
            Drawable drawable = DensityUtils.createTextDrawable(TextFormatter.formatCount(count), getContext());
            commentCountView.setImageDrawable(drawable);
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(GONE);
        }
    }

    /**
     * Shows exactly one of the two groups, hides the other, and plays a push-in animation only on
     * the one being shown.
     */
    public void toggleContentGroup(boolean showContent) {
        if (showContent) {
            commentGroup.setVisibility(GONE);
            contentGroup.setVisibility(View.VISIBLE);
            contentGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_icon_push_bottom_in));
        } else {
            commentGroup.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(GONE);
            commentGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_icon_push_top_in));
        }
    }

    public void setOnBottomMenuClickEvent(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void hideRetweet() {
        reTweetView.setVisibility(GONE);
        // The cast requires writeCommentView's parent in the layout to be a LinearLayout; any
        // other parent throws ClassCastException. setMargins replaces all four margins, so top,
        // right and bottom become 0 and left becomes 16dp.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) writeCommentView.getLayoutParams();
        layoutParams.setMargins((int) DensityUtils.dp2px(16.0F), 0, 0, 0);
        writeCommentView.setLayoutParams(layoutParams);
    }
}
