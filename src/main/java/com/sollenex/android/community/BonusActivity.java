/*
 * Shows a full-screen bonus card for one status and the user who posted it. From the card the user
 * can open a result screen or a list screen, or close it. onCreate reads the status id and user
 * from the intent, binds the views and wires their clicks. showBonus, showError, showUser and
 * showBonusWithFlag implement the BonusCallback interface. showBonus fills the card from the bonus
 * state and slides it in. Back and close slide it out and finish only once that slide ends. The
 * statusId, user and bonus fields are the state that the clicks, callbacks and outgoing intents
 * read.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.BonusCallbacks;
import com.sollenex.android.community.presenter.BonusPresenter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.classes.Presenter;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class BonusActivity extends MVPBaseActivity implements BonusCallbacks.BonusCallback {
    /**
     * Read from the intent with -1 as the default, so any negative value means the extra was
     * missing.
     */
    private long statusId;
    private User user;

    private TextView informationText;
    private TextView clickActionText;
    private TextView agreementText;
    private TextView grabDetailText;
    private TextView moreText;
    private ImageView closeButton;

    /**
     * Holds the last bonus passed to showBonus. It stays null until then, so the agreement and
     * detail clicks do nothing before a bonus arrives.
     */
    private Bonus bonus;

    @Override
    public Presenter createPresenter() {
        // The presenter is built from statusId and user.getUserId(), so it depends on those fields
        // being set.
        return newBonusPresenter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A transparent window background is applied before super.onCreate, so the window draws
        // nothing opaque behind the animated card.
        Window window = getWindow();
        ColorDrawable colorDrawable = new ColorDrawable(0);
        window.setBackgroundDrawable(colorDrawable);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.cmy_bonus_activity);

        statusId = getIntent().getLongExtra("extra_status_id", -1);
        user = getIntent().getParcelableExtra("extra_user");

        // When either extra is missing the activity finishes and returns before initViews. In that
        // case no views are bound and no click listeners exist.
        if (user == null || statusId < 0) {
            finish();
            return;
        }

        initViews();
    }


    @Override
    public boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected void applyMethodProviderTheme() {
        setTheme(R.style.Theme_SNB_Transparent);
    }

    @Override
    protected void applyStatusBar(boolean hideStatusBar) {
        // The hideStatusBar argument is ignored; the status bar is always tinted with the bonus
        // background color.
        setStatusBarColor(getResources().getColor(R.color.bonus_bg_color), false);
    }

    private void initViews() {
        NetImageView portraitImageView = findViewById(R.id.bonus_user_profile);
        // The portrait is loaded from the user's large profile image URL, which is why user must
        // be non-null by the time initViews runs.
        ImageLoader.loadImage(portraitImageView, user.getProfileLargeImageUrl());

        informationText = (TextView) findViewById(R.id.bonus_information);
        clickActionText = (TextView) findViewById(R.id.bonus_click_action);
        agreementText = (TextView) findViewById(R.id.bonus_agreement);
        grabDetailText = (TextView) findViewById(R.id.bonus_to_grab_detail);
        moreText = (TextView) findViewById(R.id.bonus_more);
        closeButton = (ImageView) findViewById(R.id.bonus_close);


        View bodyView = findViewById(R.id.bonus_body);
        ImageRequest2 imageRequest2 = new ImageRequest2().setResId(R.drawable.bonus_bg);
        // The card background is decoded from a drawable resource asynchronously and set when the
        // bitmap arrives. The subscription's disposable is passed to addDisposable.
        addDisposable(com.rensara.framework.image.ImageLoader.INSTANCE.load(imageRequest2)
                .subscribeWith(new BitmapObserver() {
                    @Override
                    public void onBitmap(@NotNull Bitmap aBitmap) {
                        bodyView.setBackground(new BitmapDrawable(BonusActivity.this.getResources(), aBitmap));

                    }
                }).getDisposable());

        // Tapping the action asks the presenter for the bonus. The presenter field is cast to
        // BonusPresenter, which matches what createPresenter returns.
        clickActionText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BonusPresenter) BonusActivity.this.presenter).requestBonus();
            }
        });

        // One listener is shared by the agreement and grab-detail texts. Each opens the result
        // screen with isGrabing false, using the bonus already shown.
        View.OnClickListener gotoGrabDetaillist =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bonus != null)
                    showBonusWithFlag(bonus, false);
            }
        };

        agreementText.setOnClickListener(gotoGrabDetaillist);
        grabDetailText.setOnClickListener(gotoGrabDetaillist);

        // Close goes through onBackPressed so it plays the same slide-out animation before
        // finishing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BonusActivity.this.onBackPressed();
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the bonus list, then finishes this card with a fade transition and reports
                // a tracking event.
                Intent intent = new Intent(BonusActivity.this, BonusListActivity.class);
                BonusActivity.this.startActivity(intent);
                BonusActivity.this.finish();
                BonusActivity.this.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                EventFacade.report(new TrackEvent(1301, 0));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showBonus(Bonus bonus) {
        this.bonus = bonus;
        String state = bonus.getState();

        // 设定初始状态
        clickActionText.setVisibility(View.GONE);
        agreementText.setVisibility(View.GONE);
        grabDetailText.setVisibility(View.VISIBLE);

        // States are matched case-insensitively. Any other state keeps the initial visibilities
        // above and leaves the information text unchanged. moreText is only hidden in the NORMAL
        // branch; every other state keeps whatever visibility the layout gives it.
        if ("NORMAL".equalsIgnoreCase(state)) {
            clickActionText.setVisibility(View.VISIBLE);
            grabDetailText.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
            informationText.setText(String.format("%s\n发红包啦", user.getScreenName()));
            // The agreement link appears only when the poster's user id equals the value of
            // AccountSession's getTokenTime().
            if (user.getUserId() == AccountSession.getInstance().getTokenTime()) {
                agreementText.setVisibility(View.VISIBLE);
            }
        } else if ("DONE".equalsIgnoreCase(state)) {
            informationText.setText("红包被抢完了");
            agreementText.setVisibility(View.GONE);
        } else if ("OUTDATED".equalsIgnoreCase(state)) {
            informationText.setText("红包已过期");
        } else if ("GOT".equalsIgnoreCase(state)) {
            // The amount is divided by 100.0 and printed with two decimals, so 1234 becomes 12.34.
            // Locale.CHINA fixes the decimal separator to a dot regardless of the device locale.
            informationText.setText(String.format(Locale.CHINA, "抢得%.2f元", bonus.getGotAmount() / 100.0));
        }

        // The card slides in for every state, including unrecognised ones.
        playShowAnimation();
    }

    @Override
    public void showError(Throwable e) {
        BonusActivity self = this;
        // When the error dialog's callback fires, the activity closes without the slide-out
        // animation.
        DialogHelper.showErrorDialogWithCallback(e, self, () -> self.closeWithoutAnimation());
    }

    private void closeWithoutAnimation() {
        finish();
        // Passing 0 for both resources turns off the activity transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void showUser(User user){
        this.user = user;
    }

    @Override
    public void showBonusWithFlag(Bonus bonus, boolean isGrabing) {
        // Hands the status id, user, bonus and grabbing flag to the result screen, then finishes
        // this card without a transition.
        Intent intent = new Intent(this, BonusResultActivity.class);
        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_bonus_user", user);
        intent.putExtra("extra_bonus", bonus);
        intent.putExtra("extra_from_grabing", isGrabing);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly. The activity finishes from the slide-out animation's end
        // listener, about 300 ms later.
        playHideAnimation();
    }

    public BonusPresenter newBonusPresenter() {
        return new BonusPresenter(this, statusId, user.getUserId());
    }

    private void playShowAnimation() {
        View bodyView = findViewById(R.id.bonus_body);
        bodyView.setVisibility(View.VISIBLE);
        // When the manufacturer string matches this fixed value, the card background is replaced
        // with a static drawable.
        boolean isSmartisan = "SMARTISAN".equals(NetworkUtil.getManufacturer());
        if ( isSmartisan){
            bodyView.setBackgroundResource(R.drawable.bonus_draw_bg);
        }

        // Rotate right
        final ObjectAnimator rotateRight = ObjectAnimator.ofFloat(bodyView, "rotation", 0, 20);
        rotateRight.setDuration(25);

        // Rotate left
        final ObjectAnimator rotateLeft = ObjectAnimator.ofFloat(bodyView, "rotation", 20, 0);
        rotateLeft.setDuration(150);


        // The card starts above its resting place by half the screen height plus 190dp. For
        // example, a 1920 px screen at density 3 gives -(960 + 570) = -1530 px, and the card
        // slides down to 0.
        final ObjectAnimator slideUp = ObjectAnimator.ofFloat(bodyView, "translationY", -(DensityUtils.getScreenHeight(getBaseContext())/2 + DensityUtils.dp2px(190.0F)), 0);
        slideUp.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rotateRight).with(slideUp);
        // The 125 ms delay and rotateRight are both prerequisites of rotateLeft. rotateLeft
        // therefore starts at max(25, 125) = 125 ms and ends at 275 ms, just before the 300 ms
        // slide finishes.
        animatorSet.play(rotateLeft).after(rotateRight).after(125);

        // Setting the interpolator on the set applies acceleration to every child animator, so
        // each motion speeds up toward its end.
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }


    private void playHideAnimation() {
        View bodyView = findViewById(R.id.bonus_body);

        // Rotate right
        final ObjectAnimator rotateRight = ObjectAnimator.ofFloat(bodyView, "rotation", 0, 10);
        rotateRight.setDuration(200);

        // The card slides down by the same offset it entered with, so it leaves the bottom of the
        // screen.
        final ObjectAnimator slideUp = ObjectAnimator.ofFloat(bodyView, "translationY", 0, DensityUtils.getScreenHeight(getBaseContext())/2 + DensityUtils.dp2px(190.0F));
        slideUp.setDuration(300);
        slideUp.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // The activity finishes here, after the slide completes. A cancelled animation does
            // not finish the activity.
            public void onAnimationEnd(Animator animation) {
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The 200 ms tilt runs alongside the 300 ms slide, so the tilt completes before the card
        // is off screen.
        animatorSet.play(slideUp).with(rotateRight);

        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }
}
