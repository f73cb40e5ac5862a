/*
 * Extends NetworkBase with a static entry that takes stock code, entrust amount, business number,
 * repo field and password plus a ResultListener for the outcome, and a private builder of
 * RequestParams from three repo fields.
 */
package com.android.dazhihui.trade.reverserepo.request;

import android.content.Context;

import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestParams;
import com.pribevik.supportlib.http.ResultListener;

public class ReverseRepoRequest extends NetworkBase {

    public static void sendRequest(Context context, String stockCode, String entrustAmount, String
            businessNo, String repoHg, String password, ResultListener listener) {
    }

    private static RequestParams buildRequest(String repoZN, String repoJE, String repoHG) {
        return null;
    }
}
