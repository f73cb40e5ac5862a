/*
 * Wraps the user, account, message and login endpoints, with one method per call. Each method asks
 * the shared HttpClient for a GET or POST with a relative path, form pairs and a ResponseParser
 * naming the result type. It then subscribes the caller's Subscriber, with the work running on the
 * io scheduler and delivery on the Android main thread. Nothing is returned, so results and errors
 * reach the caller only through the Subscriber. The instance is a lazily created singleton bound
 * to the first request queue it receives.
 */
package com.sollenex.fund.commonlib.http.api;

import com.sollenex.fund.djbasiclib.net.parser.ResponseParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.fund.commonlib.http.ApiRequestQueue;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.CheckPwdRsp;
import com.sollenex.fund.commonlib.model.CheckUserInfo;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.OpenInfo;
import com.sollenex.fund.commonlib.model.RiskInfoRsp;
import com.sollenex.fund.commonlib.model.UserConfigRsp;
import com.sollenex.fund.commonlib.model.UserExtRsp;
import com.sollenex.fund.commonlib.model.UserIdcardPic;
import com.sollenex.fund.commonlib.model.UserLevel;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserApi {

    /**
     * Obtained once from the first queue; every call here shares it.
     */
    private HttpClient client;
    private static UserApi instance;

    private UserApi(ApiRequestQueue requestQueue) {
        this.client = HttpClient.getInstance(requestQueue);
    }

    /**
     * Synchronized lazy creation; the queue passed on later calls is not used.
     */
    public synchronized static UserApi getInstance(ApiRequestQueue requestQueue) {
        if (instance == null) {
            instance = new UserApi(requestQueue);
        }
        return instance;
    }

    /**
     * Parses the reply into UserConfigRsp; as in each method here, network work runs on the io
     * scheduler and onNext or onError reaches the subscriber on the main thread.
     */
    public void fetchUserConfig(Subscriber subscriber) {
        client.get("/user/config", null, new ResponseParser(UserConfigRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No parameters; the reply is parsed as InnerMsg.
     */
    public void fetchInnerMessages(Subscriber subscriber) {
        client.get("/user/messages/remind", null, new ResponseParser(InnerMsg.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Left as a raw JsonObject, so the caller extracts the number itself.
     */
    public void fetchUnreadCount(Subscriber subscriber) {
        client.get("/user/messages/unread_count", null, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The id is formatted into the path, so a null id yields the segment "null"; the cast fixes
     * which post overload receives the null pair array.
     */
    public void markMessageRead(String id, Subscriber subscriber) {
        client.post(String.format("/user/messages/remind/read/%1$s", id), (BasicNameValuePair[]) null, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No parameters; the reply is parsed as RiskInfoRsp.
     */
    public void fetchRiskInfo(Subscriber subscriber) {
        client.get("/risk-appraisal/info", null, new ResponseParser(RiskInfoRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * GET on the same path that updateUserExt POSTs to; both parse into UserExtRsp.
     */
    public void fetchUserExt(Subscriber subscriber) {
        client.get("/account/user_ext", null, new ResponseParser(UserExtRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No parameters; the reply is parsed as CheckUserInfo.
     */
    public void checkUserInfo(Subscriber subscriber) {
        client.get("/account/user_info_check", null, new ResponseParser(CheckUserInfo.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * GET on the path that uploadIdcardPics POSTs to, parsed as UserIdcardPic.
     */
    public void fetchIdcardPic(Subscriber subscriber) {
        client.get("/account/idcard_pic_verify", null, new ResponseParser(UserIdcardPic.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the two photo URLs as form fields, not image bytes; the reply is parsed with Object as
     * its type, so no model class is applied.
     */
    public void uploadIdcardPics(String frontPhotoUrl, String backPhotoUrl, Subscriber subscriber) {
        client.post("/account/idcard_pic_verify", new BasicNameValuePair[]{
                new BasicNameValuePair("front_of_idcard", frontPhotoUrl),
                new BasicNameValuePair("back_of_idcard", backPhotoUrl)
        }, new ResponseParser(Object.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取用户等级
     */
    public void fetchUserLevel(Subscriber subscriber) {
        // The query string is built into the path and params are null, so show_full_levels=1 is
        // always sent.
        client.get("/viewapi/userlevel?show_full_levels=1", null, new ResponseParser(UserLevel.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 编辑个人资料
     */
    public void updateUserExt(String expireAt, String email, String address, String photoUrls, Subscriber subscriber) {
        // Argument order differs from form order: expireAt, the first argument, is sent last as
        // idcard_expire_at, so callers must match values to positions with care.
        client.post("/account/user_ext", new BasicNameValuePair[]{
                new BasicNameValuePair("email", email),
                new BasicNameValuePair("address", address),
                new BasicNameValuePair("idcard_photo_urls", photoUrls),
                new BasicNameValuePair("idcard_expire_at", expireAt)
        }, new ResponseParser(UserExtRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 提交资产证明文件
     *
     * @param photoUrls 资产文件
     */
    public void uploadAssetCert(String photoUrls, Subscriber subscriber) {
        // Uses the same field name as uploadZgAssetCert; only the path differs, and both parse
        // into UserExtRsp.
        client.post("/account/asset_cer", new BasicNameValuePair[]{
                new BasicNameValuePair("asset_certify_urls", photoUrls)
        }, new ResponseParser(UserExtRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 提交资产证明文件（zg）
     *
     * @param photoUrls 资产文件
     */
    public void uploadZgAssetCert(String photoUrls, Subscriber subscriber) {
        // Identical to uploadAssetCert except for the zg_ path.
        client.post("/account/zg_asset_cer", new BasicNameValuePair[]{
                new BasicNameValuePair("asset_certify_urls", photoUrls)
        }, new ResponseParser(UserExtRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 提交投资经验
     *
     * @param keys 服务器对应经验的关键字
     */
    public void submitInvestExperience(String keys, Subscriber subscriber) {
        // All keys travel as one string in invest_experience_keys; how they are joined is up to
        // the caller.
        client.post("/account/invest_experience", new BasicNameValuePair[]{
                new BasicNameValuePair("invest_experience_keys", keys)
        }, new ResponseParser(UserExtRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 提交投资经验（zg）
     *
     * @param keys 服务器对应经验的关键字
     */
    public void submitZgInvestExperience(String keys, Subscriber subscriber) {
        // Identical to submitInvestExperience except for the zg_ path.
        client.post("/account/zg_invest_experience", new BasicNameValuePair[]{
                new BasicNameValuePair("invest_experience_keys", keys)
        }, new ResponseParser(UserExtRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取基金预约列表
     */
    public void fetchOpenReminders(Subscriber subscriber) {
        // size is fixed at "1"; the TypeToken keeps the generic ArrayList<OpenInfo> type, which a
        // plain class literal cannot express because of erasure.
        client.get("/open/reminder", new BasicNameValuePair[]{
                        new BasicNameValuePair("size", "1")
                },new ResponseParser(new TypeToken<ArrayList<OpenInfo>>(){}.getType()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loginWithPassword(String phone, String password, Subscriber subscriber) {
        // Password grant on the token endpoint; scope "all" and auto_signup "true" are fixed, and
        // device_id takes the value of ChannelTagUtils.getChannelName().
        client.post("/provider/oauth/token", new BasicNameValuePair[]{
                new BasicNameValuePair("telephone", phone),
                new BasicNameValuePair("password", password),
                new BasicNameValuePair("grant_type", "password"),
                new BasicNameValuePair("scope", "all"),
                new BasicNameValuePair("auto_signup", "true"),
                new BasicNameValuePair("device_id", ChannelTagUtils.getChannelName())
        }, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loginWithVerificationCode(String phone, String verificationCode, Subscriber subscriber) {
        // Same endpoint and fixed fields as loginWithPassword; only grant_type and the credential
        // field switch to verification_code.
        client.post("/provider/oauth/token", new BasicNameValuePair[]{
                new BasicNameValuePair("telephone", phone),
                new BasicNameValuePair("verification_code", verificationCode),
                new BasicNameValuePair("grant_type", "verification_code"),
                new BasicNameValuePair("scope", "all"),
                new BasicNameValuePair("auto_signup", "true"),
                new BasicNameValuePair("device_id", ChannelTagUtils.getChannelName())
        }, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void resetPassword(String telephone, String verificationCode, String newPassword, Subscriber subscriber) {
        // Resets the login password using phone and verification code; the reply stays a
        // JsonObject.
        client.post("/account/password/reset", new BasicNameValuePair[]{
                new BasicNameValuePair("telephone", telephone),
                new BasicNameValuePair("verification_code", verificationCode),
                new BasicNameValuePair("new_password", newPassword)
        }, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void resetTradePassword(String idcard, String telephone, String verificationCode, String newPassword, Subscriber subscriber) {
        // Unlike resetPassword, this also sends the id card number and targets the trade-password
        // path.
        client.post("/account/trade-password/reset", new BasicNameValuePair[]{
                new BasicNameValuePair("idcard", idcard),
                new BasicNameValuePair("telephone", telephone),
                new BasicNameValuePair("verification_code", verificationCode),
                new BasicNameValuePair("new_password", newPassword)
        }, new ResponseParser(JsonObject.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void validateTradePassword(String password, Subscriber subscriber) {
        // The reply is parsed into CheckPwdRsp for the caller to inspect.
        client.post("/account/trade-password/validate", new BasicNameValuePair[]{
                new BasicNameValuePair("trade_password", password)
        }, new ResponseParser(CheckPwdRsp.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void bindAnonymousThirdparty(Subscriber subscriber) {
        // The access token is read from LoginManager2 when the method runs and sent with a fixed
        // thirdparty_source literal; the reply is parsed as a String.
        client.post("/provider/thirdparty/anonymous_bind", new BasicNameValuePair[]{
                new BasicNameValuePair("thirdparty_source", "xueqiu"),
                new BasicNameValuePair("thirdparty_token", LoginManager2.getInstance().getAccessToken())
        }, new ResponseParser(String.class))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
