/*
 * Supplies a grid of emoticon images: each position shows the drawable at the same index of the
 * list passed in, inside an ImageView that fills the column width at a fixed height, with vertical
 * padding and a selector background taken from the theme. A recycled view is reused when the grid
 * hands back an ImageView.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.util.List;

public class EmotionGridAdapter extends BaseAdapter {

    private Context context = null;
    private List<Drawable> drawables = null;

    public EmotionGridAdapter(Context context, List<Drawable> drawablesList) {
        this.context = context;
        this.drawables = drawablesList;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list passed to the constructor, which is held as
        // given, so its size at call time decides how many cells exist.
        return drawables.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgView = null;
        // A recycled view that is not an ImageView is dropped and a fresh one built, so the cast
        // below cannot fail.
        if(convertView == null)
            imgView = createImageView();
        else if(convertView instanceof ImageView)
            imgView = (ImageView)convertView;
        else
            imgView = createImageView();
        imgView.setImageDrawable(drawables.get(position));
        // The background is applied again on every bind, using the context's current theme.
        ViewUtils2.setBackground(imgView, ResourceUtil.getThemeDrawable(R.attr.attr_bg_emoji_selector, context.getTheme()));
        return imgView;
    }

    private ImageView createImageView() {
        ImageView iv = new ImageView(context);
        int padding = context.getResources().
                getDimensionPixelOffset(R.dimen.emoticon_input_padiing);

        int height = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_height);
        // AbsListView.LayoutParams is needed because the view sits directly in the adapter view;
        // only the height is fixed, and the width follows the column.
        iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setPadding(0, padding, 0, padding);
        return iv;
    }

}
