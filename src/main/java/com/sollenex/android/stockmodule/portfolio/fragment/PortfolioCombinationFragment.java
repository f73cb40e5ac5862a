/*
 * Hosts a two-page pager: page 0 is a PortfolioFragment showing the list type held in pageType,
 * and page 1 is a QuoteCenterSwitchFragment. onCreate reads the arguments, launch intent and app
 * config. onCreateView inflates and wires the action bar once and caches it in rootView.
 * onViewCreated creates the children once, attaches the adapter and tab indicator, and may jump
 * straight to page 1. Tapping the first tab's title opens a popup that changes pageType, which
 * updates the tab title, the more icon and the PortfolioFragment. Page changes, button clicks and
 * type switches are reported through EventFacade, and foreground state reaches the children
 * through updateFragmentsVisibility.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.magicindicator.SnowballNavigator;
import com.sollenex.android.commonui.magicindicator.SnowballNavigatorAdapter;
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleView;
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.portfolio.StockSettingActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterSwitchFragment;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * As a RetryCallback, onRetry refreshes only whichever child currently reports itself visible.
 */
public class PortfolioCombinationFragment extends ThemedFragment implements AppBaseFragment.RetryCallback {

    /**
     * 类型，1为股票；2为基金；3为组合
     */
    private int pageType;
    /**
     * Defaults to -1 when the argument is absent, and is passed unchanged to PortfolioFragment.
     */
    private long userId;
    private SwitchSwipeEnableViewPager viewPager = null;
    private PortfolioPagerAdapter pagerAdapter = null;
    /**
     * Index 0 must be the PortfolioFragment and index 1 the QuoteCenterSwitchFragment, because the
     * adapter, onResume, onRetry and the page listener all address the children by position. The
     * list is filled only on the first onViewCreated.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Fixed-size list that sets the tab count. Tab 0's visible text is later replaced through
     * navigator.setTitleText by updateTitle; this list is not modified.
     */
    private List<String> titles = Arrays.asList("自选股", "市场");
    private PopupWindow typePopup;
    private View rootView = null;
    private ImageView moreIcon;
    private ImageView morePot;
    private SnowballNavigator navigator;
    /**
     * Because rootView survives view destruction, this flag stops a second pair of children being
     * added and a second page listener being attached when the view is created again.
     */
    private boolean viewCreated;
    /**
     * -1 means no notification. 1001 forces the market page once in onViewCreated, after which it
     * is reset to -1.
     */
    private int notificationType = -1;
    private View calendarLayout;
    private View calendarIcon;
    private View calendarPot;
    private View moreLayout;
    /**
     * Updated only in onPageSelected, so it stays 0 until the first page change is dispatched.
     */
    private int currentPage;
    /**
     * Set when a tab title is tapped and cleared after each page-change report, so the report can
     * tell a tap ("1") from any other change ("2").
     */
    private boolean titleClicked;

