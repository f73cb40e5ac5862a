package com.sollenex.android.status.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimeline;

/**
 * The picture grid of a status card: at most nine cells, each filled by the card's binder (the
 * picture, and the GIF mark over it).
 */
public class StatusImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] urls;
    private final ImageBinder binder;
    private PublicTimeline publicTimeline;

    public StatusImageGridAdapter(Context context, String[] urls, ImageBinder binder) {
        this.context = context;
        this.urls = urls;
        this.binder = binder;
    }

    /** The timeline item the grid's card belongs to, when it is shown on the public timeline. */
    public void setPublicTimeline(PublicTimeline publicTimeline) {
        this.publicTimeline = publicTimeline;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Math.min(urls.length, 9);
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.cmy_item_status_grid_image, null);
        }
        binder.bind((FrameLayout) view.findViewById(R.id.status_image_layout),
                (NetImageView) view.findViewById(R.id.status_image),
                (ImageView) view.findViewById(R.id.status_image_gif), urls[position], position);
        return view;
    }

    /** Fills one cell; called for new and recycled cells alike. */
    public interface ImageBinder {
        void bind(FrameLayout layout, NetImageView image, ImageView gif, String url, int position);
    }
}
