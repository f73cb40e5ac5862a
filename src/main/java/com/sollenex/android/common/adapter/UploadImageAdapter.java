/*
 * Backs a draggable image grid for uploads, holding file paths or http URLs in the inherited items
 * list. A trailing PATH_ADD marker draws as the add button. setItems appends the marker while
 * under maxCount, removeAt puts it back after any delete, and getSelectedPaths strips it for
 * callers. Tapping the marker opens the multi-image picker with request code 1005, whose result
 * the hosting activity must handle. Tapping an image opens a preview with request code 1006.
 */
package com.sollenex.android.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.ui.ImagePreviewActivity;

/**
 * 上传图片列表
 */
public class UploadImageAdapter extends DragGridView.DragGridAdapter {

    /**
     * Marker stored in items for the add cell; it must not equal any real path.
     */
    private final static String PATH_ADD = "file_path_add";

    private LayoutInflater inflater;
    private Context context;
    /**
     * Default limit of nine images, also passed to the picker as its selection count.
     */
    private int maxCount = 9; // 图片最大允许数量

    private OnDeleteListener deleteListener;

    public UploadImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void setItems(List list) {
        super.setItems(list);
        // The marker is added only below the limit: with maxCount 9, three paths give four cells,
        // while nine paths give nine cells and no add button.
        if (list.size() < maxCount) {
            items.add(PATH_ADD); // 添加加号
        }
    }

    @Override
    public boolean canDrag(int position) {
        // Dragging is off when only one image is allowed, and also when the grid has exactly two
        // cells, for example one image plus the add cell. Otherwise any in-range cell except the
        // marker can move.
        return maxCount != 1 && (maxCount <= 1 || items.size() != 2) && position >= 0 && position < items.size() && !PATH_ADD.equals(items.get(position)); // 加号不能拖动
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.cmy_list_item_upload_image, parent, false);
        //dragItemView 被拖动后进行隐藏
        if (getItemViewType(position) == 1) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        NetImageView imageView = (NetImageView) convertView.findViewById(R.id.image);
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete);
        ImageView gifTag = (ImageView) convertView.findViewById(R.id.gif_tag);

        String filePath = (String) items.get(position);

        if (filePath.equals(PATH_ADD)) {
            deleteButton.setVisibility(View.GONE);
            gifTag.setVisibility(View.GONE);
            bindAddButton(imageView);
        } else {
            // The gif tag is chosen by file extension, ignoring case.
            if (filePath.toLowerCase().endsWith(".gif")) {
                gifTag.setVisibility(View.VISIBLE);
            }

            deleteButton.setOnClickListener(v -> onDeleteClicked(position, v));

            // fix wrong image
            if (!(imageView.getTag() != null && imageView.getTag().equals(filePath))) {
                if (filePath.startsWith("http")) {
                    imageView.loadUrl(filePath);
                } else {
                    imageView.loadFile(filePath, 300, 300);
                }
                imageView.setTag(filePath);
            }
        }
        return convertView;
    }

    private void onDeleteClicked(int position, View view) {
        // The delete listener runs after the item is removed and the grid is refreshed.
        removeAt(position);

        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

    private void bindAddButton(NetImageView imageView) {
        if (AppEngine.getInstance().isNightMode()) {
            imageView.loadResource(R.drawable.add_photo_night, 300, 300);
        } else {
            imageView.loadResource(R.drawable.add_photo, 300, 300);
        }
        imageView.setOnClickListener(v -> openImagePicker(v));
        // This event is reported each time the add cell is bound, not when it is tapped.
        EventFacade.report(new TrackEvent(3100, 14));
    }


    private void openImagePicker(View v) {
        // The context must be an Activity. The picker starts with the camera shown, multi-select
        // on, the current images pre-selected and a cap of maxCount.
        MultiImageSelector.create().showCamera(true)
                .count(maxCount)
                .multi()
                .origin(getSelectedPaths())
                .start((Activity) context, 1005);
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<String>();
        // Copies items and drops the marker only when it is the last entry.
        selectedPaths.addAll(items);
        if (selectedPaths.size() > 0) {
            int last = selectedPaths.size() - 1;
            if (PATH_ADD.equals(selectedPaths.get(last))) {
                selectedPaths.remove(last); // 删除 加号
            }
        }
        return selectedPaths;
    }

    private void removeAt(int position) {
        items.remove(position);
        boolean shouldAdd = false;
        // After any removal the add cell must end the list. Deleting one of nine images in a full
        // grid with no marker leaves eight, so the marker is appended. If the marker is already
        // last nothing is added, and an emptied list gets just the marker.
        if (items.size() > 0) {
            int last = items.size() - 1;
            shouldAdd = PATH_ADD.equals(items.get(last));
        }
        if (!shouldAdd) {
            items.add(PATH_ADD); // 添加加号
        }
        notifyDataSetChanged();
    }


    //点击图片查看大图
    @Override
    public void onItemClick(int position) {
        // Negative positions and positions at or past the real image count, which covers the add
        // cell, are ignored. getSelectedPaths is built anew for both the check and the launch.
        if (position >= getSelectedPaths().size() || position < 0) return;

        ImagePreviewActivity.Companion.startPreviewWithModel((Activity) context, getSelectedPaths(), position, 1006);
    }


    public interface OnDeleteListener {
        void onDelete();
    }
}
