package com.sollenex.android.base.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.AutoAddUser;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.LivePredictionModel;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.android.trade.model.TransferRecord;
import com.sollenex.android.trade.model.SubscribeRecord;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateProfitDetail;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.community.model.BonusReceiver;
import com.sollenex.android.community.draftbox.entity.DraftListEntity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.android.community.model.StockFollowerWrapperBean;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.community.model.UserTimeline;
import com.sollenex.android.community.model.UserHotLabelTimeLine;
import com.sollenex.android.community.model.UserProfileHotLabelInfo;
import com.sollenex.android.community.model.FollowPersonBean;
import com.sollenex.android.community.model.FollowersWindowShow;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusInfo;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.message.model.Apply;
import com.sollenex.android.community.model.HotAudio;
import com.sollenex.android.community.album.model.Album;
import com.sollenex.android.community.album.model.PageData;
import com.sollenex.android.community.album.model.PagedResult;
import com.sollenex.android.community.model.AudioInfoDto;
import com.sollenex.android.community.model.HotTopic;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.client.parser.PagedGroupParser;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.base.update.VersionInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.business.community.CommunityUserApi;
import com.sollenex.android.common.model.DeepLinkData;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.common.userguide.RecommendUserByStock;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.FollowerUserGroup;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.TagTopic;
import com.sollenex.android.community.model.FindFriendCateGory;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.model.VotePollData;
import com.sollenex.android.community.model.HotTopicNew;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.community.model.AnchorLiveState;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.UserProfileCommonAttention;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.android.community.model.RoadShowFetchData;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.TimeoutPolicy;
import com.sollenex.android.foundation.http.body.MultipartParams;
import com.sollenex.android.stockmodule.StockApi2;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeRedDot;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.android.stockmodule.model.StockFollowInfo;
import com.sollenex.android.stockmodule.model.StockFollowersBean;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.io.ByteArrayInputStream;
import android.text.TextUtils;

import java.util.ArrayList;
import com.sollenex.android.community.model.LikeConfigInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's API client (ApiManager.getHttpClient()). Each call goes through the shared HTTP
 * service of FoundationConfig: the stock and portfolio calls through StockApi2, the account calls
 * through AccountApi, the rest to the paths the older request classes (SnowBallApiCalls,
 * AccountApi) name.
 */
public class ApiClient {

    private final StockApi2 stockApi = new StockApi2();

    private static final CommunityHttpApi COMMUNITY = new CommunityHttpApi();

    /** The community requests stand once, in CommunityHttpApi. */
    private static CommunityHttpApi community() {
        return COMMUNITY;
    }

    private static HttpService http() {
        return FoundationConfig.getInstance().getHttpService();
    }

    // ---- stocks, cubes and funds followed (portfolio) -----------------------------------------

    /**
     * Follows a symbol in the given category (3 a cube); RequestHelper.requestBoolean's request.
     */
    public HttpRequest<RequestResult2> fetchResult(String symbol, int category, ResponseListener<RequestResult2> listener) {
        return stockApi.addStocksToPortfolio(symbol, category, listener);
    }

    /**
     * Stops following a symbol; RequestHelper.requestBooleanDirect's request.
     */
    public HttpRequest<RequestResult2> fetchResultDirect(String symbol, ResponseListener<RequestResult2> listener) {
        return stockApi.cancelStocks(symbol, listener);
    }

    public HttpRequest<RequestResult2> followStock(String symbol, int category, ResponseListener<RequestResult2> listener) {
        return stockApi.addStocksToPortfolio(symbol, category, listener);
    }

    public HttpRequest<RequestResult2> unfollowStock(String symbol, ResponseListener<RequestResult2> listener) {
        return stockApi.cancelStocks(symbol, listener);
    }

    public HttpRequest<RequestResult2> followCube(String symbol, int category, ResponseListener<RequestResult2> listener) {
        return stockApi.addStocksToPortfolio(symbol, category, listener);
    }

    public HttpRequest<RequestResult2> unfollowCube(String symbol, ResponseListener<RequestResult2> listener) {
        return stockApi.cancelStocks(symbol, listener);
    }

    /** The user's groups of a category, each saying whether it holds the symbol (StockApi2.getPortfolioList). */
    public HttpRequest<List<Portfolio>> getStockPortfolios(long uid, String symbol, int category, ResponseListener<List<Portfolio>> listener) {
        return stockApi.getPortfolioList(uid, symbol, category, listener);
    }

    /** Adds several symbols to the named groups (StockApi2.addStocksToPortfolioNamed). */
    public HttpRequest<RequestResult2> batchUpdateStockPortfolios(String[] symbols, String[] groupNames, int category, ResponseListener<RequestResult2> listener) {
        return stockApi.addStocksToPortfolioNamed(symbols, groupNames, category, listener);
    }

    /** Puts one symbol in exactly the named groups (StockApi2.modifyPortfolioStocks). */
    public HttpRequest<RequestResult2> updateStockPortfolios(int category, String symbol, String[] groupNames, ResponseListener<RequestResult2> listener) {
        return stockApi.modifyPortfolioStocks(category, symbol, groupNames, listener);
    }

    /** Creates groups by name (StockApi2.createPortfolio). */
    public HttpRequest<JsonObject> createPortfolioGroups(int category, List<String> names, ResponseListener<JsonObject> listener) {
        return stockApi.createPortfolio(category, names, listener);
    }

    public HttpRequest<RequestResult2> follow(String symbol, int category, ResponseListener<RequestResult2> listener) {
        return stockApi.addStocksToPortfolio(symbol, category, listener);
    }

    public HttpRequest<RequestResult2> unfollow(String symbol, ResponseListener<RequestResult2> listener) {
        return stockApi.cancelStocks(symbol, listener);
    }

    public HttpRequest<RequestResult2> addStock(String symbol, int category, ResponseListener<RequestResult2> listener) {
        return stockApi.addStocksToPortfolio(symbol, category, listener);
    }

    public HttpRequest<RequestResult2> removeStock(String symbol, ResponseListener<RequestResult2> listener) {
        return stockApi.cancelStocks(symbol, listener);
    }

    public HttpRequest<ResultBean> followStocks(String[] symbols, int category, ResponseListener<ResultBean> listener) {
        return stockApi.addStocksToPortfolioResult(symbols, category, listener);
    }

    /**
     * Whether the user follows the symbol, and in which groups.
     */
    public HttpRequest<StockFollowInfo> getStockFollowInfo(String symbol, ResponseListener<StockFollowInfo> listener) {
        return stockApi.checkStockInPortfolio(symbol, listener);
    }

    // ---- quotes and search ---------------------------------------------------------------------

    public HttpRequest<StockQuote> fetchStockQuote(String symbol, ResponseListener<StockQuote> listener) {
        return stockApi.getStockQuote(symbol, listener);
    }

    public HttpRequest<StockQuote> fetchQuote(String symbol, ResponseListener<StockQuote> listener) {
        return stockApi.getStockQuote(symbol, listener);
    }

    public HttpRequest<StockQuote> getQuote(String symbol, ResponseListener<StockQuote> listener) {
        return stockApi.getStockQuote(symbol, listener);
    }

    public HttpRequest<JsonObject> fetchCapitalHistory(String symbol, int count, ResponseListener<JsonObject> listener) {
        return stockApi.getCapitalHistory(symbol, count, listener);
    }

    public HttpRequest<ArrayList<Stock>> searchStocks(String keyword, int page, int size, long uid, ResponseListener<ArrayList<Stock>> listener) {
        return stockApi.searchStocksByCode(keyword, page, size, uid, listener);
    }

