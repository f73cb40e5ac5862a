/*
 * Holds three text labels inflated from one layout. Every constructor ends in initViews, which
 * caches the three TextViews that setTexts later fills.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class TabList3View extends LinearLayout {
  public TabList3View(Context context) {
    this(context, null);
  }

  public TabList3View(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabList3View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    // Inflating with this as the root attaches the layout's views as children, so the findViewById
    // calls below can find them.
    LayoutInflater.from(getContext()).inflate(R.layout.item_f10_tab_3, this);
    firstText = (TextView) findViewById(R.id.tv_1_of_3);
    secondText = (TextView) findViewById(R.id.tv_2_of_3);
    thirdText = (TextView) findViewById(R.id.tv_3_of_3);
  }

  /**
   * A null argument leaves that label's current text unchanged, so setTexts("A", null, null)
   * updates only the first label.
   */
  public void setTexts(CharSequence first, CharSequence second, CharSequence third) {
    if (first != null) {
      firstText.setText(first);
    }
    if (second != null) {
      secondText.setText(second);
    }
    if (third != null) {
      thirdText.setText(third);
    }
  }

  TextView firstText;
  TextView secondText;
  TextView thirdText;
}
