/*
 * Lazily created singleton that fetches the like configuration from the server and caches it in
 * SnowballPrefs as JSON. refresh() sends the request; on a successful answer with a feed scope the
 * config is serialized with Gson and stored, otherwise an empty string is stored to clear it.
 */
package com.sollenex.android.base;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.community.model.LikeConfigInfo;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

public class LikeConfigManager {
    private static LikeConfigManager instance = null;

    private LikeConfigManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot create separate instances.
     */
    public static synchronized LikeConfigManager getInstance() {
        if (instance == null) {
            instance = new LikeConfigManager();
        }
        return instance;
    }

    public void refresh() {
        requestLikeConfig();
    }

    private void requestLikeConfig() {
        ApiManager.getHttpClient().getLikeConfig(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                LikeConfigInfo likeConfigInfo = (LikeConfigInfo) response;
                handleConfig(likeConfigInfo);
            }

            public void handleConfig(LikeConfigInfo likeConfigInfo) {
                // An unsuccessful answer leaves the stored config as it was; request errors are
                // ignored too, in onErrorResponse.
                if (likeConfigInfo.getSuccess()) {
                    if (likeConfigInfo.getLikeConfig() != null && likeConfigInfo.getLikeConfig().getFeedScope() != null) {
                        SnowballPrefs.setLikeConfig(AppEngine.getInstance().getContext(), GsonHolder.GsonProvider.getGson().toJson(likeConfigInfo.getLikeConfig()));
                    } else {
                        SnowballPrefs.setLikeConfig(AppEngine.getInstance().getContext(), "");
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

}
