/*
 * Shows a series of guide layouts one screen at a time: each instance displays the first id from
 * its "guideLayoutIDs" extra and closes on a tap. When it finishes with ids left, it starts a
 * fresh instance carrying the remainder, so three ids give three screens in turn.
 */
package com.sollenex.gear.common.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sollenex.gear.common.util.ActivityLauncher;
import com.sollenex.temp.R;

import java.util.ArrayList;

public class InnerGuideActivity extends Activity {

    /**
     * Ids still waiting after this screen's layout; finish() hands them on to the next instance.
     */
    ArrayList<Integer> layoutIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutIds = getIntent().getExtras().getIntegerArrayList("guideLayoutIDs");

        if (layoutIds != null && layoutIds.size() > 0) {
            View contentView = View.inflate(this, layoutIds.remove(0), null);
            setContentView(contentView);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            // A null or empty list closes the screen at once, and finish() then starts nothing.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        if (layoutIds != null && layoutIds.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("guideLayoutIDs", layoutIds);
            ActivityLauncher.startActivity(InnerGuideActivity.this, InnerGuideActivity.class, bundle);
        }
    }
}
