/*
 * Adapts a list of strings for a drop-down, marking one selected row with bold level-1 text and a
 * right-side icon and drawing the others in plain level-3 text. setSelectedPosition stores the
 * choice and asks the list to redraw. getView reuses rows through a holder kept in the view's tag
 * and restyles each row in bindView.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

import java.util.List;

public class DropDownAdapter2 extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * Starts at 0, so the first item is selected until told otherwise; -1 turns selection styling
     * off.
     */
    private int selectedPosition = 0;

    public DropDownAdapter2(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; a row's text is reached by position, which getItemId returns as the id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder holder;
        if (convertView != null) {
            holder = (DropDownViewHolder) convertView.getTag();
        } else {
            // Inflating with a null parent means the root's layout_ attributes are not applied.
            // The holder is stored in the tag so later calls can reuse it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            holder = new DropDownViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindView(position, holder);

        return convertView;
    }

    private void bindView(int position, DropDownViewHolder holder) {
        // With -1, a recycled row keeps whatever colour, typeface and icon its last bind gave it.
        // A position that matches no row styles every row as unselected.
        holder.textView.setText(items.get(position));
        // -1 leaves the item styling untouched
        if (selectedPosition == -1) {
        } else if (selectedPosition == position) {
            holder.textView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context));
            holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getThemeDrawable(R.attr.attr_icon_normal_right_changed, context.getTheme()), null);
        } else {
            holder.textView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context));
            holder.textView.setTypeface(Typeface.DEFAULT);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    static class DropDownViewHolder {
        TextView textView;

        DropDownViewHolder(View itemView) {
            textView = itemView.findViewById(R.id.text);
        }
    }
}
