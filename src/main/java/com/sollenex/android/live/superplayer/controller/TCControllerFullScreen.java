/*
 * Full-screen player control overlay. It inflates the fullscreen controller layout and turns taps,
 * double taps, swipes and seek-bar drags into IControllerCallback calls. The player pushes state
 * back through the update* methods. mDuration, mIsChangingSeekBarProgress and mStartTrack are
 * shared between the gesture, seek-bar and progress paths: while a swipe or a drag owns the bar,
 * updates from playback stop moving it. Visibility of the top and bottom bars is driven by show,
 * hide and toggle. A single HideViewControllerViewRunnable is posted with mControlHoldTime as its
 * delay, and it is removed while a finger is down or a drag is in progress.
 */
package com.sollenex.android.live.superplayer.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.tencent.rtmp.TXImageSprite;
import com.sollenex.android.R;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.live.biz.common.utils.DensityUtil;
import com.sollenex.android.live.biz.home.LiveRoomNavigator;
import com.sollenex.android.live.biz.home.LiveStorage;
import com.sollenex.android.live.superplayer.bean.TCPlayImageSpriteInfo;
import com.sollenex.android.live.superplayer.bean.TCPlayKeyFrameDescInfo;
import com.sollenex.android.live.superplayer.bean.TCVideoQuality;
import com.sollenex.android.live.superplayer.utils.TCTimeUtil;
import com.sollenex.android.live.superplayer.utils.TCVideoGestureUtil;
import com.sollenex.android.live.superplayer.view.TCPointSeekBar;
import com.sollenex.android.live.superplayer.view.TCVideoProgressLayout;
import com.sollenex.android.live.superplayer.view.TCVodQualityView;
import com.sollenex.android.live.superplayer.view.TCVolumeBrightnessProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class TCControllerFullScreen extends RelativeLayout
        implements View.OnClickListener, IController, TCPointSeekBar.OnSeekBarChangeListener, TCPointSeekBar.OnSeekBarPointClickListener, TCVodQualityView.Callback {

    /**
     * Mirrors whether the top and bottom bars were last made visible, so toggle() knows which way
     * to flip.
     */
    private boolean isShowing;
    /**
     * Last state passed to updatePlayState. It starts at -1, which togglePlayState ignores, so a
     * pause tap before the first state update sends nothing to the callback.
     */
    private int mCurrentPlayState = -1;
    /**
     * Delay in milliseconds before the auto-hide runnable hides the controls; every reschedule in
     * this class uses it.
     */
    private long mControlHoldTime = 7000;
    private HideViewControllerViewRunnable mHideViewRunnable;
    private IControllerCallback mControllerCallback;
    private LinearLayout mNetworkWarnLayout;
    private RelativeLayout mLayoutTop;
    private TextView mProgressTimeView;
    private LinearLayout mLayoutBottom;
    private TextView mWindowTipTv;
    private TextView mTvTitle;
    private ImageView mIvDanmu;
    private ImageView mIvPause;
    /**
     * Starts true. toggleDanMu flips it before swapping the icon, so the first tap reports false
     * to the callback.
     */
    private boolean mDanMuOn = true;
    private TextView mTvQualityVideoView;
    private RelativeLayout mBottomVideoLayout;
    private RelativeLayout mBottomLiveLayout;
    private RelativeLayout mBottomShareLayout;
    private TCPointSeekBar mSeekBarProgress;
    private NetImageView mPusherImageView;
    private TextView mPusherNameView;
    private LottieAnimationView mPbLiveLoading;
    private LinearLayout mQualitySelectLayout;
    private TextView mQualityHighTv;
    private TextView mQualityMiddleTv;
    private TextView mQualityLowTv;
    private TextView mFollowPusherTv;
    private TextView mWarnText;
    private TextView mWarnClickTv;
    private TextView mTvQualityLiveView;
    private TextView mVideoRateTv;

    /**
     * Compared against 1 and 2. Type 1 enables double-tap play/pause, seek-bar commits and image
     * sprites. Type 2 shows bottom_live_layout and ignores seek swipes.
     */
    private int mPlayType;

    /**
     * True while a horizontal swipe is seeking. updateVideoProgress then leaves the bar and time
     * text alone, so playback ticks do not fight the finger.
     */
    private boolean mIsChangingSeekBarProgress;
    /**
     * Duration in milliseconds as last accepted by updateVideoProgress, clamped at 0. All time
     * texts and seek targets are derived from it.
     */
    private long mDuration;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. It freezes both progress and max
     * updates from playback.
     */
    private boolean mStartTrack = false;

    private GestureDetector mGestureDetector;

    private TXImageSprite mTXImageSprite;
    private List<TCPlayKeyFrameDescInfo> mTXPlayKeyFrameDescInfoList;
    private List<TCVideoQuality> mVideoQualityList;
    private TCVideoQuality mDefaultVideoQuality;

    private TCVolumeBrightnessProgressLayout mGestureVolumeBrightnessProgressLayout;
    private TCVideoProgressLayout mGestureVideoProgressLayout;
    private TCVideoGestureUtil mVideoGestureUtil;

    public TCControllerFullScreen(Context context) {
        super(context);
        init(context);
    }

    public TCControllerFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TCControllerFullScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the views first, because the gesture and video-gesture listeners below read the
     * progress layouts and the seek bar that initView looks up.
     */
    private void init(Context context) {
        initView(context);

        mHideViewRunnable = new HideViewControllerViewRunnable(TCControllerFullScreen.this);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only play type 1 toggles play/pause on a double tap. Every type still shows the
                // controls and restarts the hide timer.
                if (mPlayType == 1) {
                    togglePlayState();
                }
                show();
                if (mHideViewRunnable != null) {
                    // Removing before posting keeps a single pending hide, so the controls stay up
                    // a full mControlHoldTime after the last double tap.
                    getHandler().removeCallbacks(mHideViewRunnable);
                    getHandler().postDelayed(mHideViewRunnable, mControlHoldTime);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are confirmed only after the double-tap timeout, so a double tap
                // does not also flip visibility twice.
                toggle();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The first event can be null when the detector missed the down event; such
                // scrolls are not consumed.
                if (e1 == null || e2 == null)
                    return false;
                else {
                    if (mVideoGestureUtil != null && mGestureVolumeBrightnessProgressLayout != null) {
                        // The gesture layout's height is passed as the reference length for
                        // converting vertical distance into brightness or volume change.
                        mVideoGestureUtil.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX, distanceY);
                    }
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                if (mVideoGestureUtil != null) {
                    // Converts the bar position to a percent before the swipe starts, e.g.
                    // progress 30000 of max 120000 gives 25. The util then measures horizontal
                    // movement against getWidth() from that starting point.
                    int progress = (int) ((double) mSeekBarProgress.getProgress() / mSeekBarProgress.getMax() * 100);
                    mVideoGestureUtil.reset(getWidth(), progress);
                }
                return true;
            }
        });

        // With long press disabled, GestureDetector keeps reporting onScroll after a finger rests
        // still before moving, so slow swipes still adjust brightness, volume or position.
        mGestureDetector.setIsLongpressEnabled(false);

        mVideoGestureUtil  = new TCVideoGestureUtil(getContext());
        mVideoGestureUtil.setVideoGestureListener(new TCVideoGestureUtil.VideoGestureListener() {

            @Override
            public void onBrightnessGesture(float newBrightness) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    // Brightness arrives as a fraction, e.g. 0.3 becomes progress 30 and picks the
                    // middle icon, since it is at least 0.2 but below 0.5.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int)(newBrightness * 100));
                    if (newBrightness < 0.2) {
                        mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.video_light_min);
                    } else if (newBrightness < 0.5) {
                        mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.video_light_middle);
                    } else {
                        mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.video_light_max);
                    }
                    mGestureVolumeBrightnessProgressLayout.show();
                    // Only one overlay is shown at a time; the seek overlay is hidden whenever
                    // brightness changes.
                    mGestureVideoProgressLayout.hide();
                }
            }

            @Override
            public void onVolumeGesture(float volumeProgress) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    // Volume is already on a 0–100 scale: 0 or less shows the min icon, 1 to 50
                    // the middle icon, above 50 the max icon.
                    if (volumeProgress <= 0) {
                        mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.video_voice_min);
                    } else if (volumeProgress <= 50) {
                        mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.video_voice_middle);
                    } else {
                        mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.video_voice_max);
                    }
                    mGestureVolumeBrightnessProgressLayout.setProgress((int)volumeProgress);
                    mGestureVolumeBrightnessProgressLayout.show();
                    mGestureVideoProgressLayout.hide();
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onSeekGesture(long videoProgress) {
                // Seek swipes do nothing for play type 2, and the seek flag is not raised.
                if (mPlayType == 2) {
                    return;
                }
                // Set before the null check, so the bar is frozen from the first seek callback
                // onward. It is cleared when the finger lifts or the gesture is cancelled in
                // onTouchEvent.
                mIsChangingSeekBarProgress = true;
                if (mGestureVideoProgressLayout == null) {
                    return;
                }
                // Clamps the percent to 0–100 so the derived time never leaves the video's range.
                if (videoProgress > 100) {
                    videoProgress = 100;
                }
                if (videoProgress < 0) {
                    videoProgress = 0;
                }
                mGestureVideoProgressLayout.setProgress((int)videoProgress);
                mGestureVideoProgressLayout.show();
                mGestureVolumeBrightnessProgressLayout.hide();
                // Percent of duration in milliseconds, e.g. 40 with mDuration 120000 gives 48000.
                // The texts below then format 48 and 120 seconds.
                long progresstime = mDuration * videoProgress / 100;
                LogManager.INSTANCE.debug( "onSeekGesture：" + videoProgress);
                mProgressTimeView.setText(TCTimeUtil.formattedTime(progresstime / 1000) + "/" + TCTimeUtil.formattedTime(mDuration / 1000));
                mGestureVideoProgressLayout.setTimeText(
                        TCTimeUtil.formattedTime(progresstime / 1000) + " / " + TCTimeUtil.formattedTime(mDuration / 1000));
                if (mSeekBarProgress != null) {
                    // Moves the bar only visually. The actual seek is sent from onTouchEvent when
                    // the finger lifts.
                    mSeekBarProgress.setProgress(progresstime);
                }
            }
        });
    }

    /**
     * Looks up every child of the inflated layout and routes all clickable ones to onClick. The
     * gesture layouts are looked up last but before any touch can arrive.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_vod_controller_fullscreen, this);
        RelativeLayout commentLayout = findViewById(R.id.comment_layout);
        ImageView emojiImageView = findViewById(R.id.iv_emoji);
        mLayoutTop = findViewById(R.id.layout_top);
        // Top padding equals the status-bar height, so the title bar sits below the status bar in
        // full screen, plus 10dp below.
        mLayoutTop.setPadding(0, StatusBarUtil2.getStatusBarHeight(context), 0, DensityUtil.dp2px(getContext(), 10.0F));
        mLayoutTop.setOnClickListener(this);
        mLayoutBottom = findViewById(R.id.layout_bottom);
        mLayoutBottom.setOnClickListener(this);
        mNetworkWarnLayout = findViewById(R.id.network_warning_layout);
        mBottomVideoLayout = findViewById(R.id.bottom_video_layout);
        mBottomLiveLayout = findViewById(R.id.bottom_live_layout);
        mVideoRateTv = findViewById(R.id.tv_video_rate);
        mProgressTimeView = findViewById(R.id.progress_time);
        mWarnText = findViewById(R.id.warn_text);
        mWarnClickTv = findViewById(R.id.warn_click_tv);
        mWindowTipTv = findViewById(R.id.window_tip_tv);
        ImageView mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvPause = findViewById(R.id.iv_pause);
        ImageView giftView = findViewById(R.id.iv_gift);

        mIvDanmu = findViewById(R.id.iv_danmu_toggle_view);
        mBottomShareLayout = findViewById(R.id.bottom_share_layout);
        mSeekBarProgress = findViewById(R.id.seekbar_progress);
        // Starts at 0 so the first updateVideoProgress guard compares against a known value.
        mSeekBarProgress.setProgress(0);
        mSeekBarProgress.setOnPointClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mTvQualityVideoView = findViewById(R.id.tv_quality_video);
        mTvQualityLiveView = findViewById(R.id.tv_quality_live);
        mPbLiveLoading = findViewById(R.id.pb_live);
        mPusherImageView = findViewById(R.id.author_image);
        mPusherNameView = findViewById(R.id.author_name);
        ImageView shareViewVideo = findViewById(R.id.iv_share_view_video);
        ImageView shareViewLive = findViewById(R.id.iv_share_view_live);

        mQualitySelectLayout = findViewById(R.id.quality_select_layout);
        mQualityHighTv = findViewById(R.id.quality_high_tv);
        mQualityMiddleTv = findViewById(R.id.quality_middle_tv);
        mQualityLowTv = findViewById(R.id.quality_low_tv);
        mFollowPusherTv = findViewById(R.id.follow_pusher_view);


        mIvBack.setOnClickListener(this);
        mIvPause.setOnClickListener(this);
        mIvDanmu.setOnClickListener(this);
        giftView.setOnClickListener(this);
        mTvQualityVideoView.setOnClickListener(this);
        mTvQualityLiveView.setOnClickListener(this);
        mVideoRateTv.setOnClickListener(this);

        shareViewVideo.setOnClickListener(this);
        shareViewLive.setOnClickListener(this);

        mQualityHighTv.setOnClickListener(this);
        mQualityMiddleTv.setOnClickListener(this);
        mQualityLowTv.setOnClickListener(this);
        mFollowPusherTv.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        emojiImageView.setOnClickListener(this);

        findViewById(R.id.share_to_twechat_iv).setOnClickListener(this);
        findViewById(R.id.share_to_timeline_iv).setOnClickListener(this);
        findViewById(R.id.share_to_weibo_iv).setOnClickListener(this);
        findViewById(R.id.share_to_qq_iv).setOnClickListener(this);
        findViewById(R.id.share_to_xueqiu_timeline_iv).setOnClickListener(this);
        findViewById(R.id.share_to_xueqiu_link).setOnClickListener(this);

        if (mDefaultVideoQuality != null) {
            mTvQualityVideoView.setText(mDefaultVideoQuality.title);
            mTvQualityLiveView.setText(mDefaultVideoQuality.title);
        }


        mGestureVolumeBrightnessProgressLayout = findViewById(R.id.gesture_progress);
        mGestureVideoProgressLayout = findViewById(R.id.video_progress_layout);

    }


    /**
     * Hidden views use GONE rather than INVISIBLE, so they release their space in the layout.
     */
    private void toggleView(View view, boolean isVisable) {
        if (isVisable) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Decides from the last reported state: states 1 and 3 send onPause, 2 and 4 send
     * onResume(-1), and any other state sends nothing. The controls are shown in every case.
     */
    private void togglePlayState() {
        switch (mCurrentPlayState) {
            case 1://点击暂停
            case 3://点击暂停
                if (mControllerCallback != null) {
                    mControllerCallback.onPause();
                }
                break;
            case 2://继续播放
            case 4://点击播放
                if (mControllerCallback != null) {
                    mControllerCallback.onResume(-1);
                }
                break;
        }
        show();
    }

    private void toggle() {
        if (isShowing) {
            hide();
        } else {
            show();
            // getHandler() is null until the view is attached, so the timer is only rescheduled
            // once there is a handler.
            if (mHideViewRunnable != null && getHandler() != null) {
                getHandler().removeCallbacks(mHideViewRunnable);
                getHandler().postDelayed(mHideViewRunnable, mControlHoldTime);
            }
        }
    }

    @Override
    public void setCallback(IControllerCallback callback) {
        this.mControllerCallback = callback;
    }

    @Override
    public void hideBackground() {

    }

    @Override
    public void show() {
        // Showing always closes the share panel and the quality popup, so only the plain bars
        // reappear.
        isShowing = true;
        mLayoutTop.setVisibility(View.VISIBLE);
        mLayoutBottom.setVisibility(View.VISIBLE);
        mBottomShareLayout.setVisibility(View.GONE);

        // The key-frame points are rebuilt on each show, so they use the latest key-frame list,
        // duration and bar max. Each point is drawn in opaque white.
        List<TCPointSeekBar.PointParams> pointList = new ArrayList<>();
        if (mTXPlayKeyFrameDescInfoList != null) {
            for (TCPlayKeyFrameDescInfo info : mTXPlayKeyFrameDescInfoList) {
                // 计算进度点的位置
                int position = (int) (info.time / mDuration * mSeekBarProgress.getMax());
                TCPointSeekBar.PointParams pointParams = new TCPointSeekBar.PointParams(position, 0xffffffff);
                pointList.add(pointParams);
            }
        }
        mSeekBarProgress.setPointList(pointList);
        // Picks the bottom bar by play type: type 2 gets bottom_live_layout, and any other type
        // gets bottom_video_layout.
        if (this.mPlayType == 2) {
            mBottomLiveLayout.setVisibility(View.VISIBLE);
            mBottomVideoLayout.setVisibility(View.GONE);
        } else {
            mBottomLiveLayout.setVisibility(View.GONE);
            mBottomVideoLayout.setVisibility(View.VISIBLE);
        }

        mQualitySelectLayout.setVisibility(View.GONE);
        // Lays content out under the status bar while controls are visible; hide() switches to the
        // fullscreen flag that hides the status bar.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void hide() {
        isShowing = false;
        mLayoutTop.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
        mQualitySelectLayout.setVisibility(View.GONE);
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    @Override
    public void setBackground(Bitmap bitmap) {
    }

    @Override
    public void showBackground() {
    }


    @Override
    public void setWatermark(Bitmap bitmap, float x, float y) {
    }

    @Override
    public void release() {
        // The image sprite is the only resource this controller frees.
        releaseTXImageSprite();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updatePlayState(int state) {
        // States 0, 1 and 3 show the pause icon; 2 and 4 show the play icon. The loading animation
        // is started only for 3, and the warning layout is hidden for 0 through 4.
        switch (state) {
            case 0:
            case 1:
                mIvPause.setImageResource(R.drawable.video_vod_pause_normal);
                toggleView(mPbLiveLoading, false);
                mPbLiveLoading.cancelAnimation();
                toggleView(mNetworkWarnLayout, false);
                break;
            case 2:
                mIvPause.setImageResource(R.drawable.video_vod_play_normal);
                toggleView(mPbLiveLoading, false);
                mPbLiveLoading.cancelAnimation();
                toggleView(mNetworkWarnLayout, false);
                break;
            case 3://加载中
                mIvPause.setImageResource(R.drawable.video_vod_pause_normal);
                toggleView(mPbLiveLoading, true);
                mPbLiveLoading.playAnimation();
                toggleView(mNetworkWarnLayout, false);
                break;
            case 4://播放结束
                mIvPause.setImageResource(R.drawable.video_vod_play_normal);
                toggleView(mPbLiveLoading, false);
                mPbLiveLoading.cancelAnimation();
                toggleView(mNetworkWarnLayout, false);
                // At the end both sides of the text show the full duration, regardless of the last
                // reported position.
                mProgressTimeView.setText(TCTimeUtil.formattedTime(mDuration / 1000) + "/" + TCTimeUtil.formattedTime(mDuration / 1000));
                break;
            case 5://播放出错
                toggleView(mPbLiveLoading, false);
                mPbLiveLoading.cancelAnimation();
                // Errors reuse the warning layout in mode 2, which also wires its button to
                // onWarnClick(2). The play icon is left as it was.
                updateWarnLayoutVisible(View.VISIBLE, 2);
                break;
        }

        // Stored after the switch, including for unknown states, so the next togglePlayState acts
        // on this value.
        mCurrentPlayState = state;
    }

    @Override
    public void setVideoQualityList(List<TCVideoQuality> videoQualityList) {
        this.mVideoQualityList = videoQualityList;
    }

    @Override
    public void updateTitle(String videoName) {
        mTvTitle.setText(videoName);

    }

    @Override
    public void updatePusherImage(String pusherImage) {
        mPusherImageView.loadImage(pusherImage);
    }

    @Override
    public void updatePusherName(String pusherName) {
        mPusherNameView.setText(pusherName);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updateVideoProgress(long currentTime, long duration) {
        // 进度条略超前于当前播放时间时不回退
        if ((mSeekBarProgress.getProgress() - currentTime > 0) && (mSeekBarProgress.getProgress() - currentTime < 999)) {
            return;
        }
        mDuration = (duration < 0) ? 0 : duration;
        // While the user drags the bar nothing is changed. During a swipe seek only the max still
        // follows the duration.
        if (!mStartTrack) {
            if (!mIsChangingSeekBarProgress) {
                mSeekBarProgress.setProgress(currentTime);
                mProgressTimeView.setText(TCTimeUtil.formattedTime(currentTime / 1000) + "/" + TCTimeUtil.formattedTime(mDuration / 1000));
            }
            mSeekBarProgress.setMax(mDuration);
        }
    }

    @Override
    public void updatePlayType(int playType) {
        this.mPlayType = playType;
    }

    @Override
    public void updateVideoQuality(TCVideoQuality quality) {
        if (quality == null) {
            return;
        }
        mDefaultVideoQuality = quality;
        // Highlights the label whose string resource equals the quality title and paints the other
        // two white. A title matching none leaves all three white.
        mQualityHighTv.setTextColor(getContext().getString(R.string.video_quality_high).equals(quality.title) ? getResources().getColor(R.color.blu_level1) : getResources().getColor(R.color.white));
        mQualityMiddleTv.setTextColor(getContext().getString(R.string.video_quality_middle).equals(quality.title) ? getResources().getColor(R.color.blu_level1) : getResources().getColor(R.color.white));
        mQualityLowTv.setTextColor(getContext().getString(R.string.video_quality_low).equals(quality.title) ? getResources().getColor(R.color.blu_level1) : getResources().getColor(R.color.white));
        mTvQualityVideoView.setText(quality.title);
        mTvQualityLiveView.setText(quality.title);
        mQualitySelectLayout.setVisibility(View.GONE);

        // Picking a quality restarts the hide countdown so the controls stay up a full hold time
        // afterwards.
        if (getHandler() != null) {
            getHandler().removeCallbacks(mHideViewRunnable);
            getHandler().postDelayed(mHideViewRunnable, mControlHoldTime);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // Every event goes to the detector first; the lines below only add handling on lift
            // and cancel.
            mGestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Commits a swipe seek only if the gesture util ended in its progress mode. Brightness
            // and volume swipes skip this block.
            if (mVideoGestureUtil != null && mVideoGestureUtil.isVideoProgressModel()) {
                int videoProgress = mVideoGestureUtil.getVideoProgress();
                if (videoProgress > 100) {
                    videoProgress = 100;
                }
                if (videoProgress < 0) {
                    videoProgress = 0;
                }
                // E.g. a percent of 150 clamps to 100. With mDuration 90000 the bar goes to 90000
                // and onSeekTo gets 90 seconds.
                mSeekBarProgress.setProgress(mDuration * videoProgress / 100);
                LogManager.INSTANCE.debug("TCControllerFullScreen:onTouchEvent ->" + videoProgress);
                if (mControllerCallback != null) {
                    mControllerCallback.onSeekTo((int) (mDuration * videoProgress / 100 / 1000));
                }
                mIsChangingSeekBarProgress = false;
            }
        }

        // The auto-hide timer is paused while a finger is down and restarted on lift or cancel, so
        // the controls never vanish mid-gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getHandler().removeCallbacks(mHideViewRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled swipe is not committed, but the bar follows playback again.
            mIsChangingSeekBarProgress = false;
            getHandler().postDelayed(mHideViewRunnable, mControlHoldTime);
        }
        // Always consumes the event so the detector keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both the back icon and the title send onBackPressed with 2.
        if (i == R.id.iv_back || i == R.id.tv_title) {
            if (mControllerCallback != null) {
                mControllerCallback.onBackPressed(2);
            }
        } else if (i == R.id.iv_pause) {
            togglePlayState();
        } else if (i == R.id.iv_gift) {
            if (mControllerCallback != null) {
                mControllerCallback.onGiftClick("ice_cream");
            }
        } else if (i == R.id.iv_danmu_toggle_view) {
            toggleDanMu();
        } else if (i == R.id.tv_video_rate) {
            if (mControllerCallback != null) {
                mControllerCallback.onSpeedChange();
            }
            getHandler().removeCallbacks(mHideViewRunnable);
            getHandler().postDelayed(mHideViewRunnable, mControlHoldTime);
        } else if (i == R.id.iv_share_view_live || i == R.id.iv_share_view_video) {
            // Opens the share panel and hides the bars. show() closes the panel again the next
            // time the controls appear.
            mBottomShareLayout.setVisibility(VISIBLE);
            LiveRoomNavigator.INSTANCE.reportRoomEvent(16, null);
            hide();
        } else if (i == R.id.share_to_twechat_iv) {
            if (mControllerCallback != null) {
                mControllerCallback.onVideoShareClick(1, false);
            }
            mBottomShareLayout.setVisibility(GONE);
        } else if (i == R.id.share_to_timeline_iv) {
            if (mControllerCallback != null) {
                mControllerCallback.onVideoShareClick(2, false);
            }
            mBottomShareLayout.setVisibility(GONE);
        } else if (i == R.id.share_to_weibo_iv) {
            if (mControllerCallback != null) {
                mControllerCallback.onVideoShareClick(3, false);
            }
            mBottomShareLayout.setVisibility(GONE);
        } else if (i == R.id.share_to_qq_iv) {
            if (mControllerCallback != null) {
                mControllerCallback.onVideoShareClick(4, false);
            }
            mBottomShareLayout.setVisibility(GONE);
        } else if (i == R.id.share_to_xueqiu_timeline_iv) {
            if (mControllerCallback != null) {
                mControllerCallback.onVideoShareClick(5, false);
            }
            mBottomShareLayout.setVisibility(GONE);
        } else if (i == R.id.share_to_xueqiu_link) {
            if (mControllerCallback != null) {
                mControllerCallback.onVideoShareClick(6, false);
            }
            mBottomShareLayout.setVisibility(GONE);
        } else if (i == R.id.tv_quality_video || i == R.id.tv_quality_live) {
            // Centres the popup over the tapped label. E.g. label width 60px and popup width 140px
            // give offset 70-30=40, so leftMargin is startX-40.
            int startX = (int) findViewById(v.getId()).getX();
            int width = findViewById(v.getId()).getWidth();
            int popViewWidth = DensityUtil.dp2px(getContext(), 70.0F);
            int offset = popViewWidth / 2 - width / 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mQualitySelectLayout.getLayoutParams();
            layoutParams.leftMargin = startX - offset;
            mQualitySelectLayout.setVisibility(View.VISIBLE);

        } else if (i == R.id.quality_high_tv) {
            // The three quality labels pick list entries 0, 1 and 2 by position. A label with no
            // matching entry only closes the popup.
            if (mVideoQualityList != null && mVideoQualityList.size() > 0)
                mControllerCallback.onQualityChange(mVideoQualityList.get(0));
            mQualitySelectLayout.setVisibility(View.GONE);
        } else if (i == R.id.quality_middle_tv) {
            if (mControllerCallback != null && mVideoQualityList != null && mVideoQualityList.size() > 1)
                mControllerCallback.onQualityChange(mVideoQualityList.get(1));
            mQualitySelectLayout.setVisibility(View.GONE);
        } else if (i == R.id.quality_low_tv) {
            if (mControllerCallback != null && mVideoQualityList != null && mVideoQualityList.size() > 2)
                mControllerCallback.onQualityChange(mVideoQualityList.get(2));
            mQualitySelectLayout.setVisibility(View.GONE);
        } else if (i == R.id.follow_pusher_view) {
            if (mControllerCallback != null)
                mControllerCallback.onFollowPusherCLick();
        } else if (i == R.id.comment_layout && mControllerCallback != null) {
            // The comment area opens input with false and the emoji icon with true.
            mControllerCallback.onShowInputMessage(false);
        } else if (i == R.id.iv_emoji && mControllerCallback != null) {
            mControllerCallback.onShowInputMessage(true);
        }
    }

    private void toggleDanMu() {
        mDanMuOn = !mDanMuOn;
        if (mDanMuOn) {
            mIvDanmu.setImageResource(R.drawable.video_danmu_open);
        } else {
            mIvDanmu.setImageResource(R.drawable.video_danmu_close);
        }

        if (mControllerCallback != null) {
            mControllerCallback.onDanmuToggle(mDanMuOn);
        }
    }

    /**
     * Sets the rate label's text as given; speed changes themselves are handled through
     * onSpeedChange.
     */
    public void updateSpeedRate(String text) {
        mVideoRateTv.setText(text);
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressChanged(TCPointSeekBar pointSeekBar, long progress, boolean fromUser) {
        // Only drags by the user show the seek overlay, and its time text and progress are updated
        // only for play type 1.
        if (mGestureVideoProgressLayout != null && fromUser) {
            mGestureVideoProgressLayout.show();
            mGestureVolumeBrightnessProgressLayout.hide();
            float videoProgress = (float) progress / pointSeekBar.getMax() * 100.0f;
            if (mPlayType == 1) {
                mGestureVideoProgressLayout.setTimeText(TCTimeUtil.formattedTime(progress / 1000) + " / " + TCTimeUtil.formattedTime(mDuration / 1000));
                mGestureVideoProgressLayout.setProgress((int) videoProgress);
            }
        }

        // The bottom time text follows the bar only during a drag, because updateVideoProgress
        // stops writing it then.
        if (mStartTrack) {
            mProgressTimeView.setText(TCTimeUtil.formattedTime(progress / 1000) + "/" + TCTimeUtil.formattedTime(mDuration / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(TCPointSeekBar videoSeekBar) {
        // Cancels auto-hide for the length of the drag; onStopTrackingTouch posts it again.
        getHandler().removeCallbacks(mHideViewRunnable);
        mStartTrack = true;
    }

    @Override
    public void onStopTrackingTouch(TCPointSeekBar seekBar) {
        long progress = seekBar.getProgress();
        long duration = seekBar.getMax();
        // Only play type 1 commits a drag, and only for a position within 0 to max. E.g. progress
        // 12345 sends onSeekTo(13), rounded up from 12.345, and then onResume(12.345).
        if (mPlayType == 1 && progress >= 0 && progress <= duration && mControllerCallback != null) {
            mControllerCallback.onSeekTo((int) Math.ceil(progress / 1000.0f));
            mControllerCallback.onResume(progress / 1000.0f);
        }
        getHandler().postDelayed(mHideViewRunnable, mControlHoldTime);
        mStartTrack = false;
    }

    @Override
    public void onSeekBarPointClick(View seekbar, int position) {

    }

    public void showMsgTip() {
        mWindowTipTv.setVisibility(View.VISIBLE);
    }

    /**
     * visible is applied as given. Mode 1 and mode 2 set their own texts, and any other mode keeps
     * the previous texts. The button's listener is rebound on each show so onWarnClick receives
     * the current mode.
     */
    public void updateWarnLayoutVisible(int visible, int isNoNet) {
        mNetworkWarnLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            if (isNoNet == 1) {
                mWarnText.setText(R.string.general_video_control_network_tip);
                mWarnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mWarnClickTv.setText(R.string.general_video_control_network_play_text);
            } else if (isNoNet == 2) {
                mWarnText.setText(R.string.general_video_control_error_tip);
                mWarnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                mWarnClickTv.setText(R.string.general_video_control_error_play_text);
            }
            mWarnClickTv.setOnClickListener(view -> mControllerCallback.onWarnClick(isNoNet));
        }
    }

    @Override
    public void onQualitySelect(TCVideoQuality quality) {
    }

    private void releaseTXImageSprite() {
        // Nulls the field after release so a second call, or the check in updateImageSpriteInfo,
        // does not release it twice.
        if (mTXImageSprite != null) {
            mTXImageSprite.release();
            mTXImageSprite = null;
        }
    }

    @Override
    public void updateImageSpriteInfo(TCPlayImageSpriteInfo spriteInfo) {
        if (mTXImageSprite != null) {
            releaseTXImageSprite();
        }

        // The percentage bar in the seek overlay shows only when there are no sprite images.
        mGestureVideoProgressLayout.setProgressVisibility(spriteInfo == null || spriteInfo.imageUrls == null || spriteInfo.imageUrls.size() == 0);

        // A new sprite is created only for play type 1. It gets null URLs when no sprite info was
        // given, and other types are left with no sprite at all.
        if (mPlayType == 1) {
            mTXImageSprite = new TXImageSprite(getContext());
            if (spriteInfo != null) {
                mTXImageSprite.setVTTUrlAndImageUrls(spriteInfo.webVttUrl, spriteInfo.imageUrls);
            } else {
                mTXImageSprite.setVTTUrlAndImageUrls(null, null);
            }
        }

    }

    @Override
    public void updateKeyFrameDescInfo(List<TCPlayKeyFrameDescInfo> infoList) {
        // Only stored here; the points are drawn on the next show().
        mTXPlayKeyFrameDescInfoList = infoList;
    }

    @Override
    public void updateFollowStatus(int visible) {
        // Takes a View visibility constant, applied directly to the follow label.
        mFollowPusherTv.setVisibility(visible);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guide check runs on every attach, after the view is in a window and sized by its
        // parent.
        addGuideView();
    }

    private void addGuideView() {
        // The overlay is added only while the stored flag is false. The flag is written true on
        // every attach, so it appears on at most one attach after the flag is cleared.
        if (!LiveStorage.INSTANCE.getBoolean("key_live_guide", false)) {
            RelativeLayout guideLayout = new RelativeLayout(getContext());
            guideLayout.setBackgroundColor(Color.parseColor("#9A000000"));

            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.live_guide_light_control);
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(ALIGN_PARENT_START);
            layoutParams.setMarginStart(DensityUtil.dp2px(getContext(), 50.0F));
            guideLayout.addView(imageView, layoutParams);

            // Added last, so it covers the whole controller and takes its taps.
            addView(guideLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            guideLayout.setOnClickListener(v -> {
                // The tag records the first tap: that tap swaps the first guide image for the
                // volume guide, and the next tap removes the overlay.
                if (v.getTag() == null) {
                    v.setTag("guide");
                    imageView.setVisibility(View.GONE);
                    ImageView volumeImageView = new ImageView(getContext());
                    volumeImageView.setBackgroundResource(R.drawable.live_guide_volume_control);
                    RelativeLayout.LayoutParams volumeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    volumeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                    volumeLayoutParams.addRule(CENTER_VERTICAL);
                    volumeLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 50.0F));
                    guideLayout.addView(volumeImageView, volumeLayoutParams);
                } else {
                    ((ViewGroup) v.getParent()).removeView(v);
                }

            });
        }
        LiveStorage.INSTANCE.putBoolean("key_live_guide", true);
    }


}
