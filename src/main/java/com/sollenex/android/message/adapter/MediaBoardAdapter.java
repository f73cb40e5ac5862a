/*
 * Supplies a fixed grid of media actions (camera, photo, stock and card), each with a label, a
 * numeric id and an icon. buildItems runs once in the constructor and picks night or day icons
 * from AppEngine's night-mode flag at that moment, so a later mode switch doesn't change this
 * adapter's icons. Two blank entries pad the list to six, and the view holder hides any entry
 * whose id is 0. getItemId returns each entry's own id rather than its position, so item clicks
 * report 1 to 4 for actions and 0 for padding.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.community.model.Talk;

import java.util.ArrayList;
import java.util.List;

public class MediaBoardAdapter extends BaseAdapter {

    public static class MediaBoardItem {
        public String label;
        public int id;
        public int iconRes;
    }

    private Context context;
    private LayoutInflater inflater;
    private Talk talk;
    private List<MediaBoardItem> items;

    public MediaBoardAdapter(Context context, Talk talk) {
        this.context = context;
        this.talk = talk;
        this.inflater = LayoutInflater.from(this.context);
        this.items = buildItems();
    }

    private List<MediaBoardItem> buildItems() {
    	// Read once here, so the icon choice is fixed for the life of this adapter.
    	boolean isNight = AppEngine.getInstance().isNightMode();

        List<MediaBoardItem> items = new ArrayList<MediaBoardItem>();

        MediaBoardItem cameraItem = new MediaBoardItem();
        cameraItem.label = "拍照";
        cameraItem.id = 1;
        cameraItem.iconRes = isNight? R.drawable.icon_im_camera_night : R.drawable.icon_im_camera;
        items.add(cameraItem);

        MediaBoardItem photoItem = new MediaBoardItem();
        photoItem.label = "图片";
        photoItem.id = 2;
        photoItem.iconRes = isNight? R.drawable.icon_im_photo_night : R.drawable.icon_im_photo;
        items.add(photoItem);

        MediaBoardItem stockItem = new MediaBoardItem();
        stockItem.label = "股票";
        stockItem.id = 3;
        stockItem.iconRes = isNight? R.drawable.icon_im_stock_night : R.drawable.icon_im_stock;
        items.add(stockItem);

        MediaBoardItem idCardItem = new MediaBoardItem();
        idCardItem.label = "名片";
        idCardItem.id = 4;
        idCardItem.iconRes = isNight? R.drawable.icon_im_idcard_night : R.drawable.icon_im_idcard;
        items.add(idCardItem);

        // One default-constructed item, with id 0 and no label or icon, is added twice as blank
        // fillers.
        MediaBoardItem fillItem = new MediaBoardItem();
        items.add(fillItem);
        items.add(fillItem);

        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id, so positions 4 and 5 both report 0.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_media_board_item, parent, false);
            // The holder is attached only on first inflate; recycled views reuse it.
            convertView.setTag(MediaItemViewHolder.create(convertView));
        }
        MediaItemViewHolder holder = (MediaItemViewHolder) convertView.getTag();
        MediaBoardItem item = items.get(position);
        holder.bind(item);
        return convertView;
    }

    private static class MediaItemViewHolder {

        public ImageView icon;
        public TextView label;

        public static MediaItemViewHolder create(View view) {
            MediaItemViewHolder holder = new MediaItemViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.im_media_board_image);
            holder.label = (TextView) view.findViewById(R.id.im_media_board_text);
            return holder;
        }

        public void bind(MediaBoardItem item) {
            // Visibility is reset first, because a recycled cell may have been hidden by a filler.
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the cell's space, so the remaining grid cells stay aligned.
            if (item.id == 0) {
                icon.setVisibility(View.INVISIBLE);
                label.setVisibility(View.INVISIBLE);
            } else if (item.id == 7) {
                icon.setImageResource(R.drawable.kb_icon_tool_add);
                label.setText("");
            } else if (item.id > 0) {
                icon.setImageResource(item.iconRes);
                label.setText(item.label);
            }
        }
    }
}
