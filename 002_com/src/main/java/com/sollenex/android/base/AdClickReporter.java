package com.sollenex.android.base;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.framework.AppContext;
import com.sollenex.android.base.http.CommunityHttpApi;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.base.legacy.SnowballPrefs;

/**
 * The general notice that the app stores (SnowballPrefs' general notice json): whether one is due
 * on a page, and its id, which GeneralNoticeActivity is opened with.
 */
public class AdClickReporter {
    private static final AdClickReporter INSTANCE = new AdClickReporter();

    public static AdClickReporter getInstance() {
        return INSTANCE;
    }

    /** The stored notice, or null when none is stored or it cannot be read. */
    public JsonObject getNotice() {
        String json = SnowballPrefs.getGeneralNoticeJson(AppContext.get(), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True when a notice with an id is stored for the given page ("index", "trade" ...). */
    public boolean hasNotice(String page) {
        JsonObject notice = getNotice();
        return notice != null && notice.has("id") && notice.has("page")
                && notice.get("page").getAsString().equals(page);
    }

    /** Id of the stored notice, 0 when there is none. */
    public long getNoticeId() {
        JsonObject notice = getNotice();
        return notice != null && notice.has("id") ? notice.get("id").getAsLong() : 0;
    }

    /**
     * Tells the server an ad (a timeline ad, a search banner's promotion) was clicked
     * (CommunityHttpApi.clickAd); the answer is not waited for.
     */
    public void reportClick(long adId) {
        new CommunityHttpApi().clickAd(adId, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /** As reportClick(long), from a screen (host). */
    public void reportClick(long adId, Liveness host) {
        reportClick(adId);
    }
}
