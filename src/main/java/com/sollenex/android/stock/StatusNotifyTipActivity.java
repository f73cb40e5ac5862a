/*
 * Shows a tip layout over a transparent window and closes itself with a fade and slide-down
 * animation when the tip area is tapped.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.sollenex.android.R;

public class StatusNotifyTipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen underneath shows through from the first frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_notify_tip);
        findViewById(R.id.rl_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusNotifyTipActivity.super.finish();
                // Called right after finish so this exit animation replaces the default
                // transition.
                overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);

            }
        });

    }

}
