/*
 * Backs a drop-down list of strings in which the selected row is drawn bold, in the level-1 theme
 * color and with a theme-supplied right-side icon. Every other row is drawn in the level-3 color
 * with no icon. setSelectedIndex stores the index and rebinds all rows, and getView reuses
 * recycled views through a DropDownHolder kept in the view tag.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {

  private Context context;
  private List<String> items;
  /**
   * -1 turns the styling off, so rows then only get their text.
   */
  private int selectedIndex = 0;

  public DropDownAdapter(Context context, List<String> items) {
    this.context = context;
    this.items = items;
  }

  /**
   * There is no range check: an index that matches no position leaves every row in the unselected
   * style.
   */
  public void setSelectedIndex(int position) {
    selectedIndex = position;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    // Row ids are the positions.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DropDownHolder holder;
    if (convertView != null) {
      holder = (DropDownHolder) convertView.getTag();
    } else {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, null);
      holder = new DropDownHolder(convertView);
      convertView.setTag(holder);
    }
    bindItem(position, holder);
    return convertView;
  }

  private void bindItem(int position, DropDownHolder holder) {
    holder.label.setText(items.get(position));
    // With -1 the color, typeface and icon stay as the layout or an earlier binding of the
    // recycled view left them.
    if (selectedIndex == -1) {
      return;
    }
    if (selectedIndex == position) {
      holder.label.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context));
      holder.label.setTypeface(Typeface.DEFAULT_BOLD);
      holder.label.setCompoundDrawablesWithIntrinsicBounds(
          null, null,
          ResourceUtil.getThemeDrawable(R.attr.attr_icon_normal_right_changed, context.getTheme()), null
      );
    } else {
      holder.label.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context));
      holder.label.setTypeface(Typeface.DEFAULT);
      holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  }

  /**
   * Caches the row's single TextView so it is looked up once per inflated view.
   */
  static class DropDownHolder {
    TextView label;

    DropDownHolder(View root) {
      label = (TextView) root.findViewById(R.id.text);
    }
  }
}
