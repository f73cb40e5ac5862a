/*
 * Shows a horizontally scrolling strip of hot-spot entries for one timeline row. The constructor
 * inflates the layout, binds the RecyclerView, sets the HOT_SPOT type and stores the holder as the
 * row's tag. bindItem decodes the entry's JSON data into a list of HotSpot and hands it to a new
 * HotSpotAdapter.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.community.adapter.HotSpotAdapter;
import com.sollenex.android.community.model.HotSpot;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.publictimeline.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.PublicTimelineItemFragmentV2;

import java.util.ArrayList;

public class HotSpotHolder extends PublicTimelineBaseHolder {

  @BindView(R.id.hot_spot)
  RecyclerView recyclerView;

  /**
   * Inflates against parent without attaching, so the RecyclerView's owner can add the view later.
   */
  public HotSpotHolder(ViewGroup parent, LayoutInflater inflater) {
    itemView = inflater.inflate(R.layout.cmy_timeline_hotspot, parent, false);
    ButterKnife.bind(this, itemView);

    type = PublicTimelineAdapterV2.TYPE.HOT_SPOT;
    itemView.setTag(this);
  }

  @Override
  public void bindItem(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions options) {
    // A new horizontal LinearLayoutManager and a new adapter are created on every bind, so a
    // recycled row keeps nothing from the previous entry.
    recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
    HotSpotAdapter adapter = new HotSpotAdapter(fragment.getContext(), null);
    // The JSON in timeline.getData() is read with a TypeToken so Gson yields an ArrayList of
    // HotSpot rather than untyped maps. The list is set on the adapter before the adapter is
    // attached to the RecyclerView.
    adapter.setHotSpots((ArrayList) GsonProvider.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotSpot>>() {
    }.getType()));
    recyclerView.setAdapter(adapter);
  }

}
