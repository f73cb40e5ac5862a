/*
 * Shows the leaderboard screen: a summary header with buy, sell and net totals, three list
 * fragments in a pager without swiping, and a date picker in a calendar overlay. onCreate builds
 * the fragments and their titles, then requests rest days for the past year and a month. The
 * calendar icon becomes clickable once that request succeeds or updateSummary is first called. The
 * public updateSummary fills the header, the date label and the tab counts from a WinnerListData.
 * Picking a date in the calendar stores pickedTime and passes it to every list fragment through
 * setFilterId. selectedDate and pickedTime are shared by updateSummary and showCalendar to decide
 * which date the calendar opens on.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.log.debug.LogManager;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.RestDayData;
import com.sollenex.android.stockmodule.model.WinnerListData;
import com.sollenex.android.stockmodule.quotecenter.fragment.WinnersListFragment;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.android.stockmodule.view.calendar.CalendarFragment;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WinnerslistActivity extends StockModuleBaseActivity implements View.OnClickListener {

    DINTextView marketCountText;

    ImageView calendarIcon;

    DINTextView calendarText;

    DINTextView winnerBuyText;

    DINTextView winnerInflowsText;

    DINTextView winnerOutText;

    TabPageIndicator tabIndicator;

    NonSwipeableViewPager viewPager;

    FrameLayout calendarContainer;

    /**
     * The three list fragments in tab order. instantiateItem swaps in the instances the
     * FragmentManager actually holds, so date filters reach the fragments that are on screen.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles = null;

    // 日历相关
    private CalendarFragment calendarFragment = null;
    /**
     * Set from the first summary while no date has been picked, and used as the calendar's initial
     * date.
     */
    private long selectedDate = 0;// 服务端返回给最新数据的日期
    /**
     * Stays 0 until the user picks a date. Once it is non-zero, updateSummary no longer changes
     * selectedDate.
     */
    private long pickedTime = 0; // 用户选择的日期
    /**
     * Null until the rest-day request succeeds. It is passed unchanged to each new calendar.
     */
    private ArrayList<Long> tradingDays = null;

    public static void start(final Context context) {
        Intent intent = new Intent(context, WinnerslistActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners_list);
        resetActionBarBackground();
        bindViews();
        // The order of these three fragments must match the titles array and the tab names used by
        // the reselect listener (positions 0 to 2).
        WinnersListFragment allFragment = WinnersListFragment.newInstance(0);
        WinnersListFragment orgFragment = WinnersListFragment.newInstance(2);
        WinnersListFragment capitalFragment = WinnersListFragment.newInstance(3);
        fragments.add(allFragment);
        fragments.add(orgFragment);
        fragments.add(capitalFragment);
        titles = new String[fragments.size()];
        // Titles start with an empty count argument. updateSummary later fills them with counts in
        // parentheses.
        titles = new String[]{
                getString(R.string.winners_list_title_all, ""),
                getString(R.string.winners_list_title_institutions, ""),
                getString(R.string.winners_list_idle_capital, "")};
        viewPager.setAdapter(new TitlePagerAdapter(getSupportFragmentManager()));
        // Keeps all three fragments alive, so none is destroyed while paging.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabIndicator.setViewPager(viewPager);
        // Reselecting the current tab reports a tracking event with that tab's name. Any position
        // outside 0 to 2 reports an empty name.
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                String tabName = "";
                if (position == 0) {
                    tabName = "全部";
                } else if (position == 1) {
                    tabName = "机构";
                } else if (position == 2) {
                    tabName = "游资";
                }
                TrackEvent event = new TrackEvent(2805, 66);
                event.addProperty("tab", tabName);
                EventFacade.report(event);
            }
        });
        loadTradingDays();
    }

    private void bindViews() {
        marketCountText = (DINTextView) findViewById(R.id.tv_market_count);
        calendarIcon = (ImageView) findViewById(R.id.iv_calendar);
        calendarText = (DINTextView) findViewById(R.id.tv_calendar);
        winnerBuyText = (DINTextView) findViewById(R.id.tv_winner_buy);
        winnerInflowsText = (DINTextView) findViewById(R.id.tv_winner_inflows);
        winnerOutText = (DINTextView) findViewById(R.id.tv_winner_out);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tp_indicator);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.tp_view_pager);
        calendarContainer = (FrameLayout) findViewById(R.id.fl_calendar);
        TabIndicatorStyler.stylePageIndicator(tabIndicator);
    }

    private void loadTradingDays() {
        // Covers the span from one year and one month before now up to now. The local named
        // startDate holds the current time and endDate holds the earlier time.
        Date now = new Date();
        long startDate = now.getTime();
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(now);
        calEnd.add(Calendar.YEAR, -1);
        calEnd.add(Calendar.MONTH, -1);
        long endDate = calEnd.getTimeInMillis();
        StockModuleManager.getInstance().getBasicApi().getRestDays("CN", endDate, startDate, false, new ResponseListener<RestDayData>() {
            @Override
            public void onResponse(final RestDayData restDayData) {
                // The icon becomes clickable here on success. On error nothing happens and the
                // icon stays inactive until updateSummary runs.
                calendarIcon.setOnClickListener(WinnerslistActivity.this);
                tradingDays = restDayData.getItems();
                // Only a calendar that is already open is updated here. A calendar opened later
                // receives tradingDays through newInstance.
                if (calendarFragment != null && tradingDays != null && tradingDays.size() > 0) {
                    calendarFragment.setRestDays(tradingDays);
                }
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {

            }
        });
    }

    public void updateSummary(WinnerListData data) {
        calendarIcon.setOnClickListener(this);
        // The server's date is adopted only from the first summary and only before any pick, so
        // later summaries don't move the calendar's starting date.
        if (pickedTime == 0 && selectedDate == 0) {
            selectedDate = data.getDate();
        }
        PrivilegeConfig color = PrivilegeConfig.getInstance();
        winnerBuyText.setTextColor(color.resolveCode(data.getNetBuyTotal()));
        winnerInflowsText.setTextColor(color.resolveCode(data.getBuyTotal()));
        // The sell color is neutral when the sell total is 0 and negative otherwise. The text
        // below matches this: a sell total of 1500 shows "-" before the formatted amount, and 0
        // shows no sign.
        winnerOutText.setTextColor(color.resolveCode(data.getSellTotal() == 0 ? 0 : -1));
        winnerBuyText.setText(StringFormatter.formatCompact(data.getNetBuyTotal())); // 净买额
        winnerInflowsText.setText(StringFormatter.formatCompact(data.getBuyTotal())); // 买入
        winnerOutText.setText((data.getSellTotal() <= 0 ? "" : "-") + StringFormatter.formatCompact(data.getSellTotal())); // 卖出
        String title = data.getDesc() + ": " + data.getSize();
        // Recolors the count substring in primary blue inside the "desc: size" text.
        marketCountText.setText(TextFormatter.colorSubstring(title, String.valueOf(data.getSize()), ContextCompat.getColor(this, R.color.primary_blue)));
        // A date of 0 shows "--" rather than being formatted as a real date.
        String date = data.getDate() != 0 ? ValueFormatter.formatDate(new Date(data.getDate()), "yyyy-MM-dd") : "--";
        calendarText.setText(getString(R.string.winners_list_calendar, date));
        // getPageTitle reads this same array, so after these updates the indicator redraws the
        // titles with their counts.
        titles[0] = getString(R.string.winners_list_title_all, "(" + data.getSize() + ")");
        titles[1] = getString(R.string.winners_list_title_institutions, "(" + data.getOrgSize() + ")");
        titles[2] = getString(R.string.winners_list_idle_capital, "(" + data.getIdleSize() + ")");
        tabIndicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_calendar) {
            showCalendar();
            TrackEvent event = new TrackEvent(2805, 65);
            EventFacade.report(event);
        }
    }

    /**
     * 展示日历界面
     */
    private void showCalendar() {
        // Falls back to the current time when no summary has arrived yet.
        if (selectedDate == 0) {
            selectedDate = System.currentTimeMillis();
        }
        // Each call builds a new calendar that replaces whatever is in fl_calendar. The commit
        // runs synchronously, even after state has been saved.
        calendarFragment = CalendarFragment.newInstance(selectedDate, pickedTime, tradingDays);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_calendar, calendarFragment);
        transaction.commitNowAllowingStateLoss();
        calendarFragment.setDateSelectListener(new CalendarFragment.DateSelectListener() {
            @Override
            public void onDateSelected(final String datetime) {
                // The calendar is closed before parsing, so it goes away even if the date string
                // fails to parse.
                removeCalendarFragment();
                try {
                    // The string must be in yyyy-MM-dd form and is parsed to local midnight in
                    // milliseconds. On a ParseException only a log entry is written, and
                    // pickedTime, the label and the filters stay unchanged.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = simpleDateFormat.parse(datetime);
                    pickedTime = date.getTime();
                    calendarText.setText(getString(R.string.winners_list_calendar, datetime));

                    for (int i = 0; i < fragments.size(); i++) {
                        if (fragments.get(i) instanceof WinnersListFragment) {
                            ((WinnersListFragment) fragments.get(i)).setFilterId(pickedTime);
                        }
                    }
                } catch (ParseException e) {
                    LogManager.INSTANCE.error(e);
                }
            }

            @Override
            public void onBlankClick() {
                removeCalendarFragment();
            }

        });

    }

    /**
     * Relies on calendarFragment having been set by showCalendar.
     */
    public void removeCalendarFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(calendarFragment);
        ft.commitNowAllowingStateLoss();
    }

    private class TitlePagerAdapter extends FragmentPagerAdapter {


        public TitlePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Hands out the prebuilt fragments and never creates new ones.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Object item = super.instantiateItem(container, position);
            // Stores the instance returned by super, which may be one the FragmentManager already
            // held rather than the one from getItem.
            fragments.set(position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            // Reads the titles array that updateSummary changes.
            return titles[position];
        }
    }


}
