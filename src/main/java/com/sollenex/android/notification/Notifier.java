package com.sollenex.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;

/**
 * Shows the notifications of MessengerService: the app's name over the text, opening the given
 * screen when tapped. One notification per id; a new one of the same id replaces it.
 */
public class Notifier {
    /** The community channel that SplashLoadTask registers. */
    static final String CHANNEL_ID = "snowball.community";

    public final Context context;
    public final SnowBallApplication application;

    public Notifier(Context context, SnowBallApplication application) {
        this.context = context;
        this.application = application;
    }

    public void showNotification(Intent intent, String text, int id) {
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.design_image_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
