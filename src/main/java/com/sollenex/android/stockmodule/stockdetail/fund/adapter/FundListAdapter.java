/*
 * Supplies fund names as rows of an adapter-backed list, drawing the selected row bold in a fixed
 * blue and the others in a theme text color. The selection is a single index that
 * setSelectedPosition and shiftSelection both update, each ending with notifyDataSetChanged so the
 * list redraws.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.fund.commonlib.model.fund.FundDetail;

import java.util.List;

public class FundListAdapter extends BaseAdapter {

    private final List<FundDetail> fundDetails;
    private Context context;
    private int selectedPosition;
    private int normalColor;
    private int selectedColor;

    public FundListAdapter(Context context, List<FundDetail> fundDetails) {
        this.context = context;
        this.fundDetails = fundDetails;
        // The context is cast to Activity to read the theme attribute, so constructing this
        // adapter with any other Context throws ClassCastException.
        normalColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, (Activity) context);
        selectedColor = ResourceUtil.getColor(R.color.primary_blue);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    // Moves the selection by the given offset, wrapping around at both ends of the list.
    public int shiftSelection(int shift) {
        if (shift != 0) {
            // Any overshoot lands on the opposite end instead of wrapping by remainder: with 3
            // funds, 2 + 1 = 3 resets to 0, 0 - 1 = -1 becomes 2, and 0 + 5 = 5 also resets to 0.
            selectedPosition += shift;
            if (selectedPosition < 0) {
                selectedPosition = fundDetails.size() - 1;
            }
            if (selectedPosition > fundDetails.size() - 1) {
                selectedPosition = 0;
            }
            setSelectedPosition(selectedPosition);
        }
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return fundDetails == null ? 0 : fundDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final FundDetail fundDetail = fundDetails.get(i);
        // Every call inflates a new view; the recycled view argument is ignored.
        final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_big_chart_fund_list, viewGroup, false);
        textView.setText(fundDetail.fd_name);
        boolean selected = selectedPosition == i;
        textView.setTextColor(selected ? selectedColor : normalColor);
        if (selected) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
        return textView;
    }

}
