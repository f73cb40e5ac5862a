/*
 * Static helpers for the status screens. `openStatusAuthor` opens a status's author either as a
 * symbol page or as a user profile, then reports one tracking event. `extractParenthesized` pulls
 * that symbol out of the screen name. `setVisibleOrHideLater` hides a view after a delay.
 */
package com.sollenex.android.community.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;

public class StatusNavigator {

    /**
     * 跳转到动态的发布者
     */
    public static void openStatusAuthor(Status status, String from, Context context) {
        // With no status or no user, nothing is opened and no event is reported.
        if (status == null || status.getUser() == null) return;
        User user = status.getUser();
        //用户id没有，按 symbol 跳转
        boolean targetStock = user.getUserId() == 0
                && !TextUtils.isEmpty(user.getScreenName());

        // Built before the branch so each branch can add its own key, symbol or author_id. The
        // shared keys are added after the branch.
        TrackEvent event = new TrackEvent(1700, 23);
        if (targetStock) {
            //取 screen name 括号内的 symbol
            String symbol = extractParenthesized(user.getScreenName());
            Intent intent = IntentFactory.createSymbolIntent(context, symbol);
            intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
            intent.putExtra("extra_from_status_source", status.getFrom());
            intent.putExtra("extra_come_from_type", StockCodeMapper.getRangeCode(8));
            context.startActivity(intent);
            event.addProperty("symbol", symbol);
        } else {
            Intent intent = new Intent(context, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
            intent.putExtra("extra_from_status_source", status.getFrom());
            context.startActivity(intent);
            event.addProperty("author_id", String.valueOf(user.getUserId()));
        }
        event.addProperty("status_id", String.valueOf(status.getStatusId()));
        event.addProperty("location", from);
        event.addProperty("source", status.getFrom());
        EventFacade.report(event);
    }

    /**
     * Expects a '(' somewhere before the last ')'. Both are searched from the end, so "Alpha(XYZ)"
     * gives start 5 and end 9, and substring(6, 9) returns "XYZ".
     */
    public static String extractParenthesized(String from) {
        int start = from.lastIndexOf("(");
        int end = from.lastIndexOf(")");
        return from.substring(start+1, end);
    }


    /**
     * Showing takes effect at once, while hiding waits one second.
     */
    public static void setVisibleOrHideLater(View view, boolean visible) {
        if (!visible) {
            view.postDelayed(() -> hideView(view), 1000);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the view keeps its layout space.
     */
    private static void hideView(View view) {
        if (view != null) view.setVisibility(View.INVISIBLE);
    }
}
