/*
 * Shows a transparent, untitled overlay whose layout resource ID comes from the "layout" extra,
 * and closes at once if that ID is not positive. Each of the two buttons is wired only if the
 * inflated layout contains it. The setting button opens KLineSettingActivity, closes the overlay,
 * posts FlagHolder(false) on the default EventBus and reports a track event. The cancel button
 * closes, posts FlagHolder(true) and reports a different event. finish is overridden so every
 * close gets a fade transition.
 */
package com.sollenex.android.stockmodule.stockdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.KLineSettingActivity;
import com.sollenex.android.stockmodule.stockdetail.model.FlagHolder;

public class IncludingButtonGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background and the no-title feature are set before super.onCreate and before
        // any content is set, because requestWindowFeature is rejected once content has been
        // added.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the key is absent, so a missing "layout" extra takes the else
        // branch and the activity finishes without showing anything.
        int layoutId = bundle.getInt("layout");
        if (layoutId > 0) {
            View view = View.inflate(this, layoutId, null);
            setContentView(view);
            // Both buttons are optional in the chosen layout; a null lookup just skips wiring that
            // button.
            if (view.findViewById(R.id.guide_history_option_setting) != null) {
                view.findViewById(R.id.guide_history_option_setting).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(IncludingButtonGuideActivity.this, KLineSettingActivity.class);
                                // Setting type 1 is passed under "extra_kline_setting_type" for
                                // KLineSettingActivity to read.
                                intent.putExtra("extra_kline_setting_type", 1);
                                startActivity(intent);
                                finish();
                                // The flag is posted after finish() has been requested, so
                                // subscribers learn which button closed the overlay: false for the
                                // setting path, true for the cancel path.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(false));
                                EventFacade.report(new TrackEvent(1600, 166));
                            }
                        });
            }

            if (view.findViewById(R.id.guide_history_option_cancel) != null) {
                view.findViewById(R.id.guide_history_option_cancel).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(true));
                                EventFacade.report(new TrackEvent(1600, 167));
                            }
                        });
            }
            // Fade-in for opening; the matching fade-out is applied in finish.
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        } else {
            finish();
        }

    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so it replaces the default closing animation; these resources
        // come from the com.sollenex.temp R class rather than the module's own R.
        overridePendingTransition(com.sollenex.temp.R.anim.activity_fade_in, com.sollenex.temp.R.anim.activity_fade_out);
    }
}
