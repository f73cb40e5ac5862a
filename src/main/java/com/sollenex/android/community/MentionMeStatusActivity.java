/*
 * Hosts MentionMeStatusFragment in a container built in code that fills the window, forwarding the
 * launching intent's extras as the fragment's arguments. On each resume it cancels the
 * notification with id 3, and night mode selects the night theme.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

public class MentionMeStatusActivity extends AppBaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The container needs this id because the fragment transaction below adds into it by id.
        frameLayout.setId(R.id.fragment_container_id);
        // MATCH_PARENT, so the container fills the window.
        setContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
        	MentionMeStatusFragment fragment = new MentionMeStatusFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_id, fragment, "fragment_tag").commit();
        }
        resetActionBarBackground();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
    }
    
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
