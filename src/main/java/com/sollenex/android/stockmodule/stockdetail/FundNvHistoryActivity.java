/*
 * Shows a fund's unit net value history as a list of rows, each with a date, a four-decimal value
 * and a bar scaled against the largest value. onCreate reads the fund symbol from the intent,
 * attaches the adapter and requests chart data for the "all" range. A successful response goes to
 * bindHistory, which rebuilds historyValues, raises maxNetValue and notifies the adapter. getView
 * reads both of these, so each bar's width depends on the maximum that bindHistory found. Until a
 * response arrives, the list is empty.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.HistoryValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FundNvHistoryActivity extends StockModuleBaseActivity {
  private List<HistoryValue> historyValues = new ArrayList<>();
  private PullToRefreshListView listView;
  private HistoryAdapter adapter;
  private String fundSymbol;
  /**
   * Largest unit net value seen by bindHistory, starting at 0; getView divides by it to size each
   * row's bar.
   */
  private double maxNetValue = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cube_nvhistory);

    Intent intent = getIntent();
    fundSymbol = intent.getStringExtra("extra_fund_symbol");
    // With no symbol there is nothing to request, so the screen closes before any view or request
    // is set up.
    if (fundSymbol == null) {
      finish();
      return;
    }

    setTitle(getString(R.string.fund_history_nv));

    listView = (PullToRefreshListView) findViewById(R.id.list);
    adapter = new HistoryAdapter();
    listView.getRefreshableView().setAdapter(adapter);

    // A success is handed to bindHistory; a failure only shows the error and leaves the list as it
    // was.
    StockModuleManager.getInstance().getBasicApi().getPrivateFundChart(fundSymbol, "all", new HostBoundListener<JsonObject>(this) {
      @Override
      public void onResponse(JsonObject data) {
        bindHistory(data);
      }

      @Override
      public void onErrorResponse(SNBFClientException exception) {
        ErrorNotifier.showError(exception);
      }
    });
  }

  private void bindHistory(JsonObject obj) {
    // Each element must be an object holding a numeric unit_net_value and an end_date string.
    JsonArray array = obj.getAsJsonArray("private_fund");
    // Each end_date string is parsed with the Date(String) constructor and rewritten as
    // yyyy-MM-dd.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    // Cleared first so that a later response replaces the rows rather than appending to them.
    historyValues.clear();
    for (int i = 0; i < array.size(); i++) {
      JsonObject o = array.get(i).getAsJsonObject();
      HistoryValue value = new HistoryValue();
      double netValue = o.get("unit_net_value").getAsDouble();
      // For values 1.02, 1.35 and 1.10, the maximum ends at 1.35.
      if (netValue > maxNetValue) {
        maxNetValue = netValue;
      }
      value.setValue(netValue);
      value.setDate(sdf.format(new Date(o.get("end_date").getAsString())));
      // inserted at the front, so the list ends up in reverse order
      historyValues.add(0, value);
    }
    // The adapter is notified once, after the whole list is rebuilt.
    adapter.notifyDataSetChanged();
  }

  /**
   * Serves rows straight from historyValues in list order, so position 0 is the element the server
   * sent last.
   */
  class HistoryAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return historyValues.size();
    }

    @Override
    public Object getItem(int position) {
      return historyValues.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    class ViewHolder {
      TextView titleView;
      TextView valueView;
      View backgroundView;
      View containerView;

      public ViewHolder(View container) {
        titleView = (TextView) container.findViewById(R.id.title);
        valueView = (TextView) container.findViewById(R.id.row_value);
        backgroundView = container.findViewById(R.id.background);
        containerView = container.findViewById(R.id.container);
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated only when there is no recycled view; its ViewHolder is kept in the
      // tag so reused rows skip the lookups.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.cube_nvhistory_item, parent, false);
        convertView.setTag(new ViewHolder(convertView));
      }

      final HistoryValue value = historyValues.get(position);
      final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

      viewHolder.titleView.setText(value.getDate());
      // Shows four decimals, so 1.2 displays as 1.2000.
      viewHolder.valueView.setText(String.format("%.4f", value.getValue()));
      // bar width relative to the highest net value
      float p = Double.valueOf((value.getValue() / maxNetValue)).floatValue();
      // Example: value 1.10 and maximum 1.35 give p ≈ 0.815; with a 1000 px parent and a 16 px
      // margin on each side, the usable width is 968 and the bar is round(788.7) = 789 px. The
      // layout params are changed in place.
      viewHolder.backgroundView.getLayoutParams().width = Math.round(p * (parent.getWidth() - getResources().getDimension(R.dimen.list_item_vertical_inner_margin) * 2));
      viewHolder.containerView.setBackgroundColor(getResources().getColor(R.color.gray));
      return convertView;
    }

  }

}
