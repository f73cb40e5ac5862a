/*
 * Menu screen for the pager indicator demos: its two labels open the custom title-view demo and
 * the lazy-fragment demo respectively.
 */
package com.sollenex.android.common.setting.magicindicator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.temp.AppBaseActivity;

public class PagerIndicatorMainTestActivity extends AppBaseActivity {

  public static void start(Context context) {
    Intent intent = new Intent(context, PagerIndicatorMainTestActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_pager_indicator_main);
    // Binding must follow setContentView, because it looks up both labels by id in the inflated
    // layout to attach their click handlers.
    ButterKnife.bind(this);
    setTitle("PagerIndicator Demo");
  }

  @OnClick(R.id.label_custom_indicator)
  void customIndicator() {
    PagerIndicatorTestActivity.start(this);
  }

  @OnClick(R.id.label_lazy_fragment_indicator)
  void lazyIndicator() {
    TestLazyLoadPagerIndicatorActivity.start(this);
  }
}
