/*
 * Builds and sends HTTP requests for community features: timelines, statuses and comments, likes,
 * search, topics, rewards and bonuses, audio albums and drafts. Each method fills a String map of
 * request parameters, often turning 0, -1 or an empty string into a null entry or dropping the
 * key. It then calls get or post on the HTTP service from FoundationConfig.getInstance(), passing
 * the caller's listener and a parser that turns the response body into a model. The parser is a
 * ResponseParser, PagedGroupParser or MarketParser built from a key and a Gson type, or a custom
 * lambda or anonymous class that walks the JSON tree from GsonHolder. Several public methods only
 * forward to a private builder with fixed defaults, for example the user timeline chain that ends
 * in requestUserTimeline.
 */
package com.sollenex.android.base.http;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.client.parser.PagedGroupParser;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.SearchAdVert;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.model.SearchMeta;
import com.sollenex.android.common.model.SearchTag;
import com.sollenex.android.common.model.parser.MarketParser;
import com.sollenex.android.common.model.parser.NewsFlashInfoList;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.community.album.model.Album;
import com.sollenex.android.community.album.model.PageData;
import com.sollenex.android.community.album.model.PagedResult;
import com.sollenex.android.community.draftbox.entity.DraftListEntity;
import com.sollenex.android.community.model.AnchorLiveState;
import com.sollenex.android.community.model.AudioInfoDto;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.BonusReceiver;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.FindFriendCateGory;
import com.sollenex.android.community.model.FollowPersonBean;
import com.sollenex.android.community.model.FollowersWindowShow;
import com.sollenex.android.community.model.HotAudio;
import com.sollenex.android.community.model.HotEventPushData;
import com.sollenex.android.community.model.HotTopic;
import com.sollenex.android.community.model.HotTopicNew;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.model.LikeReceiveGroup;
import com.sollenex.business.community.model.LiveNews;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.RoadShowFetchData;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.android.community.model.StatusRecommend;
import com.sollenex.android.community.model.TagTopic;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserHotLabelTimeLine;
import com.sollenex.android.community.model.UserNotification;
import com.sollenex.android.community.model.UserProfileHotLabelInfo;
import com.sollenex.android.community.model.UserTimeline;
import com.sollenex.android.community.model.VotePollData;
import com.sollenex.android.community.timeline.TimelineCategory;
import com.sollenex.android.community.timeline.promotion.AdCardConverter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.LivePredictionModel;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.android.cube.model.TopicModel;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.TimeoutPolicy;
import com.sollenex.android.stockmodule.model.ShortStock;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.Stock;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so nothing is kept between calls. Each method looks up the HTTP service
 * through FoundationConfig.getInstance() when it runs, so that singleton must be set up before any
 * request is built here.
 */
public class CommunityHttpApi {

    /**
     * Home timeline request whose path depends on v9. The body goes through the anonymous parser
     * below, which returns a StatusArrayList holding the statuses and the paging cursors. A zero
     * sinceId, maxId, groupId or page and an empty source each become a null entry in the map, not
     * "0" or "".
     */
    public HttpRequest<ArrayList<Status>> fetchHomeTimeline(String source, long sinceId, long maxId,
                                                            int count, long groupId, int page, boolean v9, int subType, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        // TextUtils.isEmpty is true for both null and "", so either one stores a null value under
        // "source".
        params.put("source", TextUtils.isEmpty(source) ? null : source);
        params.put("since_id", sinceId == 0L ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0L ? null : String.valueOf(maxId));
        // count is sent as given, with no zero check, so 0 goes out as "0".
        params.put("count", String.valueOf(count));
        params.put("usergroup_id", groupId == 0L ? null : String.valueOf(groupId));
        params.put("page", page != 0 ? String.valueOf(page) : null);
        // Fixed at "1" here, while the user timeline, mention, search and stock timeline calls
        // pick this value from NetworkUtil.isWifi().
        params.put("filter_retweet_text", "1");
        // sub_type is added only when source is exactly "user". The literal is the receiver of
        // equals, so a null source is simply false. Any subType other than 1, 2 or 3, for example
        // 0, adds no sub_type key.
        if ("user".equals(source)) {
            switch (subType) {
                case 1:
                    params.put("sub_type", "original");
                    break;

                case 2:
                    params.put("sub_type", "long_article");
                    break;

                case 3:
                    params.put("sub_type", "column");
                    break;
            }
        }
        // For example v9 = true selects "/v9/statuses/home_timeline" and false selects the v4
        // path. Parameters and parsing are the same either way.
        String url = v9 ? "/v9/statuses/home_timeline" : "/v4/statuses/home_timeline";
        // The fourth argument is the body parser. Its parse(String) result is the value the
        // request hands to the listener.
        return FoundationConfig.getInstance().getHttpService().get(url, params, listener, new ErrorListener() {
            @Override
            public Object parse(String body) {
                return parseHomeTimeline(body);
            }

            // Repeats the steps of the outer private parseHomeTimeline. This inner copy is the one
            // fetchHomeTimeline uses, so a change in how home timeline bodies are read must be
            // made in both.
            public StatusArrayList parseHomeTimeline(String body) {
                // Reads the whole body as a JsonObject first, so each key can be tested with has
                // before it is converted.
                JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                StatusArrayList statusList = new StatusArrayList();
                // When "home_timeline" is missing the list stays empty, but the cursor keys below
                // are still copied.
                if (root.has("home_timeline")) {
                    // The anonymous TypeToken subclass keeps the generic type ArrayList<Status> at
                    // runtime, so Gson builds Status elements instead of generic maps.
                    Type type = new TypeToken<ArrayList<Status>>() {
                    }.getType();
                    statusList.addAll((ArrayList) GsonHolder.getGson().fromJson(root.get("home_timeline"), type));
                }
                // Each cursor is copied only when its key is present. getAsLong throws if the
                // value cannot be read as a number, which fails the whole parse.
                if (root.has("next_max_id")) {
                    statusList.setNextMaxId(root.get("next_max_id").getAsLong());
                }
                if (root.has("next_since_id")) {
                    statusList.setNextSinceId(root.get("next_since_id").getAsLong());
                }
                if (root.has("next_id")) {
                    statusList.setNextId(root.get("next_id").getAsLong());
                }
                // Runs after the list and the cursors are filled, so StatusUtil.applyExtras
                // receives the complete list together with the root object it came from.
                StatusUtil.applyExtras(statusList, root);
                return statusList;
            }
        });
    }

