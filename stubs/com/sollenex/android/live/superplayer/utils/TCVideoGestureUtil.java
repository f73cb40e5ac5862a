// Stand-in for the SuperPlayer UI's gesture helper (TCVideoGestureUtil, kept under the app's
// package, not served): the first move of a swipe picks its kind (sideways: seek; up or down on the
// left half: brightness; on the right half: volume), and each move reports the new value: seek in
// percent of the video from where the swipe began, brightness as 0..1 of the screen's window,
// volume in percent of the music stream, which it sets.
package com.sollenex.android.live.superplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.WindowManager;

public class TCVideoGestureUtil {

    public interface VideoGestureListener {
        void onBrightnessGesture(float newBrightness);

        void onVolumeGesture(float volumeProgress);

        void onSeekGesture(long videoProgress);
    }

    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int BRIGHTNESS = 2;
    private static final int VIDEO_PROGRESS = 3;

    private final Context context;
    private final AudioManager audioManager;
    private VideoGestureListener listener;
    private int scrollMode = NONE;
    private int videoWidth;
    private int downProgress;
    private int videoProgress;
    private float downBrightness;
    private int downVolume;

    public TCVideoGestureUtil(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        this.listener = listener;
    }

    /** A new swipe begins over a view this wide, with the video at progress (percent). */
    public void reset(int videoWidth, int progress) {
        this.videoWidth = videoWidth;
        this.downProgress = progress;
        this.videoProgress = progress;
        this.scrollMode = NONE;
        this.downVolume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        float brightness = -1;
        if (context instanceof Activity) {
            brightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
        }
        this.downBrightness = brightness < 0 ? 0.5f : brightness;
    }

    public void check(int height, MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (scrollMode == NONE) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                scrollMode = VIDEO_PROGRESS;
            } else {
                scrollMode = downEvent.getX() < videoWidth / 2f ? BRIGHTNESS : VOLUME;
            }
        }
        float dx = moveEvent.getX() - downEvent.getX();
        float dy = downEvent.getY() - moveEvent.getY();
        if (scrollMode == VIDEO_PROGRESS && videoWidth > 0) {
            videoProgress = (int) (downProgress + dx / videoWidth * 100);
            if (listener != null) {
                listener.onSeekGesture(videoProgress);
            }
        } else if (scrollMode == BRIGHTNESS && height > 0) {
            float brightness = Math.max(0.01f, Math.min(1f, downBrightness + dy / height));
            if (context instanceof Activity) {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.screenBrightness = brightness;
                ((Activity) context).getWindow().setAttributes(params);
            }
            if (listener != null) {
                listener.onBrightnessGesture(brightness);
            }
        } else if (scrollMode == VOLUME && height > 0 && audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(max, downVolume + (int) (dy / height * max)));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            if (listener != null) {
                listener.onVolumeGesture(max > 0 ? volume * 100f / max : 0);
            }
        }
    }

    public boolean isVideoProgressModel() {
        return scrollMode == VIDEO_PROGRESS;
    }

    public int getVideoProgress() {
        return videoProgress;
    }
}
