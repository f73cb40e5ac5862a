/*
 * A RelativeLayout overlay for the small-window player that inflates its own layout and reports
 * user actions to an IControllerCallback. Touches go through a GestureDetector: a confirmed single
 * tap goes to the callback, and a double tap pauses or resumes only when the play type is 1.
 * updatePlayState drives the loading animation and the warning layout, and it records the state
 * that togglePlayState later reads. mShowFullScreen is shared by showFullScreenView and
 * updateWarnLayoutVisible, so hiding a warning restores the fullscreen button only if the page
 * allowed it. setCallback must run before the first tap or warning click, because those paths call
 * the callback without a null check.
 */
package com.sollenex.android.live.superplayer.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sollenex.android.R;
import com.sollenex.android.live.biz.common.utils.DensityUtil;
import com.sollenex.android.live.superplayer.bean.TCPlayImageSpriteInfo;
import com.sollenex.android.live.superplayer.bean.TCPlayKeyFrameDescInfo;
import com.sollenex.android.live.superplayer.bean.TCVideoQuality;

import java.util.List;

/**
 * 新控制UI
 * 小窗模式UI
 */
public class TCControllerWindow extends RelativeLayout implements IController, View.OnClickListener {

    // 全屏切换View
    private ImageView mFullscreenView;
    // False while the page hides the fullscreen button (showFullScreenView)
    private boolean mShowFullScreen = true;

    // 播放时候加载的View
    private LottieAnimationView mPbLiveLoading;

    // 控制面板回调
    private IControllerCallback mControllerCallback;
    /**
     * Cover view. Its alpha and visibility are driven by showBackground and hideBackground.
     */
    private ImageView          mBackground;
    /**
     * Holds a cover bitmap that arrives while mBackground is still null.
     */
    private Bitmap             mBackgroundBmp;
    private GestureDetector    mGestureDetector;
    // 当前播放类型
    private int                mPlayType;
    // 当前播放状态
    private int                mCurrentPlayState = -1;
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come within 300 ms.
     */
    private long               mLastClickTime;
    private LinearLayout       mNetworkWarnLayout;
    private TextView           mWarnText;
    private TextView           mWarnClickTv;
    private TextView           mWindowTipTv;

    /**
     * Always returns true so this view keeps getting the rest of each gesture, which the detector
     * needs to recognise taps. It also means touches never reach views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public TCControllerWindow(Context context) {
        super(context);
        init(context);
    }

    public TCControllerWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TCControllerWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Views are inflated before the detector is built, so the listeners can use them.
        initView(context);

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any play type other than 1 ignores double taps.
                if (mPlayType == 1) {
                    togglePlayState();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Returning false leaves the event unconsumed. The callback has no null check
                // here.
                mControllerCallback.onSingleClick();
                return false;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * 显示提示文字
     *
     * @param align 为 true 时靠右对齐并上移
     */

    public void showMsgTip(boolean align) {
        // Passing false only shows the tip. A layout applied by an earlier call with true stays in
        // place.
        mWindowTipTv.setVisibility(View.VISIBLE);
        if (align) {
            RelativeLayout.LayoutParams tipTvLayoutParams = (RelativeLayout.LayoutParams) mWindowTipTv.getLayoutParams();
            // The start rule is removed before the end rule is added, because keeping both would
            // pin the tip to both edges and stretch it.
            tipTvLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            tipTvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            tipTvLayoutParams.bottomMargin = DensityUtil.dp2px(getContext(), 60.0F);
            mWindowTipTv.setLayoutParams(tipTvLayoutParams);
        }
    }


    /**
     * 是否显示全屏按钮
     *
     * @param show
     */

    public void showFullScreenView(boolean show) {
        // Remembered so that updateWarnLayoutVisible restores the button only when the page allows
        // it.
        mShowFullScreen = show;
        mFullscreenView.setVisibility(show ? VISIBLE : GONE);
    }


    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        // Inflates straight into this layout, so the findViewById calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.video_vod_controller_window, this);
        mPbLiveLoading = findViewById(R.id.pb_live);
        mFullscreenView = findViewById(R.id.iv_full_screen);
        mWindowTipTv = findViewById(R.id.window_tip_tv);
        mWarnText = findViewById(R.id.warn_text);
        mWarnClickTv = findViewById(R.id.warn_click_tv);

