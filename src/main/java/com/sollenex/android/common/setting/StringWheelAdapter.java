/*
 * Presents a list of strings to a wheel picker: the count comes from the list size, and each item
 * is the string at that index, fetched through getItemText.
 */
package com.sollenex.android.common.setting;

import com.sollenex.android.stockmodule.view.wheel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class StringWheelAdapter implements WheelAdapter {
  private List<String> items = new ArrayList<>();

  public StringWheelAdapter(List<String> items) {
    this.items = items;
  }

  @Override
  public int getItemsCount() {
    return items.size();
  }

  @Override
  public Object getItem(int index) {
    return getItemText(index);
  }

  public String getItemText(int index) {
    return items.get(index);
  }
}
