/*
 * Empty implementation of TextureVideoView.MediaPlayerCallback, so a listener can extend it and
 * override only the events it cares about.
 */
package com.sollenex.android.community.timeline.video.widget;

import android.media.MediaPlayer;

public class MediaPlayerCallbackAdapter implements TextureVideoView.MediaPlayerCallback {
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer, int rc) {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // False marks the event as unhandled; TextureVideoView ignores the boolean its callback
        // returns from both onInfo and onError.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onProgress(MediaPlayer mediaPlayer, int currentPosition, int duration) {

    }
}
