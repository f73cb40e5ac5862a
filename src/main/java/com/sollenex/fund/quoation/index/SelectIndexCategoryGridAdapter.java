/*
 * Grid adapter that shows sub-category names and highlights one selected position with the main
 * color and a distinct background. setCategories swaps the list and setSelectedIndex moves the
 * highlight, and each one redraws the grid through notifyDataSetChanged.
 */
package com.sollenex.fund.quoation.index;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassCategoryRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import java.util.List;

public class SelectIndexCategoryGridAdapter extends BaseAdapter {

    private List<IndexMassCategoryRsp.FirstCategory.SecondCategory> categories = new PagedGroup<>();
    /**
     * Starts at 0, so the first item is highlighted until a caller selects another.
     */
    private int selectedIndex = 0;


    public SelectIndexCategoryGridAdapter(Context context) {
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setCategories(List<IndexMassCategoryRsp.FirstCategory.SecondCategory> categories) {
        // The given list is kept rather than copied, so later changes to it appear on the next
        // redraw.
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ViewInflater.inflate(R.layout.select_index_category_grid_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.tv_name);
        name.setText(categories.get(position).subCategoryName);
        // Both branches set the text color and background, so a recycled convertView never keeps
        // the previous item's highlight.
        if (selectedIndex == position) {
            name.setTextColor(ResourceUtil.getColor(R.color.common_main_color));
            convertView.setBackground(ResourceUtil.getDrawable(R.drawable.bg_round_button_yellow_fef3de));
        } else {
            name.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            convertView.setBackground(ResourceUtil.getDrawable(R.drawable.bg_round_button_gray_f8f8f8));
        }
        return convertView;
    }
}
