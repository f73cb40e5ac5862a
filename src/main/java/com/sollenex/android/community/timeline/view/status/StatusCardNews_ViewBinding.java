/*
 * Wires StatusCardNews's four annotated view fields to children of the source view and clears them
 * again on unbind. ButterKnife.bind in StatusCardNews finds this class by its name and passes the
 * card as both target and source.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class StatusCardNews_ViewBinding implements Unbinder {
    private StatusCardNews target;

    @UiThread
    public StatusCardNews_ViewBinding(StatusCardNews target, View source) {
        this.target = target;

        // Each lookup throws with a message naming the field if the id is absent or the view has
        // another type, so the layout must contain all four ids with these types.
        target.newsTitleView = Utils.findRequiredViewAsType(source, R.id.newsTitle, "field 'newsTitleView'", TextView.class);
        target.newsContentView = Utils.findRequiredViewAsType(source, R.id.newsContent, "field 'newsContentView'", SnowBallTextView.class);
        target.newsImageView = Utils.findRequiredViewAsType(source, R.id.newsImage, "field 'newsImageView'", NetImageView.class);
        target.newsInfoView = Utils.findRequiredViewAsType(source, R.id.newsInfo, "field 'newsInfoView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusCardNews target = this.target;
        // A second unbind is rejected. The target reference is dropped before its fields are
        // nulled, so this object no longer holds the card.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.newsTitleView = null;
        target.newsContentView = null;
        target.newsImageView = null;
        target.newsInfoView = null;
    }
}
