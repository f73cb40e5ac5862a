/*
 * Grid adapter that shows at most nine image URLs. It inflates or recycles one cell per position
 * and caches the cell's frame, image and tag views in a holder. It then hands those views and the
 * URL to a listener, which does all of the actual loading and decorating. When no listener is set,
 * cells come back empty.
 */
package com.sollenex.android.community.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private String[] images;
    private OnImageShowListener listener;

    public ImageGridAdapter(Context context, String[] images, OnImageShowListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Caps the grid at nine cells; for example, 12 URLs still yield 9, so positions 9 to 11
        // are never requested.
        return images.length <= 9 ? images.length : 9;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        View target = convertView;
        // A fresh cell stores its holder as the view tag, and recycled cells read it back. That
        // skips the findViewById lookups on reuse.
        if (convertView == null) {
            holder = new ImageViewHolder();
            target = View.inflate(context, R.layout.item_feed_card_image, null);
            holder.imageLayout = (FrameLayout) target.findViewById(R.id.status_image_layout);
            holder.image = (NetImageView) target.findViewById(R.id.status_image);
            holder.tagView = (TextView) target.findViewById(R.id.status_image_tag);
            target.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // The listener receives the recycled views on every bind, so it must reset whatever it
        // changed for a previous position.
        if (listener != null) {
            listener.imageShow(holder.imageLayout, holder.image, holder.tagView, images[position], position);
        }
        return target;
    }

    public interface OnImageShowListener {
        void imageShow(FrameLayout layout, NetImageView image, TextView tagView, String url, int position);
    }

    public static class ImageViewHolder {
        private FrameLayout imageLayout;
        private NetImageView image;
        private TextView tagView;
    }
}
