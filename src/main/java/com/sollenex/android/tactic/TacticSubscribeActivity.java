/*
 * Shows the subscribed tactics as a plain list of names. The ListView is built in code, the
 * adapter starts empty, and the names are added when the server answers.
 */
package com.sollenex.android.tactic;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.model.Tactic;
import com.sollenex.temp.classes.AppBaseActivity;

import java.util.ArrayList;

/**
 * The privilege management page ("特权管理") of the push list's menu: the tactics the user
 * subscribes to, by name.
 */
public class TacticSubscribeActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("特权管理");
        // The adapter is final so the response callback can reach it. ArrayAdapter.add notifies
        // the list by default, so each added name shows up without a separate refresh.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        // getInstance() is called before the static getHttpClient(), and its return value is
        // dropped.
        ApiManager.getInstance();
        ApiManager.getHttpClient().getSubscribedTactics(new ResponseListener<ArrayList<Tactic>>() {
            @Override
            public void onResponse(ArrayList<Tactic> tactics) {
                // Names are appended in the order the server lists them. An empty answer leaves
                // the page blank.
                for (Tactic tactic : tactics) {
                    adapter.add(tactic.getName());
                }
            }

            // A failed request leaves the list empty and shows no message.
            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }
}
