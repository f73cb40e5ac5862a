/*
 * Builds one custom-view Toast, themed from the current context and placed just above the screen
 * centre, and exposes chained setters over it. The Toast sits in a static field shared by all
 * instances. Each new CommonToast therefore cancels and replaces the toast an earlier instance
 * made. Typical use is new CommonToast().setText(...).setDuration(...).show(). The static cancel()
 * clears the shared toast from anywhere.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.util.ResourceUtil;

public class CommonToast{

    /**
     * Shared across instances: the constructor overwrites it and cancel() sets it back to null.
     */
    private static Toast toast;
    private TextView text;
    private ImageView icon;


    public CommonToast() {
        initView(AppEngine.getInstance().getContext());

    }
    private void initView(Context context) {
        cancel();
        toast = new Toast(context);
        // Shifts the toast up by 5% of the screen height; on a 2000px screen the offset is -100.
        int offsetY = (int) (-DensityUtils.getScreenHeight(context)* 0.05f);
        toast.setGravity(Gravity.CENTER, 0, offsetY);
        View view = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_toast, null);
        Drawable bg = ResourceUtil.getThemeDrawable(R.attr.attr_bg_toast, context.getTheme());
        if (bg==null){
            bg=DrawableUtil
                    .getDrawable(context.getResources(),
                            R.drawable.bg_toast_common);
        }
        view.setBackground(bg);
        icon = (ImageView) view.findViewById(R.id.widget_toast_icon);
        text = (TextView) view.findViewById(R.id.widget_toast_text);
        toast.setView(view);

    }
    public static void cancel(){
        if (toast!=null){
            toast.cancel();
            toast =null;
        }
    }


    public CommonToast setText(CharSequence charSequence) {
        text.setText(charSequence);
        return this;
    }
    public CommonToast show() {
        toast.show();
        return this;
    }

    public CommonToast setDuration(int duration){
        toast.setDuration(duration);
        return this;
    }
}
