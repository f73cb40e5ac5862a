/*
 * Binds the header row above the fund list, filling its gain explanation and title explanation
 * from a MineTitleItem. Each row is bound to the url string given to the constructor.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;

/**
 * 我的基金列表头
 */
public class MineTitleAdapter extends UrlClickDelegate {

  public MineTitleAdapter(String url) {
    super(MineTitleItem.class);
    this.url = url;
  }

  @Override
  public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
    bindItem((MineTitleViewHolder)holder, (MineTitleItem) data);
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return createHolder(parent);
  }

  public MineTitleViewHolder createHolder(ViewGroup parent) {
    return new MineTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_item_title, parent, false));
  }

  /**
   * A null item leaves the row untouched. An empty explanation skips its setText, so the view
   * keeps whatever text it already had, either the layout's own or one from a previous bind of a
   * recycled holder.
   */
  public void bindItem(MineTitleViewHolder holder, MineTitleItem item) {
    if(item == null) return;

    if(!TextUtils.isEmpty(item.gainExplain)) {
      holder.gainExplainView.setText(item.gainExplain);
    }

    if(!TextUtils.isEmpty(item.titleExplain)) {
      holder.titleExplainView.setText(item.titleExplain);
    }

  }

  public static class MineTitleViewHolder extends RecyclerView.ViewHolder {

    TextView gainExplainView;
    TextView titleExplainView;

    public MineTitleViewHolder(View itemView) {
      super(itemView);

      gainExplainView = itemView.findViewById(R.id.gain_explain);
      titleExplainView = itemView.findViewById(R.id.title_explain);
    }
  }

  /**
   * Both fields are optional; only non-empty values replace the header texts.
   */
  public static class MineTitleItem {
    public String gainExplain;
    public String titleExplain;
  }
}
