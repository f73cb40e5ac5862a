/*
 * Shows a list of label and content rows built from a FormTableModel. Construction inflates
 * itemview_formtable into this frame and keeps its vg_table container. setData rebuilds that
 * container from scratch, taking either a JSON element parsed with Gson or an item array. The
 * whole view is hidden when there are no items.
 */
package com.sollenex.fund.commonlib.ui.widget.voltron;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.voltron.FormTableModel;
import com.sollenex.fund.djbasiclib.json.GsonHolder;

public class FormTable extends FrameLayout {

    LinearLayout itemContainer;

    public FormTable(Context context) {
        super(context);
        init();
    }

    public FormTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        ViewInflater.inflate(R.layout.itemview_formtable, this, true);
        itemContainer = (LinearLayout) findViewById(R.id.vg_table);
    }

    public void setData(JsonElement json) {
        // The JSON must map to FormTableModel, and only its items array is used.
        FormTableModel model = GsonHolder.getGson().fromJson(json, FormTableModel.class);
        setData(model.items);
    }

    public void setData(FormTableModel.Item[] items) {
        // Old rows are cleared first, so repeated calls replace rather than append, even when the
        // new list is empty.
        itemContainer.removeAllViews();

        // Null and empty arrays both hide the view, and a later non-empty call makes it visible
        // again.
        if (items == null || items.length == 0) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        for (FormTableModel.Item item : items) {
            // Inflated without attaching, so the LinearLayout params below, with their 8 dp bottom
            // gap, are the ones applied.
            View itemView = ViewInflater.inflate(R.layout.itemview_formtable_item, itemContainer, false);
            TextView labelText = (TextView) itemView.findViewById(R.id.tv_label);
            TextView contentText = (TextView) itemView.findViewById(R.id.tv_content);
            labelText.setText(item.title);
            contentText.setText(item.desc);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = ResourceUtil.dpToPx(8);
            itemContainer.addView(itemView, lp);
        }
    }
}
