/*
 * Fetches a rotating tip text and splash-ad data from the trade API and keeps both in app
 * preferences as JSON so that later launches can read them without a network call. load only
 * schedules the work: after a fixed delay on the main thread it runs loadTips and then loadAds.
 * Each request is answered through an HttpSubscriber callback that writes the result back. getTip
 * reads the in-memory tips first and falls back to the persisted copy. The first ad's image is
 * prefetched into Fresco's disk cache so it is ready when the splash is shown.
 */
package com.sollenex.fund.commonlib.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.appconf.AD;
import com.sollenex.fund.commonlib.model.appconf.Tips;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;

import java.util.ArrayList;
import java.util.List;

public class AdTipsManager implements AccountStateListener {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static AdTipsManager instance = new AdTipsManager();

    private ArrayList<Object> pendingItems = new ArrayList<>();

    private AdTipsManager() {
    }

    private int tipsIndex = 0;

    public static AdTipsManager getInstance() {
        return instance;
    }

    /**
     * Shared by getTip and the tips callback: a network response replaces it, and getTip fills it
     * from preferences when it is still null.
     */
    Tips tips;


    public void downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // FULL_FETCH lets the request go to the network, so an image not yet cached is downloaded
        // and written to the disk cache rather than only looked up.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
        Logger.log("skin", "download img : " + url);

    }

    public String getTip() {
        // After a process start the field stays null until the delayed network load answers, so
        // the JSON stored by an earlier run is parsed instead.
        if (tips == null) {
            String tipsS = AppPreferences.getInstance().getAppTips();
            if (!TextUtils.isEmpty(tipsS)) {
                tips = GsonHolder.getGson().fromJson(tipsS, Tips.class);
            }
        }
        String tip = "";

        // Only the first entry is shown; null tips, a null list or an empty list all give the
        // empty string.
        if (tips != null && tips.info != null && tips.info.size() > 0) {
            tip = tips.info.get(0);
        }
        return tip;
    }

    @Override
    public void load(Context context) {
        // Runs on the main thread 12 seconds (12000 ms) after load, tips before ads; the context
        // is held by the runnable until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTips();
                loadAds(context);
            }
        }, 12000L);
    }

    private void loadAds(Context context) {
        // In debug builds ads are never requested, so the stored splash ad keeps whatever value it
        // had.
        if (AppConfig.getInstance().isDebug()) {
            return;
        }
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleAds((List<AD>) result);
            }

            void handleAds(List<AD> result) {
                // A null or empty list clears the stored splash ad; otherwise the whole list is
                // stored as JSON, but only the first ad's image is prefetched.
                if (result != null && result.size() != 0) {
                    downloadImage(result.get(0).imgUrl);
                    AppPreferences.getInstance().setSplashAd(GsonHolder.getGson().toJson(result));
                } else {
                    AppPreferences.getInstance().setSplashAd("");
                }
            }
        };

        FundHttpManager.getInstance().getTradeApi().fetchAds(httpSubscriber, context);
    }

    private void loadTips() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                handleTips((Tips) result);
            }

            void handleTips(Tips result) {
                // Memory and preferences are updated together, so getTip returns the same tip
                // whether or not the process restarts.
                tips = result;
                AppPreferences.getInstance().setAppTips(GsonHolder.getGson().toJson(result));
            }
        };

        FundHttpManager.getInstance().getTradeApi().fetchTips(httpSubscriber);
    }


}
