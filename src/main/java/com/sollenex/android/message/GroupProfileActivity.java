/*
 * Hosts GroupProfileFragment for the group id passed as 'extra_group_id'. It uses a full-screen
 * FrameLayout, built in code with id 1, as the fragment container, and night mode selects a night
 * theme.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

/**
 * 群资料
 */
public class GroupProfileActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        layout.setId(1);
        setContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        setTitle("加群申请");

        final Intent intent = getIntent();
        long groupId = intent.getLongExtra("extra_group_id", 0);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a first create. An id of 0 means the extra was missing; this is logged and the container
        // stays empty.
        if (savedInstanceState == null && groupId != 0) {
            GroupProfileFragment fragment = GroupProfileFragment.newInstance(groupId);
            getSupportFragmentManager().beginTransaction().add(1, fragment).commit();
        } else if (groupId == 0) {
            LogManager.instance.debug("groupId not found");
            return;
        }
    }

    @Override
    protected void applyMethodProviderTheme() {

        if (AppEngine.getInstance().isNightMode()){
            setTheme(R.style.SNB_Theme_Night);
        }else{
            super.applyMethodProviderTheme();
        }

    }
}
