/*
 * Shows one ad banner at full screen width and reports taps on the image or its close button
 * through a MessageDispatcher. bindBanner stores the banner and starts an image load whose
 * subscription joins a CompositeDisposable. When the bitmap arrives, the image view is resized to
 * the screen width with the bitmap's aspect ratio and both click listeners are attached. Each
 * listener sends the most recently bound banner, so setMsgDispatcher must be called before any
 * tap. Detaching from the window clears the pending load subscriptions.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.SimpleAdBanner;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;

public class BannerAdView extends FrameLayout {

    private View contentView;
    private SimpleAdBanner banner;

    @BindView(R.id.iv_banner)
    ImageView bannerImageView;
    @BindView(R.id.ib_close_ad)
    ImageButton bannerCloseBtn;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Reads the banner field at tap time, not bind time, and sends it with message code 115; the
     * close listener below sends code 116 the same way.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            message.what = 115;
            message.obj = banner;
            msgDispatcher.sendMessage(message);
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            message.what = 116;
            message.obj = banner;
            msgDispatcher.sendMessage(message);
        }
    };
    private MessageDispatcher msgDispatcher;

    public BannerAdView(@NonNull Context context) {
        this(context, null);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, then added at full width and wrapped height; ButterKnife.bind
        // runs after addView so the bound ids are searched inside the inflated content.
        contentView = LayoutInflater.from(context).inflate(R.layout.header_home_banner_ad, null);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ButterKnife.bind(this);
    }

    public boolean bindBanner(SimpleAdBanner banner) {
        this.banner = banner;
        com.rensara.framework.image.ImageRequest2 options = new com.rensara.framework.image.ImageRequest2()
                .url(banner.getImage());
        disposables.add(ImageLoader.INSTANCE.load(options).subscribeWith(new BitmapObserver() {
            @Override
            public void onBitmap(@NotNull Bitmap bitmap) {
                // Keeps the bitmap's aspect ratio at screen width, multiplying before the integer
                // division to keep precision: a 750x200 bitmap on a 1080 px wide screen gives 200
                // * 1080 / 750 = 288 px.
                int adHeight = bitmap.getHeight() * DisplayUtil.getScreenWidth(getContext())/ bitmap.getWidth();
                ViewGroup.LayoutParams params = bannerImageView.getLayoutParams();
                params.height = adHeight;
                params.width = DisplayUtil.getScreenWidth(getContext());
                bannerImageView.setLayoutParams(params);
                bannerImageView.setImageBitmap(bitmap);
                // Listeners are attached only here, so until a bitmap arrives neither the image
                // nor the close button reacts to taps.
                bannerImageView.setOnClickListener(imageClickListener);
                bannerCloseBtn.setOnClickListener(closeClickListener);
            }
        }).disposable);
        // Returns true whatever happens to the load, which only starts here and completes later.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The subscriptions are cleared only if the container is not already disposed; it stays
        // usable for later binds.
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
