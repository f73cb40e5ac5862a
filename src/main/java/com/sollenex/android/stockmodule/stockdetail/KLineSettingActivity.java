/*
 * Settings screen with two pages, time-sharing settings and K-line settings, shown in a pager
 * whose tab strip is hidden. onCreate fixes the screen to portrait, reads the caller's direction
 * and the setting type from the intent, then builds the pages. When the type is 1, which is also
 * the default, the K-line page opens. onDestroy asks for landscape again when the caller was in
 * landscape.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.stockdetail.fragment.KLineSettingFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.TimesharingSettingFragment;

import java.util.ArrayList;

public class KLineSettingActivity extends StockModuleBaseActivity {

  private ArrayList<Fragment> fragments = new ArrayList<>();
  /**
   * Indexed by the same positions as fragments: 0 is time-sharing, 1 is K-line.
   */
  private String[] titles = new String[]{"分时", "K线"};
  private TabPageIndicator tabIndicator;
  private ViewPager viewPager;
  private boolean landscape = false;
  private int settingType = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Portrait is requested before super.onCreate and before any content is built.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    super.onCreate(savedInstanceState);
    resetActionBarBackground();
    setTitle("K线指标设置");
    setContentView(R.layout.activity_stock_kline_setting);

    // A value of 1 marks the caller as landscape; a missing extra falls back to 2, which is
    // treated as portrait.
    landscape = getIntent().getIntExtra("extra_direction", 2) == 1;

    // The default of 1 opens the K-line page; any other value stays on the time-sharing page.
    settingType = getIntent().getIntExtra("extra_kline_setting_type", 1);
    setupPages();
  }

  private void setupPages() {
    tabIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
    viewPager = (ViewPager) findViewById(R.id.short_selling_view_pager);
    final Fragment f1 = TimesharingSettingFragment.newInstance();
    final Fragment f2 = KLineSettingFragment.newInstance();

    // The order here must match titles, since both are read by the same position.
    fragments.add(f1);
    fragments.add(f2);
    FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    tabIndicator.setViewPager(viewPager);
    // The strip stays bound but hidden, so the starting page is chosen only by settingType.
    tabIndicator.setVisibility(View.GONE);
    if (settingType == 1) {
      viewPager.setCurrentItem(1, true);
    }
  }

  @Override
  protected void onDestroy() {
    // Restores landscape for the screen being returned to, and this happens before super.onDestroy
    // runs.
    if (landscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    super.onDestroy();

  }

  class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }
  }
}
