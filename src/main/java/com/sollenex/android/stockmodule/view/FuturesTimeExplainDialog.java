/*
 * Shows a fixed layout in a dialog with no title bar, which a tap outside does not close. onStart
 * sizes it to 80% of the screen width and centres it.
 */
package com.sollenex.android.stockmodule.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;

public class FuturesTimeExplainDialog extends Dialog {

    private Context context;

    public FuturesTimeExplainDialog(Context context) {
        super(context, R.style.DialogTransTheme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not dismiss it; the close button wired below does.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.future_deal_time_info_dialog);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();

        // The width is recomputed from the application context on every start. For example, a
        // 1080px-wide screen gives (int)(1080 × 0.8) = 864px. The height wraps the content.
        int dialogWidth = (int) (DisplayUtils.getScreenWidthCompat(AppContext.AppContextHolder.getApplicationContext()) * 0.8f);

        layout.width = dialogWidth;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.gravity = Gravity.CENTER;

        window.setAttributes(layout);
    }
}
