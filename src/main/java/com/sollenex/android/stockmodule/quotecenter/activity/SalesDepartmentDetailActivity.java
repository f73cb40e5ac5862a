/*
 * Shows the detail of one sales department for a stock in two tabs: operation history and
 * operation style. Both tabs are built from the quote and branch id that start packs into the
 * intent. onCreate reads those extras back under the same keys, so the keys in start and onCreate
 * must stay equal. It sets the branch name and tab titles and fills the fragment list before the
 * pager adapter is set, because the adapter reads those fields. Selecting a tab reports a tracking
 * event carrying the tab's label.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.quotecenter.fragment.OperationHistoryFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.OperationStyleFragment;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class SalesDepartmentDetailActivity
  extends StockModuleBaseActivity
  implements DragEventListener, PressListener
{
  /**
   * Position 0 holds the history fragment and position 1 the style fragment, matching the switch
   * cases in the page listener.
   */
  private ArrayList<Fragment> fragments;
  private TabPageIndicator indicator;
  /**
   * Indexed by pager position, so the array needs at least as many entries as there are fragments.
   */
  private String[] tabTitles;
  private NonSwipeableViewPager viewPager;
  
  /**
   * The quote and branch id go to both tab fragments, while the branch name is only shown as
   * header text.
   */
  public static void start(Context context, StockQuote quote, String branchId, String branchName)
  {
    Intent intent = new Intent(context, SalesDepartmentDetailActivity.class);
    intent.putExtra("extra_stock_quote", quote);
    intent.putExtra("extra_branch_id", branchId);
    intent.putExtra("extra_branch_name", branchName);
    context.startActivity(intent);
  }
  
  /**
   * Creates one event with the given label as its "tab" property and reports it at once.
   */
  private void trackTab(String tab)
  {
    TrackEvent event = new TrackEvent(2805, 71);
    event.addProperty("tab", tab);
    EventFacade.report(event);
  }
  
  /**
   * Every drag and press callback has an empty body, so no gesture changes any state in this
   * activity.
   */
  public void onDragEnd(float x, float y) {}
  
  public void onPressStart(float x, float y) {}
  
  public void onPressPause(float x, float y) {}
  
  public void onPressMove(float x, float y) {}
  
  public void onPressEnd() {}
  
  public void onDragStart(float x, float y) {}
  
  public void onDrag(float x, float y) {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sales_department_detail);
    resetActionBarBackground();
    // Extras are read without checks; if the activity is started without start, the fragments get
    // null quote or branch id values.
    StockQuote quote = (StockQuote)getIntent().getParcelableExtra("extra_stock_quote");
    String branchId = getIntent().getStringExtra("extra_branch_id");
    String branchName = getIntent().getStringExtra("extra_branch_name");
    // The title is a fixed literal rather than a string resource, so it does not follow locale
    // resources.
    setTitle("营业部详情");
    tabTitles = getResources().getStringArray(R.array.sales_department);
    ((TextView)findViewById(R.id.sales_department_name)).setText(branchName);
    indicator = ((TabPageIndicator)findViewById(R.id.sales_department_indicator));
    TabIndicatorStyler.stylePageIndicator(indicator);
    viewPager = ((NonSwipeableViewPager)findViewById(R.id.sales_department_pager));
    // Paging on the pager itself is disabled; tab changes come from the indicator bound at the end
    // of onCreate.
    viewPager.setEnabled(false);
    fragments = new ArrayList();
    OperationHistoryFragment historyFragment = OperationHistoryFragment.newInstance(quote, branchId);
    OperationStyleFragment styleFragment = OperationStyleFragment.newInstance(quote, branchId);
    // Insertion order fixes tab positions and must match the order of the sales_department title
    // array.
    fragments.add(historyFragment);
    fragments.add(styleFragment);
    viewPager.setAdapter(new SalesDepartmentPagerAdapter(getSupportFragmentManager()));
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
          trackTab("操作历史");
          break;
        case 1: 
          trackTab("营业部风格");
          break;
        default: 
          break;
        }
      }
    });
    // Selects the first tab before the indicator is attached, so the indicator starts on the
    // history tab.
    viewPager.setCurrentItem(0, true);
    indicator.setViewPager(viewPager);
  }
  
  /**
   * getItem returns the prebuilt fragment from the activity's list, and getCount follows that
   * list's size.
   */
  class SalesDepartmentPagerAdapter
    extends FragmentPagerAdapter
  {
    public SalesDepartmentPagerAdapter(FragmentManager fm)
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
      // A title array shorter than the fragment list would throw here for the positions it lacks.
      return tabTitles[position];
    }
  }
}
