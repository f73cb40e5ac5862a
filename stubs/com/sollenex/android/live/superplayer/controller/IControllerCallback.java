// Stand-in for the SuperPlayer UI's IControllerCallback (kept under the app's package, not served):
// what the player's control views tell the player view. Only the members the controllers call.
package com.sollenex.android.live.superplayer.controller;

import com.sollenex.android.live.superplayer.bean.TCVideoQuality;

public interface IControllerCallback {
    void onSwitchPlayMode(int fromMode, int toMode);

    void onBackPressed(int playMode);

    /** Resumes playing, from the given second (negative: where it stopped). */
    void onResume(float position);

    void onPause();

    void onSeekTo(int position);

    void onQualityChange(TCVideoQuality quality);

    void onSpeedChange();

    void onDanmuToggle(boolean isOpen);

    void onFollowPusherCLick();

    void onVideoShareClick(int shareType, boolean shareLive);

    void onWarnClick(int warnType);

    void onSingleClick();

    void onShowInputMessage(boolean isEmoji);

    void onGiftClick(String gift);
}
