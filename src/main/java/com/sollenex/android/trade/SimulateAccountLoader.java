/*
 * Loads the simulated trading accounts from the server, stores them through TradeUtils, and
 * publishes the list on the shared simulate-accounts subject so observers can update; a failure
 * only shows an error toast.
 */
package com.sollenex.android.trade;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

public class SimulateAccountLoader {
    private static HttpRequest accountsRequest;

    public static void loadAccounts() {
        // While a request is still in flight the call returns early, so repeated calls send at
        // most one request at a time; once it is done, a new fetch may start.
        if (accountsRequest != null && !accountsRequest.isDone()) {
            return;
        }

        accountsRequest = ApiManager.getInstance().getHttpClient().fetchSimulateAccounts(new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                handleAccounts((List<SimulateAccount>) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ToastUtils.showError(ex);
            }

            public void handleAccounts(List<SimulateAccount> accounts) {
                TradeUtils.setSimulateAccounts(accounts);
                MessageSubjects.simulateAccountsSubject.onNext(accounts);
            }
        });
    }
}
