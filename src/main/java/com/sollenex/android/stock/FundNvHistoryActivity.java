/*
 * Shows a fund's unit net value history as a list in which each row carries a bar sized against
 * the largest value loaded. onCreate takes the fund symbol from the intent and attaches the
 * adapter to the pull-to-refresh list. It then requests the history, and the response is handed to
 * bindHistory. bindHistory rebuilds nvList and raises maxNetValue before notifying the adapter,
 * and getView reads both fields to draw the date, the value and the bar width.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.cube.model.HistoryValue;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FundNvHistoryActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private String fundSymbol;
    private NvHistoryAdapter adapter;
    private List<HistoryValue> nvList = new ArrayList<HistoryValue>();
    /**
     * Largest unit net value seen so far: it starts at 0, only ever increases across binds, and is
     * the divisor that scales every row's bar in getView.
     */
    private double maxNetValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_nvhistory);
        fundSymbol = getIntent().getStringExtra("extra_fund_symbol");
        // Without a symbol there is nothing to request, so the activity closes before any view is
        // set up.
        if (fundSymbol == null) {
            finish();
            return;
        }
        setTitle(getString(R.string.fund_history_nv));
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new NvHistoryAdapter();
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
        // The list shows nothing until this asynchronous response arrives, because nvList starts
        // empty; a failure only shows a toast and leaves the list empty.
        getApiClient().fetchFundNetValueHistory(fundSymbol, "all", new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(JsonObject response) {
                bindHistory(response);
            }
        });
    }

    private void bindHistory(JsonObject result) {
        // Each element of the "private_fund" array must hold a numeric "unit_net_value" and a date
        // string "end_date".
        JsonArray array = result.getAsJsonArray("private_fund");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        nvList.clear();
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            HistoryValue hv = new HistoryValue();
            double value = obj.get("unit_net_value").getAsDouble();
            if (value > maxNetValue) {
                maxNetValue = value;
            }
            hv.setValue(value);
            // new Date(String) parses the date text, and the result is reformatted as yyyy-MM-dd
            // for display.
            hv.setDate(sdf.format(new Date(obj.get("end_date").getAsString())));
            // Inserting at index 0 reverses the response order, so a response of [A, B, C] is
            // shown as C, B, A.
            nvList.add(0, hv);
        }
        adapter.notifyDataSetChanged();
    }

    class NvHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nvList.size();
        }

        @Override
        public Object getItem(int position) {
            return nvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.cube_nvhistory_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            HistoryValue item = nvList.get(position);
            // The tag is read back for both freshly inflated and recycled rows, so holder is
            // always the row's own cached views.
            holder = (ViewHolder) view.getTag();
            holder.titleView.setText(item.getDate());
            holder.valueView.setText(String.format("%.4f", item.getValue()));
            // The bar width is value / max times the parent width less two inner margins. For
            // example, 1.2 / 1.5 = 0.8, and with a 1000 px parent and 20 px margins the width is
            // round(0.8 * 960) = 768.
            float weight = Double.valueOf(item.getValue() / maxNetValue).floatValue();
            holder.background.getLayoutParams().width = Math.round(weight * (
                    parent.getWidth()
                            - getResources().getDimension(R.dimen.list_item_vertical_inner_margin) * 2
                    ));
            holder.container.setBackgroundColor(getResources().getColor(R.color.gray));

            return view;
        }

        /**
         * Caches the four child views of a row so that recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {

            TextView titleView;
            TextView valueView;
            View background;
            View container;

            public ViewHolder(View view) {
                titleView = (TextView)view.findViewById(R.id.title);
                valueView = (TextView)view.findViewById(R.id.row_value);
                background = view.findViewById(R.id.background);
                container = view.findViewById(R.id.container);
            }
        }
    }
}