    /**
     * Always uses the v4 home timeline path. Unlike fetchHomeTimeline, sub_type is a free string
     * sent whenever it is non-empty, whatever the source. usergroup_id is added only for a
     * positive groupId, so a negative id is dropped instead of being sent.
     */
    public HttpRequest<ArrayList<Status>> fetchHomeTimelineBySource(long sinceId, long maxId, int page, int count,
                                                                    long groupId, String source, String subType, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("since_id", sinceId == 0L ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0L ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("page", page == 0 ? null : String.valueOf(page));
        params.put("source", TextUtils.isEmpty(source) ? null : source);
        params.put("filter_retweet_text", "1");
        if (!TextUtils.isEmpty(subType)) {
            params.put("sub_type", subType);
        }
        if (groupId > 0L) {
            params.put("usergroup_id", String.valueOf(groupId));
        }

        // The lambda hands the body to the private parseHomeTimeline of this class, not to the
        // anonymous copy inside fetchHomeTimeline.
        return FoundationConfig.getInstance().getHttpService()
                .get("/v4/statuses/home_timeline", params, listener, (body) -> parseHomeTimeline(body));
    }

    /**
     * Body parser for fetchHomeTimelineBySource. It converts "home_timeline" into Status entries,
     * copies next_max_id, next_since_id and next_id when present, and then runs
     * StatusUtil.applyExtras on the list and the root.
     */
    private StatusArrayList parseHomeTimeline(String body) {
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        StatusArrayList statusList = new StatusArrayList();
        if (root.has("home_timeline")) {
            // Same TypeToken pattern as above: without it Gson would not know the list elements
            // are Status.
            Type type = new TypeToken<ArrayList<Status>>() {
            }.getType();
            statusList.addAll((ArrayList) GsonHolder.getGson().fromJson(root.get("home_timeline"), type));
        }
        if (root.has("next_max_id")) {
            statusList.setNextMaxId(root.get("next_max_id").getAsLong());
        }
        if (root.has("next_since_id")) {
            statusList.setNextSinceId(root.get("next_since_id").getAsLong());
        }
        if (root.has("next_id")) {
            statusList.setNextId(root.get("next_id").getAsLong());
        }
        StatusUtil.applyExtras(statusList, root);
        return statusList;
    }

    /**
     * Takes no parameters and passes a null map. The ResponseParser gets only the list type, with
     * no key, unlike the keyed parsers used elsewhere.
     */
    public HttpRequest<ArrayList<FollowPersonBean>> fetchSpecialFollows(ResponseListener<ArrayList<FollowPersonBean>> listener) {
        Type type = new TypeToken<ArrayList<FollowPersonBean>>() {
        }.getType();
        ResponseParser<ArrayList<FollowPersonBean>> parser = new ResponseParser<ArrayList<FollowPersonBean>>(type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/special_follow", null, listener, parser);
    }

    /**
     * Both ids are sent as decimal text even when they are 0. The Boolean result comes from a
     * ResponseParser given the key "success".
     */
    public HttpRequest<Boolean> fetchRemindStatus(long uid, long followId, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap();
        params.put("user_id", String.valueOf(uid));
        params.put("target_user_id", String.valueOf(followId));
        return FoundationConfig.getInstance().getHttpService()
                .get("/friendships/get_remind", params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * POST counterpart of fetchRemindStatus, on a different path. type is sent as its integer
     * text, for example 2 becomes "2".
     */
    public HttpRequest<Boolean> setRemindStatus(long uid, long targetUid, int type, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap();
        params.put("user_id", String.valueOf(uid));
        params.put("target_user_id", String.valueOf(targetUid));
        params.put("type", String.valueOf(type));
        return FoundationConfig.getInstance().getHttpService()
                .post("/friendships/remind", params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Hashtag status page. tag is stored as given, null included, and zero cursors become null
     * entries. The anonymous parser reads "list" rather than "home_timeline" and does not call
     * StatusUtil.applyExtras.
     */
    public HttpRequest<ArrayList<Status>> fetchExcellentHashtagStatuses(String topicName, long sinceId, long maxId, int count, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("tag", topicName);
        params.put("count", String.valueOf(count));
        params.put("since_id", sinceId == 0L ? null : String.valueOf(sinceId));
        params.put("max_id", maxId != 0L ? String.valueOf(maxId) : null);

        return FoundationConfig.getInstance().getHttpService()
                .get("/statuses/hashtag/excellent_status", params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseExcellentStatuses(body);
                    }

                    // Builds a StatusArrayList the same way as the home timeline parser: statuses
                    // from "list", then each cursor key that is present.
                    public StatusArrayList parseExcellentStatuses(String body) {
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        StatusArrayList statusList = new StatusArrayList();
                        // A body without "list" yields an empty StatusArrayList, but any cursor
                        // keys present are still applied.
                        if (root.has("list")) {
                            Type type = new TypeToken<ArrayList<Status>>() {
                            }.getType();
                            statusList.addAll((ArrayList) GsonHolder.getGson().fromJson(root.get("list"), type));
                        }
                        if (root.has("next_max_id")) {
                            statusList.setNextMaxId(root.get("next_max_id").getAsLong());
                        }
                        if (root.has("next_since_id")) {
                            statusList.setNextSinceId(root.get("next_since_id").getAsLong());
                        }
                        if (root.has("next_id")) {
                            statusList.setNextId(root.get("next_id").getAsLong());
                        }
                        return statusList;
                    }
                });
    }

    /**
     * Cursor-based user timeline. It passes screenName null and page 0, so "page" becomes a null
     * entry, and the chain ends in requestUserTimeline with apiSource null.
     */
    public HttpRequest<UserTimeline> fetchUserTimeline(String source, long uid, int type, long sinceId, long maxId, int count, ResponseListener<UserTimeline> listener) {
        return this.fetchUserTimelineByScreenName(source, uid, (String) null, type, sinceId, maxId, count, 0, listener);
    }

    /**
     * Page-based user timeline. The cursors are fixed at 0, which requestUserTimeline turns into
     * null entries, and "_source" is built from a null apiSource.
     */
    public HttpRequest<UserTimeline> fetchUserTimelineByPage(String source, long uid, int type, int count, int page, ResponseListener<UserTimeline> listener) {
        return this.fetchUserTimelineBySource(source, uid, type, count, page, null, listener);
    }

    /**
     * Same as fetchUserTimelineByPage, except that the caller chooses apiSource, which becomes the
     * "_source" value.
     */
    public HttpRequest<UserTimeline> fetchUserTimelineBySource(String source, long uid, int type, int count, int page, String apiSource, ResponseListener<UserTimeline> listener) {
        return this.requestUserTimeline(source, uid, null, type, 0L, 0L, count, page, apiSource, listener);
    }

    /**
     * Forwards to requestHotsBySymbol in the same argument order. count is sent under the key
     * "size".
     */
    public HttpRequest<UserHotLabelTimeLine> fetchUserHotLabelTimeline(long uid, String symbol, int page, int count, ResponseListener<UserHotLabelTimeLine> listener) {
        return this.requestHotsBySymbol(uid, symbol, page, count, listener);
    }

    /**
     * Private middle step of the cursor chain. Its only caller in this class, fetchUserTimeline,
     * passes a null screenName, so the user is identified by user_id.
     */
    private HttpRequest<UserTimeline> fetchUserTimelineByScreenName(String source, long uid, String screenName, int type, long sinceId, long maxId, int count, int page, ResponseListener<UserTimeline> listener) {
        return this.requestUserTimeline(source, uid, screenName, type, sinceId, maxId, count, page, null, listener);
    }

    /**
     * Shared builder for every user timeline entry point. The user can be named by user_id, where
     * 0 becomes null, or by screen_name. The response is mapped to UserTimeline by a
     * ResponseParser given only the class.
     */
    private HttpRequest<UserTimeline> requestUserTimeline(String source, long uid, String screenName, int type, long sinceId, long maxId, int count, int page, String apiSource, ResponseListener<UserTimeline> listener) {
        Map<String, String> params = new HashMap();
        params.put("user_id", uid == 0L ? null : String.valueOf(uid));
        params.put("screen_name", screenName);
        params.put("since_id", sinceId == 0L ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0L ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("page", page == 0 ? null : String.valueOf(page));
        // type is sent in every case, 0 included, because it has no zero check.
        params.put("type", String.valueOf(type));
        // Decided each time a request is built: on Wi-Fi the entry is null, on any other
        // connection it is "1". The same call can therefore send different parameters as the
        // connection changes.
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        // apiSource goes through String.valueOf before it is stored.
        params.put("_source", String.valueOf(apiSource));
        // source is added only when non-empty. Otherwise the key is left out of the map, unlike
        // the null entries stored above.
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        return FoundationConfig.getInstance().getHttpService()
                .get("/v4/statuses/user_timeline", params, listener, new ResponseParser(UserTimeline.class));
    }

    /**
     * Hot posts of one user for one symbol. page 0 becomes a null entry, size is always sent, and
     * the result is a UserHotLabelTimeLine.
     */
    private HttpRequest<UserHotLabelTimeLine> requestHotsBySymbol(long uid, String symbol, int page, int size, ResponseListener<UserHotLabelTimeLine> listener) {
        Map<String, String> params = new HashMap();
        params.put("user_id", uid == 0L ? null : String.valueOf(uid));
        params.put("symbol", symbol);
        params.put("page", page != 0 ? String.valueOf(page) : null);
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService()
                .get("/statuses/user_timeline/hots_by_symbol", params, listener, new ResponseParser(UserHotLabelTimeLine.class));
    }

    /**
     * Unread check for the home timeline. since_id is sent even when it is 0, unlike the
     * zero-to-null rule of the fetch calls above. usergroup_id is added only for a positive
     * groupId. The body is kept as a raw JsonObject.
     */
    public HttpRequest<JsonObject> fetchUnreadTimeline(long sinceId, String filter, long groupId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap();
        params.put("since_id", String.valueOf(sinceId));
        params.put("source", filter);
        if (groupId > 0L)
            params.put("usergroup_id", String.valueOf(groupId));
        return FoundationConfig.getInstance().getHttpService()
                .get("/statuses/home_timeline/unread", params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Mentions list. The ResponseParser is keyed "statuses" with type ArrayList<Status>, and
     * filter_retweet_text follows the Wi-Fi rule.
     */
    public HttpRequest<ArrayList<Status>> fetchMentions(long sinceId, long maxId, int count, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("since_id", sinceId == 0L ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0L ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        Type type = new TypeToken<ArrayList<Status>>() {
        }.getType();
        ResponseParser<ArrayList<Status>> parser = new ResponseParser("statuses", type);

        return FoundationConfig.getInstance().getHttpService().get("/statuses/mentions", params, listener, parser);
    }

    /**
     * Publishes a new status as a form POST. Each boolean is sent as "true" or "false".
     * firstPosted is sent as "right", location as "card_type", locationInfo as "card_param" and
     * structJson as "module_id".
     */
    public HttpRequest<Status> postStatus(String title, String text, String structJson, String location, String locationInfo, boolean firstPosted, boolean original, boolean isPrivate, boolean legalUserVisible, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap();
        params.put("title", title);
        params.put("status", text);
        params.put("module_id", structJson);
        // The device string is the model and the brand joined by an underscore. For example, model
        // "X1" and brand "acme" give "X1_acme".
        params.put("device", String.format("%s_%s", android.os.Build.MODEL, android.os.Build.BRAND));
        params.put("card_type", location);
        params.put("card_param", locationInfo);
        params.put("right", firstPosted ? "true" : "false");
        params.put("original", original ? "true" : "false");
        params.put("legal_user_visible", legalUserVisible ? "true" : "false");
        params.put("is_private", isPrivate ? "true" : "false");
        return FoundationConfig.getInstance().getHttpService().post("/statuses/update",
                params, listener, new ResponseParser(Status.class));
    }

    /**
     * Edits an existing status by id. multiPic is sent as "ss_multi_pic" and showCoverPic as
     * "show_cover_pic", both as "true" or "false"; coverPic is passed through unchanged.
     */
    public HttpRequest<Status> editStatus(long statusId, String title, String text, boolean original, String coverPic, boolean showCoverPic, boolean multiPic, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap();
        params.put("title", title);
        params.put("status", text);
        params.put("id", String.valueOf(statusId));
        params.put("original", original ? "true" : "false");
        params.put("cover_pic", coverPic);
        params.put("show_cover_pic", showCoverPic ? "true" : "false");
        params.put("ss_multi_pic", multiPic ? "true" : "false");

        return FoundationConfig.getInstance().getHttpService().post("/statuses/edit",
                params, listener, new ResponseParser(Status.class));
    }

    /**
     * Replaces the text of a comment. The id goes under "id" and the new content under "text", and
     * the server reply is mapped to Comment.
     */
    public HttpRequest<Comment> editComment(long commentId, String text, ResponseListener<Comment> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(commentId));
        params.put("text", text);
        return FoundationConfig.getInstance().getHttpService()
                .post("/comments/edit", params, listener, new ResponseParser(Comment.class));
    }

    /**
     * Sends raw text to the text_parse endpoint and returns the reply as a JsonObject without
     * mapping it to a model.
     */
    public HttpRequest<JsonObject> parseStatusText(String text, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        return FoundationConfig.getInstance().getHttpService().post("/statuses/client/text_parse",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * boardcast is sent under "forward" as its integer text. "device" is sent on every repost,
     * while postReply sends it only when forwarding.
     */
    public HttpRequest<Status> repostStatus(long id, String status, int boardcast, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        params.put("status", status);
        params.put("forward", String.valueOf(boardcast));
        params.put("device", String.format("%s_%s", android.os.Build.MODEL, android.os.Build.BRAND));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/repost",
                params, listener, new ResponseParser(Status.class));
    }

    /**
     * Single status lookup. card_addition is "1" or "0"; _src and _source are passed through and
     * may be null. The anonymous parser maps the body to Status and then runs
     * StatusUtil.applyExtras.
     */
    public HttpRequest<Status> fetchStatus(long id, boolean cardAddition, String src, String apiSource, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        params.put("card_addition", cardAddition ? "1" : "0");
        params.put("_src", src);
        params.put("_source", apiSource);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/show",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseStatus(body);
                    }

                    // Converts the body to a JsonObject first and then to Status from that tree,
                    // so the same tree can be passed to StatusUtil.applyExtras without parsing the
                    // text twice.
                    public Status parseStatus(String body) {
                        JsonObject statusJson = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        Type type = new TypeToken<Status>() {
                        }.getType();
                        Status parsedStatus = GsonHolder.getGson().fromJson(statusJson, type);
                        StatusUtil.applyExtras(parsedStatus, statusJson);
                        return parsedStatus;
                    }
                });
    }

    /**
     * Detail view on the pretty_show path. The body is mapped straight to Status by
     * ResponseParser, with no applyExtras step.
     */
    public HttpRequest<Status> fetchStatusDetail(long id, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/pretty_show",
                params, listener, new ResponseParser(Status.class));
    }

    /**
     * The comment id is sent under "comment_id", while the status lookups use "id".
     */
    public HttpRequest<Comment> fetchCommentDetail(long id, ResponseListener<Comment> listener) {
        Map<String, String> params = new HashMap();
        params.put("comment_id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().get("/comments/pretty_show",
                params, listener, new ResponseParser(Comment.class));
    }

    /**
     * Same as fetchStatus with apiSource null.
     */
    public HttpRequest<Status> fetchStatusWithCard(long id, boolean cardAddition, String src, ResponseListener<Status> listener) {
        return this.fetchStatus(id, cardAddition, src, null, listener);
    }

    /**
     * The id is part of the path, so 42 becomes "/statuses/destroy/42". The form map is null.
     */
    public HttpRequest<RequestResult2> deleteStatus(long id, ResponseListener<RequestResult2> listener) {
        return FoundationConfig.getInstance().getHttpService().post("/statuses/destroy/" + id,
                null, listener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Deletes a comment, as deleteStatus deletes a status.
     */
    public HttpRequest<RequestResult2> deleteComment(long id, ResponseListener<RequestResult2> listener) {
        // The id becomes a path segment the same way, so 7 becomes "/comments/destroy/7", and no
        // form map is sent.
        return FoundationConfig.getInstance().getHttpService().post("/comments/destroy/" + id,
                null, listener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Reply to a status. cid 0 becomes null. forward is "1" or "0", split is always "true", and
     * device is filled only when boardcast is true, otherwise it is null.
     */
    public HttpRequest<Comment> postReply(long id, long cid, String comment, boolean boardcast, ResponseListener<Comment> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        params.put("cid", cid == 0L ? null : String.valueOf(cid));
        params.put("comment", comment);
        params.put("forward", String.valueOf(boardcast ? 1 : 0));
        params.put("split", String.valueOf(true));
        // For example, with boardcast true, model "X1" and brand "acme" the device value is
        // "X1_acme".
        params.put("device", boardcast ? String.format("%s_%s", android.os.Build.MODEL, android.os.Build.BRAND) : null);
        return FoundationConfig.getInstance().getHttpService().post("/statuses/reply",
                params, listener, new ResponseParser(Comment.class));
    }

    /**
     * Same path as postReply, but split is caller-controlled and answer, charge and qtype (from
     * answerId) are added. Each boolean goes through String.valueOf, giving "true" or "false".
     */
    public HttpRequest<Comment> postReplyWithOptions(long id, long cid, String comment, boolean boardcast, boolean split, boolean answer, boolean charge, String answerId, ResponseListener<Comment> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        params.put("cid", cid == 0L ? null : String.valueOf(cid));
        params.put("comment", comment);
        params.put("forward", String.valueOf(boardcast ? 1 : 0));
        params.put("split", split ? String.valueOf(true) : String.valueOf(false));
        params.put("answer", answer ? String.valueOf(true) : String.valueOf(false));
        params.put("charge", charge ? String.valueOf(true) : String.valueOf(false));
        params.put("qtype", answerId);
        params.put("device", boardcast ? String.format("%s_%s", android.os.Build.MODEL, android.os.Build.BRAND) : null);
        return FoundationConfig.getInstance().getHttpService().post("/statuses/reply",
                params, listener, new ResponseParser(Comment.class));
    }

    /**
     * Received likes. since_id and max_id are both sent as given, zeros included. The anonymous
     * parser builds a LikeReceiveGroup from "items" and copies next_max_id and next_id, but not
     * next_since_id.
     */
    public HttpRequest<ArrayList<LikeReceive>> fetchLikeReceives(long endId, long maxId, int count, ResponseListener<ArrayList<LikeReceive>> listener) {
        Map<String, String> params = new HashMap();
        params.put("since_id", String.valueOf(endId));
        params.put("max_id", String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        return FoundationConfig.getInstance().getHttpService().get("/comments/like/receive",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseLikeReceives(body);
                    }

                    public LikeReceiveGroup parseLikeReceives(String body) {
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);

                        LikeReceiveGroup group = new LikeReceiveGroup();
                        // Without "items" the group stays empty while the two cursors are still
                        // copied when present.
                        if (root.has("items")) {
                            Type type = new TypeToken<ArrayList<LikeReceive>>() {
                            }.getType();
                            group.addAll((ArrayList) GsonHolder.getGson().fromJson(root.get("items"), type));
                        }
                        if (root.has("next_max_id")) {
                            group.setNextMaxId(root.get("next_max_id").getAsLong());
                        }
                        if (root.has("next_id")) {
                            group.setNextId(root.get("next_id").getAsLong());
                        }
                        return group;
                    }
                });
    }

    /**
     * Newest received like. A ResponseParser keyed "like_receive_last" maps that entry to
     * UserNotification.
     */
    public HttpRequest<UserNotification> fetchLikeReceiveLast(ResponseListener<UserNotification> listener) {
        Type type = new TypeToken<UserNotification>() {
        }.getType();
        return FoundationConfig.getInstance().getHttpService().get("/comments/like/receive_last",
                null, listener, new ResponseParser("like_receive_last", type));
    }

    /**
     * Status like. The reply is a raw JsonObject, whereas likeComment maps its reply to
     * RequestResult2.
     */
    public HttpRequest<JsonObject> likeStatus(long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/like",
                params, listener, new ResponseParser(JsonObject.class));
    }


    /**
     * Likes a comment, as likeStatus likes a status.
     */
    public HttpRequest<RequestResult2> likeComment(long id, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/comments/like",
                params, listener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Reverses likeComment on the unlike path, with the same id field and result type.
     */
    public HttpRequest<RequestResult2> unlikeComment(long id, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/comments/unlike",
                params, listener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Reverses likeStatus. The reply is again a raw JsonObject.
     */
    public HttpRequest<JsonObject> unlikeStatus(long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/unlike",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Goes to the symbol search path through searchSymbolStatuses with uid fixed at 0, so "uid"
     * becomes a null entry. All other arguments are passed through in order.
     */
    public HttpRequest<ArrayList<Status>> searchStatusesWithFilters(String query, String symbol, String filterText,
                                                                    int page, int count, long lastId, String sort, boolean highlight,
                                                                    int hasComment, ResponseListener<ArrayList<Status>> listener) {
        return searchSymbolStatuses(query, 0L, symbol, filterText, page, count, lastId, sort, highlight, hasComment, listener);
    }

    /**
     * Newest-first search: query under "q", no symbol or source, lastId -1 so last_id is null,
     * sort "time", highlight on. hasComment becomes -1 through searchStatuses, so no "type" key is
     * sent.
     */
    public HttpRequest<ArrayList<Status>> fetchLatestSearchStatuses(
            String query, long uid, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        return searchStatuses(query, uid, null, null, page, count, -1, "time", true, listener);
    }

    /**
     * The query is passed in the symbol slot with q null, so the text is sent as "symbol". Because
     * symbol is then non-empty, the parser also runs StatusUtil.applyTimelineExtras.
     */
    public HttpRequest<ArrayList<Status>> fetchUserSearchStatuses(
            String query, long uid, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        return searchStatuses(null, uid, query, null, page, count, -1, "time", true, listener);
    }

    /**
     * Fixes hasComment at -1, so the request carries no "type" key.
     */
    public HttpRequest<ArrayList<Status>> searchStatuses(String query, long uid, String symbol,
                                                         String filterText, int page, int count, long lastId, String sort, boolean highlight,
                                                         ResponseListener<ArrayList<Status>> listener) {
        return searchStatusesByType(query, uid, symbol, -1, filterText, page, count, lastId, sort, highlight, listener);
    }

    /**
     * General status search. page is always sent, comment is fixed at "0" and filter_text at "1".
     * lastId -1 means no cursor, while any other value, 0 included, is sent. The anonymous parser
     * returns a StatusArrayList and may mark the end of paging.
     */
    public HttpRequest<ArrayList<Status>> searchStatusesByType(String query, long uid, String symbol, int hasComment,
                                                               String filterText, int page, int count, long lastId, String sort, boolean highlight,
                                                               ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("q", query);
        params.put("page", String.valueOf(page));
        params.put("uid", uid == 0L ? null : String.valueOf(uid));
        params.put("source", filterText);
        params.put("count", String.valueOf(count));
        params.put("sort", sort);
        params.put("comment", "0");
        params.put("symbol", symbol);
        params.put("filter_text", "1");
        // For example, lastId -1 stores null and lastId 0 stores "0", so 0 is not treated as empty
        // here.
        params.put("last_id", lastId != -1L ? String.valueOf(lastId) : null);
        params.put("hl", highlight ? "1" : "0");
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        // hasComment -1 adds nothing; 0, 1 and any other value of 0 or more are sent as "type".
        if (hasComment > -1) {
            params.put("type", String.valueOf(hasComment));
        }
        return FoundationConfig.getInstance().getHttpService().get("/statuses/search",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseSearchStatuses(body);
                    }

                    // Builds each Status from an element of "list", marks hot entries, stamps the
                    // search query id, then decides whether paging has ended.
                    public StatusArrayList parseSearchStatuses(String body) {
                        StatusArrayList statusList = new StatusArrayList();
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        // Gson's getAsJsonArray returns null when "list" is missing, which is why
                        // the loop is guarded. An empty array also skips it.
                        JsonArray arrays = root.getAsJsonArray("list");
                        if (arrays != null && arrays.size() > 0) {
                            for (int i = 0; i < arrays.size(); i++) {
                                JsonObject objElement = arrays.get(i).getAsJsonObject();
                                Status status = GsonHolder.getGson().fromJson(objElement, Status.class);
                                // Entries whose "hot" flag is true get mark 9999. Every entry gets
                                // the "query_id" of the root, not a per-item value.
                                if (JsonFieldReader.getBoolean(objElement, "hot", false)) {
                                    status.setMark(9999);
                                }
                                status.setQueryId(JsonFieldReader.getLong(root, "query_id"));
                                statusList.add(status);
                            }
                        }
                        // Paging ends when nothing came back, when the requested page equals
                        // maxPage, or when maxPage is 0. For example, page 3 with maxPage 3 sets
                        // next max id to -1, while page 2 with maxPage 3 and some items leaves it
                        // unchanged.
                        int maxPage = JsonFieldReader.getInt(root, "maxPage");
                        // page is the enclosing method's parameter, captured by the anonymous
                        // class.
                        if (statusList.size() == 0 || page == maxPage || maxPage == 0) {
                            statusList.setNextMaxId(-1L);
                        }
                        // The extra timeline pass runs only for searches that carry a symbol,
                        // including fetchUserSearchStatuses, which puts its query there.
                        if (!TextUtils.isEmpty(symbol)) {
                            StatusUtil.applyTimelineExtras(statusList, root);
                        }
                        return statusList;
                    }
                });
    }

    /**
     * Sends the same parameters as searchStatusesByType to the symbol search path, and parses with
     * the same steps: hot mark 9999, root query_id, and the paging end rule.
     */
    public HttpRequest<ArrayList<Status>> searchSymbolStatuses(String query, long uid, String symbol, String filterText, int page, int count, long lastId, String sort, boolean highlight, int hasComment, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("q", query);
        params.put("page", String.valueOf(page));
        params.put("uid", uid == 0L ? null : String.valueOf(uid));
        params.put("source", filterText);
        params.put("count", String.valueOf(count));
        params.put("sort", sort);
        params.put("comment", "0");
        params.put("symbol", symbol);
        params.put("filter_text", "1");
        params.put("last_id", lastId != -1L ? String.valueOf(lastId) : null);
        params.put("hl", highlight ? "1" : "0");
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        if (hasComment > -1) {
            params.put("type", String.valueOf(hasComment));
        }

        return FoundationConfig.getInstance().getHttpService().get("/query/v1/symbol/search/status",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseSymbolStatuses(body);
                    }

                    public StatusArrayList parseSymbolStatuses(String body) {
                        StatusArrayList statusList = new StatusArrayList();
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        JsonArray arrays = root.getAsJsonArray("list");
                        // The null check is part of the loop condition, so a missing "list" runs
                        // zero iterations and the list stays empty.
                        for (int i = 0; arrays != null && i < arrays.size(); i++) {
                            JsonObject objElement = arrays.get(i).getAsJsonObject();
                            Status status = GsonHolder.getGson().fromJson(objElement, Status.class);
                            if (JsonFieldReader.getBoolean(objElement, "hot", false)) {
                                status.setMark(9999);
                            }
                            status.setQueryId(JsonFieldReader.getLong(root, "query_id"));
                            statusList.add(status);
                        }

                        int maxPage = JsonFieldReader.getInt(root, "maxPage");
                        // Same end rule as the general search: for example page 1 with maxPage 1
                        // sets next max id to -1.
                        if (statusList.size() == 0 || page == maxPage || maxPage == 0) {
                            statusList.setNextMaxId(-1L);
                        }
                        if (!TextUtils.isEmpty(symbol)) {
                            StatusUtil.applyTimelineExtras(statusList, root);
                        }
                        return statusList;
                    }
                });
    }

    /**
     * Recommended posts for a symbol. size is sent as "count", and sinceId -1 makes last_id null.
     * The reply's "data" array is parsed into StatusRecommend groups, each with its own meta and
     * status list.
     */
    public HttpRequest<ArrayList<StatusRecommend>> fetchRecommendStatuses(String symbol, int page, int size, long sinceId, String sort, ResponseListener<ArrayList<StatusRecommend>> listener) {
        Map<String, String> params = new HashMap();
        params.put("symbol", symbol);
        params.put("sort", sort);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(size));
        params.put("last_id", sinceId != -1L ? String.valueOf(sinceId) : null);

        return FoundationConfig.getInstance().getHttpService().get("/query/v1/symbol/recommend/status",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseRecommendStatuses(body);
                    }

                    // Returns the groups themselves, not a flat list. The statuses inside each
                    // group are changed in place.
                    public ArrayList<StatusRecommend> parseRecommendStatuses(String body) {
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        Type type = new TypeToken<ArrayList<StatusRecommend>>() {
                        }.getType();
                        ArrayList<StatusRecommend> recommendGroups = (ArrayList<StatusRecommend>) GsonHolder.getGson().fromJson(root.get("data"), type);

                        // Visits every group and every status in it, skipping null lists and null
                        // statuses. Hot statuses get mark 9999. queryId comes from the group's own
                        // meta, so statuses in different groups can carry different query ids.
                        for (int i = 0; i < recommendGroups.size(); i++) {
                            List<Status> timelineItem = recommendGroups.get(i).getList();
                            if (timelineItem != null) {
                                StatusRecommend.Meta meta = recommendGroups.get(i).getMeta();
                                for (int m = 0; m < timelineItem.size(); m++) {
                                    Status status = timelineItem.get(m);
                                    if (status != null) {
                                        if (status.isHot()) {
                                            status.setMark(9999);
                                        }
                                        // A group without meta leaves its statuses' query id as
                                        // Gson built them.
                                        if (meta != null) {
                                            status.setQueryId(meta.queryId);
                                        }
                                    }
                                }
                            }
                        }
                        return recommendGroups;
                    }
                });
    }

    /**
     * Following-feed posts for a symbol. size is sent as "size" here rather than "count", and the
     * "data" groups are walked with the same hot-mark and meta query id steps as
     * fetchRecommendStatuses.
     */
    public HttpRequest<ArrayList<StatusRecommend>> fetchFollowingSymbolStatuses(String symbol, int page, int size, ResponseListener<ArrayList<StatusRecommend>> listener) {
        Map<String, String> params = new HashMap();
        params.put("symbol", symbol);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        return FoundationConfig.getInstance().getHttpService().get("/query/v1/symbol/following/status",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseFollowingStatuses(body);
                    }

                    // Same group walk as parseRecommendStatuses: statuses are changed in place and
                    // the group list is returned.
                    public ArrayList<StatusRecommend> parseFollowingStatuses(String body) {
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        Type type = new TypeToken<ArrayList<StatusRecommend>>() {
                        }.getType();
                        ArrayList<StatusRecommend> recommendGroups = (ArrayList<StatusRecommend>) GsonHolder.getGson().fromJson(root.get("data"), type);

                        for (int i = 0; i < recommendGroups.size(); i++) {
                            List<Status> timelineItem = recommendGroups.get(i).getList();
                            if (timelineItem != null) {
                                StatusRecommend.Meta meta = recommendGroups.get(i).getMeta();
                                for (int m = 0; m < timelineItem.size(); m++) {
                                    Status status = timelineItem.get(m);
                                    if (status != null) {
                                        if (status.isHot()) {
                                            status.setMark(9999);
                                        }
                                        if (meta != null) {
                                            status.setQueryId(meta.queryId);
                                        }
                                    }
                                }
                            }
                        }
                        return recommendGroups;
                    }
                });
    }

    /**
     * Combined search. It passes a full https URL where the other methods pass a relative path.
     * q_fils is sent as "symbol", filter_tab as "tabId" and query_id as "sortId"; page and count
     * are always sent.
     */
    public HttpRequest<SearchInfo> searchAll(String q, String q_fils, int filter_tab, String query_id, int page, int count, ResponseListener<SearchInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("symbol", q_fils);
        params.put("tabId", String.valueOf(filter_tab));
        params.put("sortId", query_id);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return FoundationConfig.getInstance().getHttpService().get("https://api.forum-app.example/query/v1/search/all", params, listener, (body) -> parseSearchAll(body));
    }

    /**
     * Reads groups only when the root has "code" equal to 200 and a "data" array. Otherwise, or
     * with no data, it returns the same empty SearchInfo. Each group's "name" picks which setters
     * get its list, meta, tag, advert or live parts, and groups with other names are ignored.
     */
    private SearchInfo parseSearchAll(String body) {
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        SearchInfo searchInfo = new SearchInfo();
        // A missing code or any code other than 200 skips parsing. getAsInt throws if "code" is
        // not numeric.
        if (root.has("code") && root.get("code").getAsInt() == 200) {
            if (root.has("data")) {
                JsonArray arrays = GsonHolder.getGson().fromJson(root.get("data"), JsonArray.class);
                for (int i = 0; i < arrays.size(); i++) {
                    JsonObject objElement = arrays.get(i).getAsJsonObject();
                    // The literal is the receiver of equals, so a group with no name matches no
                    // branch and is skipped.
                    if ("股票".equals(JsonFieldReader.getString(objElement, "name"))) {
                        // This first branch alone reads the "advert" and "tag" parts, besides its
                        // list, meta and live parts.
                        if (objElement.has("advert")) {
                            searchInfo.setAdvert(GsonHolder.getGson().fromJson(objElement.get("advert"), SearchAdVert.class));
                        }
                        if (objElement.has("list")) {
                            // The list of this branch is read as Stock elements.
                            Type type = new TypeToken<ArrayList<Stock>>() {
                            }.getType();
                            searchInfo.setStockList((ArrayList) GsonHolder.getGson().fromJson(objElement.get("list"), type));
                        }
                        if (objElement.has("meta")) {
                            searchInfo.setStockMeta(GsonHolder.getGson().fromJson(objElement.get("meta"), SearchMeta.class));
                        }
                        if (objElement.has("tag")) {
                            searchInfo.setStockTag(GsonHolder.getGson().fromJson(objElement.get("tag"), SearchTag.class));
                        }
                        // Both this branch and the next one call setLiveSearch, so if both groups
                        // carry "live", the one later in "data" wins.
                        if (objElement.has("live")) {
                            searchInfo.setLiveSearch((LiveSearchModel) GsonHolder.getGson().fromJson(objElement.get("live"), LiveSearchModel.class));
                        }
                    } else if ("用户".equals(JsonFieldReader.getString(objElement, "name"))) {
                        if (objElement.has("list")) {
                            // The list of this branch is read as User elements.
                            Type type = new TypeToken<ArrayList<User>>() {
                            }.getType();
                            searchInfo.setUserList((ArrayList) GsonHolder.getGson().fromJson(objElement.get("list"), type));
                        }
                        if (objElement.has("meta")) {
                            searchInfo.setUserMeta(GsonHolder.getGson().fromJson(objElement.get("meta"), SearchMeta.class));
                        }
                        if (objElement.has("live")) {
                            searchInfo.setLiveSearch((LiveSearchModel) GsonHolder.getGson().fromJson(objElement.get("live"), LiveSearchModel.class));
                        }
                    } else if ("讨论".equals(JsonFieldReader.getString(objElement, "name"))) {
                        if (objElement.has("list")) {
                            // The list of this branch is read as Status elements.
                            Type type = new TypeToken<ArrayList<Status>>() {
                            }.getType();
                            searchInfo.setStatusList((ArrayList) GsonHolder.getGson().fromJson(objElement.get("list"), type));
                        }
                        if (objElement.has("meta")) {
                            searchInfo.setStatusMeta(GsonHolder.getGson().fromJson(objElement.get("meta"), SearchMeta.class));
                        }
                    } else if ("组合".equals(JsonFieldReader.getString(objElement, "name"))) {
                        if (objElement.has("list")) {
                            // The list of this branch is read as Cube elements.
                            Type type = new TypeToken<ArrayList<Cube>>() {
                            }.getType();
                            searchInfo.setCubeList((ArrayList) GsonHolder.getGson().fromJson(objElement.get("list"), type));
                        }
                        if (objElement.has("meta")) {
                            searchInfo.setStatusMeta(GsonHolder.getGson().fromJson(objElement.get("meta"), SearchMeta.class));
                        }
                    } else if ("话题".equals(JsonFieldReader.getString(objElement, "name"))) {
                        if (objElement.has("list")) {
                            // The list of this branch is read as TopicModel elements.
                            Type type = new TypeToken<ArrayList<TopicModel>>() {
                            }.getType();
                            searchInfo.setTopicList((ArrayList) GsonHolder.getGson().fromJson(objElement.get("list"), type));
                        }
                        if (objElement.has("meta")) {
                            searchInfo.setTopicMeta(GsonHolder.getGson().fromJson(objElement.get("meta"), SearchMeta.class));
                        }
                    } else if ("视频".equals(JsonFieldReader.getString(objElement, "name"))) {
                        if (objElement.has("list")) {
                            // The list of this branch is read as LiveSearchModel elements and
                            // stored with setLiveList, separate from the single setLiveSearch
                            // value of the first two branches.
                            Type type = new TypeToken<ArrayList<LiveSearchModel>>() {
                            }.getType();
                            searchInfo.setLiveList((ArrayList) GsonHolder.getGson().fromJson(objElement.get("list"), type));
                        }
                        if (objElement.has("meta")) {
                            searchInfo.setLiveMeta(GsonHolder.getGson().fromJson(objElement.get("meta"), SearchMeta.class));
                        }
                    }

                }
                return searchInfo;
            } else {
                return searchInfo;
            }
        }
        return searchInfo;
    }

    /**
     * Feedback on a public timeline item. The ids are numbers sent as decimal text, symbol is
     * added only when non-empty, and the Boolean comes from the "success" key.
     */
    public HttpRequest<Boolean> postPublicTimelineFeedback(long timelineId, int strategyId, long statusId, String symbol, String ids, ResponseListener<Boolean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("timeline_id", String.valueOf(timelineId));
        params.put("strategy_id", String.valueOf(strategyId));
        params.put("status_id", String.valueOf(statusId));
        if (!TextUtils.isEmpty(symbol)) {
            params.put("symbol", String.valueOf(symbol));
        }
        params.put("feedback_ids", String.valueOf(ids));
        return FoundationConfig.getInstance().getHttpService().post("/v4/statuses/public_timeline/feedback",
                params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Each argument goes through String.valueOf before it is stored. strategyId is sent as "type"
     * and status as "id".
     */
    public HttpRequest<Boolean> cancelPublicTimelineCard(String cardId, String strategyId, String status, ResponseListener<Boolean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_id", String.valueOf(cardId));
        params.put("type", String.valueOf(strategyId));
        params.put("id", String.valueOf(status));
        return FoundationConfig.getInstance().getHttpService().post("/v4/statuses/public_timeline/cancel",
                params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Ad click report sent as a GET with ads_id. The Boolean result is read from "success".
     */
    public HttpRequest<Boolean> clickAd(long adsId, ResponseListener<Boolean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ads_id", String.valueOf(adsId));
        return FoundationConfig.getInstance().getHttpService().get("/v4/ads/display/click",
                params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Special topic list. type is fixed at "0", city is sent as "tag", and a ResponseParser keyed
     * "list" maps the reply to PagedList<TopicInfo>.
     */
    public HttpRequest<PagedList<TopicInfo>> fetchSpecialTopicList(int page, int size, String city, ResponseListener<PagedList<TopicInfo>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("type", String.valueOf(0));
        params.put("tag", city);
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        Type type = new TypeToken<PagedList<TopicInfo>>() {
        }.getType();
        ResponseParser<PagedList<TopicInfo>> parser = new ResponseParser("list", type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/special/v2/list", params, listener, parser);
    }

    /**
     * Statuses of one special topic. A ResponseParser keyed "statuses" maps them to
     * PagedList<Status>, and filter_retweet_text follows the Wi-Fi rule.
     */
    public HttpRequest<PagedList<Status>> fetchSpecialStatuses(long id, int page, int size, ResponseListener<PagedList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("id", String.valueOf(id));
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        Type type = new TypeToken<PagedList<Status>>() {
        }.getType();
        ResponseParser<PagedList<Status>> parser = new ResponseParser("statuses", type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/special/v2/show", params, listener, parser);
    }

    /**
     * The id argument is sent under "user_id", and the reply maps to Original.
     */
    public HttpRequest<Original> fetchOriginalStatus(long id, ResponseListener<Original> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/original/show",
                params, listener, new ResponseParser(Original.class));
    }

    /**
     * GET with a null map. The reply is returned as a raw JsonObject.
     */
    public HttpRequest<JsonObject> fetchPrivilege(ResponseListener<JsonObject> listener) {
        return FoundationConfig.getInstance().getHttpService().get("/statuses/privilege/show",
                null, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Per-symbol ability labels for a user. The lambda hands the body to parseSymbolAbility.
     */
    public HttpRequest<ArrayList<UserProfileHotLabelInfo>> fetchUserSymbolAbility(long uid, ResponseListener<ArrayList<UserProfileHotLabelInfo>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(uid));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/user_timeline/symbol_ability",
                params, listener, (body) -> parseSymbolAbility(body));
    }

    /**
     * An exact body of "{}" returns null without parsing; the compare is on the raw text. Any
     * other object is parsed, and a missing "items" makes Gson return null for the list, so the
     * result is an empty list rather than null.
     */
    private ArrayList parseSymbolAbility(String body) {
        if (body.equals("{}")) {
            return null;
        }
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);

        ArrayList datas = new ArrayList();
        Type type = new TypeToken<ArrayList<UserProfileHotLabelInfo>>() {
        }.getType();
        ArrayList<UserProfileHotLabelInfo> symbolList = GsonHolder.getGson().fromJson(jsonObject.get("items"), type);
        if (symbolList != null) {
            datas.addAll(symbolList);
        }
        return datas;
    }

    /**
     * A user's original posts. size is sent as "count", and the reply maps to
     * PagedList<PublicTimelineStatus> with an unkeyed ResponseParser.
     */
    public HttpRequest<PagedList<PublicTimelineStatus>> fetchOriginalTimeline(long id, int page, int size, ResponseListener<PagedList<PublicTimelineStatus>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(size));
        Type type = new TypeToken<PagedList<PublicTimelineStatus>>() {
        }.getType();
        ResponseParser<PagedList<PublicTimelineStatus>> parser = new ResponseParser(type);

        return FoundationConfig.getInstance().getHttpService().get("/statuses/original/timeline", params, listener, parser);
    }

    /**
     * Same path as fetchSpecialStatuses with page and size both fixed at 1. The reply is kept as
     * raw JSON instead of being mapped.
     */
    public HttpRequest<JsonObject> fetchSpecialShowJson(long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(1));
        params.put("size", String.valueOf(1));
        params.put("id", String.valueOf(id));
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/special/v2/show",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Stock timeline for a symbol. page and count are always sent, and the anonymous parser reads
     * "count" and "list".
     */
    public HttpRequest<ArrayList<Status>> fetchStockTimeline(String symbolId, String source, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("symbol_id", symbolId);
        params.put("source", source);
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);

        return FoundationConfig.getInstance().getHttpService().get("/statuses/stock_timeline",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseStockTimeline(body);
                    }

                    // Three outcomes: "count" of 0 gives an empty list; a non-zero count with a
                    // non-null "list" gives the parsed list; a missing "count", or a non-zero
                    // count with a missing or JSON-null list, gives null. For example, count 5
                    // with list null returns null.
                    public ArrayList<Status> parseStockTimeline(String body) {
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        if (root.has("count")) {
                            if (root.get("count").getAsInt() == 0) {
                                return new ArrayList();
                            }
                            if (root.has("list") && !root.get("list").isJsonNull()) {
                                Type type = new TypeToken<ArrayList<Status>>() {
                                }.getType();
                                ArrayList<Status> statuses = (ArrayList) GsonHolder.getGson().fromJson(root.get("list").getAsJsonArray(), type);
                                return statuses;
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Same as fetchStockTimeline with sub_source added. Its parser repeats the same three outcomes
     * on "count" and "list".
     */
    public HttpRequest<ArrayList<Status>> fetchStockTimelineWithSubSource(String symbolId, String source, String subSource, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("symbol_id", symbolId);
        params.put("source", source);
        params.put("sub_source", subSource);
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        String filterRetweetText = NetworkUtil.isWifi() ? null : "1";
        params.put("filter_retweet_text", filterRetweetText);

        return FoundationConfig.getInstance().getHttpService().get("/statuses/stock_timeline",
                params, listener, new ErrorListener() {
                    @Override
                    public Object parse(String body) {
                        return parseStockTimeline(body);
                    }

                    // Same rules as the other parseStockTimeline: count 0 gives an empty list,
                    // missing count gives null.
                    public ArrayList<Status> parseStockTimeline(String body) {
                        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                        if (root.has("count")) {
                            if (root.get("count").getAsInt() == 0) {
                                return new ArrayList();
                            }
                            if (root.has("list") && !root.get("list").isJsonNull()) {
                                Type type = new TypeToken<ArrayList<Status>>() {
                                }.getType();
                                ArrayList<Status> statuses = (ArrayList) GsonHolder.getGson().fromJson(root.get("list").getAsJsonArray(), type);
                                return statuses;
                            }
                        }

                        return null;
                    }
                });
    }

    /**
     * Removes a favorite. The reply maps to Status.
     */
    public HttpRequest<Status> unfavoriteStatus(long id, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/favorites/destroy",
                params, listener, new ResponseParser(Status.class));
    }

    /**
     * Adds a favorite. The reply maps to Status.
     */
    public HttpRequest<Status> favoriteStatus(long id, ResponseListener<Status> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/favorites/create",
                params, listener, new ResponseParser(Status.class));
    }

    /**
     * since_id is added only when positive, so 0 or a negative value sends an empty map. A parser
     * keyed "comment_last" reads the result.
     */
    public HttpRequest<UserNotification> fetchCommentLast(long sinceId, ResponseListener<UserNotification> listener) {
        Map<String, String> params = new HashMap<>();
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        return FoundationConfig.getInstance().getHttpService().get("/comments/receive_last",
                params, listener, new ResponseParser("comment_last", UserNotification.class));
    }

    /**
     * Same positive-only since_id rule as fetchCommentLast, read from "mention_last".
     */
    public HttpRequest<UserNotification> fetchMentionLast(long sinceId, ResponseListener<UserNotification> listener) {
        Map<String, String> params = new HashMap<>();
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        return FoundationConfig.getInstance().getHttpService().get("/statuses/mentions_last",
                params, listener, new ResponseParser("mention_last", UserNotification.class));
    }

    /**
     * Topic categories, read by a PagedGroupParser keyed "list", with no request parameters.
     */
    public HttpRequest<ArrayList<TopicCategory>> fetchTopicCategories(ResponseListener<ArrayList<TopicCategory>> listener) {
        Type type = new TypeToken<ArrayList<TopicCategory>>() {
        }.getType();
        PagedGroupParser<ArrayList<TopicCategory>> parser = new PagedGroupParser("list", type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/hashtag/category/list", null, listener, parser);
    }

    /**
     * page and count are each added only when positive, so 0 leaves that key out of the map.
     * category_id is always sent.
     */
    public HttpRequest<ArrayList<Topic>> fetchTopicsByCategory(int categoryId, int page, int size, ResponseListener<ArrayList<Topic>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("category_id", String.valueOf(categoryId));
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        if (size > 0) {
            params.put("count", String.valueOf(size));
        }
        Type type = new TypeToken<ArrayList<Topic>>() {
        }.getType();
        PagedGroupParser<ArrayList<Topic>> parser = new PagedGroupParser("list", type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/hashtag/list_by_category", params, listener, parser);
    }

    /**
     * Same positive-only rule for page and count. Results are read from "list" by
     * PagedGroupParser.
     */
    public HttpRequest<ArrayList<Topic>> fetchHotEventTopics(int page, int size, ResponseListener<ArrayList<Topic>> listener) {
        Map<String, String> params = new HashMap<>();
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        if (size > 0) {
            params.put("count", String.valueOf(size));
        }

        Type type = new TypeToken<ArrayList<Topic>>() {
        }.getType();
        PagedGroupParser<ArrayList<Topic>> parser = new PagedGroupParser("list", type);
        return FoundationConfig.getInstance().getHttpService().get("/hot_event/list", params, listener, parser);
    }

    /**
     * Positive-only page and size, but the key is "size", and an unkeyed ResponseParser maps the
     * reply to PagedList<Topic>.
     */
    public HttpRequest<PagedList<Topic>> fetchRecentTopics(int page, int size, ResponseListener<PagedList<Topic>> listener) {
        Map<String, String> params = new HashMap<>();
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }

        Type type = new TypeToken<PagedList<Topic>>() {
        }.getType();
        ResponseParser<PagedList<Topic>> parser = new ResponseParser<PagedList<Topic>>(type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/hashtag/recently", params, listener, parser);
    }

    /**
     * Unlike the topic lists above, uid, page and count are sent as given, zeros included.
     */
    public HttpRequest<ArrayList<Topic>> fetchFollowedTopics(long uid, int page, int size, ResponseListener<ArrayList<Topic>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(size));
        Type type = new TypeToken<ArrayList<Topic>>() {
        }.getType();
        PagedGroupParser<ArrayList<Topic>> parser = new PagedGroupParser("list", type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/hashtag/follow_list", params, listener, parser);
    }

    /**
     * Follows a hashtag by id. The reply maps to RequestResult2.
     */
    public HttpRequest<RequestResult2> followTopic(long topicId, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("hashtag_id", String.valueOf(topicId));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/hashtag/follow",
                params, listener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Reverses followTopic with the same hashtag_id field.
     */
    public HttpRequest<RequestResult2> unfollowTopic(long topicId, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("hashtag_id", String.valueOf(topicId));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/hashtag/unfollow",
                params, listener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Tag details looked up by tag text and mapped to TagTopic.
     */
    public HttpRequest<TagTopic> fetchTagTopic(String tag, ResponseListener<TagTopic> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        Type type = new TypeToken<TagTopic>() {
        }.getType();
        ResponseParser<TagTopic> parser = new ResponseParser<TagTopic>(type);
        return FoundationConfig.getInstance().getHttpService().get("/query/v1/search/tag/show", params, listener, parser);
    }

    /**
     * The id is sent as "event_id" and etype as "event_type"; order is passed through. The reply
     * maps to VotePollData.
     */
    public HttpRequest<VotePollData> voteOnPoll(long id, int etype, String order, ResponseListener<VotePollData> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("event_id", String.valueOf(id));
        params.put("event_type", String.valueOf(etype));
        params.put("order", order);
        Type type = new TypeToken<VotePollData>() {
        }.getType();
        ResponseParser<VotePollData> parser = new ResponseParser<>(type);
        return FoundationConfig.getInstance().getHttpService().post("/statuses/vote/poll", params, listener, parser);
    }

    /**
     * Stocks for a hot event tag, read from "data" as List<Stock>.
     */
    public HttpRequest<List<Stock>> fetchHotEventStocks(String tag, ResponseListener<List<Stock>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        Type type = new TypeToken<List<Stock>>() {
        }.getType();
        ResponseParser<List<Stock>> parser = new ResponseParser<>("data", type);
        return FoundationConfig.getInstance().getHttpService().get("/query/v1/hot_event/stock", params, listener, parser);
    }

    /**
     * Topic search. The keyword is sent as "q", and results are read from "list".
     */
    public HttpRequest<List<SearchTopic>> searchTopics(String keyword, ResponseListener<List<SearchTopic>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        Type type = new TypeToken<List<SearchTopic>>() {
        }.getType();
        ResponseParser<List<SearchTopic>> parser = new ResponseParser<>("list", type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/tags/search", params, listener, parser);

    }

    /**
     * Marked live news. Zero cursors become null entries, size is always sent, and the reply maps
     * to NewsFlashInfoList.
     */
    public HttpRequest<NewsFlashInfoList> fetchMarkedLiveNews(long sinceId, long maxId, int size, ResponseListener<NewsFlashInfoList> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/livenews/mark/list",
                params, listener, new ResponseParser(NewsFlashInfoList.class));
    }

    /**
     * live_id is added only when withMarked is true and liveId is non-zero; otherwise the key is
     * left out. The cursors follow the zero-to-null rule.
     */
    public HttpRequest<NewsFlashInfoList> fetchLiveNews(long liveId, long sinceId, long maxId, int size, boolean withMarked, ResponseListener<NewsFlashInfoList> listener) {
        Map<String, String> params = new HashMap<>();
        if (withMarked && liveId != 0) {
            params.put("live_id", liveId == 0 ? null : String.valueOf(liveId));
        }
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/livenews/list",
                params, listener, new ResponseParser(NewsFlashInfoList.class));
    }

    /**
     * Category public timeline. tag_id is sent only for a positive topicId, network_type is read
     * at call time, required_status is fixed at "true", require_advert follows needAd, and reqSeq
     * is passed through.
     */
    public HttpRequest<ArrayList<Status>> fetchPublicTimelineByCategory(long sinceId, long maxId, int count, int category, String symbol, long topicId, int reqSeq, boolean needAd, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap();
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("category", String.valueOf(category));
        params.put("symbol", symbol);
        params.put("tag_id", topicId > 0 ? String.valueOf(topicId) : null);
        params.put("network_type", NetworkUtil.getNetworkType());
        params.put("required_status", "true");
        params.put("require_advert", needAd ? "true" : "false");
        params.put("req_seq", String.valueOf(reqSeq));

        return FoundationConfig.getInstance().getHttpService().get("/v4/statuses/public_timeline_by_category",
                params, listener, (body) -> parsePublicTimelineByCategory(body));
    }

    /**
     * Each "list" entry wraps a status. A Status is built from "original_status" when present,
     * otherwise left blank, then the wrapper's id, category, column and data are copied onto it.
     * The category picks the extra ad or timeline step, and every status gets the root query id.
     */
    private StatusArrayList parsePublicTimelineByCategory(String body) {
        StatusArrayList statusList = new StatusArrayList();
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        JsonArray arrays = root.getAsJsonArray("list");
        // Boxed Long starting at 0, so the query id is 0 when the root has no "query_id".
        Long queryId = 0L;
        if (root.has("query_id")) {
            queryId = JsonFieldReader.getLong(root, "query_id");
        }
        for (int i = 0; i < arrays.size(); i++) {

            JsonObject objElement = arrays.get(i).getAsJsonObject();
            // The blank Status stays when "original_status" is absent, so entries such as ad cards
            // still produce a list item carrying the recommendation fields.
            Status status = new Status();
            if (!JsonFieldReader.isAbsent(objElement, "original_status")) {
                status = GsonHolder.getGson().fromJson(objElement.getAsJsonObject("original_status"), Status.class);
            }
            int category = JsonFieldReader.getInt(objElement, "category");
            String data = JsonFieldReader.getString(objElement, "data");
            // Category codes come from TimelineCategory.INSTANCE. For the type-one code the "data"
            // string is parsed into an ad card.
            if (category == TimelineCategory.INSTANCE.getTypeOneCode()) {
                status.setTimelineAd(AdCardConverter.INSTANCE.parseAdCard(data));
            }
            status.setRecommendId(JsonFieldReader.getLong(objElement, "id"));
            status.setRecommendCategory(category);
            status.setRecommendColumn(JsonFieldReader.getString(objElement, "column"));
            // Stores the same "data" text that was read into data above.
            status.setRecommendData(JsonFieldReader.getString(objElement, "data"));
            // applyExtras runs for every entry with the data string; applyTimelineExtras runs only
            // for the type-thirteen code.
            StatusUtil.applyExtras(status, data);
            if (category == TimelineCategory.INSTANCE.getTypeThirteenCode()) {
                StatusUtil.applyTimelineExtras(status, data);
            }
            status.setQueryId(queryId);
            statusList.add(status);
        }

        // Only next_max_id and next_id are copied here; next_since_id is not read.
        if (root.has("next_max_id")) {
            statusList.setNextMaxId(root.get("next_max_id").getAsLong());
        }

        if (root.has("next_id")) {
            statusList.setNextId(root.get("next_id").getAsLong());
        }
        return statusList;
    }

    /**
     * Hot statuses list. Zero cursors become null, and the lambda calls the static parser.
     */
    public HttpRequest<ArrayList<Status>> fetchHotStatuses(long sinceId, long maxId, int size, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/hot/list",
                params, listener, (body) -> parseHotStatuses(body));
    }

    /**
     * Builds statuses from "items" the same way as the category timeline, copying category, id and
     * column, but with no data, extras or query id steps.
     */
    private static StatusArrayList parseHotStatuses(String body) {
        StatusArrayList statusList = new StatusArrayList();
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        JsonArray array = root.getAsJsonArray("items");
        for (int i = 0; i < array.size(); i++) {

            JsonObject objElement = array.get(i).getAsJsonObject();
            Status status = new Status();
            // Without "original_status" a blank Status is kept so the recommendation fields still
            // have a place to go.
            if (!JsonFieldReader.isAbsent(objElement, "original_status")) {
                status = GsonHolder.getGson().fromJson(objElement.getAsJsonObject("original_status"), Status.class);
            }
            status.setRecommendCategory(JsonFieldReader.getInt(objElement, "category"));
            status.setRecommendId(JsonFieldReader.getLong(objElement, "id"));
            status.setRecommendColumn(JsonFieldReader.getString(objElement, "column"));
            statusList.add(status);
        }
        if (root.has("next_max_id")) {
            statusList.setNextMaxId(root.get("next_max_id").getAsLong());
        }
        if (root.has("next_id")) {
            statusList.setNextId(root.get("next_id").getAsLong());
        }
        return statusList;
    }

    /**
     * V2 path of fetchHotStatuses with the same parameters, read by its own parser.
     */
    public HttpRequest<ArrayList<Status>> fetchHotStatusesV2(long sinceId, long maxId, int size, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/hot/listV2",
                params, listener, (body) -> parseHotStatusesV2(body));
    }

    /**
     * Same steps as parseHotStatuses, kept as a separate method for the V2 path.
     */
    private static StatusArrayList parseHotStatusesV2(String body) {
        StatusArrayList statusList = new StatusArrayList();
        JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
        JsonArray array = root.getAsJsonArray("items");
        for (int i = 0; i < array.size(); i++) {

            JsonObject objElement = array.get(i).getAsJsonObject();
            Status status = new Status();
            if (!JsonFieldReader.isAbsent(objElement, "original_status")) {
                status = GsonHolder.getGson().fromJson(objElement.getAsJsonObject("original_status"), Status.class);
            }
            status.setRecommendCategory(JsonFieldReader.getInt(objElement, "category"));
            status.setRecommendId(JsonFieldReader.getLong(objElement, "id"));
            status.setRecommendColumn(JsonFieldReader.getString(objElement, "column"));
            statusList.add(status);
        }
        if (root.has("next_max_id")) {
            statusList.setNextMaxId(root.get("next_max_id").getAsLong());
        }
        if (root.has("next_id")) {
            statusList.setNextId(root.get("next_id").getAsLong());
        }
        return statusList;
    }

    /**
     * The id is sent under "interviewId", and the reply is returned as a raw JsonObject.
     */
    public HttpRequest<JsonObject> fetchInterview(String id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("interviewId", id);
        return FoundationConfig.getInstance().getHttpService().get("/interview/show",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * agree is sent as its integer text under "is_agree". The Boolean result comes from "success".
     */
    public HttpRequest<Boolean> setPrivacyAgreement(int agree, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("is_agree", String.valueOf(agree));
        return FoundationConfig.getInstance().getHttpService().post("/user/privacy_agreement",
                params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Reads the stored agreement value from "privacy_agreement" as an Integer.
     */
    public HttpRequest<Integer> fetchPrivacyAgreement(ResponseListener<Integer> listener) {
        return FoundationConfig.getInstance().getHttpService().get("/user/get_privacy_agreement",
                null, listener, new ResponseParser("privacy_agreement", Integer.class));
    }

    /**
     * Rewards on a status. The TypeToken is built inline and keeps PagedList<RewardCash> for the
     * ResponseParser.
     */
    public HttpRequest<PagedList<RewardCash>> fetchRewardsByUser(long statusId, int size, int page, ResponseListener<PagedList<RewardCash>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(statusId));
        params.put("size", String.valueOf(size));
        params.put("page", String.valueOf(page));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/reward/list_by_user",
                params, listener, new ResponseParser(new TypeToken<PagedList<RewardCash>>() {
                }.getType()));
    }

    /**
     * Same shape as fetchRewardsByUser, keyed by comment_id on the comment path.
     */
    public HttpRequest<PagedList<RewardCash>> fetchRewardsByComment(long commentId, int size, int page, ResponseListener<PagedList<RewardCash>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", String.valueOf(commentId));
        params.put("size", String.valueOf(size));
        params.put("page", String.valueOf(page));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/reward/comment/list",
                params, listener, new ResponseParser(new TypeToken<PagedList<RewardCash>>() {
                }.getType()));
    }

    /**
     * since_id is sent even when 0, unlike fetchCommentLast and fetchMentionLast. The result is
     * read from "paid_mention_last".
     */
    public HttpRequest<UserNotification> fetchPaidMentionLast(long sinceId, ResponseListener<UserNotification> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("since_id", String.valueOf(sinceId));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/paid_mention/last",
                params, listener, new ResponseParser("paid_mention_last", UserNotification.class));
    }

    /**
     * since_id and max_id are added only when positive, count is sent as "size", and the reply
     * maps to PagedIdList<Status>.
     */
    public HttpRequest<PagedIdList<Status>> fetchPaidMentions(int type, long sinceId, long maxId, int count, ResponseListener<PagedIdList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (maxId > 0) {
            params.put("max_id", String.valueOf(maxId));
        }
        params.put("size", String.valueOf(count));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/paid_mention/list",
                params, listener, new ResponseParser(new TypeToken<PagedIdList<Status>>() {
                }.getType()));
    }

    /**
     * Same cursor rules as fetchPaidMentions, on the comment list path, mapped to
     * PagedIdList<Comment>.
     */
    public HttpRequest<PagedIdList<Comment>> fetchPaidMentionComments(int type, long sinceId, long maxId, int count, ResponseListener<PagedIdList<Comment>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (maxId > 0) {
            params.put("max_id", String.valueOf(maxId));
        }
        params.put("size", String.valueOf(count));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/paid_mention/comment/list",
                params, listener, new ResponseParser(new TypeToken<PagedIdList<Comment>>() {
                }.getType()));
    }

    /**
     * reply is fixed at "true", and page and size are sent as given.
     */
    public HttpRequest<PagedList<Comment>> fetchAnswers(long id, int page, int size, ResponseListener<PagedList<Comment>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("reply", String.valueOf(true));
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/answers",
                params, listener, new ResponseParser(new TypeToken<PagedList<Comment>>() {
                }.getType()));
    }

    /**
     * Uses the post overload that also takes a request policy. Its timeout is set from 10 * 1000,
     * that is 10000. wechatType is sent as "type".
     */
    public HttpRequest<JsonObject> shareComment(long id, int wechatType, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", String.valueOf(id));
        params.put("type", String.valueOf(wechatType));
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setTimeoutPolicy(new TimeoutPolicy(10 * 1000));
        return FoundationConfig.getInstance().getHttpService().post("/share/comment",
                params, policy, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Same timeout policy as shareComment, with the status id under "status_id".
     */
    public HttpRequest<JsonObject> shareStatus(long id, int wechatType, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(id));
        params.put("type", String.valueOf(wechatType));
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setTimeoutPolicy(new TimeoutPolicy(10 * 1000));
        return FoundationConfig.getInstance().getHttpService().post("/share/status",
                params, policy, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Bonus state of a status, read from the "bonus" key.
     */
    public HttpRequest<Bonus> fetchBonusState(long id, ResponseListener<Bonus> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/bonus/state",
                params, listener, new ResponseParser("bonus", Bonus.class));
    }

    /**
     * gee_action is fixed at "bonus". The three verification strings go unchanged into the
     * geetest_challenge, geetest_validate and geetest_seccode fields, and follow is "true" or
     * "false".
     */
    public HttpRequest<Bonus> grabBonus(long id, boolean follow, String challenge, String validate, String seccode, ResponseListener<Bonus> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(id));
        params.put("follow", follow ? "true" : "false");
        params.put("gee_action", "bonus");
        params.put("geetest_challenge", challenge);
        params.put("geetest_validate", validate);
        params.put("geetest_seccode", seccode);
        return FoundationConfig.getInstance().getHttpService().post("/statuses/bonus/grab",
                params, listener, new ResponseParser("bonus", Bonus.class));
    }

    /**
     * Paged receivers of a bonus, mapped to PagedList<BonusReceiver> by an unkeyed ResponseParser.
     */
    public HttpRequest<PagedList<BonusReceiver>> fetchBonusReceivers(long id, int page, int size, ResponseListener<PagedList<BonusReceiver>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        Type type = new TypeToken<PagedList<BonusReceiver>>() {
        }.getType();
        ResponseParser<PagedList<BonusReceiver>> parser = new ResponseParser<PagedList<BonusReceiver>>(type);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/bonus/receivers", params, listener, parser);
    }

    /**
     * The balance is read from the "balance" key as a Long.
     */
    public HttpRequest<Long> fetchOfferBalance(long id, ResponseListener<Long> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/offer/balance",
                params, listener, new ResponseParser("balance", Long.class));
    }

    /**
     * Chooses a comment for an offer. Status id, comment id and amount are all sent as decimal
     * text.
     */
    public HttpRequest<Boolean> selectOffer(long statusId, long commentId, long amount, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(statusId));
        params.put("comment_id", String.valueOf(commentId));
        params.put("amount", String.valueOf(amount));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/offer/select",
                params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Bonus statuses of a user. Zero cursors become null, and size, a long here, is sent as
     * decimal text. The anonymous parser reads only "items" and sets no cursors.
     */
    public HttpRequest<ArrayList<Status>> fetchBonusStatuses(long id, long sinceId, long maxId, long size, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(id));
        params.put("since_id", sinceId == 0 ? null : String.valueOf(sinceId));
        params.put("max_id", maxId == 0 ? null : String.valueOf(maxId));
        params.put("size", String.valueOf(size));

        return FoundationConfig.getInstance().getHttpService().get("/statuses/bonus/list", params, listener, new ErrorListener() {
            @Override
            public Object parse(String body) {
                return parseBonusStatuses(body);
            }

            // Fills a StatusArrayList from "items"; the paging fields of the list are left as they
            // were built.
            public StatusArrayList parseBonusStatuses(String body) {
                JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);
                StatusArrayList statusList = new StatusArrayList();
                Type type = new TypeToken<ArrayList<Status>>() {
                }.getType();
                statusList.addAll((ArrayList) GsonHolder.getGson().fromJson(root.get("items"), type));
                return statusList;
            }
        });
    }

    /**
     * Whether replies are allowed on a status. The reply is kept as a raw JsonObject.
     */
    public HttpRequest<JsonObject> fetchAllowReply(long statusId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(statusId));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/allow_reply",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Sets that value as integer text under "value".
     */
    public HttpRequest<JsonObject> setAllowReply(long statusId, int value, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", String.valueOf(statusId));
        params.put("value", String.valueOf(value));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/set_allow_reply",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * POST with a null map. The reply is returned as a raw JsonObject.
     */
    public HttpRequest<JsonObject> fetchRecFrequency(ResponseListener<JsonObject> listener) {
        return FoundationConfig.getInstance().getHttpService().post("/search/statuses/rec/frequency",
                null, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * recId is sent under "status_id" as given.
     */
    public HttpRequest<JsonObject> reportRecExposure(String recId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("status_id", recId);
        return FoundationConfig.getInstance().getHttpService().post("/search/statuses/rec/exposure",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Both ids are passed through as strings, and the reply is kept as a raw JsonObject.
     */
    public HttpRequest<JsonObject> fetchPromotionFeed(String platformId, String pageId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("platform_id", platformId);
        params.put("page_id", pageId);
        return FoundationConfig.getInstance().getHttpService().get("/promotion/feed_display",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Comment page of a status. comment_id and current_comment_id are added only when non-zero,
     * while max_id, type, size and child_type are always sent, so maxId 0 goes out as "0".
     */
    public HttpRequest<PagedIdList<Comment>> fetchCommentsV3(long id, long replyId, long childHeadCommentId, long maxId, int size, int type, int childType, ResponseListener<PagedIdList<Comment>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        if (replyId != 0) {
            params.put("comment_id", String.valueOf(replyId));
        }
        if (childHeadCommentId != 0) {
            params.put("current_comment_id", String.valueOf(childHeadCommentId));
        }
        params.put("max_id", String.valueOf(maxId));
        params.put("type", String.valueOf(type));
        params.put("size", String.valueOf(size));
        params.put("child_type", String.valueOf(childType));


        return FoundationConfig.getInstance().getHttpService().get("/statuses/v3/comments",
                params, listener, new ResponseParser(new TypeToken<PagedIdList<Comment>>() {
                }.getType()));
    }

    /**
     * ignoreTitle is sent as "type", and id is added only for a positive statusId. The Boolean
     * comes from "success".
     */
    public HttpRequest<Boolean> checkText(String text, String title, int ignoreTitle, long statusId, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("title", title);
        params.put("type", String.valueOf(ignoreTitle));
        if (statusId > 0) {
            params.put("id", String.valueOf(statusId));
        }
        return FoundationConfig.getInstance().getHttpService().post("/statuses/text_check",
                params, listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * Passes url and status id to the proxy path, and the reply maps to StatusNews.
     */
    public HttpRequest<StatusNews> fetchStatusNews(String url, long statusId, ResponseListener<StatusNews> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("status_id", String.valueOf(statusId));
        return FoundationConfig.getInstance().getHttpService().get("/mobileproxy/show",
                params, listener, new ResponseParser(StatusNews.class));
    }

    /**
     * Same path as fetchMarkedLiveNews, but with size fixed at "5", no cursors, and the reply
     * mapped to PagedIdList<LiveNews> instead of NewsFlashInfoList.
     */
    public HttpRequest<PagedIdList<LiveNews>> fetchMarkedLiveNewsList(ResponseListener<PagedIdList<LiveNews>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("size", "5");

        return FoundationConfig.getInstance().getHttpService().get("/statuses/livenews/mark/list",
                params, listener, new ResponseParser(new TypeToken<PagedIdList<LiveNews>>() {
                }.getType()));
    }

    /**
     * GET with a null map. An unkeyed ResponseParser maps the reply to ArrayList<User>.
     */
    public HttpRequest<ArrayList<User>> fetchHotCreators(ResponseListener<ArrayList<User>> listener) {
        Type type = new TypeToken<ArrayList<User>>() {
        }.getType();
        ResponseParser<ArrayList<User>> parser = new ResponseParser<>(type);
        return FoundationConfig.getInstance().getHttpService().get("/uc_recommend/hot/creators", null, listener, parser);
    }

    /**
     * The lambda hands the body to parseHotHashtags.
     */
    public HttpRequest<ArrayList<HotTopic>> fetchHotHashtags(ResponseListener<ArrayList<HotTopic>> listener) {
        return FoundationConfig.getInstance().getHttpService().get("/rec/hot/hashtag", null, listener, (body) -> parseHotHashtags(body));
    }

    /**
     * Converts "data" into HotTopic elements and copies them into a new raw ArrayList.
     */
    private ArrayList parseHotHashtags(String body) {
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);

        ArrayList data = new ArrayList();
        Type type = new TypeToken<ArrayList<HotTopic>>() {
        }.getType();
        ArrayList<HotTopic> hotTopics = GsonHolder.getGson().fromJson(jsonObject.get("data"), type);
        data.addAll(hotTopics);
        return data;
    }

    /**
     * size and page become text through concatenation with "".
     */
    public HttpRequest<ArrayList<HotAudio>> fetchHotAudios(int size, int page, ResponseListener<ArrayList<HotAudio>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("size", size + "");
        params.put("page", page + "");

        return FoundationConfig.getInstance().getHttpService().get("/statuses/hot/audio/list", params, listener, (body) -> parseHotAudios(body));
    }

    /**
     * A body of exactly "{}" returns null. Otherwise "data" is copied into a new list.
     */
    private ArrayList parseHotAudios(String body) {
        if (body.equals("{}")) {
            return null;
        }
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);

        ArrayList data = new ArrayList();
        Type type = new TypeToken<ArrayList<HotAudio>>() {
        }.getType();
        ArrayList<HotAudio> hotAudios = GsonHolder.getGson().fromJson(jsonObject.get("data"), type);
        data.addAll(hotAudios);
        return data;
    }

    /**
     * Each value is concatenated with "", so asc becomes "true" or "false" and albumId its decimal
     * text.
     */
    public HttpRequest<PagedResult<AudioInfoDto>> fetchAudioList(int size, int page, long albumId, boolean asc, ResponseListener<PagedResult<AudioInfoDto>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("size", size + "");
        params.put("page", page + "");
        params.put("album_id", albumId + "");
        params.put("asc", asc + "");

        return FoundationConfig.getInstance().getHttpService().get("/statuses/audio/list", params, listener, (body) -> parseAudioList(body));
    }

    /**
     * A body of exactly "{}" returns null. Otherwise it builds a PagedResult from "data",
     * has_next_page, total_count and type.
     */
    private PagedResult parseAudioList(String body) {
        if (body.equals("{}")) {
            return null;
        }
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);
        PagedResult<AudioInfoDto> pagedResult = new PagedResult<AudioInfoDto>();
        ArrayList data = new ArrayList();
        Type type = new TypeToken<ArrayList<AudioInfoDto>>() {
        }.getType();

        ArrayList<AudioInfoDto> audioList = GsonHolder.getGson().fromJson(jsonObject.get("data"), type);
        // Only a JSON boolean false turns paging off, because toString of that element is false. A
        // missing key, true, or the quoted string "false", whose toString keeps the quotes, all
        // set hasNextPage to true.
        if (jsonObject.get("has_next_page") != null && jsonObject.get("has_next_page").toString().equals("false")) {
            pagedResult.setHasNextPage(false);
        } else {
            pagedResult.setHasNextPage(true);
        }
        if (jsonObject.get("total_count") != null) {
            // Set from the element's JSON text, so a number 12 gives "12" while a string value
            // keeps its quotes.
            pagedResult.setTotalCount(jsonObject.get("total_count").toString());
        }
        if (jsonObject.get("type") != null) {
            pagedResult.setType(jsonObject.get("type").toString());
        }

        data.addAll(audioList);
        pagedResult.setList(data);
        return pagedResult;
    }


    /**
     * The album id goes out as decimal text, and the lambda hands the body to parseAlbum.
     */
    public HttpRequest<Album> fetchAlbum(long albumId, ResponseListener<Album> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", albumId + "");
        return FoundationConfig.getInstance().getHttpService().get("/statuses/audio/album/show", params, listener, (body) -> parseAlbum(body));
    }

    /**
     * Reads the body as a tree first and then maps that tree to Album through its TypeToken.
     */
    private Album parseAlbum(String body) {
        JsonObject albumJson = GsonHolder.getGson().fromJson(body, JsonObject.class);
        Type type = new TypeToken<Album>() {
        }.getType();
        return GsonHolder.getGson().fromJson(albumJson, type);
    }

    /**
     * audioId is passed through, and time is sent as decimal text.
     */
    public HttpRequest<JsonObject> reportPlayCount(String audioId, long time, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("audio_id", audioId);
        params.put("time", time + "");
        return FoundationConfig.getInstance().getHttpService().post("/statuses/audio/play_count", params,
                listener, (body) -> parsePlayCount(body));
    }

    /**
     * Static because it uses no instance state. It returns the whole body as a JsonObject.
     */
    private static JsonObject parsePlayCount(String body) {
        return GsonHolder.getGson().fromJson(body, JsonObject.class);
    }

    /**
     * Paged list of subscribed albums; size and page become text through concatenation with "".
     */
    public HttpRequest<PageData<Album>> fetchSubscribedAlbums(int size, int page, ResponseListener<PageData<Album>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("size", size + "");
        params.put("page", page + "");
        return FoundationConfig.getInstance().getHttpService().get("/statuses/audio/subscribe/list", params, listener, (body) -> parseSubscribedAlbums(body));
    }

    /**
     * A body of exactly "{}" returns null. has_next_page follows the same rule as parseAudioList,
     * and a missing "data" leaves an empty list because albumList is null-checked.
     */
    private PageData parseSubscribedAlbums(String body) {
        if (body.equals("{}")) {
            return null;
        }
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);

        PageData<Album> pagedResult = new PageData<Album>();
        ArrayList data = new ArrayList();
        Type type = new TypeToken<ArrayList<Album>>() {
        }.getType();
        ArrayList<Album> albumList = GsonHolder.getGson().fromJson(jsonObject.get("data"), type);
        if (jsonObject.get("has_next_page") != null && jsonObject.get("has_next_page").toString().equals("false")) {
            pagedResult.setHasNextPage(false);
        } else {
            pagedResult.setHasNextPage(true);
        }
        if (albumList != null) {
            data.addAll(albumList);
        }
        pagedResult.setList(data);
        return pagedResult;
    }


    /**
     * subscribe is sent as its integer text under "state". The Boolean is read from "success".
     */
    public HttpRequest<Boolean> subscribeAlbum(long albumId, int subscribe, ResponseListener<Boolean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", albumId + "");
        params.put("state", subscribe + "");

        return FoundationConfig.getInstance().getHttpService().post("/statuses/audio/subscribe", params,
                listener, new ResponseParser("success", Boolean.class));
    }

    /**
     * The user id is sent as decimal text, and the static parser returns the body as a JsonObject.
     */
    public HttpRequest<JsonObject> fetchExistPaidMention(long userId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/exist_paidmention", params,
                listener, (body) -> parseExistPaidMention(body));
    }


    /**
     * Static and stateless; the whole body becomes a JsonObject.
     */
    private static JsonObject parseExistPaidMention(String body) {
        return GsonHolder.getGson().fromJson(body, JsonObject.class);
    }

    public HttpRequest<List<HotEventPushData>> fetchHotEventPush(ResponseListener<List<HotEventPushData>> listener) {
        // Sends an empty map rather than null.
        java.util.HashMap<String, String> params = new java.util.HashMap<>();


        Type type = new TypeToken<List<HotEventPushData>>() {
        }.getType();
        // Results are read from "data" as List<HotEventPushData>.
        ResponseParser<List<HotEventPushData>> parser = new ResponseParser<>("data", type);
        return FoundationConfig.getInstance().getHttpService().get("/query/v1/hot_event/push", params, listener, parser);
    }

    /**
     * symbols is passed through as one string. A MarketParser keyed "items" maps the reply to
     * List<ShortStock>.
     */
    public HttpRequest<List<ShortStock>> fetchRelevantStocks(String symbols, ResponseListener<List<ShortStock>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbols", symbols);

        Type type = new TypeToken<List<ShortStock>>() {
        }.getType();
        MarketParser parser = new MarketParser<>("items", type);
        return FoundationConfig.getInstance().getHttpService().get("/v5/stock/article/relevant", params, listener, parser);
    }

    public HttpRequest<List<HotTopicNew>> fetchHotEventTags(ResponseListener<List<HotTopicNew>> listener) {
        // Empty map again, with results read from "data".
        java.util.HashMap<String, String> params = new java.util.HashMap<>();

        Type type = new TypeToken<List<HotTopicNew>>() {
        }.getType();
        ResponseParser<List<HotTopicNew>> parser = new ResponseParser<>("data", type);
        return FoundationConfig.getInstance().getHttpService().get("/query/v1/hot_event/tag", params, listener, parser);
    }

    public HttpRequest<List<RoadShowFetchData>> fetchRoadShow(ResponseListener<List<RoadShowFetchData>> listener) {
        // Empty map; road show entries are read from "data".
        java.util.HashMap<String, String> params = new java.util.HashMap<>();

        Type type = new TypeToken<List<RoadShowFetchData>>() {
        }.getType();
        ResponseParser<List<RoadShowFetchData>> parser = new ResponseParser<>("data", type);
        return FoundationConfig.getInstance().getHttpService().get("/query/v1/road_show/fetch", params, listener, parser);
    }

    /**
     * symbol is sent as "symbol_id", and the reply is kept as raw JSON.
     */
    public HttpRequest<JsonObject> fetchCommonAttention(String symbol, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol_id", symbol);
        return FoundationConfig.getInstance().getHttpService().get("/statuses/market/symbols/common_attention", params,
                listener, new ResponseParser(JsonObject.class));
    }

    /**
     * GET with a null map. Categories are read from "items" by MarketParser.
     */
    public HttpRequest<List<FindFriendCateGory>> fetchFindFriendCategories(ResponseListener<List<FindFriendCateGory>> listener) {
        Type type = new TypeToken<List<FindFriendCateGory>>() {
        }.getType();
        MarketParser parser = new MarketParser<>("items", type);
        return FoundationConfig.getInstance().getHttpService().get("/rec_author/category_list", null, listener,
                parser);
    }

    /**
     * category, page and size are sent as given, and the authors are read from "items" by
     * MarketParser.
     */
    public HttpRequest<List<User>> fetchRecommendedAuthors(int category, int page, int size, ResponseListener<List<User>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(category));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        Type type = new TypeToken<List<User>>() {
        }.getType();
        MarketParser parser = new MarketParser<>("items", type);
        return FoundationConfig.getInstance().getHttpService().get("/rec_author/find_author", params, listener,
                parser);
    }

    // status draft
    public HttpRequest<DraftListEntity> fetchDraftList(int page, int size, ResponseListener<DraftListEntity> listener) {
        // Draft list. page and size are sent as given, and the lambda hands the body to
        // parseDraftList.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/draft/list",
                params, listener, (body) -> parseDraftList(body));
    }

    /**
     * Copies current_page and total_pages, then turns each element of "items" into a Draft through
     * toDraft with needText false, so list entries take their text from "description".
     */
    private Object parseDraftList(String body) {
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);
        DraftListEntity entity = new DraftListEntity();
        entity.setPage(JsonFieldReader.getInt(jsonObject, "current_page"));
        entity.setMaxPage(JsonFieldReader.getInt(jsonObject, "total_pages"));
        JsonArray array = jsonObject.getAsJsonArray("items");
        for (int i = 0; i < array.size(); i++) {
            entity.add(toDraft(array.get(i).getAsJsonObject(), false));
        }
        return entity;
    }

    /**
     * Maps one draft object. needText false keeps the short description as text; true replaces it
     * with "parsed_text" and also reads the flags and the nested ext_fields. In every case type is
     * set to 1.
     */
    private Draft toDraft(JsonObject jsonObject, boolean needText) {
        Draft draft = new Draft();
        draft.setId(JsonFieldReader.getLong(jsonObject, "id"));
        draft.setTitle(JsonFieldReader.getString(jsonObject, "title"));
        draft.setText(JsonFieldReader.getString(jsonObject, "description"));
        draft.setTimestamp(JsonFieldReader.getLong(jsonObject, "updated_at"));
        if (needText) {
            // Overwrites the text set from "description" a few lines above.
            draft.setText(JsonFieldReader.getString(jsonObject, "parsed_text"));
            // "flags" is read as a boolean into original, matching saveDraft, which sends original
            // under "flags".
            draft.setOriginal(JsonFieldReader.getBoolean(jsonObject, "flags", false));

            // ext_fields holds JSON as a string, so it is parsed again into its own object.
            String ext = JsonFieldReader.getString(jsonObject, "ext_fields");
            JsonObject json = GsonHolder.getGson().fromJson(ext, JsonObject.class);
            // Gson returns null for a null input string, so a missing ext_fields leaves both flags
            // at their defaults.
            if (json != null && !json.isJsonNull()) {
                draft.setPrivate(JsonFieldReader.getBoolean(json, "is_private", false));
                draft.setLegalUserVisible(JsonFieldReader.getBoolean(json, "legal_user_visible", false));
            }
        }
        draft.setType(1);
        return draft;
    }

    /**
     * Saves a draft. original is sent as "flags", and isPrivate and legalUserVisible as "true" or
     * "false".
     */
    public HttpRequest<JsonObject> saveDraft(long id, String title, String text, boolean original, boolean isPrivate, boolean legalUserVisible, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("title", title);
        params.put("text", text);
        params.put("flags", original ? "true" : "false");
        params.put("is_private", isPrivate ? "true" : "false");
        params.put("legal_user_visible", legalUserVisible ? "true" : "false");
        return FoundationConfig.getInstance().getHttpService().post("/statuses/draft/save",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Single draft by id. The lambda hands the body to parseDraft, which includes the full text.
     */
    public HttpRequest<Draft> fetchDraft(long id, ResponseListener<Draft> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().get("/statuses/draft/show",
                params, listener, (body) -> parseDraft(body));
    }

    /**
     * Calls toDraft with needText true, so the result carries parsed_text, the flags and the
     * ext_fields values.
     */
    private Object parseDraft(String body) {
        JsonObject jsonObject = GsonHolder.getGson().fromJson(body, JsonObject.class);
        return toDraft(jsonObject, true);
    }

    /**
     * GET with a null map. The count reply is kept as raw JSON.
     */
    public HttpRequest<JsonObject> fetchDraftCount(ResponseListener<JsonObject> listener) {
        return FoundationConfig.getInstance().getHttpService().get("/statuses/draft/count",
                null, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * Single delete sends "id"; deleteDrafts posts to the same path with "ids".
     */
    public HttpRequest<JsonObject> deleteDraft(long id, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/draft/delete",
                params, listener, new ResponseParser(JsonObject.class));
    }

    public HttpRequest<JsonObject> deleteDrafts(long[] ids, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        // Passes the ids array to TextFormatter.join with "," as the separator.
        params.put("ids", TextFormatter.join(ids, ","));
        return FoundationConfig.getInstance().getHttpService().post("/statuses/draft/delete",
                params, listener, new ResponseParser(JsonObject.class));
    }

    /**
     * uid 0 becomes a null entry, and the reply maps to AnchorLiveState.
     */
    public HttpRequest<AnchorLiveState> fetchAnchorLiveState(long uid, ResponseListener<AnchorLiveState> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid == 0L ? null : String.valueOf(uid));
        return FoundationConfig.getInstance().getHttpService()
                .get("/livestream/room/anchor/living", params, listener, new ResponseParser(AnchorLiveState.class));
    }

    /**
     * GET with a null map, mapped to FollowersWindowShow.
     */
    public HttpRequest<FollowersWindowShow> fetchFollowersWindowShow(ResponseListener<FollowersWindowShow> listener) {
        return FoundationConfig.getInstance().getHttpService().get("/user/followers/window_show",
                null, listener, new ResponseParser(FollowersWindowShow.class));
    }

    /**
     * keyword is sent as "q", page and count as given. A ResponseParser keyed "data" maps the
     * reply to LivePredictionModel.
     */
    public HttpRequest<LivePredictionModel> searchLivePredictions(String keyword, int page, int count, ResponseListener<LivePredictionModel> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        Type type = new TypeToken<LivePredictionModel>() {
        }.getType();
        ResponseParser<LivePredictionModel> parser = new ResponseParser<>("data", type);
        return FoundationConfig.getInstance().getHttpService().get("/query/v1/search/live", params, listener, parser);
    }
}
