/*
 * Hosts the trade home screen as a swipeable pager of child tabs. The tabs come from a JSON list
 * stored in preferences, or from a fixed five-tab default when that list is empty or does not
 * parse. onCreate loads the page items and picks the starting tab from the "page_type" argument.
 * onViewCreated turns each item into a child fragment, then binds the title indicator, the pager
 * and the action bar. A local-broadcast subscription rebuilds the tabs when the stored config or
 * the paper-trade flag changes, and pause, resume, hide and page selection all go through
 * notifyFragmentVisibility so that PlaybackCallback children learn which tab is showing.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.android.base.h5.djwebview.DJWebViewFragment;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.commonui.magicindicator.SnowballNavigator;
import com.sollenex.android.commonui.magicindicator.SnowballNavigatorAdapter;
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleView;
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleViewBuilder;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.trade.model.TradeHomePageItem;
import com.sollenex.app.bridge.AppBridge;
import com.sollenex.app.bridge.FragmentProvider;
import com.sollenex.android.ComponentLoader;
import com.sollenex.android.trade.xueying.XueyingHomeFragment;
import com.sollenex.gear.common.js.JsBridgeFragment;
import com.sollenex.methodProvider.PlaybackCallback;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.Refreshable;
import com.sollenex.xueying.trade.h5.TradeH5Launcher;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.jetbrains.annotations.NotNull;

import rx.android.content.ContentObservable;
import rx.functions.Action0;

/**
 * 交易主tab
 */
public class TradeHomeFragment extends Refreshable implements AppBaseFragment.RetryCallback {
    /**
     * Tab descriptors in display order. fragments is built from this list in the same order, and
     * the indicator reads titles from it by index, so index i of each list refers to the same tab
     * only while every item yields a fragment.
     */
    private List<TradeHomePageItem> pageItems;
    /**
     * The selected tab. It is set from the arguments in onCreate, updated on page selection, and
     * read by setupActionBar and onSaveInstanceState.
     */
    private TradeHomePageItem currentItem = null;
    private List<Fragment> fragments = new ArrayList<>();
    private SwitchSwipeEnableViewPager viewPager = null;
    private HomePagerAdapter pagerAdapter;
    /**
     * The raw config string as last loaded. The broadcast handler compares it with the stored
     * value to decide whether the tabs need rebuilding.
     */
    private String pagesConfig = "";
    /**
     * The paper-trade flag as it was read when the "moni" tab was last built. It stays false until
     * that happens.
     */
    private boolean paperTradeEnabled = false;

    /**
     * Inflated once and then reused when the view is recreated, so viewPager stays the same
     * instance for the fragment's lifetime.
     */
    private View rootView;

