/*
 * Shows a pull-to-refresh list of investment calendar events in a frame that the activity fills
 * with InvestmentCalendarFragment. The activity passes its intent extras to the fragment as
 * arguments. On pull-to-refresh, the fragment asks the calendar API for events using the symbol,
 * calendar id and date read from those arguments. The list view then reports back through
 * onRequestDataComplete. Loading starts as soon as the view exists, except inside
 * StockDetailActivity, where it waits for onPageVisiable.
 */
package com.sollenex.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.InvestmentCalendarEvent;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.adapter.InvestmentCalendarEventAdapter;
import com.sollenex.android.view.widget.IViewPagerFragment;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

/**
 * The investment calendar of the older screens: the events of one stock ("sotkc_symbol_extra",
 * as the stock page's calendar tab and the welcome screen's stock calendar links pass it) or of
 * one calendar ("extra_calendar_id"), from the day "extra_calendar_date" (epoch ms) when given.
 * Written from its callers; the events list through the built InvestmentCalendarEventAdapter.
 */
public class InvestmentCalendarActivity extends SNBSherlockFragmentActivity {
    /**
     * Id given to the frame built in code, so the fragment transaction below has a container to
     * replace into.
     */
    private static final int CONTENT_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_ID);
        setContentView(frame);
        // On recreation the fragment manager restores the fragment by itself, and adding another
        // here would stack a second copy over it.
        if (savedInstanceState == null) {
            Fragment fragment = new InvestmentCalendarFragment();
            // The fragment gets a copy of the extras, or an empty bundle when the intent has none,
            // so its arguments are never null on this path.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commit();
        }
    }

    public static class InvestmentCalendarFragment extends BaseFragment implements
            SBListView.SBListDataRequestListener<InvestmentCalendarEvent>, IViewPagerFragment {
        SBListView<InvestmentCalendarEvent> listView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            return inflater.inflate(R.layout.pull_to_refresh_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = new SBListView<InvestmentCalendarEvent>(
                    (PullToRefreshListViewWithMore) findViewById(R.id.pull_refresh_list), this);
            listView.setAdapter(new InvestmentCalendarEventAdapter(getActivity()));
            listView.setShowMoreAction(false);
            // Inside StockDetailActivity the fragment sits in a pager, so the first load is left
            // to onPageVisiable rather than started for a page that may not be shown.
            if (!(getActivity() instanceof StockDetailActivity)) {
                listView.toRefreshing();
            }
        }

        @Override
        public void onPageVisiable() {
            // The pager may report the page before the view exists, hence the null checks; a list
            // that already holds events is not reloaded each time the page comes back.
            if (listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() == 0) {
                listView.toRefreshing();
            }
        }

        @Override
        public Request<Group<InvestmentCalendarEvent>> onPullToRefresh(ResponseListener<Group<InvestmentCalendarEvent>> listener) {
            // Missing keys fall back to Bundle's defaults: a null symbol, and 0 for both the
            // calendar id and the date.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            return ((SnowBallApplication) getApplication()).getRequestManager().calendarApi.getEvents(
                    args.getString("sotkc_symbol_extra"), args.getLong("extra_calendar_id"),
                    args.getLong("extra_calendar_date"), listener);
        }

        @Override
        public Request<Group<InvestmentCalendarEvent>> onGetMore(ResponseListener<Group<InvestmentCalendarEvent>> listener) {
            return null;
        }

        @Override
        public void onRequestDataComplete(Group<InvestmentCalendarEvent> result, Exception e, boolean loadMore) {
            // A null result marks a failed request, and its exception goes to ErrorHandler.
            if (result == null) {
                ErrorHandler.handle(getActivity(), e);
            } else if (!loadMore) {
                listView.clearData();
            }
        }
    }
}
