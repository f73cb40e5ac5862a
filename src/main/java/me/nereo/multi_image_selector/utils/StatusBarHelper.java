package me.nereo.multi_image_selector.utils;

import android.app.Activity;
import android.view.View;

/** The preview is dark: its status bar shows light icons. */
public class StatusBarHelper {
    public static void setup(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
