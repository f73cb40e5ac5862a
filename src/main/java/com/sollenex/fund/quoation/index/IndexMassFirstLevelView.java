/*
 * Shows one first-level index category as a swipeable pager, with one IndexMassListView page for
 * each second-level category. A MagicIndicator tab strip sits above the pager, and a popup picker
 * can also select the page. Only the constructor that takes a category builds subCategories, and
 * it puts an extra entry at index 0 ahead of the category's own subs. initView then wires the
 * pager, the tabs and the popup. Page index, tab index and list index all refer to the same
 * subCategories entry. selectedIndex follows the pager so that the popup can highlight the current
 * page.
 */
package com.sollenex.fund.quoation.index;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.magicindicator.SimpleClickPagerTitleView;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassCategoryRsp;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;

/**
 * 指数一级目录
 */

public class IndexMassFirstLevelView extends LinearLayout {

    /**
     * Holds one page for each subCategories entry, in list order.
     */
    private SwitchSwipeEnableViewPager pager;
    private MagicIndicator indicator;
    private ImageView settingIcon;
    private PopupWindow popupWindow;
    private View popupBackground;
    private ViewListPagerAdapter pagerAdapter;

    /**
     * The last position reported by onPageSelected. It starts at 0 and is handed to the popup so
     * that the popup highlights the current page.
     */
    private int selectedIndex;
    private CommonNavigatorAdapter navigatorAdapter;
    /**
     * Stays null with the constructors that take no category; populatePages then adds no pages and
     * the navigator reports zero tabs.
     */
    private List<IndexMassCategoryRsp.FirstCategory.SecondCategory> subCategories;
    private FunctionPage functionPage;
    private IndexMassCategoryRsp.FirstCategory firstCategory;

    public IndexMassFirstLevelView(Context context) {
        super(context);
        initView();
    }

    /**
     * The list must be filled before initView, because initView ends in populatePages, which reads
     * it. For example, a category with 3 subs gives 4 pages, with the subs at positions 1 to 3.
     */
    public IndexMassFirstLevelView(@NonNull Context context, @NonNull FunctionPage functionPage, @NonNull IndexMassCategoryRsp.FirstCategory category) {
        super(context);
        this.functionPage = functionPage;
        firstCategory = category;
        subCategories = new ArrayList<>();
        IndexMassCategoryRsp.FirstCategory.SecondCategory allSub = new IndexMassCategoryRsp.FirstCategory.SecondCategory();
        // A synthetic entry that has only a name set. Its page receives it as the SecondCategory
        // like any other entry.
        allSub.subCategoryName = "";
        subCategories.add(0, allSub);
        subCategories.addAll(category.subs);
        initView();
    }