    /**
     * Stays false when the App plugin or its config is missing. It only gates showing the calendar
     * button on page 1.
     */
    private boolean calendarEnabled = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes a static field on StockUtils from preferences with a default of false, so the
        // value is shared process-wide.
        StockUtils.chaungyebanOpen = StockPreferences.isChaungyebanOpen(false);
        if (getArguments() != null) {
            // A missing type argument falls back to 1.
            pageType = getArguments().getInt("arg_page_type", 1);
            userId = getArguments().getLong("arg_user_id", -1L);
            // The notification extra is only read when arguments exist, so without arguments
            // notificationType stays -1.
            if (getActivity() != null && getActivity().getIntent() != null) {
                notificationType = getActivity().getIntent().getIntExtra("extra_notification", -1);
            }
        }
        // The plugin is looked up by the key "App", and every dereference below is null-checked.
        CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (provider != null && provider.getAppConfig() != null) {
            calendarEnabled = provider.getAppConfig().isCalendarEnabled();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built only once and then reused, so the listeners, action-bar sizing and
        // calendar dot setup below also run only once.
        if (rootView == null) {
            rootView = themedInflater.inflate(R.layout.fragment_portfolio_quotecenter_combination, container, false);
            viewPager = rootView.findViewById(R.id.viewpager);
            View actionBar = rootView.findViewById(R.id.portfolio_action_bar);
            actionBar.findViewById(R.id.action_message).setOnClickListener(clickListener);
            actionBar.findViewById(R.id.action_search).setOnClickListener(clickListener);
            calendarLayout = actionBar.findViewById(R.id.action_calendar_layout);
            calendarIcon = actionBar.findViewById(R.id.action_calendar);
            calendarPot = actionBar.findViewById(R.id.action_calendar_pot);
            calendarLayout.setOnClickListener(clickListener);
            calendarIcon.setOnClickListener(clickListener);
            moreLayout = actionBar.findViewById(R.id.action_more_layout);
            moreIcon = actionBar.findViewById(R.id.action_more);
            morePot = actionBar.findViewById(R.id.action_more_pot);
            moreLayout.setOnClickListener(clickListener);
            moreIcon.setOnClickListener(clickListener);
            ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
            // The bar's height is the status bar height plus the action bar dimension, and the top
            // padding equals the status bar height, so the buttons sit below the status bar. For
            // example, a 72px status bar and a 132px bar dimension give a height of 204px with
            // 72px of padding.
            layoutParams.height = (int) (StatusBarUtil2.getStatusBarHeight(getContext()) + ResourceUtil.getDimension(R.dimen.new_action_bar_height));
            actionBar.setLayoutParams(layoutParams);
            actionBar.setPadding(0 , StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
            // The flag becomes true once the calendar is opened (see the click handler), so the
            // dot is visible until the first visit and hidden from then on.
            boolean showPot = StockPreferences.getStockNameStorage().getBoolean("save_action_calendar_pot", false);
            calendarPot.setVisibility(showPot ? View.GONE : View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewCreated) {
            // Created only on the first pass; later view creations reuse the same instances.
            fragments.add(PortfolioFragment.newInstance(pageType, userId, true));
            fragments.add(QuoteCenterSwitchFragment.newInstance());
        }
        // A fresh adapter is built on every view creation, over the same fragment list and the
        // child fragment manager.
        pagerAdapter = new PortfolioPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Cube mode shows the create-cube icon in place of the icon from the layout.
        if (moreIcon != null && pageType == 3) {
            moreIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_tool_cube_create, getContext()));
        }
        // Rebuilt each time and must come before updateTitle, which writes into the navigator.
        initIndicator();
        if (!viewCreated) {
            // The ViewPager belongs to the cached rootView, so a listener added on every pass
            // would fire more than once per page change.
            setupPageListener();
        }

        updateTitle();
        viewCreated = true;

        if (getActivity() != null && AppRouter.getAppProvider() != null){
            // Pushes the initial foreground state to the children, as reported by the app
            // provider.
            updateFragmentsVisibility(AppRouter.getAppProvider().isPortfolioTabVisible(getActivity()));
        }
        if (viewPager != null) {
            // Falls back to 0 when no app provider exists; 1 requests the market page.
            int screenState = AppRouter.getAppProvider() != null ? AppRouter.getAppProvider().getLaunchTab() : 0;
            // Any of the three triggers opens page 1 without animation, marks page 0 to refresh
            // later and clears both one-shot triggers so they do not fire again.
            if (notificationType == 1001 || StockPreferences.isMarketStateSave(getContext(), false) || screenState == 1) {
                ((PortfolioFragment) fragments.get(0)).setPendingRefresh(true);
                viewPager.setCurrentItem(1, false);
                notificationType = -1;
                StockPreferences.setMarketStateSave(getContext(), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeCallback();
        // Only the page at the pager's current index gets a true hint; the other gets false.
        fragments.get(0).setUserVisibleHint(viewPager.getCurrentItem() == 0);
        fragments.get(1).setUserVisibleHint(viewPager.getCurrentItem() == 1);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Saved first, because isOnSecondPage and trackPageChange below both read it.
                currentPage = position;
                if (position == 0) {//选择了自选股 显示更多按钮，隐藏日历
                    if (moreLayout != null) moreLayout.setVisibility(View.VISIBLE);
                    if (calendarLayout != null) calendarLayout.setVisibility(View.GONE);
                } else if (position == 1) {
                    if (moreLayout != null) moreLayout.setVisibility(View.GONE);
                    if (calendarLayout != null && calendarEnabled) {
                        calendarLayout.setVisibility(View.VISIBLE);
                    }
                    // Tells the quote center it is visible and reports its own event.
                    refreshSecondFragment();
                }
                // Runs for every dispatched selection, including programmatic ones such as the
                // jump in onViewCreated.
                trackPageChange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void refreshSecondFragment() {
        Fragment fragment = fragments.get(1);
        // The instanceof test is also false for null, so the null check adds nothing.
        if (fragment != null && fragment instanceof QuoteCenterSwitchFragment) {
            QuoteCenterSwitchFragment centerSwitchFragment = (QuoteCenterSwitchFragment) fragment;
            centerSwitchFragment.updateVisibility(true);
        }
        trackSecondPage();
    }

    private void trackSecondPage() {
        // On the refreshSecondFragment path currentPage was just set to 1, so this always reports
        // there.
        if (isOnSecondPage()) {//如果当前显示的是第二个
            EventFacade.report(new TrackEvent(2800, 21));
        }
    }

    private boolean isOnSecondPage() {
        return currentPage == 1;
    }

    private void initIndicator() {
        MagicIndicator magicIndicator = rootView.findViewById(R.id.magic_indicator);
        navigator = new SnowballNavigator(getContext());
        // Turns off follow-touch on the navigator.
        navigator.setFollowTouch(false);
        navigator.setNavigatorAdapter(new SnowballNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 2 while titles holds its two entries.
                return titles == null ? 0 : titles.size();
            }

            @Override
            protected SnowballPagerTitleView createTitleView(Context context, int index) {
                final TitleViewBuilder builder = TitleViewBuilder.create(context);
                // Each tab shows a down arrow, uses text size 15 (24 when selected), takes its
                // colours from the theme attributes and is bound to the same ViewPager.
                return builder.position(index)
                        .arrow(ResourceUtil.getAttrDrawable(R.attr.attr_stock_tab_arrow_down, getContext().getTheme())).arrowMargin((int) DisplayUtils.dipToPxFloat(2f)).arrowOffset(-(int) DisplayUtils.dipToPxFloat(2f)).padding(0)
                        .title(titles.get(index))
                        .textSize(15).selectedTextSize(24)
                        .normalColor(ResourceUtil.getAttrColor(R.attr.attr_blk_level3, (Context) getActivity()))
                        .selectedColor(ResourceUtil.getAttrColor(R.attr.attr_blk_level1, (Context) getActivity()))
                        .viewPager(viewPager).showDot( false).clickListener(new SnowballPagerTitleView.OnPagerTitleViewClickListener() {
                            @Override
                            public void onSelectRequest() {
                                // Marks the next page-change report as tap-driven and closes any
                                // open type popup.
                                titleClicked = true;
                                dismissTypePopup();
                            }

                            @Override
                            public void onToggleOff() {
                                dismissTypePopup();
                                // The arrow is flipped back down on the builder for this tab when
                                // the toggle closes; onToggleOn below flips it up and opens the
                                // popup.
                                builder.updateArrow((ResourceUtil.getAttrDrawable(R.attr.attr_stock_tab_arrow_down, getContext().getTheme())));
                            }

                            @Override
                            public void onToggleOn() {
                                showTypePopup();
                                builder.updateArrow((ResourceUtil.getAttrDrawable(R.attr.attr_stock_tab_arrow_up, getContext().getTheme())));
                            }
                        }).build();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Every callback of this indicator is empty, so nothing is drawn or moved under
                // the tabs.
                return new IPagerIndicator() {
                    @Override
                    public void onPageSelected(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPositionDataProvide(@Nullable List<PositionData> list) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                };
            }
        });
        magicIndicator.setNavigator(navigator);
        // Routes the pager's scroll and selection events to the indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * One listener serves every action-bar button and branches on the view id. The more and
     * calendar buttons register both the layout and the icon, so a tap on either reaches the same
     * branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.action_message) {
                TrackEvent e = new TrackEvent(1200, 55);
                e.addProperty("type", String.valueOf(pageType));
                EventFacade.report(e);
                if (getActivity() != null && AppRouter.getAppProvider() != null) {
                    AppRouter.getAppProvider().openMessageCenter(getActivity());
                }
            } else if (id == R.id.action_more_layout || id == R.id.action_more) {
                // In cube mode the more button creates a cube. Otherwise it opens settings, and in
                // fund mode the settings screen is asked to hide the stock-notify option.
                if (pageType == 3) {
                    handleCreateCube();
                } else {
                    Intent intent = new Intent(getContext(), StockSettingActivity.class);
                    if (pageType == 2) {
                        intent.putExtra("extra_hide_stock_notify", true);
                    }
                    startActivity(intent);
                    // Clears the STOCK_SETTING flag once settings have been opened.
                    StockPreferences.getStockNameStorage().putBoolean("STOCK_SETTING", false);
                    TrackEvent e = new TrackEvent(1200, 32);
                    e.addProperty("type", String.valueOf(pageType));
                    EventFacade.report(e);
                }
            } else if (id == R.id.action_search) {
                Bundle bundle = new Bundle();
                // The source tag is "otl" on page 0, "mtl" on page 1 and empty otherwise.
                String fromPage = "";
                if (viewPager.getCurrentItem() == 0){
                    fromPage ="otl";
                }else if (viewPager.getCurrentItem() == 1) {
                    fromPage = "mtl";
                }
                bundle.putString("extra_from_page", fromPage);
                DefaultUrlOpener.INSTANCE.open(getContext(),"/u_search",bundle);
                getActivity().overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
                // Page 1 reports its own search event; page 0 reports a different one tagged with
                // pageType.
                if (isOnSecondPage()) {//如果当前显示的是第二个
                    EventFacade.report(new TrackEvent(2800, 23));
                } else {
                    TrackEvent e = new TrackEvent(1200, 54);
                    e.addProperty("type", String.valueOf(pageType));
                    EventFacade.report(e);
                }
            } else if (id == R.id.action_calendar_layout || id == R.id.action_calendar) {
                // The theme query parameter is "night" when AppRouter.isAppReady() returns true
                // and "day" otherwise.
                DefaultUrlOpener.INSTANCE.open(getContext(), "https://portal.example/stock_activity/calendar?swipeBackOnlyLeftArea=1&theme=" + (AppRouter.isAppReady() ? "night" : "day"));
                // Saves the flag that onCreateView checks, so the calendar dot stays hidden on
                // later view creations.
                StockPreferences.getStockNameStorage().putBoolean("save_action_calendar_pot", true);
                calendarPot.setVisibility(View.GONE);
                EventFacade.reportPosition(2800, 215);
            }
        }
    };

    private void handleCreateCube() {
        // When isNotFlagged returns true, the app provider handles the account and no creation
        // request is sent.
        if (AccountSession.getInstance().isNotFlagged() ) {//不允许发表言论的
            AppRouter.getAppProvider().handleRestrictedUser((Activity)getActivity());
            return;
        }
        // Asks the server whether creation is allowed. A successful result opens the create_cube
        // route, an unsuccessful one shows its message, and a transport error is shown through
        // ErrorNotifier.
        StockModuleManager.getInstance().getStockApi().fetchAllowCreate(new ResponseListener() {
            @Override
            public void onResponse(Object result) {
                handleResult((RequestResult2) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void handleResult(RequestResult2 result) {
                if (result.getSuccess()) {
                    DefaultUrlOpener.INSTANCE.open(getContext(),"/create_cube");
                } else {
                    ErrorNotifier.showError(result.getMessage());
                }
            }
        });
        // Reported as soon as the request is sent, whatever the outcome.
        EventFacade.report(new TrackEvent(1400, 2));
    }


    public void setUnreadCount(String unreadCount) {
        // Looks up the badge by id through findView and lets DisplayUtils render the count string.
        ImageView unreadCountView = (ImageView) findView(R.id.unread_count);
        DisplayUtils.setUnreadBadge(unreadCount, unreadCountView);
    }


    private void showTypePopup() {
        // A new popup view is inflated on every opening, and typePopup is overwritten to point at
        // it.
        View view = View.inflate(getContext(), R.layout.stock_porfolio_combination_pop, null);
        TextView stockTv = (TextView) view.findViewById(R.id.tv_stock);
        TextView fundTv = (TextView) view.findViewById(R.id.tv_fund);
        TextView cubeTv = (TextView) view.findViewById(R.id.tv_cube);
        View bottomView = view.findViewById(R.id.rl_bottom_content);

        // Marks the current type as selected. Any value other than 1 or 2 selects the cube option.
        if (pageType == 1) {
            stockTv.setSelected(true);
        } else if (pageType == 2) {
            fundTv.setSelected(true);
        } else {
            cubeTv.setSelected(true);
        }
        // Full-screen with a transparent background and clipping disabled. The bottom area's click
        // handler closes it, which stands in for an outside tap.
        typePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        typePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        typePopup.setClippingEnabled(false);
        // Each option sets the matching more icon and reports a type change only when pageType
        // actually changes. It then applies the selection, refreshes the title and closes the
        // popup.
        stockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreIcon != null){
                    moreIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_tool_setting_linear, getContext()));
                }
                if (pageType != 1) {
                    pageType = 1;
                    trackTypeChange();
                }
                selectType(v, stockTv, fundTv, cubeTv);
                updateTitle();
                dismissTypePopup();
            }
        });
        fundTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreIcon != null){
                    moreIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_tool_setting_linear, getContext()));
                }
                if (pageType != 2) {
                    pageType = 2;
                    trackTypeChange();
                }
                selectType(v, stockTv, fundTv, cubeTv);
                updateTitle();
                dismissTypePopup();
            }
        });
        cubeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreIcon != null){
                    moreIcon.setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_tool_cube_create, getContext()));
                }
                if (pageType != 3) {
                    pageType = 3;
                    trackTypeChange();
                }
                selectType(v, stockTv, fundTv, cubeTv);
                updateTitle();
                dismissTypePopup();
            }
        });
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTypePopup();
            }
        });
        typePopup.setAnimationStyle(0);
        // The popup is placed below the status bar plus 48dp. For example, a 72px status bar at 3x
        // density gives 72 + 144 = 216px.
        int yoff = StatusBarUtil2.getStatusBarHeight(getContext()) + (int) DisplayUtils.dipToPxFloat(48);
        typePopup.showAtLocation(getView(), Gravity.TOP, 0, yoff);
    }

    private void dismissTypePopup() {
        // Always resets tab 0's arrow to point down and hides its red dot, whichever path closed
        // the popup.
        if (navigator != null){
            navigator.setArrowDrawable(0, ResourceUtil.getAttrDrawable(R.attr.attr_stock_tab_arrow_down, getContext().getTheme()));
            navigator.hideRedDot(0);
        }
        if (typePopup != null) typePopup.dismiss();
    }

    /**
     * Clears all three options, selects the tapped one, then has PortfolioFragment switch to the
     * already-updated pageType.
     */
    private void selectType(View v, TextView stockTv, TextView fundTv, TextView cubeTv) {
        stockTv.setSelected(false);
        fundTv.setSelected(false);
        cubeTv.setSelected(false);
        v.setSelected(true);
        updateTitle();
        Fragment fragment = fragments.get(0);
        if (fragment instanceof PortfolioFragment) {
            ((PortfolioFragment) fragment).switchPage(pageType);
        }
    }

    /**
     * Serves children straight from the shared fragments list, so that list must hold both
     * children before the pager asks for items.
     */
    private class PortfolioPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PortfolioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2, matching the two children added in onViewCreated.
            return 2;
        }
    }

    private void trackTypeChange() {
        TrackEvent event = new TrackEvent(1200, 52);
        event.addProperty("type", String.valueOf(pageType));
        EventFacade.report(event);
    }

    private void trackPageChange() {
        TrackEvent event = new TrackEvent(1200, 53);
        // Converts the zero-based page to one-based. The type is attached only for the first page.
        // For example, a swipe to the market page reports name "2" and gesture "2".
        int showIndex = currentPage + 1;
        event.addProperty("name", String.valueOf(showIndex));
        if (showIndex == 1) {
            event.addProperty("type", String.valueOf(pageType));
        }
        event.addProperty("gesture", titleClicked ? "1" : "2");
        EventFacade.report(event);
        // Reset so a later swipe is not reported as a tap.
        titleClicked = false;
    }

    private void onResumeCallback() {
    }

    private void updateTitle() {
        String title = null;
        // The default branch covers type 1 and any unknown value.
        switch (pageType) {
            case 2:
                title = getString(R.string.stock_fund);
                break;
            case 3:
                title = getString(R.string.stock_cube);
                break;
            default:
                title = getString(R.string.stock_stock);
                break;
        }
        if (navigator != null){
            navigator.setTitleText(0, title);
        }
    }

    @Override
    public void onRetry() {
        // Page 0 refreshes only when its user-visible hint is true, and page 1 only when its
        // userVisible field is set. Both checks can pass in the same call.
        if (fragments != null && fragments.size() > 0 && fragments.get(0) instanceof PortfolioFragment &&
                ((PortfolioFragment) fragments.get(0)).getUserVisibleHint()) {
            ((PortfolioFragment) fragments.get(0)).refreshCurrentPage();
        }
        if (fragments != null && fragments.size() >= 2 && fragments.get(1) instanceof QuoteCenterSwitchFragment &&
                ((QuoteCenterSwitchFragment) fragments.get(1)).userVisible) {
            ((QuoteCenterSwitchFragment) fragments.get(1)).refresh();
        }
    }


    /**
     * Page 0 gets the raw foreground value. Page 1 counts as visible only when foreground is true
     * and the pager is on index 1; for example, foreground true on page 0 gives the quote center
     * false.
     */
    public void updateFragmentsVisibility(boolean isForeground) {
        if (fragments != null && fragments.size() > 0){
            Fragment fragment = fragments.get(0);
            // Children not yet added to the fragment manager are skipped.
            if (fragment != null && fragment.isAdded() && fragment instanceof PortfolioFragment){
                ((PortfolioFragment) fragment).handleVisibility(isForeground);
            }
        }
        if (viewPager != null) {
            isForeground = isForeground && viewPager.getCurrentItem() == 1;
        }
        if (fragments != null && fragments.size() >= 2){
            Fragment fragment = fragments.get(1);
            if (fragment != null && fragment.isAdded() && fragment instanceof QuoteCenterSwitchFragment){
                ((QuoteCenterSwitchFragment) fragment).updateVisibility(isForeground);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Does nothing once the fragment has no activity; otherwise a shown fragment counts as
        // foreground and a hidden one does not.
        if (getActivity() == null){
            return;
        }
        updateFragmentsVisibility(!hidden);
    }
}
