/*
 * Asks the user to rate the app and opens the store page if they accept. The prompt waits at least
 * 14 days between showings and is skipped once it has been shown twice. maybeShowRatingPrompt
 * checks the time and count kept in SnowballPrefs and schedules showRatingDialog. showRatingDialog
 * shows the dialog and only then records the time and raises the count.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.temp.AppBaseActivity;

public class RatingPrompt {

    /**
     * The handler is created when the class loads, so it posts to the looper of the thread that
     * first uses this class.
     */
    private static Handler handler = new Handler();

    public static boolean maybeShowRatingPrompt(final Activity activity) {

        // A stored time 100 days old or more (8640000000 ms) is reset to 0. The default of 0 on a
        // first run lets the 14-day check below pass.
        if (System.currentTimeMillis() - SnowballPrefs.getKeyRatingTipsShowTime(AppEngine.getInstance().getContext(), 0L) >= 24L * 60 * 60 * 1000 * 100) {
            SnowballPrefs.setKeyRatingTipsShowTime(AppEngine.getInstance().getContext(), 0L);
        }

        if (System.currentTimeMillis() - SnowballPrefs.getKeyRatingTipsShowTime(AppEngine.getInstance().getContext(), 0L) < 14L * 24 * 60 * 60 * 1000) {
            return false;
        }
        // Returning true means the dialog was scheduled. showRatingDialog can still skip it if the
        // activity is finishing or destroyed by then.
        if (SnowballPrefs.getKeyRatingTipsShowCount(AppEngine.getInstance().getContext(), 0) >= 2) {
            return false;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRatingDialog(activity);
            }
        }, 300);

        return true;
    }

    private static void showRatingDialog(final Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity instanceof AppBaseActivity) {

            if(((AppBaseActivity) activity).isDestroyed()) {
                return;
            }
        }

        AlertDialogBuilder.DialogBuilder.create(activity)
                .setMessage((CharSequence) ResourceUtil.getString(R.string.rating_tips))
                .setNegativeButton(ResourceUtil.getString(R.string.next_time))
                .setPositiveButton(ResourceUtil.getString(R.string.rating_now), new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMarket();
                    }
                })
                .show();

        // Time and count are saved only after the dialog is shown, so a skipped dialog does not
        // use up a prompt.
        SnowballPrefs.setKeyRatingTipsShowTime(AppEngine.getInstance().getContext(), System.currentTimeMillis());
        int version = SnowballPrefs.getKeyRatingTipsShowCount(AppEngine.getInstance().getContext(), 0);
        SnowballPrefs.setKeyRatingTipsShowCount(AppEngine.getInstance().getContext(), version + 1);
    }

    private static void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + AppEngine.getInstance().getContext().getPackageName());
            LogManager.instance.debug("rate uri = " + uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK allows starting from a context that is not an Activity. When no app handles
            // the market URI, the start throws and a toast is shown instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppEngine.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(R.string.no_market_installed);
        }
    }

}
