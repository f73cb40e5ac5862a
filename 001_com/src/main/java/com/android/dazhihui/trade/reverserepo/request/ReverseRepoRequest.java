package com.android.dazhihui.trade.reverserepo.request;

import android.content.Context;

import com.pribevik.supportlib.network.NetworkBase;
import com.pribevik.supportlib.network.RequestPacket;
import com.pribevik.supportlib.network.ResponseListener;

/**
 * Nothing is returned from sendRequest, so its outcome can reach the caller only through the
 * listener.
 */
public class ReverseRepoRequest extends NetworkBase {

    public static void sendRequest(Context context, String stockCode, String entrustAmount, String
            businessNo, String repoHg, String password, ResponseListener listener) {
    }

    /**
     * Private, so every packet is built only through sendRequest.
     */
    private static RequestPacket buildRequest(String repoZN, String repoJE, String repoHG) {
        return null;
    }
}