    /**
     * Kept so that setupIndicator can detach the previous listener before adding a new one.
     * Without this, a second setup would deliver every page selection twice.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageKey("trade");
        loadPageItems();
        // A missing arguments bundle or a missing "page_type" gives a null name, which matches no
        // item and so falls through to the default "cn" item.
        currentItem = findPageItem(getArguments() != null ? getArguments().getString("page_type") : null);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action.update_trade_home_tabs");
        filter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
        // The tab-config update action and the login action both lead to the same
        // check-and-rebuild path below.
        addSubscription(ContentObservable.fromLocalBroadcast(getActivity(), filter)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(Object intent) {
                        refreshTabs((Intent) intent);
                    }

                    public void refreshTabs(Intent intent) {
                        // A broadcast can arrive before the view exists or after it is destroyed;
                        // in that case there is no pager to rebuild.
                        if (getView() == null) {
                            return;
                        }
                        // 后台tab配置变化或模拟盘功能发生变化时，都要刷新下
                        String pagesConfig = PreferenceHelper.getString("trade_home_pages_config", "");
                        boolean paperTradeEnabled = XYTradeStorageHelp.getAccountStorage().getBoolean("paper_trade_feature_enable", false);
                        // The tabs are rebuilt if either value differs. For example, if only the
                        // paper-trade flag flips from false to true, the strings match but the
                        // flags do not, so the rebuild goes ahead.
                        if (TradeHomeFragment.this.pagesConfig.equals(pagesConfig) && TradeHomeFragment.this.paperTradeEnabled == paperTradeEnabled) {
                            return;
                        }

                        if (fragments != null && fragments.size() > 0) {
                            // Removes the old children from the child FragmentManager before new
                            // instances are created for the same pager.
                            removeFragments(fragments);
                        }
                        // The rebuild is deferred to the main worker. getView is checked again
                        // because the view may have been destroyed in between.
                        RxSchedulers.mainWorker.schedule(new Action0() {
                            @Override
                            public void call() {
                                if (getView() == null) {
                                    return;
                                }

                                loadPageItems();
                                // The list must be emptied first, because loadFragments returns
                                // immediately when fragments is non-empty.
                                fragments.clear();
                                loadFragments();
                                // Setting the adapter again makes the pager query getCount and
                                // getItem afresh against the rebuilt list.
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setCurrentItem(pageItems.indexOf(currentItem), false);
                                MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
                                // The navigator counts fragments and reads titles from pageItems,
                                // so it is notified only after both lists have been rebuilt.
                                magicIndicator.getNavigator().notifyDataSetChanged();
                            }
                        });
                    }
                }));
    }

    /**
     * Only a non-empty string starting with "[" is given to Gson as a JSON array. Anything else,
     * or an array that yields null or no items, falls back to five native defaults in the order
     * cn, hk_us, fund, pe, moni. For example, a stored "{}" produces the defaults.
     */
    private void loadPageItems() {
        this.pagesConfig = PreferenceHelper.getString("trade_home_pages_config", "");
        List<TradeHomePageItem> list = null;
        if (!TextUtils.isEmpty(this.pagesConfig) && pagesConfig.startsWith("[")) {
            Gson gson = GsonHolder.GsonProvider.get();
            list = gson.fromJson(pagesConfig, new TypeToken<ArrayList<TradeHomePageItem>>() {
            }.getType());
        }
        if (list != null && list.size() > 0) {
            this.pageItems = list;
        } else {
            this.pageItems = new ArrayList<>();
            this.pageItems.add(createPageItem("cn"));
            this.pageItems.add(createPageItem("hk_us"));
            this.pageItems.add(createPageItem("fund"));
            this.pageItems.add(createPageItem("pe"));
            this.pageItems.add(createPageItem("moni"));
        }
    }

    /**
     * Matches pageType against item names; items with a null name are skipped. When nothing
     * matches, a fresh "cn" item is returned instead of null.
     */
    private TradeHomePageItem findPageItem(String pageType) {
        if (pageItems != null && pageItems.size() > 0) {
            for (TradeHomePageItem item : pageItems) {
                String name = item.getName();
                if (name != null && name.equals(pageType)) {
                    return item;
                }
            }
        }
        return createPageItem("cn");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An index of -1 matches no tab, so every PlaybackCallback child receives onPrepare and
        // none receives onBecameSelected.
        if (hidden) {
            // notify currently suspended
            notifyFragmentVisibility(-1);
        } else if (viewPager != null) {
            notifyFragmentVisibility(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getArguments() != null) {
            // Writes the current tab name back into the arguments, where onCreate looks for it
            // when the fragment is created again.
            getArguments().putString("page_type", currentItem.getName());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On later calls the cached rootView is returned as it is, without inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trade_container, container, false);
            viewPager = rootView.findViewById(R.id.viewpager);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters here. Fragments must exist before the indicator counts them and before
        // the adapter is attached, and setCurrentItem uses currentItem's position in pageItems.
        loadFragments();
        setupIndicator();
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pageItems.indexOf(currentItem), false);
        setupActionBar();

        // Casts the host to MainActivity, so this fragment must be hosted by that activity.
        setUnreadCount(((MainActivity) getActivity()).getUnreadCount());
    }

