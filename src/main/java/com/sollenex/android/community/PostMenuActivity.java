/*
 * Shows a bottom menu of posting options over a transparent window, animates it in, and routes
 * each tap to a separate editor or flow before animating it out. onCreate applies the theme,
 * inflates the layout, binds views through ButterKnife, hides the options that the privilege prefs
 * disallow, starts the staggered entrance and reports an open event tagged with the caller's
 * source. Every exit path (background tap, close button, back key or any option tap) goes through
 * playExitAnimation. The activity only finishes from the slide listener once the menu has moved
 * fully off. The source extra is kept in a field, reused by every tracking call and passed on to
 * the status editors.
 */
package com.sollenex.android.community;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.UserPrivilegePrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.StatusBarUtil2;
import com.sollenex.android.community.editor.rich.RichTextActivity;
import com.sollenex.android.community.post.PostUserSearchActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

public class PostMenuActivity extends Activity implements View.OnClickListener {


    @BindView(R.id.background)
    View backgroundView;
    @BindView(R.id.root)
    RelativeLayout rootView;
    @BindView(R.id.tv_post)
    TextView postStatusView;
    @BindView(R.id.tv_article)
    TextView postArticleView;
    @BindView(R.id.tv_ask)
    TextView askView;
    @BindView(R.id.tv_offer_reward)
    TextView offerRewardView;
    @BindView(R.id.tv_bonus)
    TextView bonusView;


    /**
     * Caller tag read from the "extra_source" intent extra in onCreate; if the extra is absent
     * this is null and is forwarded as null.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // pick up the night style.
        applyTheme();
        StatusBarUtil2.setStatusBarDark(this);
        // A transparent window background lets the screen underneath show through while the
        // background view fades.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_menu);
        com.sollenex.android.commonui.theme2.StatusBarUtil2.applyTransparentWindow(this, true);
        source = getIntent().getStringExtra("extra_source");
        // Binding must follow setContentView because setupViews and the animations read the bound
        // fields, which are null before this call. The generated binding also wires the background
        // and close button to startOutAnimation.
        ButterKnife.bind(this);
        setupViews();
        playEntranceAnimation();

        // The open event uses id 1108 with second argument 0, while menu taps report the same id
        // with 1 in trackMenuClick.
        TrackEvent event = new TrackEvent(1108, 0);
        event.addProperty("source", source);
        EventFacade.report(event);
    }

    /**
     * Every menu animation shares a fixed 300 ms duration and ease-in-out curve; only target,
     * property, delay and range vary. The property name is resolved against the view's setters, so
     * it must match one such as setTranslationY or setAlpha.
     */
    private ObjectAnimator createAnimator(View view, String propertName, long startDelay, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertName, from, to);
        animator.setDuration(300);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * Reverses the entrance: the root slides from rest down by 280dp while the background fades
     * from opaque to clear, both starting at once and running 300 ms.
     */
    private void playExitAnimation() {
        float targetY = DensityUtils.dpToPx(280.0F);
        ObjectAnimator slideAnimator = createAnimator(rootView, "translationY", 0L, 0, targetY);
        final ObjectAnimator alphaAnimator = createAnimator(backgroundView, "alpha", 0, 1, 0);

        // finish once the menu has slid fully out
        slideAnimator.addUpdateListener(animation -> onSlideUpdate(targetY, animation));


        AnimatorSet mCurrentAnimatorSet = new AnimatorSet();
        mCurrentAnimatorSet.playTogether(
                slideAnimator,
                alphaAnimator
        );
        mCurrentAnimatorSet.start();
    }

    /**
     * Runs on each frame of the exit slide; the animated value reaches targetY only on the final
     * frame, so finish waits until the menu is fully off instead of cutting the animation short.
     */
    private void onSlideUpdate(float targetY, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (value >= targetY) {
            finish();
        }
    }

    /**
     * The root slides up from 280dp below into place while the background fades in, then each
     * option slides and fades with delays stepping by 50 ms. For example postStatusView fades from
     * 50 ms and slides from 100 ms, ending at 400 ms, and bonusView slides from 250 ms, so the
     * whole set ends at 550 ms. The first two options start 230dp low and the other three start
     * 67dp low.
     */
    private void playEntranceAnimation() {

        float targetY = DensityUtils.dpToPx(280.0F);
        ObjectAnimator slideAnimator = createAnimator(rootView, "translationY", 0L, targetY, 0);
        ObjectAnimator alphaAnimator = createAnimator(backgroundView, "alpha", 0, 0, 1);

        ObjectAnimator slide1 = createAnimator(postStatusView, "translationY", 100, DensityUtils.dpToPx(230.0F), 0);
        ObjectAnimator alpha1 = createAnimator(postStatusView, "alpha", 50, 0, 1);

        ObjectAnimator slide2 = createAnimator(postArticleView, "translationY", 150, DensityUtils.dpToPx(230.0F), 0);
        ObjectAnimator alpha2 = createAnimator(postArticleView, "alpha", 100, 0, 1);

        ObjectAnimator slide3 = createAnimator(askView, "translationY", 150, DensityUtils.dpToPx(67.0F), 0);
        ObjectAnimator alpha3 = createAnimator(askView, "alpha", 100, 0, 1);

        ObjectAnimator slide4 = createAnimator(offerRewardView, "translationY", 200, DensityUtils.dpToPx(67.0F), 0);
        ObjectAnimator alpha4 = createAnimator(offerRewardView, "alpha", 150, 0, 1);

        ObjectAnimator slide5 = createAnimator(bonusView, "translationY", 250, DensityUtils.dpToPx(67.0F), 0);
        ObjectAnimator alpha5 = createAnimator(bonusView, "alpha", 200, 0, 1);

        AnimatorSet mCurrentAnimatorSet = new AnimatorSet();
        mCurrentAnimatorSet.playTogether(
                slideAnimator,
                alphaAnimator,
                slide1, alpha1, slide2, alpha2, slide3, alpha3,
                slide4, alpha4, slide5, alpha5
        );
        mCurrentAnimatorSet.start();


    }

