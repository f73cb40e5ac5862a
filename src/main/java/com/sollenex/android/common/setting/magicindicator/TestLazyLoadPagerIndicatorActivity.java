/*
 * Demo of lazily loaded fragment pages under a MagicIndicator tab bar. onCreate sets a
 * FragmentListAdapter on the pager, fills it with five LazyTextFragment pages, then builds a
 * CommonNavigator whose title views use the names in versionNames. The page list and the title
 * list are separate, so both must keep the same length for each tab to match a page. Tapping a
 * title selects its page, and ViewPagerHelper keeps the indicator in step with the pager.
 */
package com.sollenex.android.common.setting.magicindicator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.R;
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.ScaleTransitionPagerTitleView;
import com.sollenex.android.commonui.magicindicator.ScaleTransitionTitleViewBuilder;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TestLazyLoadPagerIndicatorActivity extends AppBaseActivity {

  public static void start(Context context) {
    Intent intent = new Intent(context, TestLazyLoadPagerIndicatorActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_lazy_pager_indicator);
    setTitle("PagerIndicator Demo");

    pager = (ViewPager) findViewById(R.id.view_pager);

    final FragmentManager supportFragmentManager = getSupportFragmentManager();
    final FragmentListAdapter adapter = new FragmentListAdapter(supportFragmentManager);
    // The adapter is attached while empty; setFragments later calls notifyDataSetChanged, which
    // makes the pager pick up all five pages.
    pager.setAdapter(adapter);

    List<Fragment> list = new ArrayList<>();
    list.add(LazyTextFragment.newInstance("第一个懒加载Fragment"));
    list.add(LazyTextFragment.newInstance("第二个懒加载Fragment"));
    list.add(LazyTextFragment.newInstance("第三个懒加载Fragment"));
    list.add(LazyTextFragment.newInstance("第四个懒加载Fragment"));
    list.add(LazyTextFragment.newInstance("第五个懒加载Fragment"));
    // setFragments assigns item ids 0 to 4 in list order, which FragmentPagerAdapter uses to tag
    // and find each page's fragment.
    adapter.setFragments(list);

    initMagicIndicator();
  }

  private static final String[] versionNames = new String[]{
      "CUPCAKE", "DONUT", "ECLAIR", "GINGERBREAD", "HONEYCOMB"
  };
  /**
   * Five names, one per fragment added in onCreate; the page at index i shows titles.get(i) as its
   * tab.
   */
  private List<String> titles = Arrays.asList(versionNames);
  private ViewPager pager;

  private void initMagicIndicator() {
    MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    magicIndicator.setBackgroundColor(Color.parseColor("#fafafa"));
    CommonNavigator commonNavigator =
        new CommonNavigator(this);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override
      public int getCount() {
        // A null titles list yields zero tabs instead of an exception.
        return titles == null ? 0 : titles.size();
      }

      @Override
      public IPagerTitleView getTitleView(Context context, final int index) {
        // Each title view is built fresh for its index, with text size 20 and two fixed colors for
        // the normal and selected states.
        ScaleTransitionPagerTitleView simplePagerTitleView = ScaleTransitionTitleViewBuilder.create(context)
            .setText(titles.get(index))
            .setTextSize(20)
            .setNormalColor(Color.parseColor("#9e9e9e"))
            .setSelectedColor(Color.parseColor("#1E90FF"))
            .build();
        simplePagerTitleView.setOnClickListener(v -> onTitleClicked(index, v));
        return simplePagerTitleView;

      }

      private void onTitleClicked(int index, View it) {
        // Selecting the page also moves the indicator, through the listener that
        // ViewPagerHelper.bind installs on the pager.
        pager.setCurrentItem(index);
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        // The line is 15dp wide and 3dp high with a 3dp corner radius, in a single color, and
        // moves with an accelerating start interpolator and a decelerating end interpolator of
        // factor 2.
        return LinePagerIndicatorBuilder.create(context)
            .setMode(2)
            .setLineHeight(UIUtil.dip2px(context, 3.0))
            .setLineWidth(UIUtil.dip2px(context, 15.0))
            .setRoundRadius((float) UIUtil.dip2px(context, 3.0))
            .setStartInterpolator(new AccelerateInterpolator())
            .setEndInterpolator(new DecelerateInterpolator(2.0f))
            .setColors(new Integer[]{Color.parseColor("#1E90FF")})
            .build();

      }
    });
    magicIndicator.setNavigator(commonNavigator);
    ViewPagerHelper.bind(magicIndicator, pager);
  }
}
