package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.community.model.HotSpot;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of the public timeline's hot block (its hot spots). Each row carries its
 * HotSpot as its tag and hands clicks to the listener given, if any. The tree's HotSpot holds no
 * fields, so a row has nothing of its own to show.
 */
public class HotSpotAdapter extends RecyclerView.Adapter<HotSpotAdapter.HotSpotViewHolder> {

    private final Context context;
    private final View.OnClickListener listener;
    private List<HotSpot> hotSpots = new ArrayList<>();

    public HotSpotAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A null list shows no rows. */
    public void setData(List<HotSpot> hotSpots) {
        this.hotSpots = hotSpots != null ? hotSpots : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setHotSpots(ArrayList<HotSpot> hotSpots) {
        setData(hotSpots);
    }

    @Override
    public HotSpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new HotSpotViewHolder(row);
    }

    @Override
    public void onBindViewHolder(HotSpotViewHolder holder, int position) {
        holder.itemView.setTag(hotSpots.get(position));
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return hotSpots.size();
    }

    static class HotSpotViewHolder extends RecyclerView.ViewHolder {
        HotSpotViewHolder(View itemView) {
            super(itemView);
        }
    }
}
