/*
 * Shows derived performance history for one fund. The constructor inflates a RecyclerView layout
 * and attaches a PerformanceHistoryAdapter. It then fetches the fund's Derived data from the rank
 * API at once and passes the single response to the adapter through setData. There is no paging,
 * and the subscriber overrides only onNext.
 */
package com.sollenex.fund.quoation.detail.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Derived;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.plan.adapter.PerformanceHistoryAdapter;

class PerformanceView extends LinearLayout {
    String fundCode;

    RecyclerView recyclerView;
    private PerformanceHistoryAdapter adapter;

    public PerformanceView(Context context, String fundCode) {
        super(context);
        this.fundCode = fundCode;
        initView();
        // Runs after initView so the adapter exists when the response arrives.
        loadData();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_perform_history, this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_content);
        adapter = new PerformanceHistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    public void setData(Derived data) {
        // Hands the whole Derived object to the adapter; this view keeps no reference of its own.
        adapter.setDerived(data);
    }

    private void loadData() {
        HttpSubscriber<Derived> subscriber = new HttpSubscriber<Derived>() {
            @Override
            public void onNext(Derived response) {
                onDerivedLoaded(response);
            }

            public void onDerivedLoaded(Derived response) {
                setData(response);
            }
        };

        FundHttpManager.getInstance().getRankApi().getDerived(fundCode, subscriber);
    }

}
