/*
 * Builds the audio playing notification and inflates its custom content view into a throwaway
 * parent. It checks the title, which of play and pause is visible, and that tapping pause sends a
 * pause action to AudioService.
 */
package com.sollenex.general.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.general.R;
import com.sollenex.general.audio.service.AudioService;
import com.sollenex.general.audio.ui.AudioPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioNotificationsTest {

    @Test
    public void playingNotificationShowsTheTitleAndPausesThroughTheService() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(app, AudioPlayActivity.class), 0);

        // With 4 as the second argument, the view hides play and shows pause.
        Notification notification = AudioNotifications.INSTANCE.buildNotification(app, 4, open, "Lesson 1");
        View view = notification.contentView.apply(app, new FrameLayout(app));

        assertEquals("Lesson 1", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pause).getVisibility());
        // The click fires the view's pending intent, which Robolectric records as a started
        // service instead of running it.
        view.findViewById(R.id.pause).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), command.getComponent().getClassName());
        assertEquals("com.sollenex.android.AUDIO_PAUSE", command.getAction());
    }
}
