/*
 * Builds a title-less dialog that shows a progress layout with a message over a dimmed,
 * full-screen, transparent window. All setup happens in the constructor, so the dialog is ready to
 * show once built.
 */
package com.sollenex.android.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int resid) {
        // Resolves the string resource and reuses the message constructor.
        this(context, context.getString(resid));
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        // Must run before setContentView, as the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取progress view
        ErrorNotifier.cancelToast();
        // The layout must provide a TextView load_more_text and a view load_more_container whose
        // parent is a LinearLayout, as the casts below require.
        setContentView(R.layout.common_ui_widget_progress_view);

        Window ww = getWindow();

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, then stretches the window to match its
        // parent in both directions and centers it.
        wlp.copyFrom(ww.getAttributes());
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        ww.setAttributes(wlp);
        ww.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A fully transparent background leaves only the dim behind the progress view.
        ww.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        TextView tv = (TextView) findViewById(R.id.load_more_text);
        tv.setText(message);

        View loadMoreView = findViewById(R.id.load_more_container);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)loadMoreView.getLayoutParams();
        // Ten percent of the window content height, e.g. 1800 px gives a 180 px bottom margin.
        lp.bottomMargin = (int)(DisplayUtils.getWindowContentHeight(getContext()) * 0.1f);
        loadMoreView.setLayoutParams(lp);
    }
}
