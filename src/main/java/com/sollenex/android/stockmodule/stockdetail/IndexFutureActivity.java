/*
 * Hosts one FutureIndexFragment per tab in a pager that does not swipe, with a tab strip above it.
 * onCreate reads a title, an entrance flag and a JSON array of tabs from the intent, filling the
 * parallel lists symbols and tabNames. setupPages then builds the fragments in the same order, so
 * position i maps to symbols, tabNames and fragments at index i. Each page selection after setup
 * is reported as a tracking event that carries the tab's name.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.stockdetail.fragment.FutureIndexFragment;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期指界面.
 */
public class IndexFutureActivity extends StockModuleBaseActivity {

  private ArrayList<Fragment> fragments;
  private TabPageIndicator tabIndicator;
  private NonSwipeableViewPager viewPager;
  private ArrayList<String> symbols = new ArrayList<String>();
  private ArrayList<String> tabNames = new ArrayList<String>();
  /**
   * Passed unchanged to every fragment this screen creates.
   */
  private boolean fromEntrance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_future_index);
    String title = getIntent().getStringExtra("title");
    // A missing or empty title leaves the bar title blank.
    setTitle(TextUtils.isEmpty(title) ? "" : title);
    fromEntrance = getIntent().getBooleanExtra("extra_from_entrance", false);
    String jsonTabArray = getIntent().getStringExtra("extra_tab");
    if (TextUtils.isEmpty(jsonTabArray)) {
      finish();//没有tab关闭
      return;
    }
    // Each element must be an object with symbol and name strings. On a JSONException the loop
    // stops, tabs read before the bad element are kept, and the pages are still set up.
    try {
      JSONArray array = new JSONArray(jsonTabArray);
      for (int i = 0; i < array.length(); i++) {
        JSONObject jsonObject = (JSONObject) array.get(i);
        String symbol = jsonObject.getString("symbol");
        String name = jsonObject.getString("name");
        // Both values are added only after both reads succeed, so the two lists always have the
        // same length.
        symbols.add(symbol);
        tabNames.add(name);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    setupPages();
  }

  private void setupPages() {
    tabIndicator = (TabPageIndicator) findViewById(R.id.index_future_indicator);
    TabIndicatorStyler.stylePageIndicator(tabIndicator);
    viewPager = (NonSwipeableViewPager) findViewById(R.id.index_future_view_pager);
    // Disabled so that pages change through the tab strip rather than by dragging.
    viewPager.setEnabled(false);
    fragments = new ArrayList<>();
    // A single tab needs no strip, so it is hidden; any other count, including zero from an empty
    // array, shows it.
    if (symbols.size() == 1) {
      tabIndicator.setVisibility(View.GONE);
    } else {
      tabIndicator.setVisibility(View.VISIBLE);
    }

    for (int i = 0; i < symbols.size(); i++) {
      final String symbol = symbols.get(i);
      FutureIndexFragment fragment = FutureIndexFragment.newInstance(symbol, fromEntrance);
      fragments.add(fragment);
    }
    FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    // Page 0 is selected before the listener is added, so this first selection is never reported.
    viewPager.setCurrentItem(0, true);
    tabIndicator.setViewPager(viewPager);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        reportTabSelected(tabNames.get(position));
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void reportTabSelected(String tabName) {
    // The selected tab's name is attached as the "tab" property before the event is reported.
    TrackEvent event = new TrackEvent(1575, 1);
    event.addProperty("tab", tabName);
    EventFacade.report(event);
  }

  /**
   * Serves the prebuilt fragments by position, and its page titles from tabNames give the strip
   * its labels.
   */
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
      return tabNames.get(position);
    }
  }
}
