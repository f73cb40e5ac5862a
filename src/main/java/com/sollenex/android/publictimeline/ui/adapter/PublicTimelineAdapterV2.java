/*
 * Turns a list of PublicTimeline rows into a multi-type RecyclerView: each row gets a view-type
 * number, and one registered item provider draws all rows of that type. The constructor reads the
 * stored font-size level and listens for changes to it, pushing new levels to font-size-aware
 * providers and redrawing. It then completes library initialization, which registers the
 * providers. Each row holds its payload as a JSON string, and the update methods parse it, edit
 * the "elements" array and write it back, removing a row whose elements become empty. The adapter
 * also keeps read-status id lists for statuses and ads, loaded lazily and saved in preferences.
 */
package com.sollenex.android.publictimeline.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.client.AliveCheckable;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.adapter.HotTagListener;
import com.sollenex.android.community.adapter.UserFollowListener;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.business.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.feed.ui.provider.FeedProvider;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.holder.AdProvider;
import com.sollenex.android.publictimeline.ui.holder.CategoryMapper;
import com.sollenex.android.publictimeline.ui.holder.CategoryType;
import com.sollenex.android.publictimeline.ui.holder.FontSizeAwareProvider;
import com.sollenex.android.publictimeline.ui.holder.HotSpotHolderProvider;
import com.sollenex.android.publictimeline.ui.holder.HotTagProvider;
import com.sollenex.android.publictimeline.ui.holder.InfluenceProvider;
import com.sollenex.android.publictimeline.ui.holder.InterviewProvider;
import com.sollenex.android.publictimeline.ui.holder.RePasteProvider;
import com.sollenex.android.publictimeline.ui.holder.RecommendProvider;
import com.sollenex.android.publictimeline.ui.holder.RecommendStockProvider;
import com.sollenex.android.publictimeline.ui.holder.RecommendUserProvider;
import com.sollenex.android.publictimeline.ui.holder.RefreshHolderProvider;
import com.sollenex.android.publictimeline.ui.holder.StockMarketLiveProvider;
import com.sollenex.android.publictimeline.ui.holder.TodayTopicProvider;
import com.sollenex.android.publictimeline.ui.holder.TopicRecommendProvider;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间线 item adapter
 */
public class PublicTimelineAdapterV2 extends MultipleItemRvAdapter<PublicTimeline, BaseViewHolder> {


    /**
     * Taken from the fragment at construction and used for inflating, preferences and error
     * strings; the API calls cast it to AliveCheckable, so that cast must succeed for dislike and
     * follow requests to be sent.
     */
    private Context context;
    /**
     * Receives element-change and hot-tag callbacks from providers; both callbacks check it for
     * null first.
     */
    private PublicTimelineItemFragmentV2 fragment;

    public PublicTimelineCategory category;
    public MessageDispatcher userPrefs;

    /**
     * Null until loadReadedIds runs. New ids are inserted at index 0, so the list runs from newest
     * to oldest.
     */
    private ArrayList<Long> readedStatusIds;
    private ArrayList<Long> readedAdIds;
    /**
     * Starts at 1 and is overwritten from preferences in the constructor. Providers get this value
     * when they are registered; later changes reach only providers that implement
     * FontSizeAwareProvider.
     */
    private int fontSizeLevel = 1;
    /**
     * Kept in a field so the lambda registered with SnowballPrefs stays referenced by the adapter.
     */
    private Storage.OnChangeListener fontSizeListener = null;

    /**
     * Shared by RecommendProvider and RecommendUserProvider; passes the changed element's id and
     * type to the fragment so it can update its rows.
     */
    private UserFollowListener.OnElementsChangedListener userFollowListener = new UserFollowListener.OnElementsChangedListener() {
        @Override
        public void onElementsChanged(long dataId, String dataType) {
            if (fragment != null) {
                fragment.updateElements(dataId, dataType);
            }
        }
    };

    /**
     * Passed to HotTagProvider; a tapped tag is handed to the fragment.
     */
    private HotTagListener.OnHotTagClickListener hotTagListener = new HotTagListener.OnHotTagClickListener() {
        @Override
        public void onHotTagClick(HotTag hotTag) {

            if (fragment != null) {
                fragment.setHotTag(hotTag);
            }

        }
    };


