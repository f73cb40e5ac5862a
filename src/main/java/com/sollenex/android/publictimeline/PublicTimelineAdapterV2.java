/*
 * Builds list rows for public timeline entries by mapping each entry's numeric category to a row
 * type, creating a holder for that type and binding the entry into it. getView reuses a recycled
 * view only when the holder in its tag has the same type as the entry; otherwise createHolder
 * builds a new one, and categories without a holder get a hidden divider view. The adapter also
 * keeps read status ids and read ad ids, loaded lazily from preferences as JSON arrays, and can
 * report an ad read to the server.
 */
package com.sollenex.android.publictimeline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.sollenex.android.R;
import com.sollenex.android.base.storage.preference.PrefsHelper;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.ClientManager;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.logging.core.Logger;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.holder.AdHolder;
import com.sollenex.android.publictimeline.holder.HotSpotHolder;
import com.sollenex.android.publictimeline.holder.HotTagHolder;
import com.sollenex.android.publictimeline.holder.InterviewHolder;
import com.sollenex.android.publictimeline.holder.MarketLiveHolder;
import com.sollenex.android.publictimeline.holder.PublicTimelineBaseHolder;
import com.sollenex.android.publictimeline.holder.RecommendHolder;
import com.sollenex.android.publictimeline.holder.RefreshHolder;
import com.sollenex.android.publictimeline.holder.TodayTopicHolder;

import java.util.ArrayList;

public class PublicTimelineAdapterV2 extends BaseListAdapter<PublicTimeline> {

    /**
     * Passed to several holders and to bindData, and given to the ApiCallback when an ad read is
     * reported.
     */
    private PublicTimelineItemFragmentV2 fragment;
    private LayoutInflater inflater;
    private Context context;
    private c_2 imageOptions;
    private d_2 imageListener;
    /**
     * Null until loadReadedIds first runs; the newest id sits at index 0.
     */
    private ArrayList<Long> readedStatusIds;
    private ArrayList<Long> readedAdIds;
    /**
     * Passed unchanged to every bindData call.
     */
    private int pageIndex;

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        PublicTimeline data = getItem(i);
        // Stays null when createHolder has no holder for the category, which leads to the hidden
        // divider branch.
        PublicTimelineBaseHolder holder = null;

        // convertView and data type matched, reuse view
        if (view != null && view.getTag() != null && ((PublicTimelineBaseHolder) view.getTag()).type == getTypeOfCategory(data.getCategory())) {
            holder = (PublicTimelineBaseHolder) view.getTag();
        } else {// not matched, create new view for holder
            holder = createHolder(data, viewGroup);
            if (holder != null) {
                view = holder.rootView;
            } else {
                // A hidden divider is returned instead of a null view, so UNKNOWN categories still
                // produce a row.
                view = inflater.inflate(R.layout.widget_line_divider, viewGroup, false);
                view.setVisibility(View.GONE);
            }
        }

