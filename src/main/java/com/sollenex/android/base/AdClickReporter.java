package com.sollenex.android.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.framework.AppContext;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.http.CommunityHttpApi;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.base.legacy.SnowballPrefs;

/**
 * The general notice that the app stores (SnowballPrefs' general notice json): whether one is due
 * on a page, and its id, which GeneralNoticeActivity is opened with.
 */
public class AdClickReporter implements com.sollenex.methodProvider.ViewProvider {
    private static final AdClickReporter INSTANCE = new AdClickReporter();

    public static AdClickReporter getInstance() {
        return INSTANCE;
    }

    /** The stored notice, or null when none is stored or it cannot be read. */
    public JsonObject getNotice() {
        return parseObject(SnowballPrefs.getGeneralNoticeJson(AppContext.get(), null));
    }

    /** The JSON object in json, or null when json is empty or cannot be read. */
    private static JsonObject parseObject(String json) {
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

    private static final String KEY_PENDING_CLICKS = "ad_click_pending";

    /**
     * Tells the server an ad (a timeline ad, a search banner's promotion) was clicked
     * (CommunityHttpApi.clickAd); the answer is not waited for. A report that fails is kept, and
     * uploadPending sends it again.
     */
    public void reportClick(long adId) {
        new CommunityHttpApi().clickAd(adId, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                String pending = SnowballPrefs.getString(AppContext.get(), KEY_PENDING_CLICKS, "");
                SnowballPrefs.setString(AppContext.get(), KEY_PENDING_CLICKS,
                        TextUtils.isEmpty(pending) ? String.valueOf(adId) : pending + "," + adId);
            }
        });
    }

    /** Sends again the click reports that failed (AccountSettingsSync, at start). */
    public void uploadPending() {
        String pending = SnowballPrefs.getString(AppContext.get(), KEY_PENDING_CLICKS, "");
        if (TextUtils.isEmpty(pending)) {
            return;
        }
        SnowballPrefs.setString(AppContext.get(), KEY_PENDING_CLICKS, "");
        for (String id : pending.split(",")) {
            reportClick(Long.parseLong(id));
        }
    }

    /** As reportClick(long), from a screen (host). */
    public void reportClick(long adId, Liveness host) {
        reportClick(adId);
    }

    private static final String KEY_SEARCH_BANNER = "ad_search_banner_json";

    /**
     * Fetches the search page's banner promotion (CommunityHttpApi.fetchPromotionFeed, page 0x08
     * of platform 0x04, answered as the search box's: an "ads" array) and stores the first one
     * (image, link, promotion_id) under "ad_search_banner_json"; none is stored when there is none.
     */
    public void refresh() {
        new CommunityHttpApi().fetchPromotionFeed("0x04", "0x08", new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                JsonArray ads = response != null && response.has("ads") && response.get("ads").isJsonArray()
                        ? response.getAsJsonArray("ads") : null;
                SnowballPrefs.setString(AppContext.get(), KEY_SEARCH_BANNER,
                        ads != null && ads.size() > 0 ? ads.get(0).toString() : null);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /** True when a promotion is stored under key. */
    public boolean hasCache(String key) {
        return getCache(key) != null;
    }

    /** The promotion stored under key, or null when none is stored or it cannot be read. */
    public JsonObject getCache(String key) {
        return parseObject(SnowballPrefs.getString(AppContext.get(), key, null));
    }

    /** True when a search page promotion (refresh) is stored. */
    public boolean hasSearchAd() {
        return hasCache(KEY_SEARCH_BANNER);
    }

    /** The stored search page promotion, or null. */
    public JsonObject getSearchAd() {
        return getCache(KEY_SEARCH_BANNER);
    }

    // The pull-down ads of the quote pages' refresh headers ("quote", "portfolio"), as the stock
    // module asks for them (ViewProvider): the promotion stored for the page.

    /** The key the promotion of page is stored under ("ad_quote_json" for "quote"). */
    @Override
    public String getLabel(String page) {
        return "ad_" + page + "_json";
    }

    /**
     * The image of the promotion stored under key, for the header of page; null when none with an
     * image is stored.
     */
    @Override
    public View createView(String page, String key, Context context) {
        JsonObject ad = getCache(key);
        if (context == null || ad == null || !ad.has("image")) {
            return null;
        }
        NetImageView view = new NetImageView(context);
        ImageLoader.loadImage(view, ad.get("image").getAsString());
        return view;
    }

    /** True when a promotion is stored for page, so its showing is reported. */
    @Override
    public boolean isEnabled(String page) {
        return hasCache(getLabel(page));
    }

    /**
     * The promotion at position (a page id) was closed: the one stored under key is dropped so it
     * is not shown again until the next refresh. The tree names no request that reports a close.
     */
    public void reportClose(String position, String key) {
        SnowballPrefs.setString(AppContext.get(), key, null);
    }

    /**
     * Tells the server an ad (a timeline ad) was shown (ApiClient.reportAdShow, with the account's
     * token time, as RecommendFragment sends it); the answer is not waited for.
     */
    public void reportShow(long adId) {
        ApiManager.getHttpClient().reportAdShow(adId, com.sollenex.gear.account.AccountSession.getInstance().getTokenTime(),
                new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                    }
                });
    }

    /** An ad's impression (the stock page's discussion): the same report as reportShow. */
    public void reportImpression(long adId) {
        reportShow(adId);
    }

    /** Id of the promotion stored for page (under "ad_" + page + "_json"), 0 when none is stored. */
    public long getAdIdByPage(String page) {
        JsonObject ad = getCache("ad_" + page + "_json");
        return ad != null && ad.has("promotion_id") ? ad.get("promotion_id").getAsLong() : 0;
    }

    /**
     * The image of promotion adId when it is the one stored for page (the timeline's pull-down
     * header shows it), or null when no such promotion is stored.
     */
    public View getAdView(String page, long adId, Context context) {
        JsonObject ad = getCache("ad_" + page + "_json");
        if (context == null || adId == 0 || getAdIdByPage(page) != adId || !ad.has("image")) {
            return null;
        }
        NetImageView view = new NetImageView(context);
        ImageLoader.loadImage(view, ad.get("image").getAsString());
        return view;
    }
}
