package com.sollenex.android.commonui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sollenex.android.commonui.R;

/**
 * The loading placeholder of a list or page: a skeleton image with a shimmer running over it.
 * Showing it makes it visible and starts the shimmer; hiding it stops the shimmer and removes it
 * from the layout.
 */
public class SNBShimmerLoadingView extends ShimmerFrameLayout {

    private final ImageView loadingImage;

    public SNBShimmerLoadingView(Context context) {
        this(context, null);
    }

    public SNBShimmerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingImage = new ImageView(context);
        loadingImage.setScaleType(ImageView.ScaleType.FIT_START);
        loadingImage.setAdjustViewBounds(true);
        loadingImage.setImageResource(R.drawable.common_shimmer_placeholder);
        addView(loadingImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLoadingImageResource(int resId) {
        loadingImage.setImageResource(resId);
    }

    public void setLoadingImageDrawable(Drawable drawable) {
        loadingImage.setImageDrawable(drawable);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        startShimmer();
    }

    public void hideLoading() {
        stopShimmer();
        setVisibility(GONE);
    }

    public void startLoading() {
        showLoading();
    }

    public void start() {
        showLoading();
    }

    public void showShimmer() {
        showLoading();
    }

    public void stopLoading() {
        hideLoading();
    }

    public void stop() {
        hideLoading();
    }

    public void hideShimmer() {
        hideLoading();
    }

    public void hide() {
        hideLoading();
    }
}
