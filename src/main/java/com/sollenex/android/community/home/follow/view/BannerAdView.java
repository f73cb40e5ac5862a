/*
 * Custom view showing an ad banner image with a close button and a placeholder. The constructor
 * inflates the banner layout into this FrameLayout and binds the three views with ButterKnife.
 * Clicking the banner opens its link if it has one and reports and tracks the click; closing hides
 * all three views and reports and tracks the close. A CompositeDisposable is disposed when the
 * view leaves the window.
 */
package com.sollenex.android.community.home.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.SimpleAdBanner;

import io.reactivex.disposables.CompositeDisposable;

public class BannerAdView extends FrameLayout {

    /**
     * Banner whose link and ad id both click listeners read.
     */
    private SimpleAdBanner adBanner;

    @BindView(R.id.iv_banner)
    ImageView bannerImageView;

    @BindView(R.id.ib_close_ad)
    ImageButton bannerCloseBtn;

    @BindView(R.id.place_holder)
    View placeHolder;

    /**
     * Disposed when the view is detached from its window.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private View headerView;


    public BannerAdView(@NonNull Context context) {
        this(context, null);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, so the inflation and binding happen
     * however the view is created.
     */
    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated without a parent. The size comes from addView: MATCH_PARENT width and
        // WRAP_CONTENT height.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_home_banner_ad, null);
        addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Bind runs after addView so the ids in the inflated layout can be found below this view.
        ButterKnife.bind(this);
    }


    /**
     * Hides only the child views; this FrameLayout itself stays in its parent.
     */
    public void hideAd() {
        bannerImageView.setVisibility(View.GONE);
        bannerCloseBtn.setVisibility(View.GONE);
        placeHolder.setVisibility(View.GONE);
    }

    /**
     * The click is reported and tracked even when the link is empty and nothing is opened.
     */
    private OnClickListener adClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(adBanner.getLinkUrl())) {
                UrlRouter.open(adBanner.getLinkUrl(), getContext());
            }

            AdClickReporter.getInstance().reportClick(adBanner.getAdId());
            TrackEvent event = new TrackEvent(1000, 18);
            event.addProperty("ad_id", String.valueOf(adBanner.getAdId()));
            event.addProperty("pos_name", "0x22");
            EventTracker.track(event);
        }
    };

    private OnClickListener closeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hidden locally first, then AdClickReporter is told to close this slot.
            hideAd();

            AdClickReporter.getInstance().reportClose("0x22", "ad_home_banner_json");
            TrackEvent event = new TrackEvent(1000, 19);
            event.addProperty("ad_id", String.valueOf(adBanner.getAdId()));
            event.addProperty("pos_name", "0x22");
            EventTracker.track(event);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
