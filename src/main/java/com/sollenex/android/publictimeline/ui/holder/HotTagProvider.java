/*
 * Draws the hot tag row of the public timeline list. Each convert parses the row's JSON data into
 * a list of HotTag and rebuilds the row's container with one TextView per tag. Clicking a tag
 * hands that tag to the listener given at construction. The adapter matches rows to this provider
 * by viewType 6 and inflates layout() for them.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.community.adapter.HotTagListener;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.PublicTimeline;

import java.util.ArrayList;

/** The hot tags of the public timeline (row 9996): choosing one refreshes the timeline for it. */
public class HotTagProvider extends BaseItemProvider<PublicTimeline, BaseViewHolder> {

    private final Context context;
    private final HotTagListener.OnHotTagClickListener listener;

    public HotTagProvider(Context context, HotTagListener.OnHotTagClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder helper, PublicTimeline timeline, int position) {
        // The anonymous TypeToken keeps the generic element type, so Gson builds HotTag objects
        // instead of generic maps.
        ArrayList<HotTag> tags = GsonHolder.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotTag>>() {
        }.getType());
        LinearLayout container = helper.getView(R.id.hot_tags);
        // A recycled row still holds the previous item's tag views, so clearing first stops tags
        // piling up across binds.
        container.removeAllViews();
        for (HotTag tag : tags) {
            TextView tagView = new TextView(context);
            tagView.setText(tag.getName());
            tagView.setOnClickListener(v -> listener.onHotTagClick(tag));
            // A width of 0 with weight 1 splits the row equally, so four tags each take a quarter
            // of the width.
            container.addView(tagView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public int layout() {
        return R.layout.cmy_timeline_hottag;
    }

    @Override
    public int viewType() {
        return 6;
    }
}