    public PublicTimelineAdapterV2(PublicTimelineItemFragmentV2 fragment, PublicTimelineCategory category,
                                   MessageDispatcher userPrefs) {
        // The adapter starts with an empty list; rows are added later through the adapter's data
        // methods.
        super(new ArrayList<PublicTimeline>());
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.category = category;
        this.userPrefs = userPrefs;
        mLayoutInflater = LayoutInflater.from(context);

        // Missing preference yields level 1, matching the field's default.
        fontSizeLevel = SnowballPrefs.getInt(context, ResourceUtil.getString(R.string.key_font_size_level), 1);

        // 监听字体大小的变化
        fontSizeListener = (store, key) -> {
            // fragment.getString needs an attached fragment, so font changes that arrive while the
            // fragment is detached are ignored.
            if (fragment.isAdded()) {
                String keyFontLevel = fragment.getString(R.string.key_font_size_level);
                if (key.equals(keyFontLevel)) {
                    PublicTimelineAdapterV2.this.fontSizeLevel = store.getInt(key, 1);
                    // Walks the registered providers by index, because the SparseArray is keyed by
                    // view type.
                    SparseArray<BaseItemProvider> providerMap = mProviderDelegate.getItemProviders();
                    for (int i = 0; i < providerMap.size(); i++) {
                        BaseItemProvider provider = providerMap.valueAt(i);
                        if (provider instanceof FontSizeAwareProvider) {
                            ((FontSizeAwareProvider) provider).setFontSizeLevel(PublicTimelineAdapterV2.this.fontSizeLevel);
                        }
                    }
                    // Every visible row may change text size, so the whole list is redrawn rather
                    // than single items.
                    notifyDataSetChanged();
                }
            }
        };
        SnowballPrefs.getInstance().registerListener(fontSizeListener);

        // Must run last, because the providers built during registration read context, category,
        // fontSizeLevel and userPrefs, which are set above.
        finishInitialize();
    }


    @Override
    protected int getViewType(PublicTimeline publicTimeline) {
        // The number returned selects the registered provider that draws the row.
        return getTimelineType(publicTimeline);
    }


    /**
     * 获取行类型
     */
    protected int getTimelineType(PublicTimeline timeline) {

//        原微博数据
        if (timeline.getOriginalStatus() != null) {
            // Checked before any category test, so a row that carries an original status gets type
            // 14 whatever its category.
            return 14;
        } else {
//            今日话题
            if (CategoryMapper.fromCategory(timeline.getCategory()) == CategoryType.TODAY_TOPIC) {
                // A today-topic row with a nonzero "mode" gets type 11. For example {"mode":2}
                // gives 11, while {"mode":0} or no "mode" key falls through to the category
                // mapping and gives 0.
                JsonObject topicData = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
                if (topicData != null) {
                    if (topicData.has("mode")) {
                        if (topicData.get("mode").getAsInt() != 0) {
                            return 11;
                        }
                    }
                }
            }
        }

        // Reached for every row without an original status, including today-topic rows whose mode
        // is 0 or absent.
        return getViewTypeByCategory(CategoryMapper.fromCategory(timeline.getCategory()));
    }


