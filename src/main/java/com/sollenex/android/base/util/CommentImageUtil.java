package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;

/**
 * The name some screens use for the picture helpers of StatusUtil.
 */
public class CommentImageUtil extends StatusUtil {

    private CommentImageUtil() {
    }

    /**
     * The URL a size suffix is appended to: the original picture's.
     */
    public static String getThumbnailPrefix(String url) {
        return toBaseUrl(url);
    }

    /**
     * The page a quote card leads to, told the status it was opened from (xueqiu_status_id, as
     * addStatusIdToUrl adds it to a status's web links).
     */
    public static String buildUrl(String url, long statusId) {
        return url + (url.contains("?") ? "&" : "?") + "xueqiu_status_id=" + statusId;
    }

    /**
     * A picture shown with a tag over it (a long picture).
     */
    public static boolean hasSpecialTag(Status status, int index) {
        return isLongImage(status, index);
    }

    /**
     * Shares to the user's followers: posts text as a new status carrying a card (cardType, e.g.
     * "hashtag", of the thing cardParam names); emits the posted status.
     */
    public static Observable<Status> share(Context context, ApiClient client, String title, String text, String cardType, String cardParam) {
        return Observable.create(subscriber -> client.postStatus(title, text, null, cardType, cardParam, new ResponseListener<Status>() {
            @Override
            public void onResponse(Status status) {
                subscriber.onNext(status);
                subscriber.onCompleted();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                subscriber.onError(error);
            }
        }));
    }
}
