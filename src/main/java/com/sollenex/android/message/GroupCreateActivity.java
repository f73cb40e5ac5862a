/*
 * Group-creation screen, opened from the recent-talk menu item; it only sets its layout on top of
 * the shared base activity.
 */
package com.sollenex.android.message;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.view.BaseActivity;

public class GroupCreateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_create);
    }
}