    public IndexMassFirstLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexMassFirstLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Order matters here. initNavigator must create navigatorAdapter before populatePages calls
     * notifyDataSetChanged on it. The click listener reads indicator only when clicked, after
     * indicator has been assigned below.
     */
    private void initView() {
        ViewInflater.inflate(R.layout.index_mass_first_level, this);
        setVerticalGravity(Gravity.CENTER_HORIZONTAL);
        pager = findViewById(R.id.pager);
        popupBackground = findViewById(R.id.popup_window_background);
        settingIcon = findViewById(R.id.to_setting);
        settingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first click and reused after that. It shares the
                // subCategories list, so a selected entry maps back to its page index.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(new SelectIndexCategoryPopupView(functionPage.mWindowController, new SelectIndexCategoryPopupView.CategorySelectListener() {
                        @Override
                        public void onCategorySelected(IndexMassCategoryRsp.FirstCategory.SecondCategory secondCategory) {
                            popupWindow.dismiss();
                            pager.setCurrentItem(subCategories.indexOf(secondCategory));
                        }

                        @Override
                        public void onSettingClick() {
                            popupWindow.dismiss();
                        }
                    }, subCategories), -1, -2);
                    popupWindow.setTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                }

                // The highlighted item is refreshed on every opening, since the page may have
                // changed while the popup was closed.
                if (popupWindow.getContentView() instanceof SelectIndexCategoryPopupView) {
                    ((SelectIndexCategoryPopupView) popupWindow.getContentView()).setSelectIndex(selectedIndex);
                }
                // The dimming background is shown first; the dismiss listener set below hides it
                // again, whether the popup closes through a selection or an outside touch.
                popupBackground.setVisibility(VISIBLE);
                // A y offset of minus the indicator's height puts the popup's top edge at the
                // indicator's top, so the popup covers the tab strip.
                popupWindow.showAsDropDown(indicator, 0, -indicator.getHeight(), Gravity.BOTTOM);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupBackground.setVisibility(GONE);
                    }
                });

            }
        });
        indicator = findViewById(R.id.indicator);
        indicator.setNestedScrollingEnabled(false);
        pagerAdapter = new ViewListPagerAdapter();
        // Keeps up to three pages alive on each side of the current page, so nearby list views are
        // not rebuilt while the user swipes.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initNavigator();
        // Links the indicator to the pager's scroll and selection, so tabs follow swipes.
        ViewPagerHelper.bind(indicator, pager);
        populatePages();
    }

    private void populatePages() {
        // With a null or empty list, the pager adapter is left without views and the navigator is
        // not notified.
        if (subCategories != null && subCategories.size() > 0) {
            List<View> views = new ArrayList<>();
            for (IndexMassCategoryRsp.FirstCategory.SecondCategory category : subCategories) {
                // Every page gets the same functionPage and firstCategory plus its own
                // SecondCategory.
                IndexMassListView view = new IndexMassListView(getContext(), functionPage, firstCategory, category);
                views.add(view);
            }
            pagerAdapter.setViews(views);
            // Asks the navigator to rebuild its tabs, so that getCount now matches the page count.
            navigatorAdapter.notifyDataSetChanged();
        }
    }

    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // With smooth scrolling off, the tab strip jumps to the selected tab instead of animating.
        commonNavigator.setSmoothScroll(false);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return subCategories == null ? 0 : subCategories.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimpleClickPagerTitleView titleView = new SimpleClickPagerTitleView(context);
                if (subCategories != null) {
                    IndexMassCategoryRsp.FirstCategory.SecondCategory category = subCategories.get(index);
                    // An entry with a null or empty name gets a tab with no text.
                    if (category != null && !TextUtils.isEmpty(category.subCategoryName)) {
                        titleView.setText(category.subCategoryName);
                    }
                }
                titleView.setTextSize(14);
                titleView.setNormalColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                titleView.setSelectedColor(ResourceUtil.getColor(R.color.common_main_color));
                // The listener captures the final index, so each tab selects its own page.
                titleView.setOnClickListener(v -> onTitleClick(index, v));
                return titleView;
            }

            private void onTitleClick(int index, View v) {
                // Records an analytics event whose type is the first category's name joined to the
                // tapped sub-category's name, then switches the pager to that page.
                EventUtils.trackEventWithProperties(14100, 4, new Pair<String, String>("type", firstCategory.categoryName + "" + subCategories.get(index).subCategoryName));
                pager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Draws a filled, rounded shape behind the selected title, padded 10dp
                // horizontally and 4dp vertically; dip2px converts these dp sizes to pixels.
                WrapPagerIndicator wrapPagerIndicator = new WrapPagerIndicator(context);
                wrapPagerIndicator.setFillColor(Color.parseColor(""));
                wrapPagerIndicator.setRoundRadius(UIUtil.dip2px(context, 100.0));
                wrapPagerIndicator.setHorizontalPadding(UIUtil.dip2px(context, 10.0));
                wrapPagerIndicator.setVerticalPadding(UIUtil.dip2px(context, 4.0));
                return wrapPagerIndicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(commonNavigator);
    }

}
