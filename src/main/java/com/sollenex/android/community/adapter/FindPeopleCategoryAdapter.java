/*
 * Fills a ListView of user categories (IndustryOfUser) and shows the one at selectedPosition as
 * selected, with a brighter text color that differs between day and night themes. The list is
 * replaced as a whole by setIndustries.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现雪友分类列表的adapter
 */
public class FindPeopleCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<IndustryOfUser> industries = new ArrayList<>();

    /**
     * Public and read on every getView; after changing it, a caller has to notify the adapter for
     * the rows to restyle.
     */
    public int selectedPosition = 0;

    public FindPeopleCategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused row views are restyled in full below, so no leftover selected state carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_industry, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.industry_name);
        textView.setText(((IndustryOfUser) getItem(position)).getName());

        if (selectedPosition == position) {
            textView.setSelected(true);
            textView.setTextColor(context.getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.blk_level1_night : R.color.blk_level1));
        } else {
            textView.setSelected(false);
            textView.setTextColor(context.getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.blk_level3_night : R.color.blk_level3));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // setIndustries may store null, which is counted as an empty list here.
        return industries == null ? 0 : industries.size();
    }

    @Override
    public Object getItem(int position) {
        // Any index out of range, or a null list, yields null instead of an exception.
        try {
            return industries.get(position);
        } catch (Exception e) {
            //位置不存在时直接返回null
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Unlike getItem, an out-of-range position throws here.
        return industries.get(position).getId();
    }

    /**
     * Stores the given list itself rather than a copy; selectedPosition is not reset, so it may
     * point past the end of a shorter list.
     */
    public void setIndustries(List<IndustryOfUser> industries) {
        this.industries = industries;
        notifyDataSetChanged();
    }
}