    /**
     * The bonus and ask options each depend on a privilege-pref check. INVISIBLE rather than GONE
     * keeps their layout space, so the remaining options stay in place. All five options share
     * this activity as their click listener, handled in onClick.
     */
    private void setupViews() {
        if (UserPrivilegePrefs.shouldShowUsHighLevelAd()) {
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.INVISIBLE);
        }
        if (UserPrivilegePrefs.shouldShowHkHighLevelAd()) {
            askView.setVisibility(View.VISIBLE);
        } else {
            askView.setVisibility(View.INVISIBLE);
        }
        postStatusView.setOnClickListener(this);
        postArticleView.setOnClickListener(this);
        askView.setOnClickListener(this);
        offerRewardView.setOnClickListener(this);
        bonusView.setOnClickListener(this);
    }

    @OnClick({R.id.background, R.id.ib_close})
    public void startOutAnimation() {
        playExitAnimation();
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case fall through the switch with no action, but the exit animation
        // below still runs.
        switch (v.getId()) {
            case R.id.tv_post:
                openPostEditor();
                break;
            case R.id.tv_ask:
                openAskSearch();
                break;
            case R.id.tv_bonus:
                openBonusSend();
                break;
            case R.id.tv_topic:
                openTopicPost();
                break;
            case R.id.tv_image:
                openImagePicker();
                break;
            case R.id.tv_article:
                openLongTextEditor();
                break;
            case R.id.tv_offer_reward:
                openOfferReward();
                break;
        }
        // Runs after every tap, so the menu closes behind whichever screen was just started.
        playExitAnimation();
    }

    /**
     * The status, image and topic paths all open PostStatusActivity with write type 3 and forward
     * the source as "extra_from"; they differ only in the boolean extra they add.
     */
    private void openPostEditor() {
        trackMenuClick("发帖");
        Intent statusIntent = new Intent(this, PostStatusActivity.class);
        statusIntent.putExtra("extra_write_type", 3);
        statusIntent.putExtra("extra_from", source);
        startActivity(statusIntent);
    }

    private void openImagePicker() {
        trackMenuClick("发图");
        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_pick_image", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void openAskSearch() {
        trackMenuClick("提问");
        PostUserSearchActivity.start(PostMenuActivity.this, 1, true);
    }

    /**
     * After launching the rich-text editor, stores true under "post_long_status_tag" in privilege
     * prefs, using the context from AppEngine.
     */
    private void openLongTextEditor() {
        trackMenuClick("长文");
        Intent intent = new Intent(this, RichTextActivity.class);
        startActivity(intent);
        UserPrivilegePrefs.setPrivilegeBoolean(AppEngine.getInstance().getContext(), "post_long_status_tag", true);
    }

    private void openBonusSend() {
        trackMenuClick("红包");
        Intent intent = new Intent(this, BonusSendActivity.class);
        startActivity(intent);
    }

    /**
     * Opens ReplierProfileActivity with UI mode 2 and the direct flag; unlike the status editor
     * paths, no source is forwarded here.
     */
    private void openOfferReward() {
        trackMenuClick("悬赏");
        Intent publicIntent = new Intent(this, ReplierProfileActivity.class);
        publicIntent.putExtra("extra_ui_mode", 2);
        publicIntent.putExtra("extra_direct", true);
        startActivity(publicIntent);
    }

    private void openTopicPost() {
        trackMenuClick("话题");
        Intent statusIntent = new Intent(this, PostStatusActivity.class);
        statusIntent.putExtra("extra_write_type", 3);
        statusIntent.putExtra("extra_post_topic", true);
        statusIntent.putExtra("extra_from", source);
        startActivity(statusIntent);
    }

    /**
     * Reports one click event per option with the caller's source and a fixed label for that
     * option; each open method calls it before launching.
     */
    private void trackMenuClick(String name) {
        TrackEvent event = new TrackEvent(1108, 1);
        event.addProperty("source", source);
        event.addProperty("name", name);
        EventFacade.report(event);
    }

    /**
     * Only switches to the night style; in day mode the theme declared for the activity is left
     * unchanged. Because it is protected a subclass may override it, but it still runs before
     * super.onCreate.
     */
    protected void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
    }
}
