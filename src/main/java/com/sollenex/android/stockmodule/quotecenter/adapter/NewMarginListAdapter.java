/*
 * Fills a list of MarginInfo rows, each with a name and symbol part and a horizontally scrolled
 * set of five columns: price, percent change and three margin rates. getView builds a
 * MarginViewHolder once per inflated row. On every call it then resizes the columns to the screen,
 * writes texts and colours, and scrolls the row's right container to scrollOffset so all rows stay
 * aligned. Rows are read straight from infos, so getView needs a position below getCount.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.MarginInfo;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;

public class NewMarginListAdapter extends BaseAdapter{
  private LayoutInflater inflater;

  private ArrayList<MarginInfo> infos;
  private int scrollOffset;
  private Context context;

  public NewMarginListAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * There is only one row layout, so any recycled view handed to getView already carries a
   * MarginViewHolder tag.
   */
  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public int getCount() {
    if (infos == null || infos.size() == 0) return 0;
    return infos.size();
  }

  @Override
  public Object getItem(int position) {
    if (infos == null || (infos.size() <= 0)) return null;
    return infos.get(position);
  }

  /**
   * Ids come from the element's hashCode. An index at or past the size gives 0, and a negative
   * index passes that check and returns itself.
   */
  @Override
  public long getItemId(int i) {
    if (infos == null || infos.size() <= i) return 0;
    return i >= 0 && i < infos.size() ? infos.get(i).hashCode() : i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.new_margin_list_item, parent, false);
      MarginViewHolder viewHolder = new MarginViewHolder();
      viewHolder.nameText = (TextView) convertView.findViewById(R.id.stockName);
      viewHolder.codeText = (TextView) convertView.findViewById(R.id.stockCode);
      viewHolder.currentText = (TextView) convertView.findViewById(R.id.current_tv);
      viewHolder.percentageText = (TextView) convertView.findViewById(R.id.percentage_tv);
      viewHolder.changeText = (TextView) convertView.findViewById(R.id.change_tv);
      viewHolder.yearPercentText = (TextView) convertView.findViewById(R.id.year_percent_tv);
      viewHolder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
      viewHolder.currentLayout = (LinearLayout) convertView.findViewById(R.id.current_ll);
      viewHolder.percentageLayout = (LinearLayout) convertView.findViewById(R.id.percentage_ll);
      viewHolder.changeLayout = (LinearLayout) convertView.findViewById(R.id.change_ll);
      viewHolder.yearPercentLayout = (LinearLayout) convertView.findViewById(R.id.year_percent_ll);
      viewHolder.amountLayout = (LinearLayout) convertView.findViewById(R.id.amount_ll);
      convertView.setTag(viewHolder);
    }
    MarginViewHolder holder = (MarginViewHolder) convertView.getTag();

    // Each column takes half the screen width left after 142dp. On a 1080px screen at density 3,
    // 142dp is 426px, so every column is (1080 - 426) / 2 = 327px. The widths are reapplied on
    // every call, so recycled rows follow the current screen width.
    int rightColumnWidth = (int) ((DisplayUtils.getScreenWidthCompat(context) - DisplayUtils.dipToPxFloat(142)) / 2f);
    holder.currentLayout.getLayoutParams().width = rightColumnWidth;
    holder.percentageLayout.getLayoutParams().width = rightColumnWidth;
    holder.changeLayout.getLayoutParams().width = rightColumnWidth;
    holder.yearPercentLayout.getLayoutParams().width = rightColumnWidth;
    holder.amountLayout.getLayoutParams().width = rightColumnWidth;

    MarginInfo marginInfo = infos.get(position);
    holder.nameText.setText(marginInfo.getName());
    // Users with realtime privilege always see the bare symbol. For other users the marker text is
    // appended only when the item is delayed.
    if (!UserPrivilegeManager.getInstance().isRealtime()) {
      if (marginInfo.isDelay()) {
        holder.codeText.setText(String.format("%s 延时", marginInfo.getSymbol()));
      } else {
        holder.codeText.setText(marginInfo.getSymbol());
      }
    } else {
      holder.codeText.setText(marginInfo.getSymbol());
    }

    // A null drawable for symbols that are neither US nor HK clears the market tag a recycled row
    // may still carry.
    Drawable drawable = null;
    if (StockUtils.isUsStock(marginInfo.getType())) {
      drawable = ResourceUtil.getDrawable(R.drawable.tag_us);
    } else if (StockUtils.isHkStock(marginInfo.getType())) {
      drawable = ResourceUtil.getDrawable(R.drawable.tag_hk);
    }
    holder.codeText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    holder.codeText.setCompoundDrawablePadding(10);
    holder.currentText.setText(String.format("%.2f", marginInfo.getCurrent()));
    holder.currentText.setTextColor(PrivilegeConfig.getInstance().resolveCode(marginInfo.getChg()));
    String curText = "--";
    // A null percent shows "--" in the colour resolved for a zero change. Otherwise the signed
    // two-decimal percent is coloured by the item's change, the same way as the price.
    if (marginInfo.getPercent() == null) {
      holder.percentageText.setTextColor(
          PrivilegeConfig.getInstance().resolveCode(Integer.valueOf(0)));
    } else {
      curText = TextFormatter.formatSignedPercent(Double.valueOf(marginInfo.getPercent()), 2);
      holder.percentageText.setTextColor(
          PrivilegeConfig.getInstance().resolveCode(marginInfo.getChg()));
    }
    holder.percentageText.setText(curText);
    // The change, year-percent and amount views carry the long initial, long maintenance and
    // overnight margin rates. Each gets two decimals and a literal percent sign, so 25.0 shows as
    // "25.00%".
    holder.changeText.setText(String.format("%.2f%%", marginInfo.getLongInitialMargin()));
    holder.yearPercentText.setText(String.format("%.2f%%", marginInfo.getLongMaintenanceMargin()));
    holder.amountText.setText(String.format("%.2f%%", marginInfo.getOvernightMargin()));

    // Keep the horizontally scrolled columns of this row at the shared offset
    View rightContainer = ((ViewGroup)((ViewGroup) convertView).getChildAt(1)).getChildAt(1);
    // The lookup assumes the row root's second child is a ViewGroup whose second child is the
    // scrolling container; changing that layout tree breaks the cast. Scrolling only on a mismatch
    // avoids redundant scrollTo calls.
    if(rightContainer.getScrollX()!=scrollOffset){
      rightContainer.scrollTo(scrollOffset,0);
    }

    return convertView;
  }

  private class MarginViewHolder {
    LinearLayout currentLayout;
    LinearLayout percentageLayout;
    LinearLayout changeLayout;
    LinearLayout yearPercentLayout;
    LinearLayout amountLayout;

    TextView nameText;
    TextView codeText;

    TextView currentText;
    TextView percentageText;
    TextView changeText;
    TextView yearPercentText;
    TextView amountText;
  }
}
