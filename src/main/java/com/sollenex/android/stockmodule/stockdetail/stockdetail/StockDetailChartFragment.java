/*
 * Wraps the chart library's KlineIndicatorFragment in a FrameLayout so a stock detail page can
 * hold it as one child. newInstance stores the quote in the arguments. onViewCreated turns that
 * quote into the chart's stock and adds the indicator fragment. The indicator's action handler
 * reads kline and time-sharing settings from IndicatorSettings and opens KLineSettingActivity on
 * clicks. getIndicatorFragment and changePeriod reach the inner chart once the view has been
 * created.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.sollenex.android.stockchart.event.handler.ChartActionHandler;
import com.sollenex.android.stockchart.fragment.KlineIndicatorFragment;
import com.sollenex.android.stockchart.fragment.StockChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.IndicatorSettings;
import com.sollenex.android.stockmodule.stockdetail.KLineSettingActivity;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.temp.stock.StockQuote;

/**
 * The chart of a StockDetailFragment page: hosts a KlineIndicatorFragment for the page's quote;
 * StockDetailActivity reads its period and hands the big chart's period back through changePeriod.
 */
public class StockDetailChartFragment extends Fragment {

    /**
     * Null until onViewCreated has run. changePeriod checks for that and does nothing before then.
     */
    private KlineIndicatorFragment indicatorFragment;

    public static StockDetailChartFragment newInstance(StockQuote quote) {
        StockDetailChartFragment fragment = new StockDetailChartFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // A fixed id lets the child fragment manager find the indicator fragment in this container
        // again when the views are rebuilt.
        frame.setId(R.id.stock_detail_chart_frame);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An indicator fragment already in the frame, as after a restore, is reused, so a second
        // chart is not added on top of it.
        indicatorFragment = (KlineIndicatorFragment) getChildFragmentManager().findFragmentById(R.id.stock_detail_chart_frame);
        if (indicatorFragment == null) {
            StockQuote quote = getArguments().getParcelable("quote");
            Bundle args = new Bundle();
            // The chart gets the quote converted by StockDataUtils and a flag marking it as the
            // stock detail chart.
            args.putParcelable(StockChartFragment.EXTRA_STOCK, StockDataUtils.toChartStock(quote));
            args.putBoolean(StockChartFragment.EXTRA_IS_STOCK_DETAIL, true);
            indicatorFragment = new KlineIndicatorFragment();
            indicatorFragment.setArguments(args);
            indicatorFragment.bindActionHandler(new ChartActionHandler() {
                @Override
                public KlineSetting getKlineSetting() {
                    // Each call builds the setting afresh from the current activity, so the chart
                    // gets the stored values as they are when it asks.
                    return IndicatorSettings.createKlineSetting(getActivity());
                }

                @Override
                public KlineTimeSharingSetting getTimeSharingSetting() {
                    return IndicatorSettings.createTimeSharingSetting(getActivity());
                }

                @Override
                public void onViewClick(View v) {
                    Intent intent = new Intent(getActivity(), KLineSettingActivity.class);
                    // Only an Integer tag is passed on as the setting type. Any other tag, or a
                    // null view, opens the settings screen without it.
                    if (v != null && v.getTag() instanceof Integer) {
                        intent.putExtra("extra_kline_setting_type", ((Integer) v.getTag()).intValue());
                    }
                    startActivity(intent);
                }
            });
            // commitNow attaches the child at once, so getIndicatorFragment hands out a fragment
            // that is already added.
            getChildFragmentManager().beginTransaction().add(R.id.stock_detail_chart_frame, indicatorFragment).commitNow();
        }
    }

    public KlineIndicatorFragment getIndicatorFragment() {
        return indicatorFragment;
    }

    public void changePeriod(String period) {
        if (indicatorFragment != null) {
            // The period string goes to the indicator fragment unchanged.
            indicatorFragment.changePeriod(period);
        }
    }
}
