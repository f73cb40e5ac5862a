/*
 * Wires the header's view fields to children found under a given root, and clears them again. The
 * constructor looks up each id under source and fails when a view is missing or has the wrong
 * type; the field-name string is used in that error. unbind nulls every field and may run only
 * once.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class FeedCardHeaderView_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value here marks the bindings as cleared.
     */
    private FeedCardHeaderView target;

    @UiThread
    public FeedCardHeaderView_ViewBinding(FeedCardHeaderView target, View source) {
        this.target = target;

        // findRequiredViewAsType finds the view and casts it. findRequiredView, used for
        // toolsView, viewCountLayout and privacyTitle, returns a plain View.
        target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
        target.createdAt = Utils.findRequiredViewAsType(source, R.id.created_at, "field 'createdAt'", TextView.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", NetImageView.class);
        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", ViewGroup.class);
        target.verifiedType = Utils.findRequiredViewAsType(source, R.id.verified_type, "field 'verifiedType'", NetImageView.class);
        target.toolsView = Utils.findRequiredView(source, R.id.tools_view, "field 'toolsView'");
        target.viewCountLayout = Utils.findRequiredView(source, R.id.status_view_count, "field 'viewCountLayout'");
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'tvCount'", TextView.class);
        target.markHot = Utils.findRequiredViewAsType(source, R.id.mark_hot, "field 'markHot'", TextView.class);
        target.markAd = Utils.findRequiredViewAsType(source, R.id.mark_ad, "field 'markAd'", TextView.class);
        target.markPromotion = Utils.findRequiredViewAsType(source, R.id.mark_user_promotion, "field 'markPromotion'", TextView.class);
        target.closeAd = Utils.findRequiredViewAsType(source, R.id.ad_card_close, "field 'closeAd'", ImageView.class);
        target.privacyTitle = Utils.findRequiredView(source, R.id.privacy_title, "field 'privacyTitle'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedCardHeaderView target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binding drops its reference to the view.
        this.target = null;

        target.userName = null;
        target.createdAt = null;
        target.profileImage = null;
        target.nameLayout = null;
        target.verifiedType = null;
        target.toolsView = null;
        target.viewCountLayout = null;
        target.tvCount = null;
        target.markHot = null;
        target.markAd = null;
        target.markPromotion = null;
        target.closeAd = null;
        target.privacyTitle = null;
    }
}
