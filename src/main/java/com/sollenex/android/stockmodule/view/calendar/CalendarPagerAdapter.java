/*
 * Builds the 13 month pages of a calendar pager from a list of timestamps. The constructor and
 * setTimestamps bucket the timestamps into "yyyy-MM" keys holding "yyyy-MM-dd" strings. The last
 * page is the current month and each earlier page is one month before it. instantiateItem turns a
 * page position into a month offset, looks up that month's dates and hands them to a new
 * CalendarGridAdapter on the page's GridView. The listener is captured when a page is built, so
 * set it before pages are created.
 */
package com.sollenex.android.stockmodule.view.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sollenex.android.stockmodule.R;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历月份的适配器
 *
 */
public class CalendarPagerAdapter extends PagerAdapter {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private Context context;
    private String symbol = "";
    private String currentYearMonth = "";
    private String startDate = "";
    private Map<String, List<String>> datesByMonth = new HashMap<String, List<String>>();
    private ArrayList<Long> timestamps;
    private int pageCount = 13;
    private OnDateSelectedListener listener;
    private int currentYear;
    private int currentMonth;
    private int monthOffset = 0;

    public CalendarPagerAdapter(Context context, String symbol, String currentYearMonth, String startDate, ArrayList<Long> timestamps) {
        this.context = context;
        this.symbol = symbol;
        this.currentYearMonth = currentYearMonth;
        this.startDate = startDate;
        this.timestamps = timestamps;
        groupByMonth(timestamps);
        // currentYearMonth and startDate must both start with "yyyy-MM", or the split or parseInt
        // fails here.
        currentYear = Integer.parseInt(currentYearMonth.split("-")[0]);
        currentMonth = Integer.parseInt(currentYearMonth.split("-")[1]);
        // This is the number of months from startDate to the current month, for example current
        // 2024-03 and start 2023-11 give 12 + 3 - 11 = 4. Only values of pageCount or more are
        // reset to 0.
        monthOffset = (currentYear - Integer.parseInt(startDate.split("-")[0])) * 12 + currentMonth - Integer.parseInt(startDate.split("-")[1]);
        if (monthOffset >= pageCount) {
            monthOffset = 0;
        }
    }

    public void setTimestamps(ArrayList<Long> timestamps) {
        this.timestamps = timestamps;
        // Clearing first keeps dates from the previous list from being added a second time.
        datesByMonth.clear();
        groupByMonth(timestamps);
    }

    /**
     * A null list is ignored and null entries are skipped. Dates stay in input order within their
     * month, and duplicates are kept.
     */
    private void groupByMonth(ArrayList<Long> timestamps) {
        if (timestamps != null) {
            for (Long timestamp : timestamps) {
                if (timestamp == null) {
                    continue;
                }
                String date = CalendarUtil.formatDate(timestamp);
                String[] array = date.split("-");
                String yearAndMonth = array[0] + "-" + array[1];
                if (datesByMonth.containsKey(yearAndMonth)) {
                    datesByMonth.get(yearAndMonth).add(date);
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(date);
                    datesByMonth.put(yearAndMonth, list);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page is keyed by its own root view, the one instantiateItem returns.
        return arg0 == ((View) arg1);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions 0..12 map to offsets -12..0 from the current month, for example position 10
        // gives -2.
        int offset = position - getCenterPosition();
        View view = View.inflate(context, R.layout.calendar_gridview, null);
        GridView gridView = view.findViewById(R.id.gv_calendar);
        container.addView(view);
        int[] calculateDate = CalendarUtil.addMonths(currentYear, currentMonth, offset);
        StringBuilder key = new StringBuilder();
        key.append(calculateDate[0]).append("-");
        // The month is zero-padded so the key matches the "yyyy-MM" keys built from formatDate,
        // for example "2023-09".
        if (calculateDate[1] < 10) {
            key.append("0");
        }
        key.append(calculateDate[1]);
        // A month with no timestamps has no map entry, so the grid adapter receives null for it.
        gridView.setAdapter(new CalendarGridAdapter(
                context,
                symbol,
                currentYearMonth,
                startDate,
                datesByMonth.get(key.toString()),
                offset,
                listener
        ));
        return view;
    }

    // startDate所在月份对应的位置
    public int getCurrentPosition() {
        // With pageCount 13 and monthOffset 4 this returns 8.
        return pageCount - 1 - monthOffset;
    }

    public int getCenterPosition() {
        return pageCount - 1;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

}
