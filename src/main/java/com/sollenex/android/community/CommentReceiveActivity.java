/*
 * Shows a CommentReceiveFragment in a container built in code and hands it the launching intent's
 * extras as its arguments. Opening the screen sets the stored unread comment count to zero, each
 * resume cancels the notification with id 1, and the night theme is used when AppEngine reports
 * night mode.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.temp.AppBaseActivity;

public class CommentReceiveActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The fixed id lets the fragment manager find this container again when the activity is
        // recreated.
        frameLayout.setId(R.id.fragment_container_id);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            Fragment listFragment = new CommentReceiveFragment();
            listFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), listFragment).commit();
        }
        setContentView(frameLayout);
        SnowballPrefs.setLastUnreadCommentCount(this, 0);
        resetActionBarBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    @Override
    protected void applyMethodProviderTheme() {
        boolean isNight = AppEngine.getInstance().isNightMode();
        if(isNight) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