    /**
     * Asks whether a new cube may take this name (step one of creating a cube).
     */
    public HttpRequest<RequestResult2> checkCubeName(String name, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        return http().get("/cubes/check_name.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * Whether the user may create another cube (CubeListActivity's create action); StockApi's
     * request of the same path.
     */
    public HttpRequest<RequestResult2> checkCreateCube(ResponseListener<RequestResult2> listener) {
        return http().get("/cubes/allow_create", null, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * Tells the server the user closed a guide ("portfolio": the public timeline's add stocks
     * bar); a path of our own, taken from the request's name.
     */
    public HttpRequest<Boolean> closeGuide(String type, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        return http().post("/guide/close.json", params, listener, new ResponseParser<Boolean>("success", Boolean.class));
    }

    /**
     * One page of a user's cubes of the given category (the "list" of the response).
     */
    public HttpRequest<ArrayList<Cube>> getCubes(long category, long userId, int page, int count, ResponseListener<ArrayList<Cube>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(category));
        params.put("user_id", String.valueOf(userId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/cubes/list", params, listener, new PagedGroupParser("list", new TypeToken<ArrayList<Cube>>() {
        }.getType()));
    }

    /** The cube top list (the route /cube_top_list), a page of count cubes. The path is a guess: nothing in the tree names it. */
    public HttpRequest<ArrayList<Cube>> getTopCubes(int page, int count, ResponseListener<ArrayList<Cube>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/cubes/rank/list", params, listener, new PagedGroupParser("list", new TypeToken<ArrayList<Cube>>() {
        }.getType()));
    }

    // ---- people ------------------------------------------------------------------------------

    public HttpRequest<User> getUser(long userId, ResponseListener<User> listener) {
        return CommunityUserApi.getInstance().fetchUserById(userId, listener);
    }

    /**
     * Saves push settings: each server key is sent with the value at the same index (no path in
     * the tree: taken from the name).
     */
    public HttpRequest<RequestResult2> updatePushSettings(String[] keys, String[] values, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        return http().post("/push/settings/update.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * Saves account settings: each server key (server_key_*) is sent with the value at the same
     * index (no path in the tree: taken from the name).
     */
    public HttpRequest<RequestResult2> updateSettings(String[] keys, String[] values, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        return http().post("/user/settings/update.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * The amount (in fen) the user asks for a question, the donate_amount setting (no path in the
     * tree: taken from the name).
     */
    public HttpRequest<Integer> getDonateAmount(ResponseListener<Integer> listener) {
        return http().get("/user/settings/donate_amount.json", null, listener, new ResponseParser<Integer>("donate_amount", Integer.class));
    }

    // ---- settings synced at start (AccountSettingsSync) ---------------------------------------
    // The tree names no path for these requests: each path is taken from its method's name.

    /** The feature switches of the app (paid_mention, bonus, share_h5 ...), as one object. */
    public HttpRequest<JsonObject> getFeatureSwitches(ResponseListener<JsonObject> listener) {
        return http().get("/user/settings/feature_switches.json", null, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The profile of the user of the given id: getUser's request. */
    public HttpRequest<User> getUserProfile(String uid, ResponseListener<User> listener) {
        return getUser(Long.parseLong(uid), listener);
    }

    /** This device's settings: its push id, device id, platform, channel, network type and operator. */
    public HttpRequest<RequestResult2> postMobileSettings(String pushDeviceId, String deviceId, String osInfo, String platformInfo,
                                                          String networkType, String networkOperator,
                                                          ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("push_device_id", pushDeviceId);
        params.put("device_id", deviceId);
        params.put("os", osInfo);
        params.put("platform", platformInfo);
        params.put("network_type", networkType);
        params.put("network_operator", networkOperator);
        return http().post("/user/settings/mobile.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /** Registers the push channel's token of this device (by its device id) for the user. */
    public HttpRequest<RequestResult2> postPushToken(String token, String deviceId, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("device_id", deviceId);
        return http().post("/push/token.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /** The cube rank filter, when it changed since updateTime (0: the full filter); its "updateTime" tells. */
    public HttpRequest<JsonObject> fetchCubeRankFilter(long updateTime, int type, String market, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("updateTime", String.valueOf(updateTime));
        params.put("type", String.valueOf(type));
        if (market != null) {
            params.put("market", market);
        }
        return http().get("/cubes/rank/filter.json", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The user's properties of the given keys, one {"type", "value"} entry each. */
    public HttpRequest<List<LinkedTreeMap<String, String>>> fetchPropertySettings(String[] keys, ResponseListener<List<LinkedTreeMap<String, String>>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("types", TextUtils.join(",", keys));
        return http().get("/user/settings/property.json", params, listener,
                new ResponseParser<List<LinkedTreeMap<String, String>>>(new TypeToken<List<LinkedTreeMap<String, String>>>() {
                }.getType()));
    }

    /** The trade settings of the given keys (the position card's), as a map of key to value. */
    public HttpRequest<HashMap<String, String>> fetchPositionCardSettings(String[] keys, ResponseListener<HashMap<String, String>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("types", TextUtils.join(",", keys));
        return http().get("/user/settings/trade.json", params, listener,
                new ResponseParser<HashMap<String, String>>(new TypeToken<HashMap<String, String>>() {
                }.getType()));
    }

    /** The colour of rising and falling quotes ("st_color") and the comment setting of the user's posts ("comment"). */
    public HttpRequest<JsonObject> fetchStockColor(ResponseListener<JsonObject> listener) {
        return http().get("/user/settings/stock_color.json", null, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The signed-in user's follow groups ("groups"), fetchFriendshipGroups' request read as plain maps. */
    public HttpRequest<List<LinkedTreeMap<String, String>>> fetchUserGroups(ResponseListener<List<LinkedTreeMap<String, String>>> listener) {
        return http().get("/friendships/groups.json", null, listener,
                new ResponseParser<List<LinkedTreeMap<String, String>>>("groups", new TypeToken<List<LinkedTreeMap<String, String>>>() {
                }.getType()));
    }

    /** The user's trade key, a text under "key". */
    public HttpRequest<String> fetchEncryptedSettings(ResponseListener<String> listener) {
        return http().get("/user/settings/trade_key.json", null, listener, new ResponseParser<String>("key", String.class));
    }

    /** The device's time-zone offset in whole hours. */
    public HttpRequest<RequestResult2> postTimeZoneOffset(int offsetInHours, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offsetInHours));
        return http().post("/user/settings/time_zone.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /** The lists the public timeline shows (its "list"). */
    public HttpRequest<JsonObject> fetchUserList(ResponseListener<JsonObject> listener) {
        return http().get("/user/settings/timeline_list.json", null, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The share image of a stock that the add-shortcut dialog shows (its relative "url"); the flag is
     * false on Huawei ROMs. The tree names no path: it follows the stock settings' .json paths.
     */
    public HttpRequest<JsonObject> fetchStockShareImage(String symbol, boolean rounded, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("rounded", String.valueOf(rounded));
        return http().get("/stock/share_image.json", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The chart indicator (algorithm) settings the user of the given id saved. */
    public HttpRequest<JsonObject> fetchAlgorithmDetail(String uid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return http().get("/user/settings/algorithm.json", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Who may comment on the user's posts (the values of entries_user_classify); path taken from the
     * name.
     */
    public HttpRequest<RequestResult2> updateCommentStatus(int status, int type, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("type", String.valueOf(type));
        return http().post("/user/settings/comment_status.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * The colour of rising and falling quotes (key_stock_color's values); path taken from the name.
     */
    public HttpRequest<RequestResult2> updateStockColor(int color, int type, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("color", String.valueOf(color));
        params.put("type", String.valueOf(type));
        return http().post("/user/settings/stock_color.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    public HttpRequest<RequestResult2> followUser(long userId, ResponseListener<RequestResult2> listener) {
        return http().post("/friendships/create.json", userParams(userId), listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /** Follows a user the app recommended, telling where the recommendation came from (SnowBallApiCalls.followByRecommend). */
    public HttpRequest<RequestResult2> followRecommendUser(long userId, String from, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = userParams(userId);
        params.put("from", from);
        return http().post("/friendships/create.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    public HttpRequest<RequestResult2> unfollowUser(long userId, ResponseListener<RequestResult2> listener) {
        return http().post("/friendships/destroy.json", userParams(userId), listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    public HttpRequest<RequestResult2> follow(long userId, ResponseListener<RequestResult2> listener) {
        return followUser(userId, listener);
    }

    public HttpRequest<RequestResult2> unfollow(long userId, ResponseListener<RequestResult2> listener) {
        return unfollowUser(userId, listener);
    }

    /**
     * Follows several people at once (the users picked on the recommended-users screen); their
     * ids comma-joined.
     */
    public HttpRequest<RequestResult2> batchFollowUsers(Long[] userIds, ResponseListener<RequestResult2> listener) {
        StringBuilder ids = new StringBuilder();
        for (Long id : userIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids.toString());
        return http().post("/friendships/batch_create.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * The people who write about the stocks just imported, grouped by stock; the stock ids
     * comma-joined.
     */
    public HttpRequest<List<RecommendUserByStock>> getRecommendUsersByStock(String stockIds, ResponseListener<List<RecommendUserByStock>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("stock_ids", stockIds);
        return http().get("/recommend/users_by_stock.json", params, listener,
                new ResponseParser<List<RecommendUserByStock>>(new TypeToken<List<RecommendUserByStock>>() {
                }.getType()));
    }

    private static Map<String, String> userParams(long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(userId));
        return params;
    }

    /**
     * The groups of the people the user follows, with member set on those the person is in.
     */
    public HttpRequest<List<FriendshipGroup>> getFriendshipGroups(long userId, ResponseListener<List<FriendshipGroup>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        return http().get("/friendships/groups/user.json", params, listener, GROUPS_PARSER);
    }

    /**
     * The user's groups of followed people; a negative uid asks for those of the user logged in.
     */
    public HttpRequest<List<FriendshipGroup>> fetchFriendshipGroups(long userId, ResponseListener<List<FriendshipGroup>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId < 0 ? null : String.valueOf(userId));
        return http().get("/friendships/groups.json", params, listener, GROUPS_PARSER);
    }

    public HttpRequest<RequestResult2> updateFriendshipGroups(long userId, List<Integer> groupIds, ResponseListener<RequestResult2> listener) {
        JsonArray gids = new JsonArray();
        for (Integer id : groupIds) {
            gids.add(id);
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("gids", gids.toString());
        return http().post("/friendships/groups/members/update.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * Creates a group of followed people with the given name; the answer is the group made.
     * The tree names no path for the single create (the group editor saves in batches): the path
     * is taken from this method's name.
     */
    public HttpRequest<FriendshipGroup> createFriendshipGroup(String name, ResponseListener<FriendshipGroup> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        return http().post("/friendships/groups/create.json", params, listener, new ErrorListener<FriendshipGroup>() {
            @Override
            public FriendshipGroup parse(String response) {
                JsonObject item = GsonHolder.getGson().fromJson(response, JsonObject.class);
                FriendshipGroup group = new FriendshipGroup();
                group.setId(item.has("id") ? item.get("id").getAsLong() : 0L);
                group.setName(item.has("name") ? item.get("name").getAsString() : name);
                group.setOrderId(item.has("order_id") ? item.get("order_id").getAsInt() : 0);
                return group;
            }
        });
    }

    /** Deletes a group of followed people (the group editor's /friendships/groups/destroy). */
    public HttpRequest<RequestResult2> deleteFriendshipGroup(long groupId, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        return http().post("/friendships/groups/destroy.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /** Renames a group of followed people (the group editor's /friendships/groups/update). */
    public HttpRequest<RequestResult2> renameFriendshipGroup(long groupId, String name, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        params.put("name", name);
        return http().post("/friendships/groups/update.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * Sets the order of the groups: ids[i] gets orders[i], each list comma-joined. The tree names
     * no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<RequestResult2> sortFriendshipGroups(long[] ids, int[] orders, ResponseListener<RequestResult2> listener) {
        StringBuilder idList = new StringBuilder();
        StringBuilder orderList = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            idList.append(i > 0 ? "," : "").append(ids[i]);
            orderList.append(i > 0 ? "," : "").append(orders[i]);
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", idList.toString());
        params.put("orders", orderList.toString());
        return http().post("/friendships/groups/sort.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * The "groups" array: id, name, order_id and checked (the person is in the group) of each.
     */
    private static final ErrorListener<List<FriendshipGroup>> GROUPS_PARSER = new ErrorListener<List<FriendshipGroup>>() {
        @Override
        public List<FriendshipGroup> parse(String response) {
            List<FriendshipGroup> groups = new ArrayList<>();
            JsonObject root = GsonHolder.getGson().fromJson(response, JsonObject.class);
            if (root == null || !root.has("groups") || !root.get("groups").isJsonArray()) {
                return groups;
            }
            for (JsonElement element : root.getAsJsonArray("groups")) {
                JsonObject item = element.getAsJsonObject();
                FriendshipGroup group = new FriendshipGroup();
                group.setId(item.has("id") ? item.get("id").getAsLong() : 0L);
                group.setName(item.has("name") ? item.get("name").getAsString() : "");
                group.setOrderId(item.has("order_id") ? item.get("order_id").getAsInt() : 0);
                group.setMember(item.has("checked") && item.get("checked").getAsBoolean());
                groups.add(group);
            }
            return groups;
        }
    };

    // ---- lists of people --------------------------------------------------------------------

    /**
     * One page of the people the user follows, in the group groupId (0 all of them). The tree
     * names no path for this request: the path is taken from the "friends" key the user list
     * parser reads.
     */
    public HttpRequest<ArrayList<User>> getFollowedUsers(long userId, long groupId, int page, int count, ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = pageParams(userId, page, count);
        params.put("gid", String.valueOf(groupId));
        return http().get("/friendships/friends.json", params, listener, userPageParser("friends"));
    }

    /**
     * One page of the user's followers, with the count of anonymous ones. The tree names no path
     * for this request: the path is taken from the "followers" key the user list parser reads.
     */
    public HttpRequest<ArrayList<User>> getFollowingUsers(long userId, int page, int count, ResponseListener<ArrayList<User>> listener) {
        return http().get("/friendships/followers.json", pageParams(userId, page, count), listener, userPageParser("followers"));
    }

    /**
     * The people offered first when mentioning someone: recent ones ("users") and close ones
     * ("intimacyUsers"). The tree names no path for this request: it is taken from the name.
     */
    public HttpRequest<AutoAddUser> getAutoAddUsers(ResponseListener<AutoAddUser> listener) {
        return http().get("/users/auto_add.json", null, listener, new ResponseParser<AutoAddUser>(AutoAddUser.class));
    }

    /**
     * One page of the people a paid question can be put to. The tree names no path for this
     * request: it is taken from the name, the list read as the other user pages.
     */
    public HttpRequest<ArrayList<User>> getUserList(int page, int count, ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/users/list.json", params, listener, userPageParser("users"));
    }

    private static Map<String, String> pageParams(long userId, int page, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * A page of people as UserListParser reads one: the list under key (or "users"), each entry
     * bare or wrapped under "friend"/"follower", with "page", "maxPage", "count" and
     * "anonymous_count".
     */
    private static ErrorListener<ArrayList<User>> userPageParser(final String key) {
        return new ErrorListener<ArrayList<User>>() {
            @Override
            public ArrayList<User> parse(String response) {
                FollowerUserGroup users = new FollowerUserGroup();
                JsonObject root = GsonHolder.getGson().fromJson(response, JsonObject.class);
                if (root == null) {
                    return users;
                }
                JsonElement list = root.has(key) ? root.get(key) : root.get("users");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement element : list.getAsJsonArray()) {
                        JsonObject item = element.getAsJsonObject();
                        JsonElement user = item.has("friend") ? item.get("friend") : item.has("follower") ? item.get("follower") : item;
                        users.add(GsonHolder.getGson().fromJson(user, User.class));
                    }
                }
                users.setPages(root.has("page") ? root.get("page").getAsInt() : 1, root.has("maxPage") ? root.get("maxPage").getAsInt() : 1);
                users.setTotalCount(root.has("count") ? root.get("count").getAsInt() : users.size());
                users.setAnonymousCount(root.has("anonymous_count") ? root.get("anonymous_count").getAsInt() : 0);
                return users;
            }
        };
    }

    /** One page of the topics the user follows (the "list"); CommunityHttpApi's /statuses/hashtag/follow_list. */
    public HttpRequest<ArrayList<Topic>> getFollowTopics(long userId, int page, int count, ResponseListener<ArrayList<Topic>> listener) {
        return community().fetchFollowedTopics(userId, page, count, listener);
    }

    // ---- a user's profile page ---------------------------------------------------------------

    /** A user by screen name (CommunityUserApi's /user/show, keyed by screen_name). */
    public HttpRequest<User> getUserByScreenName(String screenName, ResponseListener<User> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("screen_name", screenName);
        return http().get("/user/show", params, listener, new ResponseParser<User>(User.class));
    }

    /** A user by personal domain (CommunityUserApi's /user/show, keyed by domain). */
    public HttpRequest<User> getUserByDomain(String domain, ResponseListener<User> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("domain", domain);
        return http().get("/user/show", params, listener, new ResponseParser<User>(User.class));
    }

    /** A user by id, with the trace source of the page that led there. */
    public HttpRequest<User> getUser(long userId, String traceSource, ResponseListener<User> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(userId));
        params.put("trace_source", traceSource);
        return http().get("/user/show", params, listener, new ResponseParser<User>(User.class));
    }

    /**
     * Several users by id, ids joined with "," (the live room's guest list). The tree names no
     * path for this request: the path is taken from the name its caller gives it.
     */
    public HttpRequest<ArrayList<User>> fetchUsers(List<Long> userIds, ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", TextUtils.join(",", userIds));
        return http().get("/fetchUsers", params, listener,
                new ResponseParser<ArrayList<User>>(new TypeToken<ArrayList<User>>() {
                }.getType()));
    }

    /** Whether the anchor is live now (CommunityHttpApi's /livestream/room/anchor/living). */
    public HttpRequest<AnchorLiveState> getAnchorLiveState(long uid, ResponseListener<AnchorLiveState> listener) {
        return community().fetchAnchorLiveState(uid, listener);
    }

    /*
     * The requests below have no path in the tree: each path is taken from the method's name,
     * the parameters from the callers.
     */

    public HttpRequest<ArrayList<SimplePrivateFund>> getPrivateFunds(long userId, ResponseListener<ArrayList<SimplePrivateFund>> listener) {
        return http().get("/user/private_funds", uidParams(userId), listener, new ResponseParser<ArrayList<SimplePrivateFund>>("list", new TypeToken<ArrayList<SimplePrivateFund>>() {
        }.getType()));
    }

    public HttpRequest<ArrayList<MutualFundInfo>> getMutualFunds(long userId, ResponseListener<ArrayList<MutualFundInfo>> listener) {
        return http().get("/user/mutual_funds", uidParams(userId), listener, new ResponseParser<ArrayList<MutualFundInfo>>("list", new TypeToken<ArrayList<MutualFundInfo>>() {
        }.getType()));
    }

    public HttpRequest<ArrayList<Cube>> getUserCubes(long userId, ResponseListener<ArrayList<Cube>> listener) {
        // The user's cubes are StockApi.fetchCubeList's /cubes/list (user_id; "list").
        return http().get("/cubes/list", uidParams(userId), listener, new ResponseParser<ArrayList<Cube>>("list", new TypeToken<ArrayList<Cube>>() {
        }.getType()));
    }

    /** Whether the user logged in is a qualified investor (the private fund cards need it). */
    public HttpRequest<JsonObject> getQualifiedInvestorStatus(ResponseListener<JsonObject> listener) {
        return http().get("/user/qualified_investor", null, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** A page of a stock's followers (the stock page's follower cards). The path is a guess: nothing in the tree names it. */
    public HttpRequest<ArrayList<StockFollowerWrapperBean>> getStockFollowers(String symbol, int page, int count, ResponseListener<ArrayList<StockFollowerWrapperBean>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/stocks/followers.json", params, listener, new ResponseParser<ArrayList<StockFollowerWrapperBean>>("list", new TypeToken<ArrayList<StockFollowerWrapperBean>>() {
        }.getType()));
    }

    /** A page of the ids of a stock's followers, with their total count (the stock followers screen). The path is a guess: nothing in the tree names it. */
    public HttpRequest<StockFollowersBean> fetchStockFollowers(String symbol, int page, int count, ResponseListener<StockFollowersBean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/stocks/followers/ids.json", params, listener, new ResponseParser<StockFollowersBean>(StockFollowersBean.class));
    }

    /** A stock's follower summary: its "desc" text and some "users". The path is a guess: nothing in the tree names it. */
    public HttpRequest<JsonObject> getStockFollowerSummary(String symbol, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        return http().get("/stocks/followers/summary.json", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The counts of the user's statuses by kind, shown on the profile's tabs. */
    public HttpRequest<JsonObject> getUserStatusMap(long userId, ResponseListener<JsonObject> listener) {
        return http().get("/statuses/user_timeline/status_map", uidParams(userId), listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The people and stocks both the viewer and the user follow. */
    public HttpRequest<UserProfileCommonAttention> getCommonAttention(long userId, ResponseListener<UserProfileCommonAttention> listener) {
        return http().get("/user/common_attention", uidParams(userId), listener, new ResponseParser<UserProfileCommonAttention>(UserProfileCommonAttention.class));
    }

    public HttpRequest<JsonObject> getVerifiedStatus(long userId, ResponseListener<JsonObject> listener) {
        return http().get("/user/verified_status", uidParams(userId), listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** People like the user (at most count of them), shown after following. */
    public HttpRequest<ArrayList<RecommendUser>> getRecommendUsers(long userId, int count, ResponseListener<ArrayList<RecommendUser>> listener) {
        Map<String, String> params = uidParams(userId);
        params.put("count", String.valueOf(count));
        return http().get("/recommend/users", params, listener, new ResponseParser<ArrayList<RecommendUser>>("list", new TypeToken<ArrayList<RecommendUser>>() {
        }.getType()));
    }

    public HttpRequest<RequestResult2> blockUser(long userId, ResponseListener<RequestResult2> listener) {
        return http().post("/blocks/create.json", userParams(userId), listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    public HttpRequest<RequestResult2> unblockUser(long userId, ResponseListener<RequestResult2> listener) {
        return http().post("/blocks/destroy.json", userParams(userId), listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /** Sets the remark the user logged in keeps for another user (empty clears it). */
    public HttpRequest<RequestResult2> updateRemark(long userId, String remark, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = userParams(userId);
        params.put("remark", remark);
        return http().post("/friendships/remark/update.json", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * The text suggested for sharing a thing of the given type (8 the app, 10 a reward, 12 a
     * column, 6 a topic): an amount in fen, the target's id and name where the type has them.
     */
    public HttpRequest<ShareContent> fetchShareContent(int type, long amount, long targetId, String targetName, ResponseListener<ShareContent> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("amount", String.valueOf(amount));
        params.put("id", String.valueOf(targetId));
        params.put("name", targetName);
        return http().get("/share/content", params, listener, new ResponseParser<ShareContent>(ShareContent.class));
    }

    /** One page of a column's articles (CommunityHttpApi's /statuses/original/timeline; the size as "count"). */
    public HttpRequest<PagedList<PublicTimelineStatus>> fetchOriginalTimeline(long id, int page, int size, ResponseListener<PagedList<PublicTimelineStatus>> listener) {
        return community().fetchOriginalTimeline(id, page, size, listener);
    }

    /**
     * A request to a full url of another service (the fund site's card of a user), sent with the
     * given headers; "get" sends params as the query, any other method posts them. The answer is
     * the response's JSON as it is.
     */
    public HttpRequest<JsonElement> request(String url, String method, Map<String, String> params, Map<String, String> headers, ResponseListener<JsonElement> listener) {
        ErrorListener<JsonElement> parser = response -> GsonHolder.getGson().fromJson(response, JsonElement.class);
        if ("get".equalsIgnoreCase(method)) {
            return http().get(url, params, headers, listener, parser);
        }
        return http().post(url, params, headers, listener, parser);
    }

    /**
     * The same request with no extra headers (H5RequestHelper's trade api calls); with a timeout
     * (ms) when the page asks for one.
     */
    public HttpRequest<JsonElement> request(String url, String method, Map<String, String> params, ResponseListener<JsonElement> listener) {
        return request(url, method, params, new SNBFRequestPolicy(), listener);
    }

    public HttpRequest<JsonElement> request(String url, String method, Map<String, String> params, int timeoutMs, ResponseListener<JsonElement> listener) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setTimeoutPolicy(new TimeoutPolicy(timeoutMs));
        return request(url, method, params, policy, listener);
    }

    private HttpRequest<JsonElement> request(String url, String method, Map<String, String> params, SNBFRequestPolicy policy, ResponseListener<JsonElement> listener) {
        ErrorListener<JsonElement> parser = response -> GsonHolder.getGson().fromJson(response, JsonElement.class);
        if ("get".equalsIgnoreCase(method)) {
            return http().get(url, params, policy, listener, parser);
        }
        return http().post(url, params, policy, listener, parser);
    }

    // ---- search page: the hints of the search box -------------------------------------------

    /**
     * The promotions of a page of a platform (CommunityHttpApi.fetchPromotionFeed: the request
     * names the platform and the page only; the user and position of the callers are not sent).
     */
    public HttpRequest<JsonObject> getPromotions(long uid, String platformId, String pageId, String position, ResponseListener<JsonObject> listener) {
        return community().fetchPromotionFeed(platformId, pageId, listener);
    }

    /**
     * The stocks the interest screen suggests to watch (symbol, name, type, price, change, reason),
     * under "list". The tree names no path for these two requests: they are taken from the names.
     */
    public HttpRequest<ArrayList<InterestStock>> fetchInterestStocks(ResponseListener<ArrayList<InterestStock>> listener) {
        return http().get("/interest/stocks", null, listener, new ResponseParser<ArrayList<InterestStock>>("list", new TypeToken<ArrayList<InterestStock>>() {
        }.getType()));
    }

    /** The same list for the user guide (the interest screen opened with type "guide"). */
    public HttpRequest<ArrayList<InterestStock>> fetchGuideInterestStocks(ResponseListener<ArrayList<InterestStock>> listener) {
        return http().get("/interest/guide_stocks", null, listener, new ResponseParser<ArrayList<InterestStock>>("list", new TypeToken<ArrayList<InterestStock>>() {
        }.getType()));
    }

    /**
     * The topics the user guide's first step offers to pick (id, name). The tree names no path
     * for this request: it is taken from the name, beside the interest stocks.
     */
    public HttpRequest<ArrayList<InterestSubject>> fetchInterestTopics(ResponseListener<ArrayList<InterestSubject>> listener) {
        return http().get("/interest/topics", null, listener, new ResponseParser<ArrayList<InterestSubject>>("list", new TypeToken<ArrayList<InterestSubject>>() {
        }.getType()));
    }

    /**
     * What the user guide suggests to follow, in one object: "users", "stocks" and "cubes" lists.
     * The tree names no path for this request: it is taken from the name, beside
     * /recommend/users and /recommend/stocks.
     */
    public HttpRequest<JsonObject> getRecommendFollows(ResponseListener<JsonObject> listener) {
        return http().get("/recommend/follows", null, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Saves the subjects chosen on the interest screen, their ids comma-joined. The tree names no
     * path for this request: it is taken from the name.
     */
    public HttpRequest<RequestResult2> submitInterestSubjects(String ids, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        return http().post("/interest/subjects/submit", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    /**
     * The stocks the user guide recommends to watch (symbol, name, change). The tree names no path
     * for this request: it is taken from the name.
     */
    public HttpRequest<List<RecommendStock>> getRecommendStocks(ResponseListener<List<RecommendStock>> listener) {
        return http().get("/recommend/stocks", null, listener, new ResponseParser<List<RecommendStock>>("list", new TypeToken<List<RecommendStock>>() {
        }.getType()));
    }

    /**
     * The hot searches of the search page (hot stocks: name, link, price and change). The tree
     * names no path for this request: it is taken from the name, read as getHotTopics is.
     */
    public HttpRequest<List<SearchHots>> fetchHotSearches(ResponseListener<List<SearchHots>> listener) {
        return http().get("/search/hot_searches", null, listener, new ResponseParser<List<SearchHots>>("list", new TypeToken<List<SearchHots>>() {
        }.getType()));
    }

    /**
     * Today's hot topics of the search page, each a title and the page it opens. The tree names
     * no path for this request: it is taken from the name.
     */
    public HttpRequest<List<HotTopicNew>> getHotTopics(ResponseListener<List<HotTopicNew>> listener) {
        return http().get("/search/hot_topics", null, listener, new ResponseParser<List<HotTopicNew>>("list", new TypeToken<List<HotTopicNew>>() {
        }.getType()));
    }

    /**
     * The amount ("amount", in yuan) a paid question to the user costs. The tree names no path for
     * this request: it is taken from the name, beside the other paid mention requests.
     */
    public HttpRequest<JsonObject> fetchAmount(String userId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        return http().get("/statuses/paid_mention/amount", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Reports a status, comment or user (id) as spam of a kind (1 ad, 2 sexy, 3 politics, 4
     * unrelated to the stock, 7 abuse, 8 unrelated to the topic, 12 illegal stock tips) from a
     * place (tactic); tag carries the page or topic where the kind names one. The tree names no
     * path for this request: it is taken from the name.
     */
    public HttpRequest<JsonObject> reportSpam(long id, int tactic, int type, String tag, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("tactic", String.valueOf(tactic));
        params.put("type", String.valueOf(type));
        params.put("tag", tag);
        return http().post("/report/spam", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The same report with the user's own words on it (description). */
    public HttpRequest<JsonObject> reportSpam(long id, int tactic, int type, String tag, String description,
                                             ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("tactic", String.valueOf(tactic));
        params.put("type", String.valueOf(type));
        params.put("tag", tag);
        params.put("description", description);
        return http().post("/report/spam", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** Feedback on a card of the public timeline (CommunityHttpApi.postPublicTimelineFeedback); ids are the feedback ids. */
    public HttpRequest<Boolean> sendFeedback(long timelineId, int strategyId, long statusId, String symbol, String ids, ResponseListener<Boolean> listener) {
        return community().postPublicTimelineFeedback(timelineId, strategyId, statusId, symbol, ids, listener);
    }

    // ---- phone verification before posting ----------------------------------------------------

    /**
     * Whether the user logged in may do the action (post, comment, ask...) or must first verify
     * the phone: "verified", or an "available" Geetest challenge. The tree names no path for this
     * request: it is taken from the name.
     */
    public HttpRequest<JsonObject> getVerifyStatus(String action, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        return http().get("/user/verify/status", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The same status, asked again with the answer of the Geetest challenge. */
    public HttpRequest<JsonObject> postVerifyWithCode(String action, String challenge, String validate, String seccode, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("geetest_challenge", challenge);
        params.put("geetest_validate", validate);
        params.put("geetest_seccode", seccode);
        return http().post("/user/verify/status", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    private static Map<String, String> uidParams(long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        return params;
    }

    // ---- my statuses (favorites, comments, likes, recently read) -------------------------------

    /** The statuses the user kept as favorites, since_id/max_id paged; SnowBallApiCalls' /favorites.json. */
    public HttpRequest<PagedIdList<Status>> getFavoriteStatuses(long sinceId, long maxId, int count, ResponseListener<PagedIdList<Status>> listener) {
        return http().get("/favorites.json", cursorParams(sinceId, maxId, count), listener, STATUS_ID_PAGE);
    }

    /** The statuses the user liked. The tree names no path for this request: it is taken from the name. */
    public HttpRequest<PagedIdList<Status>> getLikedStatuses(long sinceId, long maxId, int count, ResponseListener<PagedIdList<Status>> listener) {
        return http().get("/statuses/liked", cursorParams(sinceId, maxId, count), listener, STATUS_ID_PAGE);
    }

    /** The statuses the user read lately. The tree names no path for this request: it is taken from the name. */
    public HttpRequest<PagedIdList<Status>> getRecentReadStatuses(long sinceId, long maxId, int count, ResponseListener<PagedIdList<Status>> listener) {
        return http().get("/statuses/recent_read", cursorParams(sinceId, maxId, count), listener, STATUS_ID_PAGE);
    }

    /** The comments the user wrote. The tree names no path for this request: it is taken from the name. */
    public HttpRequest<PagedIdList<Comment>> getMyComments(long sinceId, long maxId, int count, ResponseListener<PagedIdList<Comment>> listener) {
        return http().get("/comments/mine", cursorParams(sinceId, maxId, count), listener, COMMENT_ID_PAGE);
    }

    /**
     * The user's own statuses of a kind (1 favorites, 3 likes, 4 recently read) that hold the
     * keyword. The tree names no path for this request: it is taken from the name.
     */
    public HttpRequest<PagedIdList<Status>> searchStatuses(int count, int page, int type, String keyword, ResponseListener<PagedIdList<Status>> listener) {
        return http().get("/search/my_statuses", searchParams(count, page, type, keyword), listener, STATUS_ID_PAGE);
    }

    /** The user's own comments that hold the keyword (type 2). The tree names no path: it is taken from the name. */
    public HttpRequest<PagedIdList<Comment>> searchComments(int count, int page, int type, String keyword, ResponseListener<PagedIdList<Comment>> listener) {
        return http().get("/search/my_comments", searchParams(count, page, type, keyword), listener, COMMENT_ID_PAGE);
    }

    private static Map<String, String> cursorParams(long sinceId, long maxId, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", String.valueOf(sinceId));
        params.put("max_id", String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        return params;
    }

    private static Map<String, String> searchParams(int count, int page, int type, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(type));
        params.put("q", keyword);
        return params;
    }

    private static final ResponseParser<PagedIdList<Status>> STATUS_ID_PAGE = new ResponseParser<PagedIdList<Status>>(new TypeToken<PagedIdList<Status>>() {
    }.getType());

    private static final ResponseParser<PagedIdList<Comment>> COMMENT_ID_PAGE = new ResponseParser<PagedIdList<Comment>>(new TypeToken<PagedIdList<Comment>>() {
    }.getType());

    /** Saves whether the user agreed to the privacy terms (2 agreed); CommunityHttpApi's /user/privacy_agreement. */
    public HttpRequest<Boolean> uploadPrivacyAgreementState(int agree, ResponseListener<Boolean> listener) {
        return community().setPrivacyAgreement(agree, listener);
    }

    /** The user's privacy agreement state (2 agreed); CommunityHttpApi's /user/get_privacy_agreement. */
    public HttpRequest<Integer> fetchPrivacyAgreementState(ResponseListener<Integer> listener) {
        return community().fetchPrivacyAgreement(listener);
    }

    // ---- profile -----------------------------------------------------------------------------

    public HttpRequest<FileUploadResult> uploadImage(byte[] image, String fileName, ResponseListener<FileUploadResult> listener) {
        return AccountApi.getInstance().uploadImage(new ByteArrayInputStream(image), fileName, listener);
    }

    // ---- chat (IM) ----------------------------------------------------------------------------
    // The tree names no paths for these: the paths are taken from the methods' names.

    /** Profiles of the users with these ids (the senders of chat messages not yet cached), ids comma-joined. */
    public HttpRequest<List<User>> getUsers(Long[] ids, ResponseListener<List<User>> listener) {
        StringBuilder idList = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            idList.append(i > 0 ? "," : "").append(ids[i]);
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", idList.toString());
        return http().get("/users/show_batch.json", params, listener, new ResponseParser<List<User>>(new TypeToken<ArrayList<User>>() {
        }.getType()));
    }

    /** The IM groups of these ids, ids comma-joined (the message connection's talks). */
    public HttpRequest<List<IMGroup>> fetchGroups(Long[] groupIds, ResponseListener<List<IMGroup>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", TextUtils.join(",", groupIds));
        return http().get("/im/groups/show_batch.json", params, listener,
                new ResponseParser<List<IMGroup>>(new TypeToken<ArrayList<IMGroup>>() {
                }.getType()));
    }

    /** The users of these ids, ids comma-joined (the message connection's senders). */
    public HttpRequest<List<User>> fetchUsers(Long[] userIds, ResponseListener<List<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", TextUtils.join(",", userIds));
        return http().get("/users/show_batch.json", params, listener,
                new ResponseParser<List<User>>(new TypeToken<ArrayList<User>>() {
                }.getType()));
    }

    /** An IM group's profile by id (the chat screen's group talks). */
    public HttpRequest<IMGroup> getIMGroup(long groupId, ResponseListener<IMGroup> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        return http().get("/im/groups/show.json", params, listener, new ResponseParser<IMGroup>(IMGroup.class));
    }

    /** Uploads a chat image (multipart part "file") for the talk with toId; the answer names its url and size. */
    public HttpRequest<PhotoUploadResult> uploadImage(byte[] image, String fileName, long toId, boolean toGroup,
            String text, ResponseListener<PhotoUploadResult> listener) {
        MultipartParams params = new MultipartParams();
        params.addText("toId", String.valueOf(toId));
        params.addText("toGroup", String.valueOf(toGroup));
        if (text != null) {
            params.addText("text", text);
        }
        params.addFile("file", fileName, new ByteArrayInputStream(image), true);
        return http().upload("/im/photos/upload.json", params, listener, new ResponseParser<PhotoUploadResult>(PhotoUploadResult.class));
    }

    /** Sends an image already uploaded (its url in text) again to the talk with toId. */
    public HttpRequest<PhotoUploadResult> reuploadImage(long toId, boolean toGroup, String text,
            ResponseListener<PhotoUploadResult> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("toId", String.valueOf(toId));
        params.put("toGroup", String.valueOf(toGroup));
        params.put("text", text);
        return http().post("/im/photos/reupload.json", params, listener, new ResponseParser<PhotoUploadResult>(PhotoUploadResult.class));
    }

    /**
     * Renames an IM group; the answer is the group as changed. The tree names no path: it follows
     * getIMGroup's /im/groups/show.json.
     */
    public HttpRequest<IMGroup> updateGroupName(long groupId, String name, ResponseListener<IMGroup> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        params.put("name", name);
        return http().post("/im/groups/update.json", params, listener, new ResponseParser<IMGroup>(IMGroup.class));
    }

    /**
     * The screen names of an IM group's members, at most count (-1: all). The tree names no path:
     * it follows getIMGroup's /im/groups/..., the names read from "names".
     */
    public HttpRequest<List<String>> fetchGroupMemberNames(long groupId, int count, ResponseListener<List<String>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        params.put("count", String.valueOf(count));
        return http().get("/im/groups/members/names.json", params, listener,
                new ResponseParser<List<String>>("names", new TypeToken<ArrayList<String>>() {
                }.getType()));
    }

    /** An IM group's members (path guessed as fetchGroupMemberNames'), the list read from "members". */
    public HttpRequest<ArrayList<User>> fetchGroupMembers(long groupId, ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        return http().get("/im/groups/members.json", params, listener,
                new ResponseParser<ArrayList<User>>("members", new TypeToken<ArrayList<User>>() {
                }.getType()));
    }

    /** Asks to join an IM group with a message; the answer's "success" (path guessed as above). */
    public HttpRequest<Boolean> applyJoinGroup(long groupId, String message, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(groupId));
        params.put("message", message);
        return http().post("/im/groups/apply.json", params, listener, new ResponseParser<Boolean>("success", Boolean.class));
    }

    /**
     * A page of the requests to join the user's IM groups (the group apply list). The tree names no
     * path: it follows applyJoinGroup's /im/groups/apply.json, the list read from "applies".
     */
    public HttpRequest<ArrayList<Apply>> getApplyList(int count, int page, ResponseListener<ArrayList<Apply>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        return http().get("/im/groups/applies.json", params, listener,
                new ResponseParser<ArrayList<Apply>>("applies", new TypeToken<ArrayList<Apply>>() {
                }.getType()));
    }

    /** Deletes the join request with this id, or all of them for -1; the answer's "success" (path guessed as above). */
    public HttpRequest<Boolean> deleteApplies(long id, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return http().post("/im/groups/applies/destroy.json", params, listener, new ResponseParser<Boolean>("success", Boolean.class));
    }

    /**
     * A page of the users whose name matches q (the name card picker of the chat). The tree names
     * no path: /users/search.json, the path the user search's tracking event names, the list read
     * from "users".
     */
    public HttpRequest<ArrayList<User>> searchUsersByName(String q, int page, int count,
                                                          ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/users/search.json", params, listener, userPageParser("users"));
    }

    public HttpRequest<RequestResult2> modifyProfileImage(String profileImageUrl, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("profileImageUrl", profileImageUrl);
        return http().post("/user/setting/face", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    public HttpRequest<RequestResult2> modifyProfile(String screenName, String gender, String province, String city,
                                                     String description, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("screenName", screenName);
        params.put("gender", gender);
        params.put("province", province);
        params.put("city", city);
        params.put("description", description);
        return http().post("/user/setting/profile", params, listener, new ResponseParser<RequestResult2>(RequestResult2.class));
    }

    // ---- community: statuses, comments, bonuses (the paths and parameters of CommunityHttpApi) --

    /**
     * A status with its card; src, when given, goes as _src.
     */
    public HttpRequest<Status> getStatus(long id, boolean cardAddition, String src, ResponseListener<Status> listener) {
        return community().fetchStatus(id, cardAddition, src, null, listener);
    }

    /**
     * A page of a status's comments (v3): rid, the comment replied to, and sinceId, the head
     * comment of a thread, go only when non-zero; order is the list's type, type its child type.
     */
    public HttpRequest<PagedIdList<Comment>> getComments(long statusId, long rid, long sinceId, long maxId, int size, int order, int type,
                                                         ResponseListener<PagedIdList<Comment>> listener) {
        return community().fetchCommentsV3(statusId, rid, sinceId, maxId, size, order, type, listener);
    }

    /**
     * The excellent statuses of a topic, read from "list" with the page cursors; a zero cursor is
     * not sent.
     */
    public HttpRequest<ArrayList<Status>> getExcellentStatuses(String tag, long sinceId, long maxId, int count,
                                                               ResponseListener<ArrayList<Status>> listener) {
        return community().fetchExcellentHashtagStatuses(tag, sinceId, maxId, count, listener);
    }

    /** The statuses that mention the user (CommunityHttpApi.fetchMentions). */
    public HttpRequest<ArrayList<Status>> getMentionStatuses(long sinceId, long maxId, int count,
                                                             ResponseListener<ArrayList<Status>> listener) {
        return community().fetchMentions(sinceId, maxId, count, listener);
    }

    /** The statuses with a bonus that a user took part in (CommunityHttpApi.fetchBonusStatuses). */
    public HttpRequest<ArrayList<Status>> getBonusStatuses(long userId, long sinceId, long maxId, long size,
                                                           ResponseListener<ArrayList<Status>> listener) {
        return community().fetchBonusStatuses(userId, sinceId, maxId, size, listener);
    }

    /**
     * The comments the user received, newest first, read from "comments"; a zero cursor is not sent.
     * No path for it stands in the tree: it follows the last-received check (/comments/receive_last).
     */
    public HttpRequest<ArrayList<Comment>> getReceivedComments(long sinceId, long maxId, int count,
                                                               ResponseListener<ArrayList<Comment>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        return http().get("/comments/receive", params, listener, new ResponseParser<ArrayList<Comment>>("comments", new TypeToken<ArrayList<Comment>>() {
        }.getType()));
    }

    /**
     * One page of a topic's statuses sorted by sort ("time" or "hot"), read from "list". No path for
     * it stands in the tree: it follows the topic's excellent list (/statuses/hashtag/excellent_status).
     */
    public HttpRequest<ArrayList<Status>> getTopicStatuses(String tag, int page, String sort,
                                                           ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("page", String.valueOf(page));
        params.put("sort", sort);
        return http().get("/statuses/hashtag/status", params, listener, new ResponseParser<ArrayList<Status>>("list", new TypeToken<ArrayList<Status>>() {
        }.getType()));
    }

    /**
     * Posts a new status with a card (cardType and cardParam; structJson the module id), neither
     * original nor private (CommunityHttpApi.postStatus).
     */
    public HttpRequest<Status> postStatus(String title, String text, String structJson, String cardType, String cardParam,
                                          ResponseListener<Status> listener) {
        return community().postStatus(title, text, structJson, cardType, cardParam, false, false, false, false, listener);
    }

    /** Subscribes to (1) or drops (2) the updates of a followed user (CommunityHttpApi.setRemindStatus). */
    public HttpRequest<Boolean> requestFollowType(long uid, long targetUid, int type, ResponseListener<Boolean> listener) {
        return community().setRemindStatus(uid, targetUid, type, listener);
    }

    /** Whether the updates of a followed user are subscribed to (CommunityHttpApi.fetchRemindStatus). */
    public HttpRequest<Boolean> requestFollow(long uid, long targetUid, ResponseListener<Boolean> listener) {
        return community().fetchRemindStatus(uid, targetUid, listener);
    }

    /** The number of the user's server drafts ("count"; CommunityHttpApi.fetchDraftCount). */
    public HttpRequest<JsonObject> fetchDraftCount(ResponseListener<JsonObject> listener) {
        return community().fetchDraftCount(listener);
    }

    /** What the user may post (is_original_user, is_private_fund_user; CommunityHttpApi.fetchPrivilege). */
    public HttpRequest<JsonObject> fetchUserPermissions(ResponseListener<JsonObject> listener) {
        return community().fetchPrivilege(listener);
    }

    /** Saves a long post as a server draft under id (0: a new one); CommunityHttpApi.saveDraft. */
    public HttpRequest<JsonObject> saveDraft(long id, String title, String text, boolean original, boolean isPrivate,
                                             boolean legalUserVisible, ResponseListener<JsonObject> listener) {
        return community().saveDraft(id, title, text, original, isPrivate, legalUserVisible, listener);
    }

    public HttpRequest<JsonObject> deleteDraft(long id, ResponseListener<JsonObject> listener) {
        return community().deleteDraft(id, listener);
    }

    /** The server's reading of a stored status text ("parseText"; CommunityHttpApi.parseStatusText). */
    public HttpRequest<JsonObject> parseText(String text, ResponseListener<JsonObject> listener) {
        return community().parseStatusText(text, listener);
    }

    /** The server's check of a text and title before posting (CommunityHttpApi.checkText). */
    public HttpRequest<Boolean> checkContent(String text, String title, int ignoreTitle, long statusId, ResponseListener<Boolean> listener) {
        return community().checkText(text, title, ignoreTitle, statusId, listener);
    }

    /** Sends an edited comment's text (CommunityHttpApi.editComment). */
    public HttpRequest<Comment> editComment(long commentId, String text, ResponseListener<Comment> listener) {
        return community().editComment(commentId, text, listener);
    }

    /** Replies to a status, or to its comment cid (0: the status); boardcast also posts it (CommunityHttpApi.postReply). */
    public HttpRequest<Comment> postReply(long id, long cid, String comment, boolean boardcast, ResponseListener<Comment> listener) {
        return community().postReply(id, cid, comment, boardcast, listener);
    }

    /** A reply with the answer/charge flags of a paid question (CommunityHttpApi.postReplyWithOptions). */
    public HttpRequest<Comment> postReplyWithOptions(long id, long cid, String comment, boolean boardcast, boolean split, boolean answer,
                                                     boolean charge, String answerId, ResponseListener<Comment> listener) {
        return community().postReplyWithOptions(id, cid, comment, boardcast, split, answer, charge, answerId, listener);
    }

    /** Reposts a status with a text (CommunityHttpApi.repostStatus). */
    public HttpRequest<Status> repostStatus(long id, String status, int boardcast, ResponseListener<Status> listener) {
        return community().repostStatus(id, status, boardcast, listener);
    }

    /** Posts a new status with every flag of CommunityHttpApi.postStatus. */
    public HttpRequest<Status> postStatus(String title, String text, String structJson, String cardType, String cardParam, boolean firstPosted,
                                          boolean original, boolean isPrivate, boolean legalUserVisible, ResponseListener<Status> listener) {
        return community().postStatus(title, text, structJson, cardType, cardParam, firstPosted, original, isPrivate, legalUserVisible, listener);
    }

    /** Sends an edited status (CommunityHttpApi.editStatus). */
    public HttpRequest<Status> updateStatus(long statusId, String title, String text, boolean original, String coverPic,
                                            boolean showCoverPic, boolean multiPic, ResponseListener<Status> listener) {
        return community().editStatus(statusId, title, text, original, coverPic, showCoverPic, multiPic, listener);
    }

    /** Topics whose names match keyword (CommunityHttpApi.searchTopics). */
    public HttpRequest<List<SearchTopic>> searchTopics(String keyword, ResponseListener<List<SearchTopic>> listener) {
        return community().searchTopics(keyword, listener);
    }

    /** The recently used topics the topic search shows on top (CommunityHttpApi.fetchRecentTopics). */
    public HttpRequest<PagedList<Topic>> getRecommendTopics(int page, int size, ResponseListener<PagedList<Topic>> listener) {
        return community().fetchRecentTopics(page, size, listener);
    }

    /** The topic search's list of the recommended category: the hot event topics (CommunityHttpApi.fetchHotEventTopics). */
    public HttpRequest<ArrayList<Topic>> getTopics(int page, int size, ResponseListener<ArrayList<Topic>> listener) {
        return community().fetchHotEventTopics(page, size, listener);
    }

    /** The special topic pages, a page of size, of a city tag (CommunityHttpApi.fetchSpecialTopicList). */
    public HttpRequest<PagedList<TopicInfo>> getTopicInfos(int page, int size, String city, ResponseListener<PagedList<TopicInfo>> listener) {
        return community().fetchSpecialTopicList(page, size, city, listener);
    }

    public HttpRequest<ArrayList<Topic>> getTopicsByCategory(int categoryId, int page, int size, ResponseListener<ArrayList<Topic>> listener) {
        return community().fetchTopicsByCategory(categoryId, page, size, listener);
    }

    /** The topic categories (CommunityHttpApi.fetchTopicCategories). */
    public HttpRequest<ArrayList<TopicCategory>> getCategories(ResponseListener<ArrayList<TopicCategory>> listener) {
        return community().fetchTopicCategories(listener);
    }

    /** A page of the recommended authors of a find-people category (CommunityHttpApi.fetchRecommendedAuthors). */
    public HttpRequest<List<User>> getFindPeopleList(int category, int page, int size, ResponseListener<List<User>> listener) {
        return community().fetchRecommendedAuthors(category, page, size, listener);
    }

    /** The find-people categories (CommunityHttpApi.fetchFindFriendCategories). */
    public HttpRequest<List<FindFriendCateGory>> fetchFindFriendCategories(ResponseListener<List<FindFriendCateGory>> listener) {
        return community().fetchFindFriendCategories(listener);
    }

    /** Follows a topic (CommunityHttpApi.followTopic). */
    public HttpRequest<RequestResult2> subscribeTopic(long topicId, ResponseListener<RequestResult2> listener) {
        return community().followTopic(topicId, listener);
    }

    /** Stops following a topic (CommunityHttpApi.unfollowTopic). */
    public HttpRequest<RequestResult2> unsubscribeTopic(long topicId, ResponseListener<RequestResult2> listener) {
        return community().unfollowTopic(topicId, listener);
    }

    /** The stocks of a topic's tag (CommunityHttpApi.fetchHotEventStocks). */
    public HttpRequest<List<Stock>> fetchTagStocks(String tag, ResponseListener<List<Stock>> listener) {
        return community().fetchHotEventStocks(tag, listener);
    }

    /** A topic by its tag (CommunityHttpApi.fetchTagTopic). */
    public HttpRequest<TagTopic> fetchTagTopic(String tag, ResponseListener<TagTopic> listener) {
        return community().fetchTagTopic(tag, listener);
    }

    /** Votes on a topic's poll (CommunityHttpApi.voteOnPoll: the position as the event type). */
    public HttpRequest<VotePollData> fetchVotePoll(long topicId, int positionId, String order, ResponseListener<VotePollData> listener) {
        return community().voteOnPoll(topicId, positionId, order, listener);
    }

    /**
     * Asks for fewer hot recommendations in the timeline (a POST without parameters).
     */
    public HttpRequest<JsonObject> reduceRecommend(ResponseListener<JsonObject> listener) {
        return community().fetchRecFrequency(listener);
    }

    /**
     * The groups of users recommended to follow ("groups"). The tree names no path for this
     * request: it follows /recommend/users.
     */
    public HttpRequest<JsonObject> fetchRecommendUsers(ResponseListener<JsonObject> listener) {
        return http().get("/recommend/users/groups.json", null, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The people recommended in one industry ("list"), a page of the find-people-by-industry screen.
     * The tree names no path for this request: it follows /recommend/industries.json.
     */
    public HttpRequest<ArrayList<User>> fetchRecommendUsersByIndustry(int industryId, ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("industry_id", String.valueOf(industryId));
        return http().get("/recommend/users_by_industry.json", params, listener,
                new ResponseParser<ArrayList<User>>("list", new TypeToken<ArrayList<User>>() {
                }.getType()));
    }

    /** The industries to find people by ("list"; no path in the tree: it follows /recommend/users). */
    public HttpRequest<ArrayList<com.sollenex.android.community.model.IndustryOfUser>> fetchRecommendIndustries(
            ResponseListener<ArrayList<com.sollenex.android.community.model.IndustryOfUser>> listener) {
        return http().get("/recommend/industries.json", null, listener,
                new ResponseParser<ArrayList<com.sollenex.android.community.model.IndustryOfUser>>("list",
                        new TypeToken<ArrayList<com.sollenex.android.community.model.IndustryOfUser>>() {
                        }.getType()));
    }

    /**
     * Drops a recommended user or stock (type "USER" or "STOCK", its id) from the recommendations
     * of a channel; the answer's "success". No path in the tree: it follows /recommend/users.
     */
    public HttpRequest<Boolean> dismissRecommend(String channel, String type, String targetId, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("type", type);
        params.put("target_id", targetId);
        return http().post("/recommend/dismiss.json", params, listener, new ResponseParser<Boolean>("success", Boolean.class));
    }

    /** The likes received, newer than sinceId or older than maxId (CommunityHttpApi.fetchLikeReceives). */
    public HttpRequest<ArrayList<com.sollenex.android.community.model.LikeReceive>> fetchLikeReceives(long sinceId, long maxId, int count,
            ResponseListener<ArrayList<com.sollenex.android.community.model.LikeReceive>> listener) {
        return community().fetchLikeReceives(sinceId, maxId, count, listener);
    }

    /** The user shown on a bonus (getUser). */
    public HttpRequest<User> fetchUser(long userId, ResponseListener<User> listener) {
        return getUser(userId, listener);
    }

    /** The state of a status's bonus (CommunityHttpApi.fetchBonusState). */
    public HttpRequest<com.sollenex.android.community.model.Bonus> fetchBonus(long statusId,
            ResponseListener<com.sollenex.android.community.model.Bonus> listener) {
        return community().fetchBonusState(statusId, listener);
    }

    /** Grabs a status's bonus, with the Geetest answer when the server asked for one (CommunityHttpApi.grabBonus). */
    public HttpRequest<com.sollenex.android.community.model.Bonus> postBonus(long statusId, boolean follow, String challenge,
            String validate, String seccode, ResponseListener<com.sollenex.android.community.model.Bonus> listener) {
        return community().grabBonus(statusId, follow, challenge, validate, seccode, listener);
    }

    /**
     * The first Geetest step (the challenge parameters the Geetest dialog is set up with) for the
     * bonus grab. The tree names no path for this request: it is taken from the name.
     */
    public HttpRequest<JsonObject> fetchGeetestParams(String openId, String accessToken, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("access_token", accessToken);
        return http().get("/geetest/params.json", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The people who grabbed a status's bonus, a page of size at a time.
     */
    public HttpRequest<PagedList<BonusReceiver>> fetchBonusReceivers(long statusId, int page, int size,
                                                                    ResponseListener<PagedList<BonusReceiver>> listener) {
        return community().fetchBonusReceivers(statusId, page, size, listener);
    }

    /**
     * A status with its card, as CommunityHttpApi.fetchStatus: src goes as _src, apiSource as _source.
     */
    public HttpRequest<Status> getStatus(long id, boolean cardAddition, String src, String apiSource, ResponseListener<Status> listener) {
        return community().fetchStatus(id, cardAddition, src, apiSource, listener);
    }

    /**
     * The news page a status links, as CommunityHttpApi.fetchStatusNews.
     */
    public HttpRequest<StatusNews> getStatusNews(String url, long statusId, ResponseListener<StatusNews> listener) {
        return community().fetchStatusNews(url, statusId, listener);
    }

    public HttpRequest<JsonObject> likeStatus(long id, ResponseListener<JsonObject> listener) {
        return community().likeStatus(id, listener);
    }

    public HttpRequest<RequestResult2> likeComment(long id, ResponseListener<RequestResult2> listener) {
        return community().likeComment(id, listener);
    }

    public HttpRequest<RequestResult2> unlikeComment(long id, ResponseListener<RequestResult2> listener) {
        return community().unlikeComment(id, listener);
    }

    public HttpRequest<JsonObject> unlikeStatus(long id, ResponseListener<JsonObject> listener) {
        return community().unlikeStatus(id, listener);
    }

    /**
     * Adds a status to the favourites (CommunityHttpApi.favoriteStatus).
     */
    public HttpRequest<Status> addFavorite(long id, ResponseListener<Status> listener) {
        return community().favoriteStatus(id, listener);
    }

    /**
     * Removes a status from the favourites (CommunityHttpApi.unfavoriteStatus).
     */
    public HttpRequest<Status> removeFavorite(long id, ResponseListener<Status> listener) {
        return community().unfavoriteStatus(id, listener);
    }

    /**
     * Deletes a status; the id is part of the path.
     */
    public HttpRequest<RequestResult2> deleteStatus(long id, ResponseListener<RequestResult2> listener) {
        return community().deleteStatus(id, listener);
    }

    public HttpRequest<RequestResult2> deleteComment(long id, ResponseListener<RequestResult2> listener) {
        return community().deleteComment(id, listener);
    }

    public HttpRequest<Comment> fetchCommentDetail(long id, ResponseListener<Comment> listener) {
        return community().fetchCommentDetail(id, listener);
    }

    public HttpRequest<JsonObject> shareComment(long id, int type, ResponseListener<JsonObject> listener) {
        return community().shareComment(id, type, listener);
    }

    public HttpRequest<PagedList<Comment>> fetchAnswers(long id, int page, int size, ResponseListener<PagedList<Comment>> listener) {
        return community().fetchAnswers(id, page, size, listener);
    }

    /**
     * A user's original column (CommunityHttpApi.fetchOriginalStatus).
     */
    public HttpRequest<Original> getOriginal(long userId, ResponseListener<Original> listener) {
        return community().fetchOriginalStatus(userId, listener);
    }

    /**
     * A page of the rewards given to a status, by user (CommunityHttpApi.fetchRewardsByUser).
     */
    public HttpRequest<PagedList<RewardCash>> getRewards(long statusId, int size, int page, ResponseListener<PagedList<RewardCash>> listener) {
        return community().fetchRewardsByUser(statusId, size, page, listener);
    }

    /**
     * The share picture of a status for a channel (type), as CommunityHttpApi.shareStatus: 10 s timeout.
     */
    public HttpRequest<JsonObject> shareStatus(long id, int wechatType, ResponseListener<JsonObject> listener) {
        return community().shareStatus(id, wechatType, listener);
    }

    // ---- drafts on the server (CommunityHttpApi's paths and fields) -------------------------

    /**
     * A page of the user's drafts: current_page and total_pages give the paging, "items" the
     * drafts (their short text).
     */
    public HttpRequest<DraftListEntity> getDraftList(int page, int size, ResponseListener<DraftListEntity> listener) {
        return community().fetchDraftList(page, size, listener);
    }

    /**
     * One draft with its full text ("parsed_text"), original flag ("flags") and privacy flags.
     */
    public HttpRequest<Draft> getDraft(long id, ResponseListener<Draft> listener) {
        return community().fetchDraft(id, listener);
    }

    /**
     * Deletes the drafts; the ids go joined by commas.
     */
    public HttpRequest<JsonObject> deleteDrafts(long[] ids, ResponseListener<JsonObject> listener) {
        return community().deleteDrafts(ids, listener);
    }
    // ---- home --------------------------------------------------------------------------------

    /**
     * The road shows of the hot tab's live card (the "data" array), as CommunityHttpApi.fetchRoadShow.
     */
    public HttpRequest<List<RoadShowFetchData>> fetchRoadShowList(ResponseListener<List<RoadShowFetchData>> listener) {
        return community().fetchRoadShow(listener);
    }

    /**
     * The count of the home timeline's statuses newer than sinceId, of one source and, for a
     * positive groupId, one follow group ("count"), as CommunityHttpApi.fetchUnreadTimeline.
     */
    public HttpRequest<JsonObject> fetchFollowCount(long sinceId, String source, long groupId, ResponseListener<JsonObject> listener) {
        return community().fetchUnreadTimeline(sinceId, source, groupId, listener);
    }

    /**
     * What is left of a status's offer (its reward for answers), in cents, as
     * CommunityHttpApi.fetchOfferBalance.
     */
    public HttpRequest<Long> getOfferAmount(long statusId, ResponseListener<Long> listener) {
        return community().fetchOfferBalance(statusId, listener);
    }

    /**
     * Gives amount cents of a status's offer to a comment, as CommunityHttpApi.selectOffer.
     */
    public HttpRequest<Boolean> dispenseOffer(long statusId, long commentId, long amount, ResponseListener<Boolean> listener) {
        return community().selectOffer(statusId, commentId, amount, listener);
    }

    /**
     * A page of the recommend tab's timeline (a category of the public timeline, with the ads the
     * server adds when needAd), as CommunityHttpApi.fetchPublicTimelineByCategory.
     */
    public HttpRequest<ArrayList<Status>> fetchRecommendTimeline(long sinceId, long maxId, int count, int category, String symbol,
                                                                 long topicId, int reqSeq, boolean needAd,
                                                                 ResponseListener<ArrayList<Status>> listener) {
        return community().fetchPublicTimelineByCategory(sinceId, maxId, count, category, symbol, topicId, reqSeq, needAd, listener);
    }

    /** Tells the server a timeline ad was clicked, as CommunityHttpApi.clickAd. */
    public HttpRequest<Boolean> reportAdClick(long adId, ResponseListener<Boolean> listener) {
        return community().clickAd(adId, listener);
    }

    /** The follow tab's special follows (the people row), as CommunityHttpApi.fetchSpecialFollows. */
    public HttpRequest<ArrayList<FollowPersonBean>> requestFollowPersons(ResponseListener<ArrayList<FollowPersonBean>> listener) {
        return community().fetchSpecialFollows(listener);
    }

    /** A user's timeline between the cursors, as CommunityHttpApi.fetchUserTimeline. */
    public HttpRequest<UserTimeline> requestUserTimelineByMaxId(String source, long uid, int type, long sinceId, long maxId, int count,
                                                                ResponseListener<UserTimeline> listener) {
        return community().fetchUserTimeline(source, uid, type, sinceId, maxId, count, listener);
    }

    /** The stocks a user writes most about (hot labels; CommunityHttpApi.fetchUserSymbolAbility). */
    public HttpRequest<ArrayList<UserProfileHotLabelInfo>> getHotLabels(long uid, ResponseListener<ArrayList<UserProfileHotLabelInfo>> listener) {
        return community().fetchUserSymbolAbility(uid, listener);
    }

    /** A page of a user's statuses on one hot label's stock (CommunityHttpApi.fetchUserHotLabelTimeline). */
    public HttpRequest<UserHotLabelTimeLine> getHotLabelTimeline(long uid, String symbol, int page, int count,
                                                               ResponseListener<UserHotLabelTimeLine> listener) {
        return community().fetchUserHotLabelTimeline(uid, symbol, page, count, listener);
    }

    /** A page of a user's timeline for an api source, as CommunityHttpApi.fetchUserTimelineBySource. */
    public HttpRequest<UserTimeline> requestUserTimelineByPage(String source, long uid, int type, int count, int page, String apiSource,
                                                               ResponseListener<UserTimeline> listener) {
        return community().fetchUserTimelineBySource(source, uid, type, count, page, apiSource, listener);
    }

    /** Whether the home tab shows its followers window, as CommunityHttpApi.fetchFollowersWindowShow. */
    public HttpRequest<FollowersWindowShow> fetchFollowersWindowShow(ResponseListener<FollowersWindowShow> listener) {
        return community().fetchFollowersWindowShow(listener);
    }

    /**
     * A page of the follow tab's timeline for one group (its source and sub type), as
     * CommunityHttpApi.fetchHomeTimelineBySource.
     */
    public HttpRequest<ArrayList<Status>> getFollowTimeline(long sinceId, long maxId, int page, int count, long groupId,
                                                            String source, String subType, ResponseListener<ArrayList<Status>> listener) {
        return community().fetchHomeTimelineBySource(sinceId, maxId, page, count, groupId, source, subType, listener);
    }

    /**
     * A page of the hot tab's statuses, after the recommendation id maxId (0: the first page), as
     * CommunityHttpApi.fetchHotStatuses.
     */
    public HttpRequest<ArrayList<Status>> fetchHotStatuses(long sinceId, long maxId, int size, ResponseListener<ArrayList<Status>> listener) {
        return community().fetchHotStatuses(sinceId, maxId, size, listener);
    }

    /** The same page from the second version of the list (CommunityHttpApi.fetchHotStatusesV2). */
    public HttpRequest<ArrayList<Status>> fetchHotStatusesV2(long sinceId, long maxId, int size, ResponseListener<ArrayList<Status>> listener) {
        return community().fetchHotStatusesV2(sinceId, maxId, size, listener);
    }
    /** The five latest marked live news (CommunityHttpApi.fetchMarkedLiveNewsList). */
    public HttpRequest<PagedIdList<LiveNews>> fetchLiveNews(ResponseListener<PagedIdList<LiveNews>> listener) {
        return community().fetchMarkedLiveNewsList(listener);
    }

    /** The hot creators (CommunityHttpApi.fetchHotCreators). */
    public HttpRequest<ArrayList<User>> fetchHotUsers(ResponseListener<ArrayList<User>> listener) {
        return community().fetchHotCreators(listener);
    }

    /** The hot hashtags, the "data" array (CommunityHttpApi.fetchHotHashtags). */
    public HttpRequest<ArrayList<HotTopic>> fetchHotTopics(ResponseListener<ArrayList<HotTopic>> listener) {
        return community().fetchHotHashtags(listener);
    }

    /** A page of the hot audios, the "data" array; a body of "{}" gives null (CommunityHttpApi.fetchHotAudios). */
    public HttpRequest<ArrayList<HotAudio>> fetchHotAudios(int size, int page, ResponseListener<ArrayList<HotAudio>> listener) {
        return community().fetchHotAudios(size, page, listener);
    }

    /** An album's page of audios, 20 or size a page, oldest first when asc (CommunityHttpApi.fetchAudioList). */
    public HttpRequest<PagedResult<AudioInfoDto>> fetchAudioList(int size, int page, long albumId, boolean asc, ResponseListener<PagedResult<AudioInfoDto>> listener) {
        return community().fetchAudioList(size, page, albumId, asc, listener);
    }

    /** One album by id (CommunityHttpApi.fetchAlbum). */
    public HttpRequest<Album> fetchAlbum(long albumId, ResponseListener<Album> listener) {
        return community().fetchAlbum(albumId, listener);
    }

    /** The listened time of an audio (CommunityHttpApi.reportPlayCount). */
    public HttpRequest<JsonObject> reportPlayCount(String audioId, long time, ResponseListener<JsonObject> listener) {
        return community().reportPlayCount(audioId, time, listener);
    }

    /** The signed-in user's subscribed albums (CommunityHttpApi.fetchSubscribedAlbums). */
    public HttpRequest<PageData<Album>> fetchSubscribedAlbums(int size, int page, ResponseListener<PageData<Album>> listener) {
        return community().fetchSubscribedAlbums(size, page, listener);
    }

    /** Subscribes to an album (1) or drops it (0) (CommunityHttpApi.subscribeAlbum). */
    public HttpRequest<Boolean> subscribeAlbum(long albumId, int subscribe, ResponseListener<Boolean> listener) {
        return community().subscribeAlbum(albumId, subscribe, listener);
    }

    // ---- remote config -----------------------------------------------------------------------

    /**
     * The config contents of the comma-joined keys that changed since the timestamps given, one
     * per key in the same order (RemoteConfigSync); the config service's "keys" and "last_update".
     */
    public HttpRequest<JsonObject> fetchMpaasConfig(String keys, String updateTimes, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("keys", keys);
        params.put("last_update", updateTimes);
        return http().get("/mpaas/config/content", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The newest app version (UpdateManager.checkUpdate): the content of the android_upgrade_config
     * config, which RemoteConfigUpdater also reads into a VersionInfo, asked for afresh (last_update
     * 0). No file names a version request of its own; the client's version name goes as "version".
     */
    public HttpRequest<VersionInfo> fetchVersionInfo(String versionName, ResponseListener<VersionInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("keys", "android_upgrade_config");
        params.put("last_update", "0");
        params.put("version", versionName);
        return http().get("/mpaas/config/content", params, listener, new ResponseParser<VersionInfo>(VersionInfo.class) {
            @Override
            public VersionInfo parse(String response) {
                JsonObject config = GsonHolder.getGson().fromJson(response, JsonObject.class).getAsJsonObject("android_upgrade_config");
                return GsonHolder.getGson().fromJson(config.get("content"), VersionInfo.class);
            }
        });
    }

    /**
     * fetchMpaasConfig's request with a timeout (ms): HomeTabManager's default tabs, read under
     * data.<key>.content.
     */
    public HttpRequest<JsonObject> fetchConfig(String keys, String updateTimes, int timeoutMs, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("keys", keys);
        params.put("last_update", updateTimes);
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setTimeoutPolicy(new TimeoutPolicy(timeoutMs));
        return http().get("/mpaas/config/content", params, policy, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The content of one config key as a map of id to red dot (TradeRedDotCache): fetchMpaasConfig's
     * request, read under data.<key>.content; null when the key has no content.
     */
    public HttpRequest<Map<String, TradeRedDot>> fetchConfig(final String key, ResponseListener<Map<String, TradeRedDot>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("keys", key);
        params.put("last_update", "0");
        return http().get("/mpaas/config/content", params, listener, new ResponseParser<Map<String, TradeRedDot>>(
                new TypeToken<Map<String, TradeRedDot>>() {
                }.getType()) {
            @Override
            public Map<String, TradeRedDot> parse(String response) {
                JsonObject root = GsonHolder.getGson().fromJson(response, JsonObject.class);
                JsonObject data = root == null || JsonFieldReader.isAbsent(root, "data") ? null : root.getAsJsonObject("data");
                JsonObject item = data == null || JsonFieldReader.isAbsent(data, key) ? null : data.getAsJsonObject(key);
                if (item == null || JsonFieldReader.isAbsent(item, "content")) {
                    return null;
                }
                return GsonHolder.getGson().fromJson(item.get("content"), getType());
            }
        });
    }

    // ---- search (CommunityHttpApi's search requests) ----------------------------------------

    /**
     * One tab of the search page (2 stocks, 3 users, 4 cubes, 5 topics), sorted by sortId: the
     * composite search with no symbol filter.
     */
    public HttpRequest<SearchInfo> search(String q, int tabId, String sortId, int page, int count, ResponseListener<SearchInfo> listener) {
        return compositeSearch(q, null, tabId, sortId, page, count, listener);
    }

    /**
     * CommunityHttpApi.searchAll (its absolute URL): the symbol filter goes as symbol, the tab as
     * tabId, the sort as sortId.
     */
    public HttpRequest<SearchInfo> compositeSearch(String q, String symbol, int tabId, String sortId, int page, int count, ResponseListener<SearchInfo> listener) {
        return community().searchAll(q, symbol, tabId, sortId, page, count, listener);
    }

    /**
     * Stocks whose code or name starts with the keyword, for the suggestion list: the first page
     * of the stock search (StockApi2.searchStocksByCode) for the logged-in user.
     */
    public HttpRequest<ArrayList<Stock>> suggestStocks(String keyword, int size, ResponseListener<ArrayList<Stock>> listener) {
        return stockApi.searchStocksByCode(keyword, 1, size, AccountSession.getInstance().getTokenTime(), listener);
    }

    /**
     * Lives and their predictions for a keyword (CommunityHttpApi.searchLivePredictions).
     */
    public HttpRequest<LivePredictionModel> searchLive(String q, int page, int count, ResponseListener<LivePredictionModel> listener) {
        return community().searchLivePredictions(q, page, count, listener);
    }

    /** The statuses of a stock that hold the keyword (CommunityHttpApi.searchStatusesWithFilters). */
    public HttpRequest<ArrayList<Status>> searchStockStatuses(String q, String symbol, String filterText, int page, int count, long lastId, String sort, boolean highlight, int hasComment, ResponseListener<ArrayList<Status>> listener) {
        return community().searchStatusesWithFilters(q, symbol, filterText, page, count, lastId, sort, highlight, hasComment, listener);
    }

    /** A user's statuses that hold the keyword (CommunityHttpApi.fetchLatestSearchStatuses). */
    public HttpRequest<ArrayList<Status>> searchUserStatuses(String q, long uid, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        return community().fetchLatestSearchStatuses(q, uid, page, count, listener);
    }

    /** A user's statuses on a stock (CommunityHttpApi.fetchUserSearchStatuses, the symbol filter). */
    public HttpRequest<ArrayList<Status>> getSymbolUserStatuses(String symbol, long uid, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        return community().fetchUserSearchStatuses(symbol, uid, page, count, listener);
    }

    /** The stocks of the xueying trade market for a keyword (StockApi2.searchStocksByType by market). */
    public HttpRequest<ArrayList<Stock>> searchXueyingStocks(String keyword, int size, int page, String market, long uid, ResponseListener<ArrayList<Stock>> listener) {
        return stockApi.searchStocksByType(keyword, size, page, null, market, uid, listener);
    }

    /** The stocks a trade order may take (StockApi2.searchSnowxStocks: market, stock type and order type). */
    public HttpRequest<ArrayList<Stock>> searchTradeStocks(String keyword, String market, String stockType, String orderType, int size, long uid, ResponseListener<ArrayList<Stock>> listener) {
        return stockApi.searchSnowxStocks(keyword, market, size, stockType, orderType, uid, listener);
    }

    // ---- my tab ------------------------------------------------------------------------------

    /**
     * The logged-in user's status counts (read, favourites, comments, likes) for the my tab. The
     * tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<StatusInfo> getStatusInfo(ResponseListener<StatusInfo> listener) {
        return http().get("/getStatusInfo", new HashMap<String, String>(), listener, new ResponseParser<StatusInfo>(StatusInfo.class));
    }

    /**
     * One profile menu's config newer than the given version: the remote config of that key, as
     * RemoteConfigSync fetches it (fetchMpaasConfig).
     */
    public HttpRequest<JsonObject> getProfileMenuConfig(String key, String version, ResponseListener<JsonObject> listener) {
        return fetchMpaasConfig(key, version, listener);
    }

    // ---- trade -------------------------------------------------------------------------------

    /**
     * The accounts bound at one broker (TradeAccountSync): the broker under "securities", the full
     * and semi accounts under "bound_full" and "bound_semi". The tree names no path for this
     * request: the path is taken from this method's name; the broker goes as "tid", the key its
     * callers use.
     */
    public HttpRequest<JsonObject> fetchBoundAccounts(String tid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        return http().get("/fetchBoundAccounts", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The user's simulated trading accounts (SimulateAccountLoader). The tree names no path for
     * this request: the path is taken from this method's name.
     */
    public HttpRequest<List<SimulateAccount>> fetchSimulateAccounts(ResponseListener<List<SimulateAccount>> listener) {
        return http().get("/fetchSimulateAccounts", new HashMap<String, String>(), listener,
                new ResponseParser<List<SimulateAccount>>(new TypeToken<List<SimulateAccount>>() {
                }.getType()));
    }

    /**
     * Creates a simulated trading account of the given name (the simulate pages' "new account").
     * The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<SimulateAccount> createSimulateAccount(String name, ResponseListener<SimulateAccount> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        return http().post("/createSimulateAccount", params, listener, new ResponseParser<SimulateAccount>(SimulateAccount.class));
    }

    /**
     * The remind dialog of a broker account under a key (TradeItemAccountView's new-share remind).
     * The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<com.sollenex.android.common.model.DialogRemind> fetchDialogRemind(String tid, String aid, String key,
            ResponseListener<com.sollenex.android.common.model.DialogRemind> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("key", key);
        return http().get("/fetchDialogRemind", params, listener,
                new ResponseParser<com.sollenex.android.common.model.DialogRemind>(com.sollenex.android.common.model.DialogRemind.class));
    }

    /**
     * Reports the button a remind dialog was closed with (its callback key and value). The tree
     * names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> reportRemindCallback(String tid, String aid, String callbackKey, String callbackValue,
            ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("callback_key", callbackKey);
        params.put("callback_value", callbackValue);
        return http().post("/reportRemindCallback", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * A broker account's funds, one entry a currency. The tree names no path for this request:
     * the path is taken from this method's name.
     */
    public HttpRequest<List<com.sollenex.android.trade.model.AccountFundInfo>> fetchFundInfo(String aid, String tid,
            ResponseListener<List<com.sollenex.android.trade.model.AccountFundInfo>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        return http().get("/fetchFundInfo", params, listener,
                new ResponseParser<List<com.sollenex.android.trade.model.AccountFundInfo>>(
                        new TypeToken<List<com.sollenex.android.trade.model.AccountFundInfo>>() {
                        }.getType()));
    }

    /**
     * The brokers by tid (their status, e.g. exchange-switch maintenance). The tree names no path
     * for this request: the path is taken from this method's name.
     */
    public HttpRequest<HashMap<String, com.sollenex.android.trade.model.TradeBroker>> fetchBrokers(String tid,
            ResponseListener<HashMap<String, com.sollenex.android.trade.model.TradeBroker>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        return http().get("/fetchBrokers", params, listener,
                new ResponseParser<HashMap<String, com.sollenex.android.trade.model.TradeBroker>>(
                        new TypeToken<HashMap<String, com.sollenex.android.trade.model.TradeBroker>>() {
                        }.getType()));
    }

    /**
     * A broker account's positions ("result_data": stocks, repos, hk_stocks and income). The tree
     * names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> fetchPositions(String aid, String tid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        return http().get("/fetchPositions", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The days a broker account traded a symbol within [start, end] (epoch ms), with their orders
     * (TransactionHistoryCache, for the marks on the K-line chart); the account's trade (write)
     * token goes along. The tree names no path for this request: the path is taken from this
     * method's name.
     */
    public HttpRequest<ArrayList<com.sollenex.temp.stock.TransactionDataOneDay>> fetchTransactionHistory(String aid,
            String tid, String symbol, long start, long end, String token,
            ResponseListener<ArrayList<com.sollenex.temp.stock.TransactionDataOneDay>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        params.put("symbol", symbol);
        params.put("time_range_min", String.valueOf(start));
        params.put("time_range_max", String.valueOf(end));
        params.put("token", token);
        return http().get("/fetchTransactionHistory", params, listener,
                new ResponseParser<ArrayList<com.sollenex.temp.stock.TransactionDataOneDay>>(
                        new TypeToken<ArrayList<com.sollenex.temp.stock.TransactionDataOneDay>>() {
                        }.getType()));
    }

    /**
     * The account opening status of a semi account at a broker, by the mobile it was opened with.
     * The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> fetchOpeningStatus(String tid, String mobileId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("mobile_id", mobileId);
        return http().get("/fetchOpeningStatus", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * What a broker account (tid) may trade of a stock: the stock and its trade info (the stock
     * page's order panel). The tree names no path for this request: the path is taken from this
     * method's name.
     */
    public HttpRequest<TradableStockInfo> getTradableStockInfo(String tid, String symbol, ResponseListener<TradableStockInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("symbol", symbol);
        return http().get("/getTradableStockInfo", params, listener, new ResponseParser<TradableStockInfo>(TradableStockInfo.class));
    }

    /**
     * A broker account's trade settings of the given comma-separated keys (the new-stock notice
     * page). The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> fetchTradeSettings(String aid, String tid, String keys, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        params.put("keys", keys);
        return http().get("/fetchTradeSettings", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Sets one trade setting of a broker account: on or off and, where it has one, its time. The
     * tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonElement> updateTradeSetting(String aid, String tid, String key, boolean enabled, String time,
                                                       ResponseListener<JsonElement> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        params.put("key", key);
        params.put("value", String.valueOf(enabled));
        if (time != null) {
            params.put("int_value", time);
        }
        return http().post("/updateTradeSetting", params, listener, new ResponseParser<JsonElement>(JsonElement.class));
    }

    /**
     * The full messages (url, body) of a broker's trade notices by their detail ids. The tree
     * names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<ArrayList<JsonObject>> fetchNotificationDetails(Long[] ids, String tid,
                                                                       ResponseListener<ArrayList<JsonObject>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", TextUtils.join(",", ids));
        params.put("tid", tid);
        return http().get("/fetchNotificationDetails", params, listener,
                new ResponseParser<ArrayList<JsonObject>>(new TypeToken<ArrayList<JsonObject>>() {
                }.getType()));
    }

    /**
     * How long a broker account's trade (write) token lasts after the trade password, in the
     * values the token expiry dialog offers. The tree names no path for this request: the path is
     * taken from this method's name.
     */
    public HttpRequest<Boolean> updateTradeTokenExpires(int expires, String tid, String aid, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("expires", String.valueOf(expires));
        params.put("tid", tid);
        params.put("aid", aid);
        return http().post("/updateTradeTokenExpires", params, listener, new ResponseParser<Boolean>("isSuccess", Boolean.class));
    }

    /**
     * One page of a broker account's bank transfer records with one bank, the page after pos.
     * The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<ArrayList<TransferRecord>> getTransferRecords(String tid, String aid, String bankNo, int count, String pos,
                                                                  ResponseListener<ArrayList<TransferRecord>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("bank_no", bankNo);
        params.put("count", String.valueOf(count));
        if (pos != null) {
            params.put("pos", pos);
        }
        return http().get("/getTransferRecords", params, listener,
                new ResponseParser<ArrayList<TransferRecord>>(new TypeToken<ArrayList<TransferRecord>>() {
                }.getType()));
    }

    /**
     * The positions of a simulated account, grouped by market (with the account summary when
     * withSummary). The tree names no path for this request: the path is taken from this method's
     * name.
     */
    public HttpRequest<List<SimulateMarketPosition>> fetchSimulatePositions(String aid, boolean withSummary,
                                                                          ResponseListener<List<SimulateMarketPosition>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("summary", String.valueOf(withSummary));
        return http().get("/fetchSimulatePositions", params, listener,
                new ResponseParser<List<SimulateMarketPosition>>(new TypeToken<List<SimulateMarketPosition>>() {
                }.getType()));
    }

    /**
     * The like button's configuration, which LikeConfigManager stores for the timeline. The tree names
     * no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<LikeConfigInfo> getLikeConfig(ResponseListener<LikeConfigInfo> listener) {
        return http().get("/getLikeConfig", new HashMap<String, String>(), listener,
                new ResponseParser<LikeConfigInfo>(LikeConfigInfo.class));
    }

    /**
     * A simulated account's summary with its positions, in the older answer form
     * ({"result_code","msg","result_data":{...,"stocks"}}; SimulateItemAccountFragment). The tree
     * names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> getSimulatePositions(String aid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        return http().get("/getSimulatePositions", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * A simulated account's cleared positions of one month ("yyyy-MM", all when empty). The tree
     * names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> fetchSimulateHistory(String aid, String month, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        if (month != null && !month.isEmpty()) {
            params.put("month", month);
        }
        return http().get("/fetchSimulateHistory", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * A broker account's new-share subscription records. The tree names no path for this
     * request: the path is taken from this method's name.
     */
    public HttpRequest<ArrayList<SubscribeRecord>> getSubscribeRecords(String aid, String tid,
                                                                     ResponseListener<ArrayList<SubscribeRecord>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        return http().get("/getSubscribeRecords", params, listener,
                new ResponseParser<ArrayList<SubscribeRecord>>(new TypeToken<ArrayList<SubscribeRecord>>() {
                }.getType()));
    }

    /**
     * One page (after pos) of a simulated account's bank transfers: "bank_transfers" and the next
     * "pos". The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> getSimulateBankTransfers(String aid, String pos, int count, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("pos", pos);
        params.put("count", String.valueOf(count));
        return http().get("/getSimulateBankTransfers", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Deletes one bank transfer record of a simulated account. The tree names no path for this
     * request: the path is taken from this method's name.
     */
    public HttpRequest<Boolean> deleteSimulateBankTransfer(String aid, long tid, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", String.valueOf(tid));
        return http().post("/deleteSimulateBankTransfer", params, listener, new ResponseParser<Boolean>("isSuccess", Boolean.class));
    }

    /**
     * Deletes one transaction (tid) of a simulated account. The tree names no path for this
     * request: the path is taken from this method's name.
     */
    public HttpRequest<Boolean> deleteSimulationTransaction(String aid, long tid, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", String.valueOf(tid));
        return http().post("/deleteSimulationTransaction", params, listener, new ResponseParser<Boolean>("isSuccess", Boolean.class));
    }

    /**
     * A simulated account's profit in one stock: the stock, its market value and cost, and the
     * profit of the holding and in total. The tree names no path for this request: the path is
     * taken from this method's name.
     */
    public HttpRequest<SimulateProfitDetail> getSimulateProfitDetail(String aid, String symbol, ResponseListener<SimulateProfitDetail> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("symbol", symbol);
        return http().get("/getSimulateProfitDetail", params, listener, new ResponseParser<SimulateProfitDetail>(SimulateProfitDetail.class));
    }

    /**
     * A simulated account's position in one stock. The tree names no path for this request: the
     * path is taken from this method's name.
     */
    public HttpRequest<SimulatePosition> getSimulatePosition(String aid, String symbol, ResponseListener<SimulatePosition> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("symbol", symbol);
        return http().get("/getSimulatePosition", params, listener, new ResponseParser<SimulatePosition>(SimulatePosition.class));
    }

    /**
     * One page (after pos) of a simulated account's transactions in one stock: the list and the
     * next "pos". The tree names no path for this request: the path is taken from this method's
     * name.
     */
    public HttpRequest<JsonObject> getSimulateTransactions(String aid, String symbol, String pos, int count,
                                                           ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("symbol", symbol);
        params.put("pos", pos);
        params.put("count", String.valueOf(count));
        return http().get("/getSimulateTransactions", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Records a transfer in ("1") or out ("2") of a simulated account's market on a date. The
     * tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> transfer(String aid, String action, double amount, String date, String market,
                                            ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("action", action);
        params.put("amount", String.valueOf(amount));
        params.put("date", date);
        params.put("market", market);
        return http().post("/transfer", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Records a buy or sell in a simulated account (the order form's parameters). The tree names
     * no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<SimulateTransaction> submitSimulateTrade(Map<String, String> params, ResponseListener<SimulateTransaction> listener) {
        return http().post("/submitSimulateTrade", params, listener, new ResponseParser<SimulateTransaction>(SimulateTransaction.class));
    }

    /**
     * Records a dividend or bonus shares in a simulated account. The tree names no path for this
     * request: the path is taken from this method's name.
     */
    public HttpRequest<SimulateTransaction> submitSimulateBonus(Map<String, String> params, ResponseListener<SimulateTransaction> listener) {
        return http().post("/submitSimulateBonus", params, listener, new ResponseParser<SimulateTransaction>(SimulateTransaction.class));
    }

    /**
     * Records a share split or merge in a simulated account. The tree names no path for this
     * request: the path is taken from this method's name.
     */
    public HttpRequest<SimulateTransaction> submitSimulateJoinSplit(Map<String, String> params, ResponseListener<SimulateTransaction> listener) {
        return http().post("/submitSimulateJoinSplit", params, listener, new ResponseParser<SimulateTransaction>(SimulateTransaction.class));
    }

    /**
     * The shares of a stock a simulated account held on a date ("shares"). The tree names no path
     * for this request: the path is taken from this method's name.
     */
    public HttpRequest<Double> fetchHoldingShares(String aid, String date, String symbol, ResponseListener<Double> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("date", date);
        params.put("symbol", symbol);
        return http().get("/fetchHoldingShares", params, listener, new ResponseParser<Double>("shares", Double.class));
    }

    /**
     * A broker account's cleared position in one stock (from its opening to its clearance date),
     * with its totals, fee and monthly detail. The tree names no path for this request: the path
     * is taken from this method's name.
     */
    public HttpRequest<ClearedPosition> getClearedPositionDetail(String aid, String tid, String stockCode, String openDate,
                                                                 String clearanceDate, ResponseListener<ClearedPosition> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        params.put("stock_code", stockCode);
        params.put("open_date", openDate);
        params.put("clearance_date", clearanceDate);
        return http().get("/getClearedPositionDetail", params, listener, new ResponseParser<ClearedPosition>(ClearedPosition.class));
    }

    /**
     * Records the broker's account-opening reservation of the user (its step, request and
     * reservation ids, mobile). The tree names no path for this request: the path is taken from
     * this method's name.
     */
    public HttpRequest<JsonObject> recordPreengagedId(long tokenTime, String broker, String stepCode, String reqId,
                                                      String preengagedId, String mobileNo, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token_time", String.valueOf(tokenTime));
        params.put("broker", broker);
        params.put("stepCode", stepCode);
        params.put("reqId", reqId);
        params.put("preengagedId", preengagedId);
        params.put("mobileNo", mobileNo);
        return http().post("/recordPreengagedId", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    // ---- start chain -------------------------------------------------------------------------

    /**
     * What a secret word read from the clipboard stands for (SecretResolver). The tree names no
     * path for this request: the path is taken from this method's name.
     */
    public HttpRequest<DeepLinkData> resolveSecretWord(String secretWord, ResponseListener<DeepLinkData> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("secretWord", secretWord);
        return http().get("/resolveSecretWord", params, listener, new ResponseParser<DeepLinkData>(DeepLinkData.class));
    }

    /**
     * Multipart POST of params to url, the category in the X-category header (as HttpLogUploader
     * sends); the result is the "isSuccess" flag (UserBehaviorReporter).
     */
    /**
     * Uploads a file (the multipart part "file") to the app's offline-file upload path, the one
     * the behaviour log uploader uses; AppService.uploadFile's request for the debug logs.
     */
    public HttpRequest<JsonObject> upload(MultipartParams params, ResponseListener<JsonObject> listener) {
        return http().upload("/upload/mobile/offlineFile", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    public HttpRequest<Boolean> post(String url, String category, MultipartParams params, ResponseListener<Boolean> listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-category", category);
        return http().upload(url, params, headers, listener, new ResponseParser<Boolean>("isSuccess", Boolean.class));
    }

    // ---- status detail (social share) ------------------------------------------------------------

    /** A page of the rewards given to a comment (CommunityHttpApi.fetchRewardsByComment). */
    public HttpRequest<PagedList<RewardCash>> getCommentRewards(long commentId, int size, int page, ResponseListener<PagedList<RewardCash>> listener) {
        return community().fetchRewardsByComment(commentId, size, page, listener);
    }

    /** The stocks a status names, symbols joined by "," (CommunityHttpApi.fetchRelevantStocks). */
    public HttpRequest<List<com.sollenex.android.stockmodule.model.ShortStock>> getShortStocks(String symbols,
            ResponseListener<List<com.sollenex.android.stockmodule.model.ShortStock>> listener) {
        return community().fetchRelevantStocks(symbols, listener);
    }

    /** Whether the user keeps a status as a favourite: the status's "favorited" (/statuses/show). */
    public HttpRequest<Boolean> getFavoriteState(long id, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return http().get("/statuses/show", params, listener, new ResponseParser<Boolean>("favorited", Boolean.class));
    }

    /**
     * Pins a status (type 1: on the user's page). The tree names no path for this request: the path
     * is taken from this method's name.
     */
    public HttpRequest<JsonObject> topStatus(int type, long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("id", String.valueOf(id));
        return http().post("/statuses/top", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** Unpins the pinned status of a type; path taken from the name, as topStatus. */
    public HttpRequest<JsonObject> cancelTopStatus(int type, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        return http().post("/statuses/top/cancel", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * A page of a status's relays (reposts) before maxId (-1 the first page): "items" and
     * "next_max_id". No path for it stands in the tree: it follows /statuses/repost.
     */
    public HttpRequest<com.sollenex.android.community.model.StatusRelay> getStatusRelays(long id, long maxId, int count,
            ResponseListener<com.sollenex.android.community.model.StatusRelay> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("max_id", String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        return http().get("/statuses/repost/list", params, listener,
                new ResponseParser<com.sollenex.android.community.model.StatusRelay>(com.sollenex.android.community.model.StatusRelay.class));
    }

    /**
     * A page of the users who liked a status: a paged group ("list" and the total count). The tree
     * names no path for this request nor the flag's key: both are taken from this method's name.
     */
    public HttpRequest<Object> getStatusLikedUsers(long id, int page, int count, boolean withFollowState, ResponseListener<Object> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("with_follow_state", String.valueOf(withFollowState));
        return http().get("/statuses/liked_users", params, listener, new PagedGroupParser("list", new TypeToken<ArrayList<User>>() {
        }.getType()));
    }

    /**
     * Who may comment on a status: "value" (0 everyone ...), as the comment settings sheet shows it.
     * The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> getCommentConfig(long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return http().get("/statuses/comment/config", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** Saves who may comment on a status (value as getCommentConfig reads it); path from the name. */
    public HttpRequest<JsonObject> setCommentConfig(long id, int value, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("value", String.valueOf(value));
        return http().post("/statuses/comment/config/update", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Whether the user may comment on a status: "success", and when refused the status's "value"
     * (as getCommentConfig). Path taken from this method's name.
     */
    public HttpRequest<JsonObject> checkCommentPermission(long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return http().get("/statuses/comment/permission", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The ads ("ads") of a page of a platform (CommunityHttpApi.fetchPromotionFeed, as getPromotions). */
    public HttpRequest<JsonObject> fetchAds(String platformId, String pageId, ResponseListener<JsonObject> listener) {
        return community().fetchPromotionFeed(platformId, pageId, listener);
    }

    /**
     * A page of the 7x24 news flashes before maxId / after sinceId; withMarked sends liveId to open
     * the list at that item (CommunityHttpApi.fetchLiveNews).
     */
    public HttpRequest<com.sollenex.android.common.model.parser.NewsFlashInfoList> getNewsFlashes(long liveId, long maxId, long sinceId, int size,
            boolean withMarked, ResponseListener<com.sollenex.android.common.model.parser.NewsFlashInfoList> listener) {
        return community().fetchLiveNews(liveId, sinceId, maxId, size, withMarked, listener);
    }

    /** A page of the marked (important) news flashes (CommunityHttpApi.fetchMarkedLiveNews). */
    public HttpRequest<com.sollenex.android.common.model.parser.NewsFlashInfoList> getNewsFlashPage(long maxId, long sinceId, int size,
            ResponseListener<com.sollenex.android.common.model.parser.NewsFlashInfoList> listener) {
        return community().fetchMarkedLiveNews(sinceId, maxId, size, listener);
    }

    /**
     * Reports that the user saw an ad (the older ad system, when AdEngine is off). The tree names no
     * path for it: it follows CommunityHttpApi.clickAd's /v4/ads/display/click.
     */
    public HttpRequest<JsonObject> reportAdShow(long adsId, long uid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ads_id", String.valueOf(adsId));
        params.put("uid", String.valueOf(uid));
        return http().get("/v4/ads/display/show", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Reports a user's action on an ad of a page of a platform (the older ad system), as reportAdShow
     * (path following /v4/ads/display/click; keys as fetchPromotionFeed's).
     */
    public HttpRequest<JsonObject> reportAdAction(long uid, String platformId, String pageId, long adsId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("platform_id", platformId);
        params.put("page_id", pageId);
        params.put("ads_id", String.valueOf(adsId));
        return http().get("/v4/ads/display/action", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    // ---- the home tab's and the stock page's timeline loop ------------------------------------

    /**
     * A page of a stock's discussion (HotStatusPresenter: source "all", sorted by sort, statuses of a
     * type after sinceId; -1 sends no last_id). The tree names no path: it follows
     * CommunityHttpApi.fetchStockTimeline's /statuses/stock_timeline, the list read from "list".
     */
    public HttpRequest<ArrayList<Status>> fetchTimeline(String symbolId, String symbol, String source, int page, int count,
                                                        long sinceId, String sort, boolean highlight, int type,
                                                        ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol_id", symbolId);
        params.put("symbol", symbol);
        params.put("source", source);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("last_id", sinceId != -1L ? String.valueOf(sinceId) : null);
        params.put("sort", sort);
        params.put("hl", highlight ? "1" : "0");
        params.put("type", String.valueOf(type));
        return http().get("/statuses/stock_timeline", params, listener,
                new ResponseParser<ArrayList<Status>>("list", new TypeToken<ArrayList<Status>>() {
                }.getType()));
    }

    /**
     * A page of the statuses of one source (news, notices or reports) over the user's portfolio, as
     * the portfolio's news, notice and report lists ask for them; a zero cursor, user or type is not
     * sent. The tree names no path: it follows fetchTimeline's /statuses/stock_timeline, without a
     * symbol, the list read from "list".
     */
    public HttpRequest<ArrayList<Status>> fetchStatuses(String source, long sinceId, long maxId, int count, long userId,
                                                        int page, boolean highlight, int type,
                                                        ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("user_id", userId == 0 ? null : String.valueOf(userId));
        params.put("page", String.valueOf(page));
        params.put("hl", highlight ? "1" : "0");
        params.put("type", type == 0 ? null : String.valueOf(type));
        return http().get("/statuses/stock_timeline", params, listener,
                new ResponseParser<ArrayList<Status>>("list", new TypeToken<ArrayList<Status>>() {
                }.getType()));
    }

    /**
     * Reports the ids (comma-joined) of the hot statuses a stock's timeline showed. The tree names no
     * path: it follows the timeline's /statuses/stock_timeline.
     */
    public HttpRequest<JsonObject> uploadHotStatusIds(String ids, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        return http().post("/statuses/stock_timeline/hot_read", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** A page of one source of a stock's statuses (CommunityHttpApi.fetchStockTimeline). */
    public HttpRequest<ArrayList<Status>> getStockStatuses(String symbol, String source, int page, int count,
                                                           ResponseListener<ArrayList<Status>> listener) {
        return community().fetchStockTimeline(symbol, source, page, count, listener);
    }

    /** A page of one source of a stock's statuses, of one type (CommunityHttpApi.fetchStockTimelineWithSubSource). */
    public HttpRequest<ArrayList<Status>> getStockStatusesByType(String symbol, String source, String type, int page, int count,
                                                                 ResponseListener<ArrayList<Status>> listener) {
        return community().fetchStockTimelineWithSubSource(symbol, source, type, page, count, listener);
    }

    /** The recommended discussion of a stock, in groups (CommunityHttpApi.fetchRecommendStatuses). */
    public HttpRequest<ArrayList<com.sollenex.android.community.model.StatusRecommend>> fetchRecommend(String symbol, int page, int size,
            long sinceId, String sort, ResponseListener<ArrayList<com.sollenex.android.community.model.StatusRecommend>> listener) {
        return community().fetchRecommendStatuses(symbol, page, size, sinceId, sort, listener);
    }

    /**
     * The recommended discussion of a stock by time only, without a sort (the grouped list of
     * CommunityHttpApi.fetchFollowingSymbolStatuses, which takes the same symbol, page and size).
     */
    public HttpRequest<ArrayList<com.sollenex.android.community.model.StatusRecommend>> fetchRecommendOnly(String symbol, int page, int size,
            ResponseListener<ArrayList<com.sollenex.android.community.model.StatusRecommend>> listener) {
        return community().fetchFollowingSymbolStatuses(symbol, page, size, listener);
    }

    /** The ads ("ads") of a page of a platform, as fetchAds (the follow tab's older ad system). */
    public HttpRequest<JsonObject> requestAds(String platformId, String pageId, ResponseListener<JsonObject> listener) {
        return fetchAds(platformId, pageId, listener);
    }

    /**
     * Tells the server the user closed an ad of a page of a platform at a time (the banner of the
     * stock page's discussion). The tree names no path: it follows /v4/ads/display/click, keys as
     * fetchPromotionFeed's.
     */
    public HttpRequest<JsonObject> postAdEvent(long tokenTime, String platformId, String pageId, long adsId,
                                               ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token_time", String.valueOf(tokenTime));
        params.put("platform_id", platformId);
        params.put("page_id", pageId);
        params.put("ads_id", String.valueOf(adsId));
        return http().post("/v4/ads/display/close", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /** The follow tab's banner ad closed: the same report as postAdEvent. */
    public HttpRequest<JsonObject> closeAd(long tokenTime, String platformId, String pageId, long adsId,
                                           ResponseListener<JsonObject> listener) {
        return postAdEvent(tokenTime, platformId, pageId, adsId, listener);
    }

    /** The recommend tab's timeline ad closed: the same report as postAdEvent. */
    public HttpRequest<JsonObject> reportAdClose(long tokenTime, String platformId, String pageId, long adsId,
                                                 ResponseListener<JsonObject> listener) {
        return postAdEvent(tokenTime, platformId, pageId, adsId, listener);
    }

    /**
     * A page of the editorials the recommend tab shows at its top. The tree names no path: a plain
     * /v4/editorials/list, the list read from "list".
     */
    public HttpRequest<ArrayList<com.sollenex.android.cube.model.Editorial>> fetchEditorials(int page, int size,
            ResponseListener<ArrayList<com.sollenex.android.cube.model.Editorial>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return http().get("/v4/editorials/list", params, listener,
                new ResponseParser<ArrayList<com.sollenex.android.cube.model.Editorial>>("list",
                        new TypeToken<ArrayList<com.sollenex.android.cube.model.Editorial>>() {
                        }.getType()));
    }

    /**
     * The quotes of the hot tab's top list. The tree names no path: it follows the hot event
     * requests' /query/v1/hot_event/..., the list read from "data".
     */
    public HttpRequest<ArrayList<com.sollenex.android.stockmodule.model.TopListQuote>> fetchHotQuotes(
            ResponseListener<ArrayList<com.sollenex.android.stockmodule.model.TopListQuote>> listener) {
        return http().get("/query/v1/hot_event/quotes", new HashMap<String, String>(), listener,
                new ResponseParser<ArrayList<com.sollenex.android.stockmodule.model.TopListQuote>>("data",
                        new TypeToken<ArrayList<com.sollenex.android.stockmodule.model.TopListQuote>>() {
                        }.getType()));
    }

    /** The hot event notices pushed in the app (CommunityHttpApi.fetchHotEventPush). */
    public HttpRequest<List<com.sollenex.android.community.model.HotEventPushData>> requestHotEvents(
            ResponseListener<List<com.sollenex.android.community.model.HotEventPushData>> listener) {
        return community().fetchHotEventPush(listener);
    }

    /**
     * A page of the people whose name matches q (the people search of FindSearchPeopleActivity and
     * of the @-mention picker). The tree names no path: /users/search.json, the path its tracking
     * event names, read by the user list parser ("users"). The callers pass four more flags
     * (0, 0, 1, 0) whose meaning nothing tells; they are not sent.
     */
    public HttpRequest<ArrayList<User>> searchUsers(String q, int page, int count, int flag1, int flag2, int flag3, int flag4,
                                                    ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return http().get("/users/search.json", params, listener, userPageParser("users"));
    }

    /** As searchUsers above; ask (1) limits the search to the people who answer questions. */
    public HttpRequest<ArrayList<User>> searchUsers(String q, int page, int count, int flag1, int flag2, int flag3, int flag4,
                                                    int flag5, int ask, ResponseListener<ArrayList<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("ask", String.valueOf(ask));
        return http().get("/users/search.json", params, listener, userPageParser("users"));
    }

    // ---- trade tab: simulated accounts, broker accounts ------------------------------------------

    /**
     * One page (count, after the notification of id maxId; the first page when 0) of the user's
     * trade notifications (TradeNotificationPresenter). The tree names no path for this request:
     * the path is taken from this method's name.
     */
    public HttpRequest<ArrayList<com.sollenex.android.trade.model.TradeNotification>> getTradeNotifications(long maxId, int count,
            ResponseListener<ArrayList<com.sollenex.android.trade.model.TradeNotification>> listener) {
        Map<String, String> params = new HashMap<>();
        if (maxId > 0) {
            params.put("max_id", String.valueOf(maxId));
        }
        params.put("count", String.valueOf(count));
        return http().get("/getTradeNotifications", params, listener,
                new ResponseParser<ArrayList<com.sollenex.android.trade.model.TradeNotification>>(
                        new TypeToken<ArrayList<com.sollenex.android.trade.model.TradeNotification>>() {
                        }.getType()));
    }

    /**
     * A broker account's new-share subscription quota per market ("SZEX", "SHEX", "KSH", each with
     * its "amount"), for the new-share pages. The tree names no path for this request: the path is
     * taken from this method's name.
     */
    public HttpRequest<JsonObject> getNewStockLimit(String aid, String tid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("tid", tid);
        return http().get("/getNewStockLimit", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The new shares (type "1") or bonds ("2") open for subscription between two times in millis
     * (NewStockSubscribeFragment2). The tree names no path for this request: the path is taken
     * from this method's name.
     */
    public HttpRequest<ArrayList<com.sollenex.android.trade.model.SubscribableStock>> getSubscribableStocks(long begin, long end,
            String type, ResponseListener<ArrayList<com.sollenex.android.trade.model.SubscribableStock>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", String.valueOf(begin));
        params.put("end", String.valueOf(end));
        params.put("type", type);
        return http().get("/getSubscribableStocks", params, listener,
                new ResponseParser<ArrayList<com.sollenex.android.trade.model.SubscribableStock>>(
                        new TypeToken<ArrayList<com.sollenex.android.trade.model.SubscribableStock>>() {
                        }.getType()));
    }

    /**
     * One new share open for subscription (TradeNewStockSubscribeOrderFragment). The tree names no
     * path for this request: the path is taken from this method's name.
     */
    public HttpRequest<com.sollenex.android.trade.model.SubscribableStock> fetchSubscribableStock(String symbol,
            ResponseListener<com.sollenex.android.trade.model.SubscribableStock> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        return http().get("/fetchSubscribableStock", params, listener,
                new ResponseParser<com.sollenex.android.trade.model.SubscribableStock>(com.sollenex.android.trade.model.SubscribableStock.class));
    }

    /**
     * Subscribes to several new shares at once: orders is the JSON list of the orders
     * (NewStockSubscribeFragment2). The tree names no path for this request: the path is taken
     * from this method's name.
     */
    public HttpRequest<JsonArray> subscribeNewStocks(String tid, String aid, String writeToken, String orders,
                                                     ResponseListener<JsonArray> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("write_token", writeToken);
        params.put("orders", orders);
        return http().post("/subscribeNewStocks", params, listener, new ResponseParser<JsonArray>(JsonArray.class));
    }

    /**
     * How much of a stock a broker account may buy or sell at a price ("enable_amount" and the
     * balance), for an order form (StockOrderPresenter). The tree names no path for this request:
     * the path is taken from this method's name.
     */
    public HttpRequest<ArrayList<com.sollenex.android.trade.model.OrderCondition>> fetchOrderConditions(String orderType,
            String tid, String aid, String direction, String stockCode, double price, String market, int stockType,
            ResponseListener<ArrayList<com.sollenex.android.trade.model.OrderCondition>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("order_type", orderType);
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("direction", direction);
        params.put("code", stockCode);
        params.put("price", String.valueOf(price));
        params.put("market", market);
        params.put("stock_type", String.valueOf(stockType));
        return http().get("/fetchOrderConditions", params, listener,
                new ResponseParser<ArrayList<com.sollenex.android.trade.model.OrderCondition>>(
                        new TypeToken<ArrayList<com.sollenex.android.trade.model.OrderCondition>>() {
                        }.getType()));
    }

    /**
     * The broker's fee for an order (StockOrderPresenter, OrderSubmitter's confirm dialog). The
     * tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<com.sollenex.android.trade.model.TradeFee> fetchTradeFee(String tid, double price, double quantity,
            String direction, String symbol, ResponseListener<com.sollenex.android.trade.model.TradeFee> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("price", String.valueOf(price));
        params.put("quantity", String.valueOf(quantity));
        params.put("direction", direction);
        params.put("symbol", symbol);
        return http().get("/fetchTradeFee", params, listener,
                new ResponseParser<com.sollenex.android.trade.model.TradeFee>(com.sollenex.android.trade.model.TradeFee.class));
    }

    /**
     * Places an order at a broker (StockOrderPresenter, OrderSubmitter, the new-share subscription
     * page): priceType is the market or limit kind, etype the order's exchange type; ignoreRisk
     * sends it past the broker's risk warning. The tree names no path for this request: the path
     * is taken from this method's name.
     */
    public HttpRequest<List<com.sollenex.android.trade.model.OrderSheet>> placeOrder(String tid, String aid, String direction,
            String stockCode, String priceType, double price, double quantity, String writeToken, String etype, int stockType,
            boolean ignoreRisk, ResponseListener<List<com.sollenex.android.trade.model.OrderSheet>> listener) {
        Map<String, String> params = orderParams(tid, aid, direction, stockCode, priceType, price, quantity, writeToken,
                etype, stockType, ignoreRisk);
        return http().post("/placeOrder", params, listener,
                new ResponseParser<List<com.sollenex.android.trade.model.OrderSheet>>(
                        new TypeToken<List<com.sollenex.android.trade.model.OrderSheet>>() {
                        }.getType()));
    }

    /**
     * placeOrder for a Stock Connect stock, through the HK account (hkAccountId, exchange) chosen
     * on the form (OrderSubmitter). The tree names no path for this request: the path is taken
     * from this method's name.
     */
    public HttpRequest<List<com.sollenex.android.trade.model.OrderSheet>> placeHkConnectOrder(String tid, String aid,
            String direction, String stockCode, String priceType, double price, double quantity, String writeToken,
            String etype, String hkAccountId, String exchange, int stockType, boolean ignoreRisk,
            ResponseListener<List<com.sollenex.android.trade.model.OrderSheet>> listener) {
        Map<String, String> params = orderParams(tid, aid, direction, stockCode, priceType, price, quantity, writeToken,
                etype, stockType, ignoreRisk);
        params.put("hk_account_id", hkAccountId);
        params.put("exchange", exchange);
        return http().post("/placeHkConnectOrder", params, listener,
                new ResponseParser<List<com.sollenex.android.trade.model.OrderSheet>>(
                        new TypeToken<List<com.sollenex.android.trade.model.OrderSheet>>() {
                        }.getType()));
    }

    private static Map<String, String> orderParams(String tid, String aid, String direction, String stockCode,
            String priceType, double price, double quantity, String writeToken, String etype, int stockType,
            boolean ignoreRisk) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("direction", direction);
        params.put("code", stockCode);
        params.put("price_type", priceType);
        params.put("price", String.valueOf(price));
        params.put("quantity", String.valueOf(quantity));
        params.put("write_token", writeToken);
        params.put("etype", etype);
        params.put("stock_type", String.valueOf(stockType));
        params.put("ignore_risk", String.valueOf(ignoreRisk));
        return params;
    }

    /**
     * Locks a reward (rewardId) to an order just placed (xoid) at broker account tid/aid
     * (OrderSubmitter). The tree names no path for this request: the path is taken from this
     * method's name.
     */
    public HttpRequest<JsonObject> lockReward(String xoid, String tid, String aid, String rewardId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("xoid", xoid);
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("reward_id", rewardId);
        return http().post("/lockReward", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Posts params to the callback path an order's answer named (OrderSubmitter).
     */
    public HttpRequest<JsonObject> postCallback(String callbackPath, Map<String, String> params, ResponseListener<JsonObject> listener) {
        return http().post(callbackPath, params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Signs the risk agreement a stock needs before broker account aid/tid may trade it
     * (OrderSubmitter). The tree names no path for this request: the path is taken from this
     * method's name.
     */
    public HttpRequest<JsonObject> signRiskAgreement(String symbol, String aid, String tid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("aid", aid);
        params.put("tid", tid);
        return http().post("/signRiskAgreement", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The balance of the bank account bound to a broker account ("bank_balance"), asked with the
     * bank password when the bank wants one (BankTransferPresenter). The tree names no path for this request: the path
     * is taken from this method's name.
     */
    public HttpRequest<JsonObject> fetchBankBalance(String tid, String aid, String bankNo, String password,
                                                    ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("bank_no", bankNo);
        if (password != null) {
            params.put("password", password);
        }
        return http().post("/fetchBankBalance", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * A bank-securities transfer of a broker account (BankTransferPresenter): type "1" into the
     * broker account, "2" out of it; the passwords are null when not asked. The tree names no path
     * for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonArray> submitTransfer(String tid, String aid, String type, String bankNo, double amount,
                                                 String bankPassword, String fundPassword, String writeToken,
                                                 ResponseListener<JsonArray> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        params.put("type", type);
        params.put("bank_no", bankNo);
        params.put("amount", String.valueOf(amount));
        if (bankPassword != null) {
            params.put("bank_password", bankPassword);
        }
        if (fundPassword != null) {
            params.put("fund_password", fundPassword);
        }
        params.put("write_token", writeToken);
        return http().post("/submitTransfer", params, listener, new ResponseParser<JsonArray>(JsonArray.class));
    }

    /**
     * The banks bound to a broker account, one object per bank (BankTransferTabFragment reads the
     * first as its BankInfo). The tree names no path for this request: the path is taken from this
     * method's name.
     */
    public HttpRequest<JsonArray> getBankInfo(String tid, String aid, ResponseListener<JsonArray> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        return http().get("/getBankInfo", params, listener, new ResponseParser<JsonArray>(JsonArray.class));
    }

    /**
     * Whether a broker account's bank transfers are open now ("status" "1" when closed; the
     * transfer page then disables its button). The tree names no path for this request: the path
     * is taken from this method's name.
     */
    public HttpRequest<JsonObject> queryTransferStatus(String tid, String aid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("aid", aid);
        return http().get("/queryTransferStatus", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Renames a simulated account; answers the renamed account (SimulateAccountManagerFragment). The
     * tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<SimulateAccount> updateSimulateAccountName(String aid, String name, ResponseListener<SimulateAccount> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("name", name);
        return http().post("/updateSimulateAccountName", params, listener, new ResponseParser<SimulateAccount>(SimulateAccount.class));
    }

    /**
     * Deletes a simulated account (SimulateAccountManagerFragment). The tree names no path for this
     * request: the path is taken from this method's name.
     */
    public HttpRequest<Boolean> deleteSimulateAccount(String aid, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        return http().post("/deleteSimulateAccount", params, listener, new ResponseParser<Boolean>("isSuccess", Boolean.class));
    }

    /**
     * Deletes a simulated account's position in one stock, with its transactions
     * (SimulateAccountItemView). The tree names no path for this request: the path is taken from
     * this method's name.
     */
    public HttpRequest<Boolean> deleteSimulatePosition(String symbol, String aid, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("aid", aid);
        return http().post("/deleteSimulatePosition", params, listener, new ResponseParser<Boolean>("isSuccess", Boolean.class));
    }

    /**
     * A simulated account's cleared positions, grouped by market (SimulatePositionHistoryFragment).
     * The tree names no path for this request: the path is taken from this method's name.
     */
    public HttpRequest<List<SimulateMarketPosition>> getSimulateHistoryPositions(String aid, ResponseListener<List<SimulateMarketPosition>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        return http().get("/getSimulateHistoryPositions", params, listener,
                new ResponseParser<List<SimulateMarketPosition>>(new TypeToken<List<SimulateMarketPosition>>() {
                }.getType()));
    }

    /**
     * Sets the nickname of a broker account (BrokerAccountNicknameEditDialog). The tree names no
     * path for this request: the path is taken from this method's name.
     */
    public HttpRequest<JsonObject> updateAccountNickname(String tokenTime, String accountId, String nickname, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token_time", tokenTime);
        params.put("aid", accountId);
        params.put("nickname", nickname);
        return http().post("/updateAccountNickname", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * The brokers a user can log in to, one object per broker (BrokerManagerFragment, parsed by
     * TradeUtils.parseAccount). The tree names no path for this request: the path is taken from
     * this method's name.
     */
    public HttpRequest<JsonArray> getBrokers(ResponseListener<JsonArray> listener) {
        return http().get("/getBrokers", new HashMap<String, String>(), listener, new ResponseParser<JsonArray>(JsonArray.class));
    }

    /**
     * Removes a bound broker account (by aid) or an account still opening (by mobileId) of broker
     * tid (BrokerManagerFragment). The tree names no path for this request: the path is taken from
     * this method's name.
     */
    public HttpRequest<com.google.gson.JsonPrimitive> deleteBrokerAccount(String aid, String tid, String mobileId,
                                                                          ResponseListener<com.google.gson.JsonPrimitive> listener) {
        Map<String, String> params = new HashMap<>();
        if (aid != null) {
            params.put("aid", aid);
        }
        params.put("tid", tid);
        if (mobileId != null) {
            params.put("mobile_id", mobileId);
        }
        return http().post("/deleteBrokerAccount", params, listener,
                new ResponseParser<com.google.gson.JsonPrimitive>(com.google.gson.JsonPrimitive.class));
    }

    /**
     * Reports a trade event: signature "uid-or-token-time|millis|event id|action id" and its data
     * as JSON (the broker pages' statistics). The tree names no path for this request: the path is
     * taken from this method's name.
     */
    public HttpRequest<JsonObject> reportEvent(String signature, String data, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("signature", signature);
        params.put("data", data);
        return http().post("/reportEvent", params, listener, new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * A page of the public timeline of one category (the public timeline pages): the request of
     * CommunityHttpApi.fetchPublicTimelineByCategory, read whole (its items with their data, the
     * "addition" cards, display_tip, next_id). symbol carries the hint the page adds, tagId the
     * chosen hot tag (sent when positive).
     */
    public HttpRequest<com.sollenex.android.common.model.parser.PublicTimelineList> fetchPublicTimeline(long sinceId, long maxId,
            int count, int category, String symbol, long tagId,
            ResponseListener<com.sollenex.android.common.model.parser.PublicTimelineList> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("category", String.valueOf(category));
        params.put("symbol", symbol);
        params.put("tag_id", tagId > 0 ? String.valueOf(tagId) : null);
        return http().get("/v4/statuses/public_timeline_by_category", params, listener,
                new ResponseParser<com.sollenex.android.common.model.parser.PublicTimelineList>(
                        com.sollenex.android.common.model.parser.PublicTimelineList.class));
    }

    /**
     * The hot spots or hot tags the public timeline shows as its fifteenth row (tagId -1 for
     * none). The tree names no path: it follows the public timeline's /v4/statuses/public_timeline/...
     */
    public HttpRequest<com.sollenex.android.community.model.PublicTimelineHot> fetchTimelineHot(long tagId,
            ResponseListener<com.sollenex.android.community.model.PublicTimelineHot> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tag_id", String.valueOf(tagId));
        return http().get("/v4/statuses/public_timeline/hot", params, listener,
                new ResponseParser<com.sollenex.android.community.model.PublicTimelineHot>(
                        com.sollenex.android.community.model.PublicTimelineHot.class));
    }

    /**
     * The card the public timeline puts under a status just read (its "card", absent or null when
     * there is none). The tree names no path: it follows the public timeline's
     * /v4/statuses/public_timeline/...
     */
    public HttpRequest<JsonObject> fetchStatusCard(long statusId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(statusId));
        return http().get("/v4/statuses/public_timeline/card", params, listener,
                new ResponseParser<JsonObject>(JsonObject.class));
    }

    /**
     * Drops a card of the public timeline (the recommended users or stocks of category 99): the
     * recommendation dismissal of the channel "ptl", the public timeline's source name.
     */
    public HttpRequest<Boolean> dislikeTimeline(long id, String type, ResponseListener<Boolean> listener) {
        return dismissRecommend("ptl", type, String.valueOf(id), listener);
    }

    // ---- tactics (strategy pushes); no file of the tree names their paths: taken from the names ---

    /** The user's tactic pushes, newer than sinceId or older than maxId (0: no bound), under "list". */
    public HttpRequest<ArrayList<com.sollenex.android.tactic.model.TacticPush>> getTacticPushes(long sinceId, long maxId, int count,
            ResponseListener<ArrayList<com.sollenex.android.tactic.model.TacticPush>> listener) {
        Map<String, String> params = new HashMap<>();
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (maxId > 0) {
            params.put("max_id", String.valueOf(maxId));
        }
        params.put("count", String.valueOf(count));
        return http().get("/tactic/pushes.json", params, listener, new PagedGroupParser("list",
                new TypeToken<ArrayList<com.sollenex.android.tactic.model.TacticPush>>() {
                }.getType()));
    }

    /** One tactic push with all its stocks. */
    public HttpRequest<com.sollenex.android.tactic.model.TacticPush> getTacticPush(long pushId,
            ResponseListener<com.sollenex.android.tactic.model.TacticPush> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(pushId));
        return http().get("/tactic/pushes/show.json", params, listener,
                new ResponseParser<com.sollenex.android.tactic.model.TacticPush>(com.sollenex.android.tactic.model.TacticPush.class));
    }

    /** One tactic product. */
    public HttpRequest<com.sollenex.android.tactic.model.Tactic> getTactic(long tacticId,
            ResponseListener<com.sollenex.android.tactic.model.Tactic> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(tacticId));
        return http().get("/tactic/show.json", params, listener,
                new ResponseParser<com.sollenex.android.tactic.model.Tactic>(com.sollenex.android.tactic.model.Tactic.class));
    }

    /** The tactic products the user subscribes to, under "list". */
    public HttpRequest<ArrayList<com.sollenex.android.tactic.model.Tactic>> getSubscribedTactics(
            ResponseListener<ArrayList<com.sollenex.android.tactic.model.Tactic>> listener) {
        return http().get("/tactic/subscribed.json", null, listener, new PagedGroupParser("list",
                new TypeToken<ArrayList<com.sollenex.android.tactic.model.Tactic>>() {
                }.getType()));
    }
}
