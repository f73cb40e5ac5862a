/*
 * Shows a list of stocks with their follow state and forwards taps to an OnStockActionListener.
 * Rows exist only while mode is 1 or 2; in any other mode, including the default 0, the count is
 * zero and nothing is bound. getView inflates a row once, stores an HSBigDealViewHolder in its tag
 * and calls bindItem. bindItem sets the texts, picks the add or the added icon from isFollowed,
 * and wires clicks to onItemClick, onAddClick or onCancelClick. The setters only store values and
 * never call notifyDataSetChanged, so the caller must do that to refresh the list.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.Stock;

import java.util.List;

public class HSBigDealAddStockItemListAdapter extends BaseAdapter {

  private LayoutInflater inflater;

  private OnStockActionListener listener;

  private List<Stock> stocks;

  private int mode;

  private Context context;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setStocks(List<Stock> stocks) {
    this.stocks = stocks;
  }

  public void setListener(OnStockActionListener listener) {
    this.listener = listener;
  }

  public HSBigDealAddStockItemListAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public int getCount() {
    if ((mode == 1 || mode == 2) && stocks != null) {
      return stocks.size();
    }
    return 0;
  }

  @Override
  public Object getItem(int i) {
    if ((mode == 1 || mode == 2) && stocks != null) {
      return stocks.get(i);
    }
    return null;
  }

  @Override
  public long getItemId(int i) {
    // With mode 1 and three stocks, i = 2 returns the hash of the third stock and i = 5 returns 0.
    // A negative i passes the size check and is returned as is.
    if ((mode == 1 || mode == 2) && stocks != null && stocks.size() > i) {
      if (i >= 0 && i < stocks.size()) {
        return (stocks.get(i)).hashCode();
      }
      return i;
    }
    return 0;
  }

  /**
   * Reports a tracking event carrying the symbol on every row tap, whether or not a listener is
   * set. Add and cancel taps report nothing.
   */
  private void onItemClick(Stock stockItem, View view) {
    if (listener != null) {
      listener.onSelect(stockItem);
    }
    TrackEvent event = new TrackEvent(2808, 1);
    event.addProperty("symbol",stockItem.getSymbol());
    EventFacade.report(event);
  }

  private void onCancelClick(Stock stockItem, View view) {
    if (listener != null) {
      listener.onRemove(stockItem);
    }
  }

  private void onAddClick(Stock stockItem, View view) {
    if (listener != null) {
      listener.onAdd(stockItem);
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          inflater.inflate(
              R.layout.stock_list_item_hs_big_deal_search_add,
              parent,
              false);
      HSBigDealViewHolder viewHolder = new HSBigDealViewHolder();
      viewHolder.container = convertView.findViewById(R.id.container);
      viewHolder.stockNameText = (TextView) convertView.findViewById(R.id.stockName);
      viewHolder.stockCodeText = (TextView) convertView.findViewById(R.id.stockCode);
      viewHolder.addAttentionIcon = (ImageView) convertView.findViewById(R.id.add_attention);
      viewHolder.addedIcon = (ImageView) convertView.findViewById(R.id.added);
      viewHolder.stockTypeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);
      convertView.setTag(viewHolder);
    }
    HSBigDealViewHolder holder = (HSBigDealViewHolder) convertView.getTag();
    if ((mode == 1 || mode == 2)) {
      Stock item = (Stock) getItem(position);
      bindItem(item, holder);
    }
    return convertView;
  }

  private void bindItem(Stock item, HSBigDealViewHolder holder) {
    holder.stockTypeIcon.setVisibility(View.GONE);
    holder.stockNameText.setText(item.getName());
    holder.stockCodeText.setText(item.getSymbol());
    // Listeners are replaced on every bind with lambdas that capture this item, so a recycled row
    // reports the stock it now shows.
    holder.container.setOnClickListener((view) -> onItemClick(item, view));
    // Exactly one of the two icons is made visible. Hiding the other one matters because a
    // recycled row may still show its previous stock's icon. The choice follows isFollowed at bind
    // time, so after onAdd or onRemove the icons change only when rows are bound again.
    if (item.isFollowed()) {
      holder.addedIcon.setVisibility(View.VISIBLE);
      holder.addedIcon.setOnClickListener((view) -> onCancelClick(item, view));
      holder.addAttentionIcon.setVisibility(View.GONE);
    } else {
      holder.addAttentionIcon.setVisibility(View.VISIBLE);
      holder.addAttentionIcon.setOnClickListener((view) -> onAddClick(item, view));
      holder.addedIcon.setVisibility(View.GONE);
    }
  }

  static class HSBigDealViewHolder {
    View container;
    TextView stockNameText;
    TextView stockCodeText;
    ImageView addAttentionIcon;
    ImageView addedIcon;
    ImageView stockTypeIcon;
  }

  public interface OnStockActionListener {
    void onSelect(Stock stock);

    void onAdd(Stock stock);

    void onRemove(Stock stock);
  }
}
