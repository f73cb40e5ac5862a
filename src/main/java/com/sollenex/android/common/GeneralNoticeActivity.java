/*
 * Shows a general notice only when the id in the intent matches the notice that AdClickReporter
 * holds at that moment; otherwise the page closes before any view is wired. The notice's picture
 * loads in the background, and the load is cancelled in onDestroy. A tap anywhere on the notice
 * opens its url, if it has one, and closes the page.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;

import io.reactivex.disposables.Disposable;

/**
 * Shows the stored general notice named by extra_notice_id: its picture, which opens its url when
 * tapped, and a close button. A notice that is no longer stored closes the page at once.
 */
public class GeneralNoticeActivity extends Activity {
    private Disposable imageLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_general_notice);

        final JsonObject notice = AdClickReporter.getInstance().getNotice();
        long noticeId = getIntent().getLongExtra("extra_notice_id", 0);
        // A missing extra reads as 0, so a launch without an id, or with the id of a notice that
        // has since been replaced, closes at once.
        if (notice == null || noticeId == 0 || noticeId != AdClickReporter.getInstance().getNoticeId()) {
            close();
            return;
        }

        final ImageView image = findViewById(R.id.iv_notice);
        if (notice.has("picurl")) {
            // A failed load is ignored and leaves the picture empty. The handle is kept so
            // onDestroy can cancel a load that is still running.
            imageLoad = ImageLoader.INSTANCE.load(new ImageRequest2().url(notice.get("picurl").getAsString()))
                    .subscribe(image::setImageBitmap, error -> { });
        }
        findViewById(R.id.rl_general_notice).setOnClickListener(v -> {
            if (notice.has("url")) {
                UrlRouter.openUrl(notice.get("url").getAsString(), this);
            }
            close();
        });
        findViewById(R.id.ib_close).setOnClickListener(v -> close());
    }

    private void close() {
        finish();
        // Called after finish, this removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The handle is null when there was no picurl or the page closed early.
        if (imageLoad != null) {
            imageLoad.dispose();
        }
        super.onDestroy();
    }
}
