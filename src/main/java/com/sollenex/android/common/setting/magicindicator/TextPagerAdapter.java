/*
 * Builds one centered black TextView per string for a ViewPager, adding it to the container when
 * created and removing it when destroyed; the view itself serves as the page key.
 */
package com.sollenex.android.common.setting.magicindicator;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TextPagerAdapter extends PagerAdapter {
  private List<String> items;

  public TextPagerAdapter(List<String> items) {
    this.items = items;
  }

  @Override
  public int getCount() {
    // A null list means no pages.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    TextView textView = new TextView(container.getContext());
    textView.setText(items.get(position));
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(Color.BLACK);
    textView.setTextSize(24);
    container.addView(textView);
    return textView;
  }


  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  // Pages whose text is no longer in the list are dropped and recreated.
  @Override
  public int getItemPosition(Object object) {
    TextView textView = (TextView) object;
    String text = textView.getText().toString();

    // Lookup is by the page's current text, so with duplicate strings every such page maps to the
    // first matching index.
    int index = items.indexOf(text);
    if (index >= 0) {
      return index;
    }

    return POSITION_NONE;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return items.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Identity comparison works because instantiateItem returns the very view it adds.
    return view == object;
  }


}
