// Stand-in for the SuperPlayer UI's IController (kept under the app's package, not served): what
// the player view tells its control views (window or full screen). Only the members the
// controllers implement.
package com.sollenex.android.live.superplayer.controller;

import android.graphics.Bitmap;

import com.sollenex.android.live.superplayer.bean.TCPlayImageSpriteInfo;
import com.sollenex.android.live.superplayer.bean.TCPlayKeyFrameDescInfo;
import com.sollenex.android.live.superplayer.bean.TCVideoQuality;

import java.util.List;

public interface IController {
    void setCallback(IControllerCallback callback);

    void show();

    void hide();

    void release();

    void setBackground(Bitmap bitmap);

    void showBackground();

    void hideBackground();

    void setWatermark(Bitmap bitmap, float x, float y);

    void updatePlayType(int playType);

    void updatePlayState(int playState);

    void updateVideoProgress(long current, long duration);

    void updateTitle(String title);

    void updatePusherImage(String imageUrl);

    void updatePusherName(String name);

    void updateFollowStatus(int status);

    void setVideoQualityList(List<TCVideoQuality> videoQualityList);

    void updateVideoQuality(TCVideoQuality quality);

    void updateImageSpriteInfo(TCPlayImageSpriteInfo imageSpriteInfo);

    void updateKeyFrameDescInfo(List<TCPlayKeyFrameDescInfo> keyFrameDescInfoList);
}
