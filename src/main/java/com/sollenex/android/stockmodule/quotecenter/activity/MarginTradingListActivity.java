/*
 * Shows a market's marginable-stock list as two fixed tabs. Each tab is a MarginListFragment2
 * built for the exchange area from the launching intent and labelled from a string array. onCreate
 * does all the setup: it picks the title from the area, hides a dismissible tip once its stored
 * flag is false, fills the fragment list, then hands that list to the pager adapter and binds the
 * tab indicator. The adapter reads the fragments and tabTitles fields directly, so both must be
 * filled before setAdapter is called.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;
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
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginListFragment2;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;

import java.util.ArrayList;

public class MarginTradingListActivity
  extends StockModuleBaseActivity
{
  /**
   * Raw value of the intent extra, possibly null; it picks the title prefix and is passed
   * unchanged to both fragments.
   */
  private String exchangeArea;
  /**
   * Pages in tab order: index 0 is the "financing" fragment and index 1 the "securities" one,
   * matching the position cases in the page listener.
   */
  private ArrayList<Fragment> fragments;
  private View headerTipContainer;
  private TabPageIndicator tabIndicator;
  /**
   * Indexed by pager position, so the array needs at least as many entries as fragments has.
   */
  private String[] tabTitles;
  private NonSwipeableViewPager viewPager;
  
  /**
   * Builds one tracking event with the given label as its "tab" property and reports it straight
   * away.
   */
  private void trackTab(String tab)
  {
    TrackEvent event = new TrackEvent(2802, 1);
    event.addProperty("tab", tab);
    EventFacade.report(event);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_margin_trade_list);
    exchangeArea = getIntent().getStringExtra("EXTRA_EXCHANGE_AREA");
    // The literal is the receiver, so a null area just fails every branch; matching ignores case,
    // so "hk" also gets the HK prefix.
    if ("US".equalsIgnoreCase(exchangeArea)) {
      setTitle(String.format("%s%s", new Object[] { getString(R.string.market_us), getString(R.string.stock_marginables) }));
    } else if ("HK".equalsIgnoreCase(exchangeArea)) {
      setTitle(String.format("%s%s", new Object[] { getString(R.string.market_hk), getString(R.string.stock_marginables) }));
    } else if ("CN".equalsIgnoreCase(exchangeArea)) {
      setTitle(String.format("%s%s", new Object[] { getString(R.string.market_cn), getString(R.string.stock_marginables) }));
    } else {
      // Any other area, including a missing extra, gets the bare title with no market prefix.
      setTitle(getString(R.string.stock_marginables));
    }
    tabTitles = getResources().getStringArray(R.array.margin_and_trade);
    headerTipContainer = findViewById(R.id.margin_trade_header_tip_container);
    tabIndicator = ((TabPageIndicator)findViewById(R.id.indicator));
    TabIndicatorStyler.stylePageIndicator(tabIndicator);
    // The default of true keeps the tip visible until the close button stores false, after which
    // later launches hide it at once.
    if (!StockPreferences.getStockNameStorage().getBoolean("key_margin_list_tip", true)) {
      headerTipContainer.setVisibility(View.GONE);
    }
    findViewById(R.id.warrant_about_header_close).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        StockPreferences.getStockNameStorage().putBoolean("key_margin_list_tip", false);
        headerTipContainer.setVisibility(View.GONE);
      }
    });
    viewPager = ((NonSwipeableViewPager)findViewById(R.id.margin_trade_view_pager));
    // Paging on the pager itself is disabled; tab changes come through the indicator bound at the
    // end of onCreate.
    viewPager.setEnabled(false);
    fragments = new ArrayList();
    MarginListFragment2 financingFragment = MarginListFragment2.newInstance(exchangeArea, "financing");
    MarginListFragment2 securitiesFragment = MarginListFragment2.newInstance(exchangeArea, "securities");
    // Insertion order sets tab positions and must stay aligned with the tabTitles array and the
    // switch cases below.
    fragments.add(financingFragment);
    fragments.add(securitiesFragment);
    viewPager.setAdapter(new MarginTradingPagerAdapter(getSupportFragmentManager()));
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
    {
      public void onPageScrollStateChanged(int state) {}
      
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      
      public void onPageSelected(int position)
      {
        // Only positions 0 and 1 report an event; any other position is ignored.
        switch (position)
        {
        case 0: 
          trackTab("融资");
          break;
        case 1: 
          trackTab("融券");
          break;
        default: 
          break;
        }
      }
    });
    // Starts on the first tab before the indicator is attached, so the indicator opens on position
    // 0.
    viewPager.setCurrentItem(0, true);
    tabIndicator.setViewPager(viewPager);
  }
  
  /**
   * getItem returns the prebuilt instance from the activity's list instead of creating a fragment,
   * and the page count follows that list's size.
   */
  class MarginTradingPagerAdapter
    extends FragmentPagerAdapter
  {
    public MarginTradingPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }
    
    public Fragment getItem(int position)
    {
      return fragments.get(position);
    }
    
    public int getCount()
    {
      return fragments.size();
    }
    
    @Nullable
    public CharSequence getPageTitle(int position)
    {
      // A tabTitles array shorter than the fragment list would throw here for the missing
      // positions.
      return tabTitles[position];
    }
  }
}
