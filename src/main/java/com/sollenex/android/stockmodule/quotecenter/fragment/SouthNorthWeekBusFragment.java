/*
 * Shows historical daily or weekly capital flow for one market type as bars in a
 * SouthNorthDayWeekBusView. The period comes from the arguments and the market type from
 * setMarketType. loadIfReady requests data only when the market, the period and the view all
 * exist, and it is called from initViews, setMarketType and the stock-colour broadcast. A response
 * is dropped if the market type changed while it was in flight, and its item order is reversed
 * before display. Pressing the view reports a tracking event keyed by market and period.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.SouthNorthListBean;
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache;
import com.sollenex.android.stockmodule.view.SouthNorthDayWeekBusView;

import java.util.Collections;

import rx.android.content.ContentObservable;
import rx.functions.Action1;

public class SouthNorthWeekBusFragment extends ThemedFragment {
    /**
     * Non-null once initViews has run, and setMarketType uses that to decide whether to clear the
     * bars.
     */
    protected View rootView;

    private SouthNorthDayWeekBusView busView;

    /**
     * The value string of each field is sent to the API, and the market's value is also compared
     * with "1".
     */
    SouthNorthContainerFragment.Type marketType;
    SouthNorthContainerFragment.Period period;

    /**
     * The period is stored under the key "period", and onCreateView reads it back under the same
     * key.
     */
    public static SouthNorthWeekBusFragment newInstance(SouthNorthContainerFragment.Period period ) {
        SouthNorthWeekBusFragment fragment = new SouthNorthWeekBusFragment();
        Bundle args = new Bundle();
        args.putSerializable("period", period);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = themedInflater.inflate(R.layout.fragment_south_north_finance_week, container, false);
        // If the argument is missing or not a Period, period stays null and loadIfReady never loads.
        if (getArguments() != null) {
            try {
                period = (SouthNorthContainerFragment.Period) getArguments().getSerializable("period");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initViews(view);
        subscribeBroadcast();
        return view;
    }

    private void subscribeBroadcast() {
        // When the stock colour setting changes, the data is fetched again through loadIfReady so the
        // bars are rebuilt.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        onColorChanged(intent);
                    }

                    public void onColorChanged(Intent intent) {
                        loadIfReady();
                    }
                }));
    }

    /**
     * Only the exact string "1" counts, and null gives false.
     */
    private boolean isShanghaiMarket(String marketType) {
        if ("1".equals(marketType))
            return true;
        else
            return false;
    }

    private void initViews(View view) {
        rootView = view.findViewById(R.id.root);
        busView = view.findViewById(R.id.press_bus_view);
        busView.setOnPressStartListener(new SouthNorthDayWeekBusView.OnPressStartListener() {
            @Override
            public void onPressStart() {
                // Reads marketType and period, so both must be set before a press. A Day or Week
                // period adds a tab property, and any other period adds none.
                int eventCode = isShanghaiMarket(marketType.value) ? 195 : 196;
                TrackEvent event = new TrackEvent(2800, eventCode);
                event.addProperty("type", TopListCache.getMarketLabel("GGT", marketType.value));
                if (period.equals(SouthNorthContainerFragment.Period.Day)) {
                    event.addProperty("tab", "历史每日");
                } else if (period.equals(SouthNorthContainerFragment.Period.Week)) {
                    event.addProperty("tab", "历史每周");
                }
                EventFacade.report(event);
            }
        });
        // Runs at the end of view setup, so a market set before the view existed is loaded now.
        loadIfReady();
    }

    public void setMarketType(SouthNorthContainerFragment.Type type) {
        // type must not be null, because equals is called on it.
        boolean changed = !type.equals(marketType);
        marketType = type;
        if (rootView != null && changed) {
            showBusData(null);
        }
        // Passing the same type again still reloads.
        loadIfReady();
    }

    /**
     * Starts a load. It is safe to call repeatedly and does nothing until
     * market, period and busView are all set.
     */
    public void loadIfReady() {
        if (marketType != null && period != null && busView != null) {
            loadBusData(marketType, period);
        }
    }

    public void loadBusData(SouthNorthContainerFragment.Type type, SouthNorthContainerFragment.Period period) {
        // type is the market captured when the request is sent, and the response is checked
        // against it.
        StockModuleManager.getInstance().getBasicApi().getSouthNorthCapitalFlow(type.value, period.value,new ResponseListener<SouthNorthListBean>() {
            @Override
            public void onResponse(SouthNorthListBean response) {
                // Drops stale responses. For example, a request for market A that returns after a
                // switch to B is ignored.
                if (response != null && type.equals(marketType)) {
                    if (response.itemList != null) {
                        // Reverses the list in place, so the bar view receives the items in the
                        // opposite order to the server's list.
                        Collections.reverse(response.itemList);
                    }
                    showBusData(response);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error(error);
            }
        });
    }

    private void showBusData(SouthNorthListBean response) {
        // A null response, a null list or an empty list all clear the bars by passing null.
        if (response != null && response.itemList != null && response.itemList.size() > 0) {
            busView.setData(response.itemList);
        } else {
            busView.setData(null);
        }
    }
}
