/*
 * Assigns each @BindView field of StatusCardCube from the view with the matching id under source,
 * and nulls all of them on unbind. header is looked up as a plain View, and the rest are cast to
 * TextView or LinearLayout. A missing id or wrong type throws, and the message names the field.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardCube_ViewBinding implements Unbinder {
    private StatusCardCube target;

    /**
     * ButterKnife.bind(this) passes the card as both target and source, so ids are searched within
     * the layout its constructor added.
     */
    @UiThread
    public StatusCardCube_ViewBinding(StatusCardCube target, View source) {
        this.target = target;

        target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.valueTv = Utils.findRequiredViewAsType(source, R.id.row_value, "field 'valueTv'", TextView.class);
        target.labelTv = Utils.findRequiredViewAsType(source, R.id.row_value_label, "field 'labelTv'", TextView.class);
        target.ownerName = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", TextView.class);
        target.followedText = Utils.findRequiredViewAsType(source, R.id.text_followed, "field 'followedText'", TextView.class);
        target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tagsView'", LinearLayout.class);
        target.marketTv = Utils.findRequiredViewAsType(source, R.id.text_market, "field 'marketTv'", TextView.class);
        target.spCubeFlag = Utils.findRequiredViewAsType(source, R.id.sp_tag, "field 'spCubeFlag'", TextView.class);
        target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
        target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
        target.buyCube = Utils.findRequiredViewAsType(source, R.id.btn_buy_cube, "field 'buyCube'", TextView.class);
    }

    /**
     * Drops the target reference before clearing fields, so a second call throws instead of
     * clearing twice. Only the field references are cleared; the views stay attached to the card.
     */
    @Override
    @CallSuper
    public void unbind() {
        StatusCardCube target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.title = null;
        target.valueTv = null;
        target.labelTv = null;
        target.ownerName = null;
        target.followedText = null;
        target.tagsView = null;
        target.marketTv = null;
        target.spCubeFlag = null;
        target.followBtn = null;
        target.followedBtn = null;
        target.buyCube = null;
    }
}
