/*
 * Drives the live player's window control and its full-screen control directly, with no player
 * behind them. The test calls the update methods a player would call, checks the views by id, then
 * clicks views and checks what reached a recording callback. The three tests cover a play error
 * with retry, progress text with quality selection, and a tap on a quality row that has no entry
 * in a one-item list.
 */
package com.sollenex.android.live.superplayer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.live.superplayer.bean.TCVideoQuality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live player's window and full screen controls: what the player tells them shows, and taps
 * go back to the player through its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TCControllerTest {

    /** Records the callbacks as "name:argument". */
    private static class Recorder implements IControllerCallback {
        /**
         * Calls are kept in arrival order, so an assertion can compare the whole list at once.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onSwitchPlayMode(int fromMode, int toMode) { calls.add("switch:" + toMode); }
        @Override public void onBackPressed(int playMode) { calls.add("back:" + playMode); }
        @Override public void onResume(float position) { calls.add("resume:" + position); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onSeekTo(int position) { calls.add("seek:" + position); }
        /**
         * Qualities are recorded by title only, which is how the tests tell list entries apart.
         */
        @Override public void onQualityChange(TCVideoQuality quality) { calls.add("quality:" + quality.title); }
        @Override public void onSpeedChange() { calls.add("speed"); }
        @Override public void onDanmuToggle(boolean isOpen) { calls.add("danmu:" + isOpen); }
        @Override public void onFollowPusherCLick() { calls.add("follow"); }
        @Override public void onVideoShareClick(int shareType, boolean shareLive) { calls.add("share:" + shareType); }
        @Override public void onWarnClick(int warnType) { calls.add("warn:" + warnType); }
        @Override public void onSingleClick() { calls.add("click"); }
        @Override public void onShowInputMessage(boolean isEmoji) { calls.add("input:" + isEmoji); }
        @Override public void onGiftClick(String gift) { calls.add("gift:" + gift); }
    }

    /**
     * Only the title is set; the other fields keep their defaults.
     */
    private static TCVideoQuality quality(String title) {
        TCVideoQuality quality = new TCVideoQuality();
        quality.title = title;
        return quality;
    }

    @Test
    public void theWindowShowsAPlayErrorAndItsRetryTellsThePlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The control is built straight from an activity context, without inflating it into a
        // layout.
        TCControllerWindow window = new TCControllerWindow(activity);
        Recorder recorder = new Recorder();
        window.setCallback(recorder);

        // Play state 5 shows the warning layout, hides the full-screen button and sets the
        // load-failure text. Tapping its retry text then reports warn type 2 to the callback.
        window.updatePlayState(5);

        assertEquals(View.VISIBLE, window.findViewById(R.id.network_warning_layout).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.iv_full_screen).getVisibility());
        assertEquals("视频加载失败", ((TextView) window.findViewById(R.id.warn_text)).getText().toString());
        window.findViewById(R.id.warn_click_tv).performClick();
        assertEquals(Arrays.asList("warn:2"), recorder.calls);

        // State 3 hides the warning again and shows the live progress bar.
        window.updatePlayState(3);
        assertEquals(View.GONE, window.findViewById(R.id.network_warning_layout).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.pb_live).getVisibility());
    }

    @Test
    public void theFullScreenShowsTheProgressAndPicksAQualityFromTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TCControllerFullScreen fullScreen = new TCControllerFullScreen(activity);
        Recorder recorder = new Recorder();
        fullScreen.setCallback(recorder);

        // The arguments are milliseconds. 30000 ms becomes 00:30, and 120000 ms becomes 120 s,
        // which is 02:00.
        fullScreen.updateVideoProgress(30000, 120000);
        assertEquals("00:30/02:00", ((TextView) fullScreen.findViewById(R.id.progress_time)).getText().toString());

        // Three qualities, one for each of the top, middle and low rows. The middle row maps to
        // the second entry.
        fullScreen.setVideoQualityList(Arrays.asList(quality("超清"), quality("高清"), quality("标清")));
        fullScreen.updateVideoQuality(quality("超清"));
        assertEquals("超清", ((TextView) fullScreen.findViewById(R.id.tv_quality_video)).getText().toString());
        // Tapping the middle row reports the second entry's title and closes the quality picker.
        fullScreen.findViewById(R.id.quality_middle_tv).performClick();
        assertEquals(Arrays.asList("quality:高清"), recorder.calls);
        assertEquals(View.GONE, fullScreen.findViewById(R.id.quality_select_layout).getVisibility());
    }

    @Test
    public void aQualityRowBeyondAShortListDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TCControllerFullScreen fullScreen = new TCControllerFullScreen(activity);
        Recorder recorder = new Recorder();
        fullScreen.setCallback(recorder);
        // With a single quality, only the top row has an entry.
        fullScreen.setVideoQualityList(Arrays.asList(quality("超清")));

        // The low row would be the third entry, which does not exist. No callback may follow, and
        // the failure message prints whatever was recorded.
        fullScreen.findViewById(R.id.quality_low_tv).performClick();

        assertTrue(recorder.calls.toString(), recorder.calls.isEmpty());
    }
}
