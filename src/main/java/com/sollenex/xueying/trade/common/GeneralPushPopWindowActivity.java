/*
 * Shows a full-screen popup image built from the GeneralPushPopWindow passed in the launching
 * intent, and records its id as shown once the views are set up. Tapping the image opens the
 * popup's destination through UrlRouter.openLink and closes; the close button only closes.
 * Display, image tap and close each report their own tracking action, tagged with the popup id and
 * destination url.
 */
package com.sollenex.xueying.trade.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.xueying.trade.model.GeneralPushPopWindow;
import com.sollenex.xueying.trade.R;

public class GeneralPushPopWindowActivity extends Activity {

    private GeneralPushPopWindow pushPopWindow;

    private View.OnClickListener imageClickListener = view -> onImageClicked(view);

    private View.OnClickListener closeClickListener = view -> onCloseClicked(view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // The popup arrives as a parcelable extra; every later step reads this field, so it
            // must be set before setupViews runs.
            pushPopWindow = getIntent().getParcelableExtra("extra_general_push_pop_window");
        }

        StatusBarUtil2.applyTransparentWindow(this, true);
        setContentView(R.layout.xy_trade_general_push_pop_window);
        setupViews();

        // Recording happens after the layout and listeners are in place, once per creation of this
        // activity.
        PushPopWindowRecord.getInstance().recordShown(pushPopWindow.getId());
    }

    private void setupViews() {
        String imgUrl = pushPopWindow.getImgUrl();

        NetImageView pushlImg = findViewById(R.id.pop_window_image);
        pushlImg.setImageUrl(imgUrl);
        pushlImg.setOnClickListener(imageClickListener);
        findViewById(R.id.pop_window_close).setOnClickListener(closeClickListener);
        trackEvent(20000, 18);
    }

    private void onImageClicked(View view) {
        UrlRouter.openLink(pushPopWindow.getDestinationUrl(), this);
        finish();
        // Passing 0, 0 removes the exit animation, so the popup disappears at once.
        overridePendingTransition(0, 0);
        trackEvent(20000, 19);
    }

    private void onCloseClicked(View view) {
        finish();
        overridePendingTransition(0, 0);
        trackEvent(20000, 20);
    }

    /**
     * Each event carries the popup id as a string and its destination url.
     */
    private void trackEvent(int pageId, int action) {
        TrackEvent event = new TrackEvent(pageId, action);
        event.addProperty("page", String.valueOf(pushPopWindow.getId()));
        event.addProperty("url", pushPopWindow.getDestinationUrl());
        EventFacade.report(event);
    }
}