    /**
     * Maps a category to its view-type number. RE_PASTE and RE_COMMENT share type 9, and any
     * category not listed falls back to 0, the same type as TODAY_TOPIC. Types 11 and 14 are never
     * produced here, only in getTimelineType.
     */
    private int getViewTypeByCategory(CategoryType category) {

        int viewType;
        switch (category) {
            case TODAY_TOPIC:
                viewType = 0;
                break;
            case INTERVIEW:
                viewType = 1;
                break;
            case REFRESH:
                viewType = 4;
                break;
            case RECOMMEND_ARTICLE:
                viewType = 8;
                break;
            case STOCK_MARKET_LIVE:
                viewType = 7;
                break;
            case HOT_TAG:
                viewType = 6;
                break;
            case HOT_SPOT:
                viewType = 5;
                break;
            case RE_PASTE:
            case RE_COMMENT:
                viewType = 9;
                break;
            case RECOMMEND:
                viewType = 3;
                break;
            case AD:
                viewType = 2;
                break;
            case TODAY_HOTS:
                viewType = 12;
                break;
            case TOPIC_RECOMMEND:
                viewType = 13;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }


    @Override
    public void registerItemProvider() {
        // Each provider that takes a font level is built with the value current at registration
        // time; later changes arrive through the listener set up in the constructor.
        mProviderDelegate.registerProvider(new TodayTopicProvider(context, this, category, fontSizeLevel, userPrefs));
        mProviderDelegate.registerProvider(new InfluenceProvider(context, fontSizeLevel));
        mProviderDelegate.registerProvider(new AdProvider(context, this, fontSizeLevel));
        mProviderDelegate.registerProvider(new RecommendProvider(context, userFollowListener));
        mProviderDelegate.registerProvider(new RefreshHolderProvider(context));
        mProviderDelegate.registerProvider(new HotSpotHolderProvider(context));
        mProviderDelegate.registerProvider(new HotTagProvider(context, hotTagListener));
        mProviderDelegate.registerProvider(new StockMarketLiveProvider(context, fontSizeLevel));
        // The dismiss callback from recommended-user cards goes to dismissTimeline, which removes
        // a row and reports the dislike to the server.
        mProviderDelegate.registerProvider(new RecommendUserProvider(
                context,
                (dataId, dataType) -> dismissTimeline(dataId, dataType),
                userFollowListener));

        mProviderDelegate.registerProvider(new RecommendStockProvider(context, this, fontSizeLevel, userPrefs));
        mProviderDelegate.registerProvider(new TopicRecommendProvider(context, fontSizeLevel, this));
        mProviderDelegate.registerProvider(new InterviewProvider(context, this, category, fontSizeLevel, userPrefs));
        mProviderDelegate.registerProvider(new RePasteProvider(context, this, category, fontSizeLevel, userPrefs));
        mProviderDelegate.registerProvider(new FeedProvider(context, fontSizeLevel, userPrefs));
    }


    /**
     * 关闭条目的回调
     *
     * @param dataId   id
     * @param dataType 类型
     */
    private void dismissTimeline(long dataId, String dataType) {
        // A thin wrapper, so the provider callback and the removal logic stay separate.
        dislikeTimeline(dataId, dataType);
    }


    /**
     * 移除 category 为 99 的条目并通知服务端
     *
     * @param id        id
     * @param dataType  类型
     */
    private void dislikeTimeline(final long id, String dataType) {

        // Only the first row whose category is 99 is removed, and the loop stops there. The id is
        // not matched against rows; it is only sent to the server.
        for (int i = 0; i < getData().size(); i++) {
            PublicTimeline timeline = getItem(i);
            if (timeline.getCategory() == 99) {
                remove(i);
                break;
            }
        }

        // Sent after the local removal, so the row disappears whether or not the request succeeds;
        // both response and error are ignored.
        ApiManager.getApiClient().dislikeTimeline(id, dataType, new ApiCallback<Boolean>((AliveCheckable) context) {

            @Override
            public void onResponse(Boolean success) {

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });


    }


    /**
     * Loads each list from preferences only on first use; a missing key parses the default "[]"
     * into an empty list.
     */
    private void loadReadedIds() {
        if (readedStatusIds == null) {
            String jsonIds = PreferenceHelper.getString("readed_status_ids", "[]");
            readedStatusIds = GsonHolder.getGson().fromJson(jsonIds, new TypeToken<ArrayList<Long>>() {
            }.getType());
        }
        if (readedAdIds == null) {
            String jsonIds = PreferenceHelper.getString("readed_ad_ids", "[]");
            readedAdIds = GsonHolder.getGson().fromJson(jsonIds, new TypeToken<ArrayList<Long>>() {
            }.getType());
        }
    }

    /**
     * Loads the lists if needed, then does a linear contains() on the ad list or the status list,
     * chosen by isAd.
     */
    public boolean isReaded(long statusId, boolean isAd) {
        loadReadedIds();

        if (isAd) {
            return readedAdIds.contains(statusId);
        } else {
            return readedStatusIds.contains(statusId);
        }
    }

    /**
     * Duplicate ids are skipped, and new ones go to the front. Changes stay in memory until
     * saveReadedIds is called.
     */
    public void markReaded(long statusId, boolean isAd) {
        loadReadedIds();
        if (isAd) {
            if (!readedAdIds.contains(statusId)) {
                readedAdIds.add(0, statusId);
            }

        } else if (!readedStatusIds.contains(statusId)) {
            readedStatusIds.add(0, statusId);
        }
    }

    public void saveReadedIds() {
        if (context != null && readedStatusIds != null) {
            // Saves at most the first 1000 ids, which are the newest. For example, 1500 stored ids
            // are saved as 1000. Both lists are set together by loadReadedIds, so the null check
            // on readedStatusIds stands for both.
            int endPos = readedStatusIds.size() > 1000 ? 1000 : readedStatusIds.size();
            PreferenceHelper.putString("readed_status_ids", GsonHolder.getGson().toJson(readedStatusIds.subList(0, endPos)));
            endPos = readedAdIds.size() > 1000 ? 1000 : readedAdIds.size();
            PreferenceHelper.putString("readed_ad_ids", GsonHolder.getGson().toJson(readedAdIds.subList(0, endPos)));
        }
    }

    public boolean isTodayTopic(CategoryType category) {
        return category == CategoryType.TODAY_TOPIC;
    }


    /**
     * 更新用户关注状态
     *
     * @param userId           userId
     * @param hasBeenFollowing 是否已关注
     */
    public void updateUserFollowState(long userId, boolean hasBeenFollowing) {
        // Walks all category-9 rows. For those whose JSON "type" is "USER", it decodes "elements"
        // into RecommendUser objects, sets the follow flag on the first one with a matching user
        // id, and writes the list back through updateTimelineElements. Every category-9 row is
        // redrawn, even one of another type.
        for (int i = 0; i < getData().size(); i++) {
            PublicTimeline timeline = getItem(i);

            if (timeline.getCategory() == 9) {
                JsonObject objData = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
                if ("USER".equals(objData.get("type").getAsString())) {
                    JsonArray array = objData.get("elements").getAsJsonArray();
                    ArrayList<RecommendUser> recommendUsers = GsonHolder.getGson().fromJson(array, new TypeToken<List<RecommendUser>>() {
                    }.getType());
                    for (RecommendUser user : recommendUsers) {
                        if (user.getUserId() == userId) {
                            user.setFollowing(hasBeenFollowing);
                            break;
                        }
                    }

                    String newElements = GsonHolder.getGson().toJson(recommendUsers, new TypeToken<List<RecommendUser>>() {
                    }.getType());
                    updateTimelineElements(timeline.getTimelineId(), newElements);
                }
                refreshNotifyItemChanged(i);
            }
        }
    }


    /**
     * 更新条目的 elements 数据，为空时移除该条目
     *
     * @param timelineId timelineId
     * @param elements   elements
     */
    public void updateTimelineElements(long timelineId, String elements) {
        // Only the first row with the given timelineId is handled; both branches return after it.
        for (PublicTimeline timeline : getData()) {
            if (timeline.getTimelineId() != timelineId) {
                continue;
            }

            JsonObject objData = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
            JsonArray array = GsonHolder.getGson().fromJson(elements, JsonArray.class);
            // An empty array removes the row. For example, elements "[]" deletes the matching row
            // from the list.
            if (array.size() == 0) {
                removeTimeline(timeline);
                return;
            } else {
                // Elements are replaced only when the row's JSON already has an "elements" key;
                // otherwise the row is left unchanged.
                if (objData.has("elements")) {
                    objData.remove("elements");
                    objData.add("elements", array);
                    timeline.setData(GsonHolder.getGson().toJson(objData));
                }
                return;
            }
        }
    }

    /**
     * 关注用户
     *
     * @param userId userId
     */
    public void followUser(long userId) {
        // The client is fetched only after ensureInitialized; if it is still null, the follow
        // request is not sent.
        ApiManager.ensureInitialized();
        ApiClient api = ApiManager.getApiClient();
        if (api == null) {
            return;
        }
        // Success is ignored and errors are only logged, so on-screen follow state is updated
        // elsewhere.
        api.followUser(userId, new ApiCallback<RequestResult2>((AliveCheckable) context) {

            @Override
            public void onResponse(RequestResult2 result) {

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * 同步自选股状态
     *
     * @param code 代码
     */
    public void updateStockExistState(String code, boolean hasExist) {
        // Delegates directly to updateStockState.
        updateStockState(code, hasExist);
    }


    /**
     * 更新推荐股票和今日话题栏数据
     *
     * @param code     code
     * @param hasExist hasExist
     */
    public void updateStockState(String code, boolean hasExist) {

        // An empty or null code means nothing to match, so no rows are touched.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // Each row may be handled twice, once as a category-9 stock recommendation and once as a
        // today-topic row, before moving on.
        for (int i = 0; i < getData().size(); i++) {

            PublicTimeline timeline = getItem(i);
//            推荐股票
            if (timeline.getCategory() == 9) {
                JsonObject objData = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
                if ("STOCK".equals(objData.get("type").getAsString())) {
                    JsonArray array = objData.get("elements").getAsJsonArray();
                    ArrayList<RecommendStock> stocks = GsonHolder.getGson().fromJson(array, new TypeToken<List<RecommendStock>>() {
                    }.getType());
                    // A trailing element with an empty symbol is dropped before the update, so it
                    // is also missing from the data written back.
                    if (TextUtils.isEmpty(stocks.get(stocks.size() - 1).getSymbol())) {
                        stocks.remove(stocks.size() - 1);
                    }

                    for (RecommendStock stock : stocks) {
                        if (code.equals(stock.getSymbol())) {
                            stock.setHasExist(hasExist);
                            break;
                        }
                    }

                    String newElements = GsonHolder.getGson().toJson(stocks, new TypeToken<List<RecommendStock>>() {
                    }.getType());
                    updateTimelineElements(timeline.getTimelineId(), newElements);
                    // updateTimelineElements may have removed this row (empty elements), shifting
                    // later rows down one. Decrementing i makes the loop revisit the same index.
                    // For example, if row 3 is removed, i becomes 2 and the next pass reads the
                    // old row 4 at index 3. The continue also skips the today-topic check for the
                    // removed row.
                    if (i >= getData().size() || getItem(i) != timeline) {
                        i--;
                        continue;
                    }
                    refreshNotifyItemChanged(i);
                }
            }
//            今日话题
            if (isTodayTopic(CategoryMapper.fromCategory(timeline.getCategory()))) {

                JsonObject topicData = GsonHolder.getGson().fromJson(timeline.getData(), JsonObject.class);
                if (topicData != null) {
                    if (topicData.has("mode")) {
                        // Only mode 1 topics are checked. The "profile" string of the topic's user
                        // is matched by substring against the code. On a match, "following" and
                        // "show_followed_button" are set and the JSON is written back. The row is
                        // redrawn in every mode-1 case.
                        if (topicData.get("mode").getAsInt() == 1) {
                            JsonObject topicUser = topicData.getAsJsonObject("user");
                            if (topicUser != null && topicUser.has("profile") && topicUser.get("profile").getAsString().contains(code)) {
                                topicUser.addProperty("following", hasExist);
                                topicUser.addProperty("show_followed_button", true);
                                timeline.setData(GsonHolder.getGson().toJson(topicData));
                            }
                            refreshNotifyItemChanged(i);
                        }
                    }
                }
            }

        }
    }


    /**
     * Matches by timelineId rather than object identity, and removes only the first match.
     */
    public void removeTimeline(PublicTimeline timeline) {
        for (int i = 0; i < getData().size(); i++) {
            if (timeline.getTimelineId() == getData().get(i).getTimelineId()) {
                remove(i);
                break;
            }
        }
    }



    /**
     * Expects the empty view to contain views with ids image and empty_desc. It swaps in the
     * theme's no-internet drawable and a message based on the exception's type.
     */
    public void showNetworkError(SNBFClientException exception) {
        View view = getEmptyView();
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.empty_desc);
        imageView.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_empty_internet, context.getTheme()));
        String errMsg = getErrorMessage(exception);
        textView.setText(errMsg);
    }

    /**
     * Checks run in order: timeout, then java.net.SocketException, then SNBFNetworkException. Any
     * other throwable gets the generic request-failed string resource.
     */
    private String getErrorMessage(Throwable throwable) {
        String errMsg;
        if (throwable instanceof SNBFTimeoutException) {
            errMsg = "请求服务端超时，请重试!";
        } else if (throwable instanceof SocketException) {
            errMsg = "请求没有响应，请检查网络连接是否正常";
        } else if (throwable instanceof SNBFNetworkException) {
            errMsg = "网络不可用，请检查网络连接是否正常";
        } else {
            errMsg = context.getString(R.string.request_data_failed);
        }

        return errMsg;
    }


}
