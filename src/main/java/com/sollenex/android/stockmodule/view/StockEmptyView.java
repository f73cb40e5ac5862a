/*
 * Shows a placeholder for empty data, an image and a description inflated from a layout, with
 * setters that pass the image resource, text, text colour and text size to those child views.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;

public class StockEmptyView extends RelativeLayout {

    private ImageView image;
    private TextView desc;
    private Context context;
    private LinearLayout container;

    public StockEmptyView(Context context) {
        this(context, null);
    }

    public StockEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initView runs, since inflation uses it; every constructor chains here, so
        // inflation happens once per instance.
        this.context = context;
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.empty_data_view, this);
        container = root.findViewById(R.id.empty_data_ll);
        image = root.findViewById(R.id.empty_data_image);

        desc = root.findViewById(R.id.empty_data_desc);
    }
    public void setEmptyDataImage(int resId) {
        image.setImageResource(resId);
    }
    public void setEmptyDataText(String text) {
        desc.setText(text);
    }
    public void setEmptyDataTextColor(int textColor) {
        desc.setTextColor(textColor);
    }
    public void setEmptyDataTextSize(int textSize) {
        // The size is read as dip, not sp, so it does not follow the user's font scale.
        desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
}
