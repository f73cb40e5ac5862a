/*
 * Builds the live streaming HTTP requests, each method putting its query values into a fresh
 * string map and handing path, params, listener and parser to the shared HTTP service from
 * FoundationConfig, then returning the HttpRequest it gives back. The exception,
 * queryProductCubes, goes through the AppBridge from ComponentLoader and turns the bridge's JSON
 * reply into ProductCubeItems itself. One instance serves the whole process through a lazily
 * created holder singleton.
 */
package com.sollenex.android.live.biz.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.ComponentLoader;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.live.biz.im.model.UserSig;
import com.sollenex.android.live.biz.model.LiveResult;
import com.sollenex.android.live.biz.model.LiveRoomDetail;
import com.sollenex.android.live.superplayer.bean.ProductCubeItems;
import com.sollenex.app.bridge.AppBridge;
import com.sollenex.app.bridge.callback.JsonCallback;
import com.sollenex.gear.account.AccountSession;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 直播网络api接口
 */
public class LiveApi {

    /**
     * The JVM initializes this holder class only when getInstance first touches INSTANCE, so the
     * LiveApi is created lazily and once, without explicit locking.
     */
    private static class SingletonHolder {
        private static LiveApi INSTANCE = new LiveApi();
    }

    /**
     * 获取单例对象
     */
    public static LiveApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the API.
     */
    private LiveApi() {
    }

    /**
     * 查询房间信息
     * @param uid 用户id，大于0时才传入
     * @param roomCode 房间编号
     */
    public HttpRequest<LiveResult<LiveRoomDetail>> queryRoom(
            long uid, long roomCode, ResponseListener<LiveResult<LiveRoomDetail>> responseListener) {
        Map<String, String> params = new HashMap<>();
        // The uid is sent only when positive; for example uid 0 with roomCode 1001 sends just
        // room_code=1001.
        if (uid > 0) {
            params.put("uid", String.valueOf(uid));
        }
        params.put("room_code", String.valueOf(roomCode));
        // The anonymous TypeToken subclass keeps the full generic type LiveResult<LiveRoomDetail>
        // at runtime, which a plain class literal would lose to erasure.
        return FoundationConfig.getInstance().getHttpService().get(
                "/livestream/room/query",
                params,
                responseListener,
                new ResponseParser<>(new TypeToken<LiveResult<LiveRoomDetail>>() {
                }.getType()));
    }

    /**
     * 查询回放视频
     * @param fileId 视频id
     */
    public HttpRequest<LiveResult<LiveRoomDetail>> queryVideo(
            String fileId, ResponseListener<LiveResult<LiveRoomDetail>> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("file_id", String.valueOf(fileId));
        return FoundationConfig.getInstance().getHttpService().get(
                "/livestream/video/query",
                params,
                responseListener,
                new ResponseParser<>(new TypeToken<LiveResult<LiveRoomDetail>>() {
                }.getType()));
    }

    /**
     * 查询房间状态
     * @param roomCode 房间编号
     */
    public HttpRequest<JsonObject> queryRoomState(
            String roomCode, ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("room_code", roomCode);
        // Unlike the room query, the state reply is parsed into a raw JsonObject, leaving field
        // access to the listener.
        return FoundationConfig.getInstance().getHttpService().get(
                "/livestream/room/state",
                params,
                responseListener,
                new ResponseParser<>(JsonObject.class)
        );
    }

    /**
     * 创建用户签名，匿名用户走访客接口
     * @param userId 用户id，仅匿名时传入
     */
    public HttpRequest<UserSig> createUserSig(String userId, ResponseListener<UserSig> responseListener) {
        Map<String, String> params = new HashMap<>();
        String path = "/livestream/user_sig/create";
        // Anonymous sessions switch to the guest endpoint and send the caller's userId; signed-in
        // sessions send no params, so userId is ignored for them.
        if (AccountSession.getInstance().isAnonymous()) {
            params.put("user_id", userId);
            path = "/livestream/user_sig/guest/create";
        }
        return FoundationConfig.getInstance().getHttpService().post(
                path,
                params,
                responseListener,
                new ResponseParser<>("data", UserSig.class));
    }

    /**
     * 发送im消息
     * @param roomId 房间id
     * @param content 消息内容
     */
    public HttpRequest<String> sendImMessage(long roomId, String content, ResponseListener<String> responseListener) {
        // Both values are sent as strings; the long roomId becomes its decimal text.
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("content", content);
        return FoundationConfig.getInstance().getHttpService().post(
                "/livestream/im/process",
                params,
                responseListener,
                null);
    }

    /**
     * 查询私募基金产品卡片数据
     * @param code 产品代码
     */
    public HttpRequest<String> queryFundCard(String code, ResponseListener<String> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", code);
        return FoundationConfig.getInstance().getHttpService().get(
                "/private_fund/card_info/query",
                params,
                responseListener,
                null);
    }

    /**
     * 查询组合数据
     * @param codes 组合代码
     */
    public void queryProductCubes(String codes, final ResponseListener<ProductCubeItems> listener) {
        AppBridge appBridge = ComponentLoader.getAppBridge();
        // With no AppBridge available the method returns without sending anything, and the
        // listener gets no callback.
        if (appBridge != null) {
            Map<String, String> map = new HashMap<>();
            map.put("symbols", codes);
            appBridge.postRequest(new JsonCallback() {
                @Override
                public void onFailure(@NotNull SNBFClientException e) {
                    // The bridge error is passed on as a new exception built from its toString
                    // text.
                    listener.onErrorResponse(new SNBFClientException(e.toString()));
                }

                @Override
                public void onSuccess(@NotNull JsonElement jsonElement) {
                    // A null element produces no listener call at all.
                    if (jsonElement != null) {
                        try {
                            // The element is re-read as an org.json JSONObject before Gson parses
                            // it; a reply that is not a JSON object throws here and reaches
                            // onErrorResponse through the catch below.
                            JSONObject jsonObject = new JSONObject(String.valueOf(jsonElement));
                            ProductCubeItems cubeItems = GsonHolder.GsonProvider.getGson().fromJson(jsonObject.toString(),
                                    ProductCubeItems.class);
                            listener.onResponse(cubeItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in this block, whether from parsing or thrown by
                            // onResponse itself, is reported through onErrorResponse.
                            listener.onErrorResponse(new SNBFClientException(e));
                        }
                    }
                }
            }, map, "/plan/xq/room/card", "get");
        }
    }
}
