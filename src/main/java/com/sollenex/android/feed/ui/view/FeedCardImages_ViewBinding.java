/*
 * Connects each FeedCardImages view field to its layout id and clears them again. The constructor
 * looks up every required view under source and checks its type, so a missing or wrongly typed
 * view makes binding fail. unbind nulls the same fields and may run only once: a second call
 * throws IllegalStateException.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;

public class FeedCardImages_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    private FeedCardImages target;

    @UiThread
    public FeedCardImages_ViewBinding(FeedCardImages target, View source) {
        this.target = target;

        target.statusSingleImageLayout = Utils.findRequiredViewAsType(source, R.id.status_single_image_layout, "field 'statusSingleImageLayout'", FrameLayout.class);
        target.statusSingleImage = Utils.findRequiredViewAsType(source, R.id.status_single_image, "field 'statusSingleImage'", NetImageView.class);
        target.statusSingleImageTag = Utils.findRequiredViewAsType(source, R.id.status_single_image_tag, "field 'statusSingleImageTag'", TextView.class);
        target.statusImageLayout1 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_1, "field 'statusImageLayout1'", FrameLayout.class);
        target.statusImage1 = Utils.findRequiredViewAsType(source, R.id.status_image_1, "field 'statusImage1'", NetImageView.class);
        target.statusImageTag1 = Utils.findRequiredViewAsType(source, R.id.status_image_tag_1, "field 'statusImageTag1'", TextView.class);
        target.statusImageLayout2 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_2, "field 'statusImageLayout2'", FrameLayout.class);
        target.statusImage2 = Utils.findRequiredViewAsType(source, R.id.status_image_2, "field 'statusImage2'", NetImageView.class);
        target.statusImageTag2 = Utils.findRequiredViewAsType(source, R.id.status_image_tag_2, "field 'statusImageTag2'", TextView.class);
        target.statusImageLayout3 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_3, "field 'statusImageLayout3'", FrameLayout.class);
        target.statusImage3 = Utils.findRequiredViewAsType(source, R.id.status_image_3, "field 'statusImage3'", NetImageView.class);
        target.statusImageTag3 = Utils.findRequiredViewAsType(source, R.id.status_image_tag_3, "field 'statusImageTag3'", TextView.class);
        target.gvImages = Utils.findRequiredViewAsType(source, R.id.gv_images, "field 'gvImages'", NoScrollNoTouchGridView.class);
        // viewPlaceholder is fetched as a plain View, so only its presence is checked, not its
        // type.
        target.viewPlaceholder = Utils.findRequiredView(source, R.id.view_placeholder, "field 'viewPlaceholder'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedCardImages target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any repeated unbind call fails the null check above.
        this.target = null;

        target.statusSingleImageLayout = null;
        target.statusSingleImage = null;
        target.statusSingleImageTag = null;
        target.statusImageLayout1 = null;
        target.statusImage1 = null;
        target.statusImageTag1 = null;
        target.statusImageLayout2 = null;
        target.statusImage2 = null;
        target.statusImageTag2 = null;
        target.statusImageLayout3 = null;
        target.statusImage3 = null;
        target.statusImageTag3 = null;
        target.gvImages = null;
        target.viewPlaceholder = null;
    }
}
