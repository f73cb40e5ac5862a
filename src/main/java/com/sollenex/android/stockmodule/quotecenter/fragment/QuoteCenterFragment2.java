/*
 * Hosts the quote center as a tab strip: a MagicIndicator navigator bound to a swipe-toggle pager
 * whose adapter serves a fragment array picked in onCreate by AppRouter checks. onCreate fills
 * titles and fragments, onCreateView inflates and wires the indicator and pager once, and
 * onViewCreated picks a starting tab from the activity intent's exchange type and then, on a later
 * main-thread pass, applies pendingTab. Each page selection pushes user-visible hints to the
 * children, reports tracking events and stores the red-dot flag for index 5, while this fragment's
 * own visibility is passed down through refreshUserVisibility. Two one-time hints, the red dot and
 * the plate chart tip, are gated by boolean flags in StockPreferences.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.magicindicator.SimpleWithRedDotNavigator;
import com.sollenex.android.commonui.magicindicator.RedDotNavigatorAdapter;
import com.sollenex.android.commonui.magicindicator.SimpleWithRedDotPagerTitleView;
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.RedDotTitleViewBuilder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.SnbTipsView;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.quotecenter.adapter.TabFragmentPagerAdapter;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment;
import com.sollenex.temp.Refreshable;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import org.jetbrains.annotations.NotNull;

public class QuoteCenterFragment2 extends BaseLazyTabFragment implements androidx.lifecycle.LifecycleObserver {
  private final int pageLimit = 5;
  /**
   * Built in initViews, so it is null until the view exists; switchToTab and refreshCurrentTab
   * test it before touching viewPager.
   */
  private TabFragmentPagerAdapter pagerAdapter;

  /**
   * Parallel arrays filled by initFragments: tabTitles sets the tab count for both navigator and
   * adapter, and fragments supplies the page at each index.
   */
  private String[] tabTitles;
  private Fragment[] fragments;

  private SwitchSwipeEnableViewPager viewPager;
  private MagicIndicator magicIndicator;
  /**
   * Last value from onPageScrollStateChanged; onPageSelected reports event 25 if it is still idle
   * at selection time and 210 otherwise.
   */
  private int scrollState = 0;
  /**
   * Created lazily by showPlateChartTip only while its flag is unset, which is why onPause checks
   * it for null.
   */
  private SnbTipsView plateChartTip;
  /** Tab a host asked for before the pager was laid out; -1 when none. */
  int pendingTab = -1;

  /**
   * Fragments are built here, before any view, so initViews can size the navigator and adapter
   * from them; the lifecycle observer added here is removed in onDestroy.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageKey("quote");
    setTitleText("示例行情");
    initFragments();
    getLifecycle().addObserver(this);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Inflate and wire views only once; when contentView is already set, the existing view with
    // its pager and adapter is returned unchanged.
    if (contentView == null) {
      contentView = themedInflater.inflate(R.layout.fragment_quote_center, container, false);
      initViews();
    }
    return contentView;
  }

  @Override
  public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after initViews, so viewPager and pagerAdapter are available for the intent-based tab
    // choice.
    selectTabFromIntent();
  }

  @Override
  public void onResume() {
    super.onResume();
    showPlateChartTip();
    // Re-applies the child hints on each resume, since the selected page or this fragment's
    // visibility may have changed meanwhile.
    refreshUserVisibility();
  }

  @Override
  public void onPause() {
    super.onPause();
    if(plateChartTip != null) {
      plateChartTip.hide();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getLifecycle().removeObserver(this);
  }

  private void initViews() {
      viewPager = (SwitchSwipeEnableViewPager) contentView.findViewById(R.id.pager);
      magicIndicator = (MagicIndicator) contentView.findViewById(R.id.indicator);
    SimpleWithRedDotNavigator commonNavigator = new SimpleWithRedDotNavigator(getContext());
    commonNavigator.setNavigatorAdapter(new RedDotNavigatorAdapter() {
        @Override
        protected SimpleWithRedDotPagerTitleView createTitleView(Context context, final int index) {
          // Each title is tied to viewPager and starts with its red dot hidden; selected and
          // normal colors come from the current theme.
          return RedDotTitleViewBuilder.create(context)
              .setIndex(index)
              .setViewPager(viewPager)
              .setText(tabTitles[index])
              .setTextSize(15)
              .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
              .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
              .setRedDotVisible(false)
              .build();
        }

        @Override
        public int getCount() {
          return tabTitles.length;
        }

        @Override
        @NotNull
        public IPagerIndicator getIndicator(@org.jetbrains.annotations.Nullable Context context) {
          // A theme-colored 8dp by 3dp line, offset 6dp, whose 100 radius rounds the ends fully;
          // mode 2 is passed to the builder as given.
          return
              LinePagerIndicatorBuilder.create(context)
                  .setLineWidth((int)DisplayUtils.dipToPxFloat(8.0f))
                  .setLineHeight((int)DisplayUtils.dipToPxFloat(3.0f))
                  .setRoundRadius(100f)
                  .setYOffset((int)DisplayUtils.dipToPxFloat(6.0f))
                  .setColors(new Integer[]{DisplayUtils.getThemeColor(R.attr.attr_text_level1_color,context)})
                  .setMode(2)
                  .build();
        }

    });
    // Called before setNavigator, but its work is posted and runs on a later pass.
    showRedDotHint(commonNavigator);
    commonNavigator.setAdjustMode(true);
    magicIndicator.setNavigator(commonNavigator);
    // Binding makes the indicator follow the pager's scroll and selection.
    ViewPagerHelper.bind(magicIndicator, viewPager);

    pagerAdapter = new QuotePagerAdapter(getChildFragmentManager());
    addFragment(pagerAdapter);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
          // Only the newly selected child receives a true hint; every other child receives false.
          updateFragmentVisibility(position);
          markRedDotSeen(position);

          int eventId = scrollState == ViewPager.SCROLL_STATE_IDLE ? 25 : 210;
          TrackEvent event = new TrackEvent(2800, eventId);
          event.addProperty("tab", tabTitles[position]);
          EventFacade.report(event);
          // The exposure event is sent only for pages that are ViewCacheFragment instances, since
          // its title is read from that fragment.
          if (fragments[position] instanceof ViewCacheFragment) {
            trackTabExposure(position);
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
          scrollState = state;
        }
    });
  }

    private void showRedDotHint(SimpleWithRedDotNavigator commonNavigator) {
        // Once markRedDotSeen stores true, this check skips the posted call on later view
        // creations.
        boolean saveAlready = StockPreferences.getStockNameStorage().getBoolean("quote_center_futuer_red_dot_save", false);
        if (!saveAlready) { //没有保存过则显示红点
            commonNavigator.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the current pass, once setNavigator has been called
                    // with this navigator.
                    commonNavigator.notifyPageSelected(5);
                }
            });
        }
    }

    private void markRedDotSeen(int position) {
        // Only index 5 stores the flag, so any other tab leaves the hint in place.
        if(position == 5) {
            StockPreferences.getStockNameStorage().putBoolean("quote_center_futuer_red_dot_save",true);
        }
    }

    private void updateFragmentVisibility(int position) {
    if (fragments == null) {
      return;
    }
    for (int i = 0; i < fragments.length; i++) {
      // A position of -1 matches no index and so marks every child not visible.
      fragments[i].setUserVisibleHint(position == i);
    }
  }

  private void refreshUserVisibility() {
    // A hidden host hides all children; before the pager exists, a visible host changes nothing.
    if (!getUserVisibleHint()) {
      updateFragmentVisibility(-1);
    } else if (viewPager != null) {
      updateFragmentVisibility(viewPager.getCurrentItem());
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // Can be called before or after the view exists; refreshUserVisibility handles both cases.
    super.setUserVisibleHint(isVisibleToUser);
    refreshUserVisibility();
  }

  @Override
  protected void onLazyLoad() {
    super.onLazyLoad();
    if (viewPager != null) {
      trackCurrentTab();
    }
  }

  protected void trackCurrentTab() {
    if (viewPager != null && fragments[viewPager.getCurrentItem()] instanceof ViewCacheFragment) {
      trackTabExposure(viewPager.getCurrentItem());
    }
  }

  private void trackTabExposure(int index) {
    // Skips indices past the end of fragments, and skips every report while this host is not
    // user-visible.
    if ((fragments != null && index >= fragments.length) || !isUserVisible()) {
      return;
    }
    // The title comes from the fragment itself, not from tabTitles as in onPageSelected.
    String title = ((ViewCacheFragment)fragments[index]).getTitle();
    TrackEvent event = new TrackEvent(2800, 214);
    event.addProperty("tab", title);
    EventFacade.report(event);
  }

  private void initFragments() {
    // The first branch pairs a string-array resource with seven fragments and the second with
    // four; when neither check passes, both arrays stay null.
    if (AppRouter.isXueqiuApp()) {
      tabTitles = getResources().getStringArray(R.array.quotes_center_types);
      this.fragments = new Fragment[] {
              new QuoteCenterPagerFragment(),
              new QuoteCenterTabFragment(),
              QuoteCenterItemFragment2.Factory.newInstance("US"),
              QuoteCenterItemFundGlobalFragment.GlobalFundFragmentFactory.newInstance(4),
              new FundTabFragment(),
              new FuturesPageFragment(),
              new OtcBondFragment()
      };
    } else if (AppRouter.isXueyingApp()) {
      tabTitles = getResources().getStringArray(R.array.quotes_center_types_xueying);
      this.fragments = new Fragment[] {QuoteCenterItemFragment2.Factory.newInstance("US"), QuoteCenterItemFragment2.Factory.newInstance("HK"), QuoteCenterItemFragment2.Factory.newInstance("GGT", "2"), QuoteCenterItemFundGlobalFragment.GlobalFundFragmentFactory.newInstance(4)};
    }
  }

  private void selectTabFromIntent() {
    // Maps the exchange type to a tab: CN goes to 0; HK and AH go to 1 when there are at least 2
    // tabs, US to 2 with at least 3, FUT to 5 with at least 6. For example, with 4 tabs FUT is
    // ignored and the pager keeps its current page.
    if (getActivity().getIntent() != null && getActivity().getIntent().getStringExtra("extra_exchange_type") != null) {
      String exchangeType = getActivity().getIntent().getStringExtra("extra_exchange_type");
      if (exchangeType.equals("CN")) {
        viewPager.setCurrentItem(0);
      } else if (exchangeType.equals("HK") && pagerAdapter.getCount() >= 2) {
        viewPager.setCurrentItem(1);
      } else if (exchangeType.equals("US") && pagerAdapter.getCount() >= 3) {
        viewPager.setCurrentItem(2);
      } else if (exchangeType.equals("AH") && pagerAdapter.getCount() >= 2) {
        viewPager.setCurrentItem(1);
      } else if (exchangeType.equals("FUT") && pagerAdapter.getCount() >= 6) {
        viewPager.setCurrentItem(5);
      }
    }
    // Posted so that a pendingTab set by a host runs after the intent choice and overrides it; the
    // default -1 changes nothing.
    viewPager.post(() -> applyPendingTab());
  }

  private void applyPendingTab() {
    switchToTab(pendingTab);
  }

  /** Selects the pager's tab at index; an index outside the tabs (pendingTab's -1) changes nothing. */
  public void switchToTab(int index) {
    // A non-null pagerAdapter means initViews has run, so viewPager is also set.
    if (pagerAdapter != null && index >= 0 && index < pagerAdapter.getCount()) {
      viewPager.setCurrentItem(index);
    }
  }

  public void refreshCurrentTab() {
    if (pagerAdapter != null) {
      // getItem returns the array element for the current index, so refresh reaches that same
      // instance when it implements Refreshable.
      Fragment selectedFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
      if (selectedFragment instanceof Refreshable) {
        ((Refreshable)selectedFragment).refresh();
      }
    }
  }

  private void showPlateChartTip() {
    // Posted so the indicator's children exist before the tip is anchored to one of them.
    magicIndicator.post(new Runnable() {
      @Override
      public void run() {
        // Any exception from walking the view tree or building the tip is swallowed, and the tip
        // is simply not shown.
        try {
          boolean alreadyShow = StockPreferences.getStockNameStorage().getBoolean("quote_center_plate_chart_tips",false);
          if(alreadyShow) return;
          if(plateChartTip == null) {
            // Anchors to the second child of the indicator's first child; if that hierarchy
            // differs, the cast or lookup throws into the catch below.
            ViewGroup parent = (ViewGroup) magicIndicator.getChildAt(0);
            View target = parent.getChildAt(1);
            // Created once and reused on later resumes until its flag is stored.
            plateChartTip = new SnbTipsView(getActivity(), "quote_center_plate_chart_tips",
                "9.10", "可以查看板块资金数据了")
                .alignToView(target, 0, 0);
          }
          plateChartTip.show();
          // A click hides the tip and stores the flag, so later runs return early at the check
          // above.
          plateChartTip.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
              plateChartTip.setVisibility(View.GONE);
              StockPreferences.getStockNameStorage().putBoolean("quote_center_plate_chart_tips", true);
            }
          });
        } catch (Exception e) {
        }
      }
    });
  }

  class QuotePagerAdapter extends TabFragmentPagerAdapter {
    public QuotePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Index wraps by the fragments length, so any position maps into the array.
      return fragments[position % fragments.length];
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position % tabTitles.length];
    }

    @Override
    public int getCount() {
      // The page count comes from the titles, the same count the navigator uses.
      return tabTitles.length;
    }
  }

}