    /**
     * Builds the tab strip. Its count follows fragments and its titles come from pageItems at the
     * same index. Normal and selected states use the same theme colour, so only the text size, 15
     * versus 24, marks the selected tab.
     */
    private void setupIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        SnowballNavigator navigator = new SnowballNavigator(getContext());
        navigator.setFollowTouch(true);
        navigator.setEnablePivotScroll(true);
        navigator.setNavigatorAdapter(new SnowballNavigatorAdapter() {
            @Override
            public int getCount() {
                return fragments == null ? 0 : fragments.size();
            }

            @Override
            protected SnowballPagerTitleView createTitleView(Context context, final int index) {
                return SnowballPagerTitleViewBuilder.create(context).setIndex(index).setHorizontalPadding((int) DensityUtils.dp2px(10.0F))
                        .setText(pageItems.get(index).getTitle()).setTextSize(15).setSelectedTextSize(24)
                        .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, getActivity()))
                        .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, getActivity()))
                        .setViewPager(viewPager).build();
            }
        });
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        final ImageView gradientView = (ImageView) rootView.findViewById(R.id.magic_gradient_view);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On selection the tab is recorded, the action bar is refreshed for it, the
                // children are notified, the tab name is persisted and a track event is sent.
                currentItem = pageItems.get(position);
                setupActionBar();
                notifyFragmentVisibility(position);
                PreferenceHelper.setTradePageTypeV3(pageItems.get(position).getName());
                trackPageEvent(pageItems.get(position).getTitle());
                // The gradient is hidden only on the last tab. With five tabs, position 4 hides it
                // and positions 0 to 3 show it.
                int visibility = (position == pageItems.size() - 1) ? View.GONE : View.VISIBLE;
                gradientView.setVisibility(visibility);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    /**
     * The bar height is the status bar height plus the action bar dimension, and the top padding
     * equals the status bar height, so the bar's content sits below the status bar. The more
     * button is shown only for cn, moni and hk_us; INVISIBLE keeps its space in the layout.
     */
    private void setupActionBar() {
        View actionBar = rootView.findViewById(R.id.trade_action_bar);
        ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
        layoutParams.height = (int) (StatusBarUtil2.getStatusBarHeight(getContext()) + ResourceUtil.getDimension(R.dimen.new_action_bar_height));
        actionBar.setLayoutParams(layoutParams);
        actionBar.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);

        final String name = currentItem.getName();
        boolean visible = "cn".equals(name)
                || "moni".equals(name)
                || "hk_us".equals(name);
        actionBar.findViewById(R.id.more_action).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        actionBar.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecentTalkActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The child at visibleIndex gets onBecameSelected and every other PlaybackCallback child gets
     * onPrepare. Children that do not implement PlaybackCallback are skipped.
     */
    private void notifyFragmentVisibility(int visibleIndex) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof PlaybackCallback) {
                PlaybackCallback fragmentWrapper = (PlaybackCallback) fragment;
                if (i == visibleIndex) {
                    fragmentWrapper.onBecameSelected();
                } else {
                    fragmentWrapper.onPrepare();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to each fragment currently held by the child manager.
        List<Fragment> activeFragments = getChildFragmentManager().getFragments();
        if (activeFragments != null) {
            for (Fragment fragment : activeFragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * 设置未读消息数
     */
    public void setUnreadCount(String unreadCount) {
        // Called from onViewCreated with the activity's count, and available for the host to
        // update the badge later.
        DensityUtils.setUnreadBadge(unreadCount, (ImageView) findViewInLayout(R.id.unread_count));
    }

    @Override
    public void onRetry() {
        // Returns when there are no fragments or the pager's current index falls outside the list;
        // otherwise only the visible child is told to play.
        if (fragments.size() <= 0 || viewPager.getCurrentItem() >= fragments.size()) {
            return;
        }
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof PlaybackCallback) {
            ((PlaybackCallback) fragment).onPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyFragmentVisibility(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            notifyFragmentVisibility(-1);
        } else {
            // Resuming while hidden notifies with -1, so no child is marked selected.
            notifyFragmentVisibility(viewPager.getCurrentItem());
        }
        // Runs on every resume, so the notice check repeats each time the fragment comes back.
        scheduleRefresh();
    }

    /**
     * Does nothing when fragments is already filled. Native items map by name; an unknown native
     * name, or a type other than native or h5, adds nothing. "fund" uses the provider's fragment
     * after refreshing the session when both components are present, and falls back to
     * SimulateHomeFragment otherwise. "moni" chooses by the paper-trade flag and also stores that
     * flag for the broadcast comparison.
     */
    private void loadFragments() {
        if (fragments.size() > 0) {
            return;
        }
        FragmentProvider fragmentProvider = ComponentLoader.getFragmentProvider();
        AppBridge appBridge = ComponentLoader.getAppBridge();
        for (TradeHomePageItem item : pageItems) {
            if ("native".equals(item.getType())) {
                String name = item.getName();
                if ("cn".equals(name)) {
                    fragments.add(TradeFragment.newInstance(getArguments()));
                } else if ("hk_us".equals(name)) {
                    fragments.add(new XueyingHomeFragment());
                } else if ("fund".equals(name)) {
                    if (appBridge != null && fragmentProvider != null) {
                        appBridge.refreshSession(getActivity());
                        Fragment fragment = fragmentProvider.getFragment();
                        fragments.add(fragment);
                    } else {
                        fragments.add(SimulateHomeFragment.newInstance(getArguments()));
                    }
                } else if ("pe".equals(name)) {
                    fragments.add(DJWebViewFragment.newInstance("https://stocks.example/f/home/my?hide_btn=true"));
                } else if ("moni".equals(name)) {
                    paperTradeEnabled = XYTradeStorageHelp.getAccountStorage().getBoolean("paper_trade_feature_enable", false);
                    if (paperTradeEnabled) {
                        fragments.add(XYPaperTradeContainerFragment.newInstance(getArguments()));
                    } else {
                        fragments.add(SimulateHomeFragment.newInstance(getArguments()));
                    }
                }
            } else if ("h5".equals(item.getType())) {
                String clickUrl = item.getLink();
                JsBridgeFragment fragment;
                // Links whose host contains the brokerage domain open through TradeH5Launcher; all
                // other links open through H5Opener.
                if (Uri.parse(clickUrl).getHost().contains("brokerage.example")) {
                    fragment = TradeH5Launcher.buildPageView(clickUrl, true);
                } else {
                    fragment = H5Opener.createFragment(clickUrl);
                }
                fragments.add(fragment);
            }
        }
    }

    private void trackPageEvent(String tabName) {
        TrackEvent event = new TrackEvent(1500, 1);
        // The tab title is sent as the "name" property of the event.
        event.addProperty("name", tabName);
        EventFacade.report(event);
    }

    /**
     * 设置viewpager能否滑动
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        // The pager exists only after onCreateView, so earlier calls are ignored.
        if (viewPager != null) {
            viewPager.setSwipeEnable(swipeEnabled);
        }
    }

    /**
     * While a child tab is covered by the pattern lock, the action bar's buttons are disabled.
     */
    public void setActionsEnabled(boolean enabled) {
        // Has no effect before the view is inflated.
        if (rootView != null) {
            rootView.findViewById(R.id.more_action).setEnabled(enabled);
            rootView.findViewById(R.id.action_message).setEnabled(enabled);
        }
    }

    private void scheduleRefresh() {
        // Waits two seconds on the main worker before checking for a notice.
        RxSchedulers.mainWorker.schedule(() -> showNotice(), 2, TimeUnit.SECONDS);
    }

    private void showNotice() {
        // The fragment may have paused during the delay, so a notice opens only while it is still
        // resumed.
        if (isResumed()) {
            if (AdClickReporter.getInstance().hasNotice("trade")) {
                Intent intent = new Intent(getContext(), GeneralNoticeActivity.class);
                intent.putExtra("extra_notice_id", AdClickReporter.getInstance().getNoticeId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
            }
        }
    }

    /**
     * Maps each of the five known types to its display title and builds a native item with no
     * link. Any other type returns null, and the default list only ever uses known types.
     */
    private TradeHomePageItem createPageItem(String type) {
        String name = null;
        if ("cn".equals(type)) {
            name = "沪深";
        } else if ("hk_us".equals(type)) {
            name = "港美";
        } else if ("fund".equals(type)) {
            name = "基金";
        } else if ("pe".equals(type)) {
            name = "私募";
        } else if ("moni".equals(type)) {
            name = "模拟";
        }
        // 非上面类型不创建page
        if (name != null) {
            return new TradeHomePageItem(type, name, "native", null);
        }
        return null;
    }

    private void removeFragments(List<Fragment> fragments) {
        // Returns without removing anything when the child manager or its fragment list is null.
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Reads straight from fragments, so after the list contents change the adapter must be set on
     * the pager again, as the broadcast handler does.
     */
    private class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
