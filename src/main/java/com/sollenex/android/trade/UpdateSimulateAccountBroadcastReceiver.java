/*
 * Fetches the simulate accounts when asked by broadcast, allowing only one request in flight at a
 * time through the stored accountRequest.
 */
package com.sollenex.android.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.client.AliveCheckable;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

/**
 * Refreshes simulate accounts on updateSimulateAccountList. The result is stored in TradeUtils
 * and then published on MessageSubjects.simulateAccountsSubject.
 */
public class UpdateSimulateAccountBroadcastReceiver extends BroadcastReceiver implements AliveCheckable {
    /**
     * Handle of the latest fetch; null until the first broadcast, then checked so a new broadcast
     * is ignored while it is still running.
     */
    private HttpRequest accountRequest = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        synchronized (this) {
            if (action.equals("com.sollenex.android.action.updateSimulateAccountList")) {
                // A broadcast arriving before the previous request reports isDone is dropped, not
                // queued, so no extra refresh follows it.
                if (accountRequest != null && !accountRequest.isDone()) {
                    return;
                }

                ApiManager.ensureInitialized();
                // The returned request is kept under the lock so the next broadcast can test it
                // and two broadcasts cannot both start a fetch.
                accountRequest = ApiManager.getHttpClient().fetchSimulateAccounts(new ApiCallback<List<SimulateAccount>>(this) {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        // On failure nothing is stored or published, so subscribers keep the
                        // previous list.
                        ErrorHandler2.handle(error);
                    }

                    @Override
                    public void onSuccess(List<SimulateAccount> simulateAccounts) {
                        // The accounts are stored before being published, so subscribers that read
                        // TradeUtils see the new list.
                        TradeUtils.setSimulateAccounts(simulateAccounts);
                        MessageSubjects.simulateAccountsSubject.onNext(simulateAccounts);
                    }
                });
            }
        }
    }

    /**
     * Always true, so any AliveCheckable check made by the callback sees this receiver as alive.
     */
    @Override
    public boolean isAlive() {
        return true;
    }
}
