/*
 * Shows a list of URL strings in a RecyclerView, one row each, with the text styled as a link;
 * tapping a row's label opens that URL through TradeH5Launcher using the row's context. setItems
 * replaces the list and addItems appends to it, and both are followed by a full refresh.
 */
package com.sollenex.android.common.setting;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.xueying.trade.h5.TradeH5Launcher;

import java.util.ArrayList;
import java.util.List;

public class UrlListAdapter extends RecyclerView.Adapter {

  private final ArrayList<String> items = new ArrayList<>();

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because createHolder, the only source of holders here, always returns a
    // UrlViewHolder.
    bindHolder((UrlViewHolder) holder, position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    return createHolder(viewGroup, i);
  }

  public void setItems(List<String> urls) {
    items.clear();
    items.addAll(urls);
    notifyDataSetChanged();
  }

  public void addItems(List<String> urls) {
    items.addAll(urls);
    notifyDataSetChanged();
  }

  public ArrayList<String> getItems() {
    // Returns the backing list itself, so edits made through it reach the adapter without any
    // change notification.
    return items;
  }

  @NonNull
  public UrlViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    View root = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.h5_modules_list_item, parent, false);
    return new UrlViewHolder(root);
  }

  public void bindHolder(@NonNull UrlViewHolder holder, int position) {
    final String url = getItem(position);
    final SpannableString span = new SpannableString(url);
    // The span covers the whole string, from 0 to its length, so the entire label renders as one
    // link.
    span.setSpan(new URLSpan(url), 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.label.setText(span);
    // The listener is replaced on every bind, so a recycled row opens the URL it currently shows.
    holder.label.setOnClickListener(v -> openUrl(holder, url, v));
  }

  private static void openUrl(UrlViewHolder holder, String url, View v) {
    TradeH5Launcher.openPageInContext(holder.itemView.getContext(), url);
  }

  private String getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class UrlViewHolder extends RecyclerView.ViewHolder {

    private TextView label;

    UrlViewHolder(@NonNull View itemView) {
      super(itemView);
      label = (TextView) itemView.findViewById(R.id.item_text);
    }
  }
}
