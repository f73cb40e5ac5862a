/*
 * Renders the timeline row for layout cmy_timeline_refresh: convert casts each item to
 * PublicTimeline and hands it to bindView, which looks up the title TextView and styles it by
 * category. Category 9997 gets a fixed prompt text, the R.color.blu_level2 color, a refresh icon
 * on the right and a themed background. Any other category shows the item's data, or a fixed
 * fallback text when the data is empty, with plain styling and no icon or background. Rows with
 * non-empty data open NetworkHelpActivity on tap.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.R;
import com.sollenex.android.common.NetworkHelpActivity;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.PublicTimeline;

public class RefreshHolderProvider extends BaseItemProvider {
    private TextView titleView;
    private Context context;

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindView(helper, (PublicTimeline) data, position);
    }


    public RefreshHolderProvider(Context context) {
        this.context = context;
    }

    public void bindView(BaseViewHolder holder, PublicTimeline timeline, int position) {
        findViews(holder);
        if (timeline.getCategory() == 9997) {
            titleView.setText("\u4e0a\u6b21\u770b\u5230\u8fd9\u91cc \u70b9\u51fb\u5237\u65b0");
            titleView.setTextColor(ResourceUtil.getColor(R.color.blu_level2));
            titleView.setCompoundDrawables(null, null, ResourceUtil.getDrawable(R.drawable.publictimeline_icon_refresh), null);
            // The context given to the constructor must be an Activity, because this cast, and the
            // one in the else branch, throws ClassCastException for any other Context.
            titleView.setBackground(ResourceUtil.getAttrDrawable(R.attr.attr_refresh_text_bg, (Activity) context));
        } else {
            titleView.setText(TextUtils.isEmpty(timeline.getData()) ? "\u89c1\u5e95\u4e86\uff0c\u5148\u4f11\u606f\u4e00\u4e0b\u5427" : timeline.getData());
            titleView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color, (Activity) context));
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setBackground(null);
        }

        // The listener is set or cleared on every bind, so a reused view never keeps a tap action
        // from an earlier item; this test looks at the data, not at the category.
        if (!TextUtils.isEmpty(timeline.getData())) {
            titleView.setOnClickListener(v -> {
                openNetworkHelp(v);
            });
        } else {
            titleView.setOnClickListener(null);
        }
    }

    private void openNetworkHelp(View v) {
        Context context = this.context;
        context.startActivity(new Intent(context, NetworkHelpActivity.class));
    }

    private void findViews(BaseViewHolder holder) {
        titleView = (TextView) holder.getView(R.id.refresh_id);
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_refresh;
    }

    @Override
    public int viewType() {
        return 4;
    }

}
