// Stand-in for the live room's player view (Tencent's SuperPlayer view over the LiteAVSDK video
// player, which no registry serves): it keeps the model and the play mode, with the members the
// live screens call. It renders and plays nothing, so its play state
// never leaves idle (0) and no progress, quality or snapshot callback ever comes.
package com.sollenex.android.live.superplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.sollenex.android.live.biz.model.LiveMessage2;
import com.sollenex.android.live.superplayer.bean.TCVideoQuality;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuperPlayerView extends FrameLayout {

    /** What the player tells its screen. */
    public interface OnSuperPlayerViewCallback {
        void onFollowPusherCLick();

        void onClickSmallReturnBtn();

        void updateVideoQuality(TCVideoQuality quality);

        void onShareClick(Context context, boolean shareLive, int shareWxChat);

        void onWarnClick(int warnType);

        void updateSpeedRate(String speedRate);

        void onUpdatePlayState(int playState);

        void updateVideoProgress(long current, long duration);

        void onStopFullScreenPlay();

        void onStartFullScreenPlay();

        void onMeasureVideoWidthAndHeight(int width, int height);

        void onSnapshot(Bitmap bitmap);

        void onClickDanmuBtn(boolean isOpen);

        void onClickFinishPage();

        void onClickFloatReturnBtn();

        void onSingleClick();

        void onShowInputMessage(boolean isEmoji);

        void onGiftClick(String message);
    }

    /** 1 in the page, 2 full screen, 3 floating window. */
    private int playMode = 1;
    private int playState;
    private SuperPlayerModel currentModel;
    private OnSuperPlayerViewCallback callback;

    public SuperPlayerView(Context context) {
        super(context);
    }

    public int getPlayState() {
        return playState;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** Switches between the page, full screen and the floating window, telling the screen. */
    public void requestPlayMode(int mode) {
        int old = playMode;
        playMode = mode;
        if (callback == null || old == mode) {
            return;
        }
        if (mode == 2) {
            callback.onStartFullScreenPlay();
        } else if (old == 2) {
            callback.onStopFullScreenPlay();
        }
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void playWithModel(SuperPlayerModel model) {
        currentModel = model;
    }

    public SuperPlayerModel getCurrentModel() {
        return currentModel;
    }

    public void onPause() {
    }

    public void onResume(float volume) {
    }

    public void onSeekTo(int progress) {
    }

    public void onUpdateSpeedRate() {
    }

    public void updateFollowStatus(int visibility) {
    }

    public void sendDanmuMessage(LiveMessage2 message) {
    }

    public void onShowMsgTip(boolean show) {
    }

    public void showFullScreenView(boolean show) {
    }

    public void updateNetworkWarnVisible(int visibility, int type) {
    }

    public void setSinglePlayView(boolean single) {
    }

    public void updateContext(Context context) {
    }

    /** Drops the model; a reset keeps the view for the next model. */
    public void resetPlayer(boolean clearModel) {
        if (clearModel) {
            currentModel = null;
        }
    }

    public void release() {
        currentModel = null;
        callback = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleOPMessage(LiveMessage2 message) {
    }
}
