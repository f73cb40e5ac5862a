/*
 * Shows one list of CN repurchase quotes. onCreateView builds a ListView backed by a
 * BuyBackRankListAdapter and starts a single request; the response replaces the adapter's items
 * and any error goes to ErrorNotifier.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockClientManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.quotecenter.adapter.BuyBackRankListAdapter;

import java.util.ArrayList;

/**
 * The bond buy-back (reverse repo) rank: the CN repurchase quotes by name, one row each through
 * BuyBackRankListAdapter.
 */
public class BondBuyBackFragment extends ThemedBaseFragment {

    private BuyBackRankListAdapter adapter;

    public static BondBuyBackFragment newInstance() {
        return new BondBuyBackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The ListView and its adapter are created with themedInflater's context, not with the
        // inflater passed in.
        ListView listView = new ListView(themedInflater.getContext());
        adapter = new BuyBackRankListAdapter(themedInflater.getContext());
        listView.setAdapter(adapter);
        // The request starts on every onCreateView, so a recreated view loads the rank again.
        loadRank();
        return listView;
    }

    private void loadRank() {
        // The repurchase list is ordered by name, as the quote center's bond section asks for it.
        StockClientManager.instance().getBasicApi().screenStockQuotes("repurchase", "CN", null, "name", "asc", 1, 50,
                new ResponseListener<ArrayList<OldPortFolio>>() {
                    @Override
                    public void onResponse(ArrayList<OldPortFolio> response) {
                        // The response goes to the adapter as it arrives, whatever it holds; the
                        // request asks for page 1 with 50 rows.
                        adapter.setItems(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // A failure only shows a message, and the list keeps whatever it already
                        // had.
                        ErrorNotifier.showError(exception);
                    }
                });
    }
}
