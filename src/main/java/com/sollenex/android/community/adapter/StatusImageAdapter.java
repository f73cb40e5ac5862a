/*
 * Binds a list of status image URLs to grid cells, each with a thumbnail and a label marking a GIF
 * or a long image. Cells are reused through an ImageViewHolder tag. A tap forwards the cell's
 * frame layout and URL to the ImageClickListener given to setListener.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppConstants;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.business.community.model.PicSize;

import java.util.List;

public class StatusImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageUrls;
    /**
     * Per-image sizes, looked up by position to decide the long-image label.
     */
    private List<PicSize> picSizes;
    private ImageClickListener listener;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public interface ImageClickListener {

        void onImageClicked(FrameLayout mImageFrameLayout, String url);
    }

    /**
     * The URL list must not be null, since getCount and getItem read it directly.
     */
    public StatusImageAdapter(Context context, List<String> imageUrls, List<PicSize> picSizes) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.picSizes = picSizes;
    }

    /**
     * Must be called before any image can be tapped, because a tap calls the listener directly.
     */
    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = View.inflate(context, R.layout.item_feed_card_image, null);
            holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.status_image_layout);
            holder.imageView = (NetImageView) convertView.findViewById(R.id.status_image);
            holder.tagView = (TextView) convertView.findViewById(R.id.status_image_tag);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        // Requests the image at the view's measured size at bind time, which is zero for a view
        // not yet laid out.
        holder.imageView.loadImageWithSize(imageUrls.get(position), holder.imageView.getMeasuredWidth(), holder.imageView.getMeasuredHeight());
        // The GIF label wins over the long-image label; otherwise the tag is hidden, so a reused
        // cell does not keep an earlier label.
        if (StatusUtil.isGif(imageUrls.get(position))) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(AppConstants.gifFormat);
        } else if (StatusUtil.isLongImage(picSizes, position)) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(AppConstants.longImageLabel);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // The holder is copied into a final local so the click lambda can capture it.
        final ImageViewHolder cur = holder;
        holder.imageView.setOnClickListener((View v) -> {
            onImageClick(cur, position, v);
        });

        return convertView;
    }

    private void onImageClick(ImageViewHolder cur, int position, View v) {
        listener.onImageClicked(cur.imageLayout, imageUrls.get(position));
    }


    public static class ImageViewHolder {

        private FrameLayout imageLayout;
        private NetImageView imageView;
        private TextView tagView;
    }
}