        mFullscreenView.setOnClickListener(this);
        mBackground = findViewById(R.id.small_iv_background);
        setBackground(mBackgroundBmp);
        mNetworkWarnLayout = findViewById(R.id.network_warning_layout);
    }

    @Override
    public void setCallback(IControllerCallback callback) {
        mControllerCallback = callback;
    }


    /**
     * 设置当前播放状态
     *
     * @param playState
     */

    @Override
    public void updatePlayState(int playState) {
        // States 0, 1, 2 and 4 stop the loader, state 3 plays it, and state 5 stops it and shows
        // the type 2 warning. Other values change no views but are still recorded below.
        switch (playState) {
            case 0:
            case 1:
            case 2:
            case 4:
                toggleView(mPbLiveLoading, false);
                mPbLiveLoading.cancelAnimation();
                // Hiding a shown warning through updateWarnLayoutVisible shows the fullscreen
                // button again, unless the page hid it. Otherwise the button is left as it is.
                if (mNetworkWarnLayout.getVisibility() == View.VISIBLE) {
                    updateWarnLayoutVisible(View.GONE, 0);
                } else {
                    toggleView(mNetworkWarnLayout, false);
                }
                break;
            case 3:
                toggleView(mPbLiveLoading, true);
                mPbLiveLoading.playAnimation();
                if (mNetworkWarnLayout.getVisibility() == View.VISIBLE) {
                    updateWarnLayoutVisible(View.GONE, 0);
                } else {
                    toggleView(mNetworkWarnLayout, false);
                }
                break;
            case 5:
                toggleView(mPbLiveLoading, false);
                mPbLiveLoading.cancelAnimation();
                updateWarnLayoutVisible(VISIBLE, 2);
                break;
            default:
                break;
        }
        // Stored even for unhandled values, so a later double tap acts on the latest state.
        mCurrentPlayState = playState;
    }

    /**
     * 设置播放类型
     *
     * @param playType
     */

    @Override
    public void updatePlayType(int playType) {
        // Only the value 1 enables double-tap pause and resume.
        mPlayType = playType;
    }


    /**
     * 设置封面
     *
     * @param bitmap
     */

    @Override
    public void setBackground(final Bitmap bitmap) {
        // Posted so the update runs on the UI thread. A null bitmap is ignored, so the previous
        // cover stays.
        post(() -> {
            if (bitmap == null) {
                return;
            }

            if (mBackground == null) {
                mBackgroundBmp = bitmap;
            } else {
                setBitmap(mBackground, bitmap);
            }
        });
    }

    private void setBitmap(final ImageView iv, final Bitmap bitmap) {
        if (iv == null || bitmap == null) {
            return;
        }
        // The bitmap becomes the view's background drawable, so it fades with the view's alpha.
        iv.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    /**
     * 显示控制面板
     */

    @Override
    public void show() {

    }

    /**
     * 展示封面
     */

    @Override
    public void showBackground() {
        // The alpha goes from 0 to 1 over 500 ms. The view is made VISIBLE only on the final
        // frame, so a cover that was GONE appears at full opacity when the fade ends. Unlike
        // hideBackground, this does not check the current visibility.
        post(() -> {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(500);
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                mBackground.setAlpha(value);
                if (value == 1) {
                    mBackground.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        });
    }

    /**
     * 隐藏封面
     */

    @Override
    public void hideBackground() {
        post(() -> {
            // A cover that is already hidden is left alone, so no second fade starts.
            if (mBackground.getVisibility() != View.VISIBLE) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.setDuration(500);
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                mBackground.setAlpha(value);
                // GONE is set only on the last frame, after the alpha reaches 0.
                if (value == 0) {
                    mBackground.setVisibility(View.GONE);
                }
            });
            animator.start();
        });
    }

    /**
     * 隐藏控制面板
     */

    @Override
    public void hide() {

    }

    /**
     * 更新视频播放进度
     *
     * @param current
     * @param duration
     */

    @Override
    public void updateVideoProgress(long current, long duration) {

    }

    /**
     * 更新水印
     *
     * @param bitmap
     * @param x
     * @param y
     */

    @Override
    public void setWatermark(Bitmap bitmap, float x, float y) {

    }

    /**
     * 更新已关注UI
     *
     * @param status 关注状态码
     */

    @Override
    public void updateFollowStatus(int status) {

    }


    /**
     * 更新视频信息
     *
     * @param title 视频标题
     */

    @Override
    public void updateTitle(String title) {

    }

    /**
     * 更新视频信息
     *
     * @param imageUrl imageUrl 主播头像图片地址
     */

    @Override
    public void updatePusherImage(String imageUrl) {

    }

    /**
     * 更新视频信息
     *
     * @param name 主播名
     */

    @Override
    public void updatePusherName(String name) {

    }

    /**
     * 设置视频清晰度列表
     *
     * @param videoQualityList 清晰度列表
     */

    @Override
    public void setVideoQualityList(List<TCVideoQuality> videoQualityList) {

    }

    /**
     * 设置当前播放的清晰度
     *
     * @param quality
     */

    @Override
    public void updateVideoQuality(TCVideoQuality quality) {

    }

    /**
     * 通过雪碧图快速拖动进度
     *
     * @param imageSpriteInfo
     */

    @Override
    public void updateImageSpriteInfo(TCPlayImageSpriteInfo imageSpriteInfo) {

    }

    /**
     * 通过关键帧获取视频画面
     *
     * @param keyFrameDescInfoList
     */

    @Override
    public void updateKeyFrameDescInfo(List<TCPlayKeyFrameDescInfo> keyFrameDescInfoList) {

    }


    /**
     * 释放
     */

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
        // Debounce: after an accepted click at 1000 ms, a click at 1200 ms is dropped. The time is
        // not updated for dropped clicks, so a click at 1310 ms is accepted.
        if (System.currentTimeMillis() - mLastClickTime < 300) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();
        if (v.getId() == R.id.iv_full_screen) {
            if (mControllerCallback != null) {
                // The two arguments go to the callback as they are.
                mControllerCallback.onSwitchPlayMode(2, 2);
            }
        }
    }

    private void toggleView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * 播放控制
     */
    private void togglePlayState() {
        // States 1 and 3 pause, and states 2 and 4 resume with -1.0F. Any other value, including
        // the initial -1, calls neither.
        switch (mCurrentPlayState) {
            case 1:
            case 3:
                if (mControllerCallback != null) {
                    mControllerCallback.onPause();
                }
                break;

            case 2:
            case 4:
                if (mControllerCallback != null) {
                    mControllerCallback.onResume(-1.0F);
                }
                break;
            default:
                break;
        }
        show();
    }

    /**
     * Type 1 sets the network texts and type 2 the error texts. Any other type keeps the previous
     * texts but still shows the layout and hides the fullscreen button.
     */
    public void updateWarnLayoutVisible(int visible, int type) {
        mNetworkWarnLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            mFullscreenView.setVisibility(View.GONE);
            if (type == 1) {
                mWarnText.setText(R.string.general_video_control_network_tip);
                mWarnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mWarnClickTv.setText(R.string.general_video_control_network_play_text);
            } else if (type == 2) {
                mWarnText.setText(R.string.general_video_control_error_tip);
                mWarnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mWarnClickTv.setText(R.string.general_video_control_error_play_text);
            }
            // A new listener is set on every show, so a click reports the type from the latest
            // call. The callback is used without a null check.
            mWarnClickTv.setOnClickListener(v -> mControllerCallback.onWarnClick(type));
        } else {
            // Hiding the warning brings the fullscreen button back only if showFullScreenView last
            // allowed it.
            mFullscreenView.setVisibility(mShowFullScreen ? View.VISIBLE : View.GONE);
        }
    }
}
