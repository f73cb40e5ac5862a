package com.sollenex.android.base;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;

/**
 * Reports, with the older ad system (AdEngine off), that a promoted status or comment was shown,
 * through ApiClient.reportAdShow; the answer is not used.
 */
public class StatusReporter {
    private static final StatusReporter INSTANCE = new StatusReporter();

    public static StatusReporter getInstance() {
        return INSTANCE;
    }

    public void reportStatusId(long statusId) {
        ApiManager.getHttpClient().reportAdShow(statusId, AccountSession.getInstance().getTokenTime(), new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }
}
