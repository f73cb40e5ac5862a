package com.sollenex.fund.commonlib.multiImageSelector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the fund picker (MultiImageSelectorActivity) with the options its caller sets; the picked paths come
 * back to the caller's activity under "select_result". Written from its one caller, CommonServiceProvider.
 */
public class ImageSelector {

    private boolean showCamera = true;
    private int count = 9;
    private boolean multi = true;
    private ArrayList<String> origin;

    public static ImageSelector create() {
        return new ImageSelector();
    }

    public ImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public ImageSelector single() {
        multi = false;
        return this;
    }

    public ImageSelector multi() {
        multi = true;
        return this;
    }

    public ImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", count);
        // Mode 1 ticks several pictures; any other mode returns the first one tapped.
        intent.putExtra("select_count_mode", multi ? 1 : 0);
        if (origin != null) {
            intent.putStringArrayListExtra("default_list", origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
