/*
 * Hosts the talk list screen. It builds a full-screen FrameLayout with a fixed id in code and adds
 * a TalkListFragment to it, with the launching intent's extras as arguments. It uses the night
 * theme when night mode is on.
 */
package com.sollenex.android.message;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.temp.AppBaseActivity;

public class TalkListActivity extends AppBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.content_view_id);
        setContentView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // After recreation, the fragment manager restores the existing fragment, so adding it only
        // on first creation avoids a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new TalkListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view_id, fragment)
                    .commit();
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
