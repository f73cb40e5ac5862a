/*
 * Shows a card with an avatar, name, info line, follow button and close button, filled by bind and
 * reported through Listener. The layout is inflated and attached before ButterKnife.bind so the
 * annotated child views can be found. slideIn and slideOut move the card vertically, and slideOut
 * hides it once the motion ends.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.widget.BackgroundConfig;

public class AddCustomView extends FrameLayout {

    @BindView(R.id.iv_header)
    NetImageView headerView;
    @BindView(R.id.tv_name)
    TextView nameView;
    @BindView(R.id.tv_info)
    TextView infoView;
    @BindView(R.id.iv_close)
    ImageView closeView;
    @BindView(R.id.tv_follow)
    com.sollenex.android.commonui.widget.XmlCustomTextView followView;

    public AddCustomView(@NonNull Context context) {
        this(context, null);
    }

    public AddCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and addView must come before ButterKnife.bind, since binding looks the ids up
        // among this view's children.
        addView(View.inflate(context, R.layout.add_custom_view, null));
        ButterKnife.bind(this);
        // The avatar's corners get a 4 dp radius converted to pixels.
        headerView.setRadius(DensityUtils.dp2px(4.0F));
    }

    /**
     * Can be called again to rebind, and the new listener replaces both click handlers. The
     * listener must not be null, or a click throws NullPointerException.
     */
    public void bind(String followString, String nameString, String infoString, String headerUrl, AddCustomView.Listener listener) {
        followView.setText(followString);
        headerView.loadImage(headerUrl);
        nameView.setText(nameString);
        infoView.setText(infoString);
        followView.setOnClickListener(view -> onFollowClick(listener, view));
        closeView.setOnClickListener(view -> onCloseClick(listener, view));
    }

    private static void onCloseClick(AddCustomView.Listener listener, View view) {
        listener.onClose();
    }

    private static void onFollowClick(AddCustomView.Listener listener, View view) {
        listener.onFollow();
    }

    /**
     * Starts drawn inY pixels away from its layout position and moves back to it over 200 ms on an
     * accelerating curve. For example, a positive inY makes it rise from below.
     */
    public void slideIn(float inY) {
        setVisibility(VISIBLE);
        TranslateAnimation showAnimation = new TranslateAnimation(0, 0, inY, 0);
        showAnimation.setDuration(200);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        startAnimation(showAnimation);
    }

    /**
     * Moves from its place to outY pixels away over 200 ms, then sets GONE so that it takes no
     * space after the motion.
     */
    public void slideOut(float outY) {
        TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, outY);
        hideAnimation.setDuration(200);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation is not kept after the animation, so without GONE the view would
                // snap back into place.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setButtonBackgroundColor(int color) {
        // Reads the button's current background config, changes only its normal colour and writes
        // it back, so its other settings stay as they were.
        BackgroundConfig config = followView.getXmlCustomViewParams();
        config.setNormalColor(color);
        followView.updateXmlCustomViewParams(config);
    }

    public NetImageView getHeaderView() {
        return headerView;
    }

    public interface Listener {
        void onFollow();

        void onClose();
    }
}
