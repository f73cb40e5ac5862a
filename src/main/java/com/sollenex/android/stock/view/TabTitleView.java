/*
 * Shows a title, a subtitle and an optional arrow inflated from one layout. The constructors cache
 * the three child views, and setTitleData fills them and stores a listener that the view's own
 * click handler forwards to.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class TabTitleView extends LinearLayout {
  public TabTitleView(Context context) {
    this(context, null);
  }

  public TabTitleView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_hs_tab_title, this);
    titleText = (TextView) findViewById(R.id.tv_title);
    subTitleText = (TextView) findViewById(R.id.tv_sub_title);
    arrowView = (ImageView) findViewById(R.id.iv_arrow);
    // The single click listener is installed once here and reads clickListener at click time, so a
    // later setTitleData changes the click behaviour without registering a new listener.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onClick(v);
        }
      }
    });
  }

  public void setTitleData(@NonNull String title, @NonNull String subtitle, boolean showArrow, @Nullable OnClickListener listener) {
    titleText.setText(title);
    subTitleText.setText(subtitle);
    // GONE rather than INVISIBLE, so a hidden arrow takes up no space in the row.
    arrowView.setVisibility(showArrow ? VISIBLE : GONE);
    // A null listener leaves the view clickable but makes clicks do nothing.
    clickListener = listener;
  }

  TextView titleText;
  TextView subTitleText;
  ImageView arrowView;
  OnClickListener clickListener;
}
