/*
 * Shows US pre-market and after-hours rank lists as the two pages of a ViewPager, paired with a
 * two-tab indicator. A shared session key, "pre" or "after", is updated by both page swipes and
 * tab taps, and indexOfSession turns it into a page index. The PagerAdapter creates each page as a
 * StockRankView and stores it in pageViews, and each page's sort callback relabels the tabs. A
 * local broadcast subscription refreshes the selected page when the user comes online. The back
 * button finishes the activity and the FAQ button opens a help page.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.android.stockmodule.view.StockRankView;

import org.jetbrains.annotations.NotNull;

import rx.android.content.ContentObservable;
import rx.functions.Action1;

public class USExtHoursFragment extends ThemedFragment implements View.OnClickListener {

    /**
     * Number of sessions; it sizes pageViews and is the adapter's count.
     */
    final private int pageCount = 2;
    final private String helpUrl = "https://broker.example/help/us-ext-hours";

    /**
     * 美股盘前盘后榜单
     */
    private StockRankView[] pageViews;

    /**
     * Starts as "pre" in initData and is kept in step with the pager by the page and tab
     * listeners.
     */
    private String selectedSession;

    private ViewPager viewPager;

    // indicator and its sub views
    private IndicatorTabLayout tabLayout;
    /**
     * Tab views whose labels updateIndicatorText replaces when a page's sort changes.
     */
    private IndicatorTabView beforeIndicator;
    private IndicatorTabView afterIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // themedInflater comes from ThemedFragment, so the layout picks up that base class's
        // theme.
        return themedInflater.inflate(R.layout.fragment_us_ext_rank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the support action bar; the layout supplies its own back and FAQ buttons, wired in
        // bindViews.
        getSupportBar().hide();

        // initData must run before bindViews, because setting the adapter can create pages, and
        // pages write into pageViews.
        initData();
        bindViews(view);

        listenForUserState();
    }

    private void listenForUserState() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.intent.action.USER_OFFLINE");
        filter.addAction("com.sollenex.android.intent.action.USER_ONLINE");

        // The raw Action1 receives an Object, which is cast to the Intent that carries the action.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), filter).subscribe(new Action1() {
            @Override
            public void call(Object intent) {
                handleBroadcast((Intent) intent);
            }

            public void handleBroadcast(Intent intent) {
                // A broadcast can arrive while the fragment is detached or has no view; it is
                // ignored then.
                if (!isAdded() || getView() == null) {
                    return;
                }

                String action = intent.getAction();
                if (action.equals("com.sollenex.android.intent.action.USER_OFFLINE")) {

                } else if (action.equals("com.sollenex.android.intent.action.USER_ONLINE")) {
                    // Only the online action does anything: it refreshes the page of the current
                    // session. The null check covers a page that has not been created yet.
                    if (pageViews[indexOfSession(selectedSession)] != null) {
                        pageViews[indexOfSession(selectedSession)].refresh();
                    }
                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        selectedSession = "pre";
        // Slots are filled by the adapter's instantiateItem as pages are created.
        pageViews = new StockRankView[pageCount];
    }

    private void bindViews(View root) {
        root.findViewById(R.id.action_bar_back).setOnClickListener(this);
        root.findViewById(R.id.action_bar_faq).setOnClickListener(this);

        tabLayout = root.findViewById(R.id.indicator);
        beforeIndicator = root.findViewById(R.id.indicator_before);
        afterIndicator = root.findViewById(R.id.indicator_after);

        TabIndicatorStyler.styleTabLayout(tabLayout);

        viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setOnTabChangeListener(tabChangeListener);
    }

    /**
     * Maps a session key to a page index. An unknown key or null falls back to 0; for example,
     * indexOfSession(null) returns 0.
     */
    private int indexOfSession(String session) {
        if ("pre".equals(session)) {
            return 0;
        } else if ("after".equals(session)) {
            return 1;
        }

        return 0;
    }

    private void updateIndicatorText(String before, String after) {
        // Null or empty text leaves that label unchanged, so a callback can relabel just one tab.
        if (!TextUtils.isEmpty(before)) {
            beforeIndicator.setText(before);
        }
        if (!TextUtils.isEmpty(after)) {
            afterIndicator.setText(after);
        }
    }

    private void openHelpPage() {
        DefaultUrlOpener.INSTANCE.open(getContext(), helpUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_back) {
            getActivity().finish();
        } else if (id == R.id.action_bar_faq) {
            openHelpPage();
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view,
                @NonNull Object object) {
            // Each page is keyed by its root View, which instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with no parent, then added with explicit match-parent params, so the page
            // fills the pager.
            View v = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.us_ext_rank_page, null, false);
            container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Position 0 becomes the "pre" list and any other position the "after" list, matching
            // indexOfSession.
            if (position == 0) {
                pageViews[position] = new StockRankView(v, "pre", getContext());
            } else {
                pageViews[position] = new StockRankView(v, "after", getContext());
            }
            // All pages share one listener, and it relabels both tabs.
            pageViews[position].setSortListener(textUpdateListener);
            return v;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the slot in pageViews is replaced when the position is
            // created again.
            container.removeView((View) object);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A swipe updates the session key and the tab selection so they match the pager.
            selectedSession = position == 0 ? "pre" : "after";

            viewPager.setCurrentItem(position, true);
            tabLayout.selectTab(position);

            // The bounds and null checks cover pages that are not created yet; otherwise
            // loadDataIfEmpty is called on the newly selected page.
            if (pageViews != null && pageViews.length > position && pageViews[position] != null) {
                pageViews[position].loadDataIfEmpty();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private IndicatorTabLayout.OnTabChangeListener tabChangeListener = new IndicatorTabLayout.OnTabChangeListener() {
        @Override
        public void onTabSelected(String curTab, int index) {
            // A tap sets the session and moves the pager with a smooth scroll; the pager's page
            // listener then handles the new page.
            selectedSession = index == 0 ? "pre" : "after";
            viewPager.setCurrentItem(index, true);
        }
    };

    /**
     * listener of page text update event
     */
    private StockRankView.SortChangeListener textUpdateListener = new StockRankView.SortChangeListener() {

        @Override
        public void onSortChanged(String beforeText, String afterText) {
            updateIndicatorText(beforeText, afterText);
        }
    };
}
