/*
 * Shows a timeline entry as a four-column grid of tags. The constructor inflates the layout and
 * binds the RecyclerView through the generated binding. Each bindData call parses the entry's JSON
 * data into a list of HotTag objects and gives it to a new HotTagAdapter.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.sollenex.android.R;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.adapter.HotTagAdapter;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

import java.util.ArrayList;

public class HotTagHolder extends PublicTimelineBaseHolder {

    @BindView(R.id.hot_spot)
    RecyclerView recyclerView;

    public HotTagHolder(ViewGroup parent, LayoutInflater inflater) {
        super();
        view = inflater.inflate(R.layout.cmy_timeline_hottag, parent, false);
        ButterKnife.bind(this, view);
        type = PublicTimelineAdapterV2.TYPE.HOT_TAG;
        // Storing the holder as the view's tag lets code that only has the inflated view get back
        // to this holder.
        view.setTag(this);
    }

    @Override
    public void bindData(@NonNull  PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, final int position, @NonNull d_2 imageLoader, @NonNull c_2 displayListener) {
        // A new four-column layout manager is set on every bind, replacing the one left by an
        // earlier bind of this recycled holder.
        GridLayoutManager manager = new GridLayoutManager(fragment.getContext(), 4);
        recyclerView.setLayoutManager(manager);

        // The data string must be a JSON array. The anonymous TypeToken keeps the generic element
        // type, so Gson builds HotTag objects rather than maps.
        ArrayList<HotTag> list = GsonProvider.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotTag>>() {}.getType());
        HotTagAdapter adapter = new HotTagAdapter(fragment, list);
        recyclerView.setAdapter(adapter);
    }
}