        // bind data to ui
        if (holder != null && ((PublicTimelineBaseHolder) view.getTag()).type == getTypeOfCategory(data.getCategory())) {
            // The null check on holder comes first, so the divider view, whose tag is never set
            // here, is never cast.
            holder.bindData(fragment, data, pageIndex, imageListener, imageOptions);
        }
        return view;
    }

    private PublicTimelineBaseHolder createHolder(@NonNull PublicTimeline data, ViewGroup viewGroup) {
        PublicTimelineBaseHolder mHolder = null;
        // TODAY_TOPIC and AD holders also receive this adapter; UNKNOWN falls to default and
        // returns null.
        switch (getTypeOfCategory(data.getCategory())) {
            case TODAY_TOPIC:
                mHolder = new TodayTopicHolder(this, fragment, viewGroup, inflater);
                break;
            case INTERVIEW:
                mHolder = new InterviewHolder(viewGroup, inflater);
                break;
            case STOCK_MARKET_LIVE:
                mHolder = new MarketLiveHolder(viewGroup, inflater);
                break;
            case HOT_SPOT:
                mHolder = new HotSpotHolder(viewGroup, inflater);
                break;
            case HOT_TAG:
                mHolder = new HotTagHolder(viewGroup, inflater);
                break;
            case RECOMMEND:
                mHolder = new RecommendHolder(viewGroup, inflater);
                break;
            case AD:
                mHolder = new AdHolder(this, fragment, viewGroup, inflater);
                break;
            case REFRESH:
                mHolder = new RefreshHolder(fragment, viewGroup, inflater);
                break;
            default:
                break;
        }
        return mHolder;
    }

    @Override
    public int getViewTypeCount() {
        // Nine equals the number of TYPE constants, UNKNOWN included.
        return 9;
    }

    /**
     * Category 3 or 12 gives TODAY_TOPIC, 9997 and 9998 both give REFRESH, and an unlisted code
     * such as 7 stays UNKNOWN.
     */
    public TYPE getTypeOfCategory(int category) {
        TYPE result = TYPE.UNKNOWN;
        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 12:
                result = TYPE.TODAY_TOPIC;
                break;
            case 5:
                result = TYPE.INTERVIEW;
                break;
            case 6:
                result = TYPE.STOCK_MARKET_LIVE;
                break;
            case 9:
                result = TYPE.RECOMMEND;
                break;
            case 9999:
                result = TYPE.HOT_SPOT;
                break;
            case 9996:
                result = TYPE.HOT_TAG;
                break;
            case 9998:
            case 9997:
                result = TYPE.REFRESH;
                break;
            case 14:
                result = TYPE.AD;
                break;
        }
        return result;
    }

    public enum TYPE {
        TODAY_TOPIC,
        INTERVIEW,
        STOCK_MARKET_LIVE,// 股市直播
        HOT_SPOT,
        HOT_TAG,
        REFRESH,// 更新下提示
        RECOMMEND,// 推荐更多
        AD,// 广告
        UNKNOWN
    }


    /**
     * Each list is read at most once per adapter, from a stored JSON array of longs, or from "[]"
     * when the key is missing, which gives an empty list.
     */
    private void loadReadedIds() {
        if (readedStatusIds == null) {
            String statuses = PrefsHelper.getString(context, "readed_status_ids", "[]");
            // The TypeToken subclass carries the full ArrayList<Long> type, so Gson builds Long
            // elements instead of its default doubles.
            readedStatusIds = GsonProvider.getGson().fromJson(statuses, (new TypeToken<ArrayList<Long>>() {
            }).getType());
        }

        if (readedAdIds == null) {
            String ads = PrefsHelper.getString(context, "readed_ad_ids", "[]");
            readedAdIds = GsonProvider.getGson().fromJson(ads, (new TypeToken<ArrayList<Long>>() {
            }).getType());
        }
    }

    /**
     * Loads the lists first, so it works before any markReaded call; contains compares the boxed
     * id by value.
     */
    public boolean isReaded(long id, boolean isAd) {
        loadReadedIds();
        return isAd ? readedAdIds.contains(id) : readedStatusIds.contains(id);
    }

    /**
     * Adds at the front and skips duplicates, so each id appears once, newest first: marking 5,
     * then 7, then 5 leaves [7, 5].
     */
    public void markReaded(long id, boolean isAd) {
        loadReadedIds();
        if (isAd) {
            if (!readedAdIds.contains(id)) {
                readedAdIds.add(0, id);
            }
        } else if (!readedStatusIds.contains(id)) {
            readedStatusIds.add(0, id);
        }
    }

    /**
     * Initializes the client manager before asking it for the API client and sends nothing when
     * that client is null; success and error are only logged.
     */
    public void reportAdRead(long adId) {
        ClientManager.init();
        ApiClient apiClient = ClientManager.getApiClient();
        if (apiClient != null) {
            apiClient.reportAdRead(adId, new ApiCallback<Boolean>(fragment) {

                @Override
                public void onError(SNBFClientException exception) {
                    Logger.log("PublicTimelineAdapter", exception.getMessage());
                }

                @Override
                public void onSuccess(Boolean result) {
                    Logger.log("PublicTimelineAdapter", "success");
                }
            });
        }
    }

    protected PublicTimelineAdapterV2() {
        super(null);
    }
}
