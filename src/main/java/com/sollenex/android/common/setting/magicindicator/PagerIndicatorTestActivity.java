/*
 * Demo of SnowballNavigator above a ViewPager of text pages. onCreate builds the pager from the
 * titles list, hooks up the dot button, then builds the navigator, whose title views each receive
 * the pager and which is then bound to it. The same titles list feeds both the pages and the tab
 * titles, so their counts always match. Each button press shows a red dot on the next tab in turn,
 * and dismissing a dot shows a toast with that tab's index.
 */
package com.sollenex.android.common.setting.magicindicator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.magicindicator.SnowballNavigator;
import com.sollenex.android.commonui.magicindicator.SnowballNavigatorAdapter;
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleView;
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleViewBuilder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.device.DeviceIdHelper;
import com.sollenex.gear.common.shareid.ShareIdHelper;
import com.sollenex.temp.AppBaseActivity;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class PagerIndicatorTestActivity extends AppBaseActivity {

  public static void start(Context context) {
    Intent intent = new Intent(context, PagerIndicatorTestActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_pager_indicator);
    setTitle("自定义Indicator");

    // Assigned before initMagicIndicator, because the title views and ViewPagerHelper.bind both
    // use this pager.
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    viewPager.setAdapter(new TextPagerAdapter(titles));
    ((Button) findViewById(R.id.btn_show_dot)).setOnClickListener(this::onShowDotClicked);
    initMagicIndicator();
  }

  /**
   * Index of the tab that the next button press marks with a red dot; it starts at 0.
   */
  private int currentPosition;

  private void onShowDotClicked(View v) {
    // Marks first, then advances with wraparound: with four titles, presses mark tabs 0, 1, 2, 3,
    // then 0 again.
    navigator.showRedDot(currentPosition);
    currentPosition++;
    if (currentPosition >= titles.size()) {
      currentPosition = 0;
    }

    String myKey = DeviceIdHelper.getShareId();
    LogManager.INSTANCE.debug("test 旧的did = " + myKey);

    String nDid = ShareIdHelper.getDeviceId();
    LogManager.INSTANCE.debug("test 新的nDid = " + nDid);

    String shareId = ShareIdHelper.getAndroidId();
    LogManager.INSTANCE.debug("test 新的nAid = " + shareId);
  }

  private static final String[] tabTitles = new String[]{
      "关注的人", "热门", "推荐",
      "https://images.example/171aba7e8bb32ec23fd7b429.png"
  };
  /**
   * Arrays.asList gives a fixed-size list over the array, so titles cannot grow or shrink.
   */
  private List<String> titles = Arrays.asList(tabTitles);
  private ViewPager viewPager;
  /**
   * Kept in a field because onShowDotClicked calls showRedDot on it after setup.
   */
  private SnowballNavigator navigator;

  private void initMagicIndicator() {
    MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    magicIndicator.setBackgroundColor(Color.parseColor("#fafafa"));
    navigator = new SnowballNavigator(this);
    navigator.setNavigatorAdapter(new SnowballNavigatorAdapter() {
      @Override
      public int getCount() {
        // A null titles list yields no tabs instead of an exception.
        return titles == null ? 0 : titles.size();
      }

      @Override
      protected SnowballPagerTitleView createTitleView(Context context, final int index) {
        // Each tab shows titles.get(index) at text size 15 with horizontal padding 24, switching
        // between two theme colors when selected; the arrow icon gets 2dp of padding and a -2dp
        // offset.
        return SnowballPagerTitleViewBuilder.create(context)
            .setIndex(index)
            .setArrowDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, PagerIndicatorTestActivity.this))
            .setIconPadding(UIUtil.dip2px(context, 2.0))
            .setIconOffset(-UIUtil.dip2px(context, 2.0))
            .setDotStyle(0)
            .setText(titles.get(index))
            .setTextSize(15)
            .setHorizontalPadding(24)
            .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, PagerIndicatorTestActivity.this))
            .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, PagerIndicatorTestActivity.this))
            .setViewPager(viewPager)
            .setOnTitleClickListener(new SnowballPagerTitleView.OnPagerTitleViewClickListener() {
              @Override
              public void onSelectRequest() {

              }

              @Override
              public void onToggleOn() {

              }

              @Override
              public void onToggleOff() {

              }
            })
            .setOnDotDismissListener(
                () -> hideDotToast(index)
            )
            .build();
      }

      private void hideDotToast(int index) {
        ToastUtils.show("第" + index + "个红点消失了");
      }
    });
    // ViewPagerHelper.bind forwards the pager's scroll and selection events to the indicator,
    // which passes them on to the navigator set just before.
    magicIndicator.setNavigator(navigator);
    ViewPagerHelper.bind(magicIndicator, viewPager);
  }
}
