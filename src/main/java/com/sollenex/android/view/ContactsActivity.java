/*
 * Hosts a ContactsFragment in a full-screen frame built in code, and passes the launching intent's
 * extras to the fragment as its arguments.
 */
package com.sollenex.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ContactsActivity extends SNBSherlockFragmentActivity {
    /**
     * Gives the code-built frame an id so the fragment transaction can target it.
     */
    private static final int CONTENT_ID = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_ID);
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment topicFragment = new ContactsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getIntent().getExtras() != null) {
                topicFragment.setArguments(getIntent().getExtras());
            }
            ft.replace(CONTENT_ID, topicFragment).commit();
        }
    }
}
