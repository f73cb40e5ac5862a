/*
 * Looks up each image container, image view, badge view, the grid and the placeholder of a
 * StatusCardImages by id, and assigns them to the view's fields. unbind() clears the same fields
 * again. Construct once the view's hierarchy is inflated, and call unbind() no more than once.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;

public class StatusCardImages_ViewBinding implements Unbinder {
  /**
   * View whose fields are filled; nulled by unbind() to detect a repeated call.
   */
  private StatusCardImages target;

  @UiThread
  public StatusCardImages_ViewBinding(StatusCardImages target, View source) {
    this.target = target;

    target.statusSingleImageLayout = Utils.findRequiredViewAsType(source, R.id.status_single_image_layout, "field 'statusSingleImageLayout'", FrameLayout.class);
    target.statusSingleImage = Utils.findRequiredViewAsType(source, R.id.status_single_image, "field 'statusSingleImage'", NetImageView.class);
    target.statusSingleImageGif = Utils.findRequiredViewAsType(source, R.id.status_single_image_gif, "field 'statusSingleImageGif'", ImageView.class);
    target.statusImageLayout1 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_1, "field 'statusImageLayout1'", FrameLayout.class);
    target.statusImage1 = Utils.findRequiredViewAsType(source, R.id.status_image_1, "field 'statusImage1'", NetImageView.class);
    target.statusImageGif1 = Utils.findRequiredViewAsType(source, R.id.status_image_gif_1, "field 'statusImageGif1'", ImageView.class);
    target.statusImageLayout2 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_2, "field 'statusImageLayout2'", FrameLayout.class);
    target.statusImage2 = Utils.findRequiredViewAsType(source, R.id.status_image_2, "field 'statusImage2'", NetImageView.class);
    target.statusImageGif2 = Utils.findRequiredViewAsType(source, R.id.status_image_gif_2, "field 'statusImageGif2'", ImageView.class);
    target.statusImageLayout3 = Utils.findRequiredViewAsType(source, R.id.status_image_layout_3, "field 'statusImageLayout3'", FrameLayout.class);
    target.statusImage3 = Utils.findRequiredViewAsType(source, R.id.status_image_3, "field 'statusImage3'", NetImageView.class);
    target.statusImageGif3 = Utils.findRequiredViewAsType(source, R.id.status_image_gif_3, "field 'statusImageGif3'", ImageView.class);
    target.gvImages = Utils.findRequiredViewAsType(source, R.id.gv_images, "field 'gvImages'", NoScrollNoTouchGridView.class);
    // Only the placeholder is looked up without a type, so any view with this id is accepted.
    target.viewPlaceholder = Utils.findRequiredView(source, R.id.view_placeholder, "field 'viewPlaceholder'");
  }

  /**
   * Overrides must call super so these fields are still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    StatusCardImages target = this.target;
    // A second unbind() throws here instead of running again on a view that has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusSingleImageLayout = null;
    target.statusSingleImage = null;
    target.statusSingleImageGif = null;
    target.statusImageLayout1 = null;
    target.statusImage1 = null;
    target.statusImageGif1 = null;
    target.statusImageLayout2 = null;
    target.statusImage2 = null;
    target.statusImageGif2 = null;
    target.statusImageLayout3 = null;
    target.statusImage3 = null;
    target.statusImageGif3 = null;
    target.gvImages = null;
    target.viewPlaceholder = null;
  }
}
