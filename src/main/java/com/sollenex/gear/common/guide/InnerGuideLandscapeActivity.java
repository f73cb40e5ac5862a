/*
 * Runs the same one-layout-per-screen guide as InnerGuideActivity, but relaunches this class with
 * the leftover ids under "guideLayoutIDs" each time it finishes. A tap on the shown content closes
 * the current screen.
 */
package com.sollenex.gear.common.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sollenex.gear.common.util.ActivityLauncher;
import com.sollenex.temp.R;

import java.util.ArrayList;

public class InnerGuideLandscapeActivity extends Activity {

    ArrayList<Integer> layoutIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutIds = getIntent().getExtras().getIntegerArrayList("guideLayoutIDs");

        if (layoutIds != null && layoutIds.size() > 0) {
            // remove(0) both picks this screen's layout and shortens the list that finish() passes
            // on: [A, B] shows A and forwards [B].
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
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        // Once the list is empty nothing is relaunched, which ends the chain.
        if (layoutIds != null && layoutIds.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("guideLayoutIDs", layoutIds);
            ActivityLauncher.startActivity(InnerGuideLandscapeActivity.this, InnerGuideLandscapeActivity.class, bundle);
        }
    }

}
