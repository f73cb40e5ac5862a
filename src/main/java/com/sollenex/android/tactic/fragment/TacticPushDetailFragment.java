/*
 * Lists every stock of one tactic push. onCreateView returns a bare ListView at once and fills its
 * TacticPushAdapter when the push arrives: first the tactic's id as product id, then the stocks.
 */
package com.sollenex.android.tactic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.adapter.TacticPushAdapter;
import com.sollenex.android.tactic.model.TacticPush;

/**
 * Every stock of one push (its id under "extra_push_id" in the arguments), opened from the "查看全部"
 * button of a push card: rows of TacticPushAdapter with their order buttons.
 */
public class TacticPushDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        final TacticPushAdapter adapter = new TacticPushAdapter(getContext());
        listView.setAdapter(adapter);
        ApiManager.getInstance();
        // The arguments must be set. getArguments() is null for a fragment created without them,
        // and a missing "extra_push_id" key reads as 0.
        ApiManager.getHttpClient().getTacticPush(getArguments().getLong("extra_push_id"), new ResponseListener<TacticPush>() {
            @Override
            public void onResponse(TacticPush push) {
                // A push without a tactic leaves the adapter's product id as it was, and its
                // stocks are still shown.
                if (push.getTactic() != null) {
                    adapter.setProductId(push.getTactic().getId());
                }
                adapter.setItems(push.getStocks());
                // The list is told to redraw after the stocks are handed to the adapter, so the
                // rows appear once the request returns.
                adapter.notifyDataSetChanged();
            }

            // On failure the list stays empty and nothing is shown to the user.
            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
        return listView;
    }
}
