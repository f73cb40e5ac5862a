// Stand-in for me.nereo.multi_image_selector.MultiImageSelector (the multi-image-selector picker
// library, which no registry serves): its builder with the members the app calls. start() opens
// the app's own picker (common.multiImageSelector.MultiImageSelectorActivity, which takes the same
// extras), whose result carries the picked paths under EXTRA_RESULT.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.common.multiImageSelector.MultiImageSelectorActivity;

import java.util.ArrayList;

public class MultiImageSelector {

    /** The extra of the picked paths in the library's result. */
    public static final String EXTRA_RESULT = "select_result";

    private boolean showCamera = true;
    private int count = 9;
    private boolean multi = true;
    private ArrayList<String> origin;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        multi = false;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", count);
        // The picker's mode 1 ticks several pictures; any other mode returns the first tapped.
        intent.putExtra("select_count_mode", multi ? 1 : 0);
        if (origin != null) {
            intent.putStringArrayListExtra("default_selected_list", origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
