/*
 * Renders a ranked list of OldPortFolio entries, one row per entry, with name, symbol, a current
 * value shown as a percent and a net profit. getView inflates or reuses a row, keeps a
 * RankViewHolder in the view's tag, and passes the item to the static bind, which writes the four
 * texts.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.OldPortFolio;

import java.util.Locale;

public class BuyBackRankListAdapter extends BaseGroupAdapter<OldPortFolio> {

  private LayoutInflater inflater;

  public BuyBackRankListAdapter(Context context) {
    super(context);
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled view with no holder in its tag is dropped and a fresh row is inflated, so the
    // cast below always finds a RankViewHolder.
    if (convertView == null || convertView.getTag() == null) {
      convertView =
          inflater.inflate(
              R.layout.stock_rank_buy_back_list_title, parent, false);
      convertView.setTag(RankViewHolder.create(convertView));
    }
    RankViewHolder holder = (RankViewHolder) convertView.getTag();
    bind((OldPortFolio) getItem(position), holder);
    return convertView;
  }

  /**
   * Both numbers get two decimals under the China locale, so the decimal mark is a point. For
   * example, current 3.456 and profit 1234.5 show as "3.46%" and "1234.50". The percent sign is
   * only appended, so the value is not scaled by 100.
   */
  public static void bind(OldPortFolio data, RankViewHolder holder) {
    holder.nameText.setText(data.getName());
    holder.codeText.setText(data.getSymbol());
    holder.currentText.setText(String.format(Locale.CHINA, "%.2f%%", data.getCurrent()));
    holder.profitText.setText(String.format(Locale.CHINA, "%.2f", data.getNetProfit()));
  }

  public static class RankViewHolder {
    TextView nameText;
    TextView codeText;
    TextView currentText;
    TextView profitText;

    /**
     * Finds the four text views once per inflated row. Column two holds the current value and
     * column three the profit.
     */
    public static RankViewHolder create(View view) {
      RankViewHolder holder = new RankViewHolder();
      holder.nameText = (TextView) view.findViewById(R.id.stock_name);
      holder.codeText = (TextView) view.findViewById(R.id.stock_code);
      holder.currentText = (TextView) view.findViewById(R.id.column_two);
      holder.profitText = (TextView) view.findViewById(R.id.column_three);
      return holder;
    }
  }
}
