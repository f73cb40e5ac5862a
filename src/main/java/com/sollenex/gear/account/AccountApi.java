/*
 * Builds and sends the account, login and third-party binding requests used by the app, each as a
 * single HTTP call. Every method fills a new HashMap of form fields, passes it with a path and a
 * parser to the HTTP service held by FoundationConfig, and returns the HttpRequest handle at once;
 * the parsed result or error reaches the caller through the given ResponseListener. Most login
 * variants post to /provider/oauth/token and differ only in grant_type and the fields they add.
 * Three lookups call Weixin and Weibo with full URLs instead of relative paths. Two methods parse
 * the response body themselves instead of using ResponseParser.
 */
package com.sollenex.gear.account;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.common.format.HashUtils;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.gear.account.model.CheckNameResult;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.account.model.OAuthToken;
import com.sollenex.gear.account.model.UserInfo2;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state, so every method can run on the shared instance and any number of
 * requests can be in flight at once.
 */
public class AccountApi {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AccountApi instance;

    /**
     * Creates the instance lazily on the first call and returns the same object on later calls.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    // 匿名登录
    public HttpRequest<LoginResult2> loginAnonymous(String anonymousSid, String deviceId, String scope,
            String scopeSecret, ResponseListener<LoginResult2> responseListener) {
        // Milliseconds since the epoch; this value goes into the hash and is also sent as a field,
        // so the server can rebuild the same sign.
        long timestamp = System.currentTimeMillis();
        // The sign is SHA-1 over the sid, then the SHA-1 of a fixed salt, then the timestamp in
        // decimal. For example, sid "abc" and timestamp 1000 give sha1("abc" + inner digest +
        // "1000"). A different timestamp therefore yields a different sign.
        String sign = HashUtils.sha1(anonymousSid + HashUtils.sha1("YOUR_ANONYMOUS_SIGN_SALT") + timestamp);

        Map<String, String> params = new HashMap<>();
        params.put("sid", anonymousSid);
        params.put("sign", sign);
        params.put("timestamp", String.valueOf(timestamp));
        // The caller's device id is sent under the key "version", and type is fixed at "1" for
        // this anonymous grant.
        params.put("version", deviceId);
        params.put("type", "1");
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("grant_type", "password");

        // Uses the same token endpoint and password grant_type as the credential logins, so the
        // server tells them apart by the fields sent.
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    /**
     * Trades a Weixin authorization code plus the app id and secret for an access token. The reply
     * is left as a raw JsonObject, so the caller must read fields such as the token and openid
     * itself.
     */
    public HttpRequest<JsonObject> getWeixinAccessToken(String code, String weixinAppId, String weixinAppSecret,
            ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", weixinAppId);
        params.put("secret", weixinAppSecret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        // A full URL is passed here instead of a relative path, unlike the app's own endpoints.
        return FoundationConfig.getInstance().getHttpService().get("https://api.weixin.qq.com/sns/oauth2/access_token",
                params, responseListener, new ResponseParser(JsonObject.class));
    }

    /**
     * Fetches the Weixin profile for a token and openid, usually those from getWeixinAccessToken,
     * and returns the reply as a raw JsonObject.
     */
    public HttpRequest<JsonObject> getWeixinUserInfo(String wcAccessToken, String wcOpenId,
            ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", wcAccessToken);
        params.put("openid", wcOpenId);

        return FoundationConfig.getInstance().getHttpService().get("https://api.weixin.qq.com/sns/userinfo", params,
                responseListener, new ResponseParser(JsonObject.class));
    }

    /**
     * Fetches the Weibo profile for an access token and uid, returned as an unparsed JsonObject.
     */
    public HttpRequest<JsonObject> getWeiboUserInfo(String accessToken, String uid,
            ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("uid", uid);

        return FoundationConfig.getInstance().getHttpService().get("https://api.weibo.com/2/users/show.json", params,
                responseListener, new ResponseParser(JsonObject.class));
    }

    // 微信登录
    public HttpRequest<LoginResult2> loginWithWeixin(String sid, String wcAccessToken, String wcOpenId,
            String wcUnionId, String wcRefreshToken, long wcExpireIn, boolean isRegister, String scope,
            String scopeSecret, String randomString, String encryptedString, String deviceId,
            ResponseListener<LoginResult2> responseListener) {
        // Field layout shared by the Weixin, QQ and Weibo logins: client credentials,
        // platform-prefixed token fields, is_register, and three geetest fields filled from
        // randomString, encryptedString and deviceId in that order.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("wc_access_token", wcAccessToken);
        params.put("wc_openid", wcOpenId);
        params.put("wc_unionid", wcUnionId);
        params.put("wc_refresh_token", wcRefreshToken);
        // The expiry is sent as its decimal text, e.g. 7200 becomes "7200", with no unit
        // conversion.
        params.put("wc_expire_in", String.valueOf(wcExpireIn));
        // Flags are sent as "1" or "0" here, while sendVoiceVerificationCode uses "true" or
        // "false".
        params.put("is_register", isRegister ? "1" : "0");
        params.put("geetest_challenge", randomString);
        params.put("geetest_validate", encryptedString);
        params.put("geetest_seccode", deviceId);
        params.put("sid", sid);

        // Each platform posts to its own token endpoint rather than the shared
        // /provider/oauth/token.
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/wc_token", params,
                responseListener, new ResponseParser(LoginResult2.class));
    }

    // QQ登录
    public HttpRequest<LoginResult2> loginWithQq(String sid, String qqAccessToken, String qqOpenId, String qqAppId,
            long qqExpireIn, boolean isRegister, String scope, String scopeSecret, String randomString,
            String encryptedString, String deviceId, ResponseListener<LoginResult2> responseListener) {
        // Same layout as loginWithWeixin, but with qq_ prefixed fields, an extra qq_appid and no
        // refresh token or unionid.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("qq_access_token", qqAccessToken);
        params.put("qq_openid", qqOpenId);
        params.put("qq_appid", qqAppId);
        params.put("qq_expire_in", String.valueOf(qqExpireIn));
        params.put("is_register", isRegister ? "1" : "0");
        params.put("geetest_challenge", randomString);
        params.put("geetest_validate", encryptedString);
        params.put("geetest_seccode", deviceId);
        params.put("sid", sid);

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/qq_token", params,
                responseListener, new ResponseParser(LoginResult2.class));
    }

    // 微博登录
    public HttpRequest<LoginResult2> loginWithWeibo(String sid, String weiboAccessToken, String weiboOpenId,
            String weiboRefreshToken, long weiboExpireIn, boolean isRegister, String scope, String scopeSecret,
            String randomString, String encryptedString, String deviceId,
            ResponseListener<LoginResult2> responseListener) {
        // Same layout as loginWithWeixin, but with weibo_ prefixed fields and no unionid.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("weibo_access_token", weiboAccessToken);
        params.put("weibo_openid", weiboOpenId);
        params.put("weibo_refresh_token", weiboRefreshToken);
        params.put("weibo_expire_in", String.valueOf(weiboExpireIn));
        params.put("is_register", isRegister ? "1" : "0");
        params.put("geetest_challenge", randomString);
        params.put("geetest_validate", encryptedString);
        params.put("geetest_seccode", deviceId);
        params.put("sid", sid);

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/weibo_token", params,
                responseListener, new ResponseParser(LoginResult2.class));
    }

    // 发送短信或语音验证码
    public HttpRequest<RequestResult2> sendVoiceVerificationCode(String areaCode, String telePhone, boolean voice,
            String sid, ResponseListener<RequestResult2> responseListener) {
        // Asks the server to send a code by SMS or by voice call, depending on the voice flag.
        final Map<String, String> params = new HashMap<>();
        // Null or empty area code and phone are both sent as "", so these keys are always present
        // with a non-null value.
        params.put("areacode", TextUtils.isEmpty(areaCode) ? "" : areaCode);
        params.put("telephone", TextUtils.isEmpty(telePhone) ? "" : String.valueOf(telePhone));
        // The boolean is sent as the literal text "true" or "false".
        params.put("voice", voice ? "true" : "false");
        // The caller's sid is sent under the access_token key.
        params.put("access_token", sid);

        return FoundationConfig.getInstance().getHttpService().post("/account/sms/send_verification_code", params,
                responseListener, new ResponseParser(RequestResult2.class));
    }

    // 简单的手机验证码校验,验证一下验证码是否正确
    public HttpRequest<RequestResult2> verifySmsCodeSimple(String areaCode, String telePhone, String code, String sid,
            ResponseListener<RequestResult2> responseListener) {
        // Passes null for action and sids, which verifySmsCode turns into empty strings, so only
        // the code itself is checked.
        return verifySmsCode(areaCode, telePhone, code, sid, null, null, responseListener);
    }

    // 校验手机验证码
    public HttpRequest<RequestResult2> verifySmsCode(String areaCode, String telePhone, String code, String sid,
            String action, String sids, ResponseListener<RequestResult2> responseListener) {
        // Area code, phone, sid and action are normalised to "" when null or empty, but code is
        // not.
        Map<String, String> params = new HashMap<>();
        params.put("areacode", TextUtils.isEmpty(areaCode) ? "" : areaCode);
        params.put("telephone", TextUtils.isEmpty(telePhone) ? "" : String.valueOf(telePhone));
        // String.valueOf on a null code gives the text "null", so a missing code is sent as those
        // four letters rather than as "".
        params.put("code", String.valueOf(code));
        params.put("access_token", sid);
        // The sids argument is sent as sid, while the sid argument goes out as access_token.
        params.put("sid", TextUtils.isEmpty(sids) ? "" : sids);
        params.put("action", TextUtils.isEmpty(action) ? "" : action);

        return FoundationConfig.getInstance().getHttpService().post("/account/sms/verify_code", params,
                responseListener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Registers by phone number and returns a LoginResult2, so a successful sign-up also yields
     * login data.
     */
    public HttpRequest<LoginResult2> signUpByTelephone(String areaCode, String telePhone, String pwd, String code,
            String nickName, String profileImageUrl, ResponseListener<LoginResult2> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("telephone", telePhone);
        // passwd1 and passwd2 get the same MD5 digest of one password, so the confirmation always
        // matches.
        params.put("passwd1", HashUtils.md5(pwd));
        params.put("passwd2", HashUtils.md5(pwd));
        params.put("nickname", nickName);
        params.put("profile_image_url", profileImageUrl);
        // The code argument is sent as access_token here, not as a verification code field.
        params.put("access_token", code);

        return FoundationConfig.getInstance().getHttpService().post("/account/signup_by_telephone", params,
                responseListener, new ResponseParser(LoginResult2.class));
    }

    // 通过手机密码登录
    public HttpRequest<LoginResult2> loginByTelephone(String telePhone, String areaCode, String pwd, String code,
            String randomString, String encryptedString, String deviceId, String scope, String scopeSecret, String sid,
            ResponseListener<LoginResult2> responseListener) {
        // Password login by phone. The code argument goes out as captcha, and the password is sent
        // only as its MD5 digest.
        Map<String, String> params = new HashMap<>();
        params.put("telephone", telePhone);
        params.put("areacode", areaCode);
        params.put("password", HashUtils.md5(pwd));
        params.put("sid", sid);
        params.put("captcha", code);
        params.put("grant_type", "password");
        params.put("geetest_challenge", randomString);
        params.put("geetest_validate", encryptedString);
        params.put("geetest_seccode", deviceId);
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    // 通过手机验证码登录
    public HttpRequest<LoginResult2> loginByTelephoneAuto(String areaCode, String telephone, String verifyCode,
            boolean isRegister, String randomString, String encryptedString, String deviceId, String scope,
            String scopeSecret, String encryptedCSrfToken, ResponseListener<LoginResult2> responseListener) {
        // Login by SMS code, marked by grant_type telephone_auto_login. The encryptedCSrfToken
        // argument is sent as sid.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "telephone_auto_login");
        params.put("areacode", areaCode);
        params.put("telephone", telephone);
        params.put("code", verifyCode);
        params.put("sid", encryptedCSrfToken);
        params.put("is_register", isRegister ? "1" : "0");
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);

        // The geetest fields are added only when registering; a plain login sends without them.
        if (isRegister) {
            params.put("sid", encryptedCSrfToken);
            params.put("geetest_challenge", randomString);
            params.put("geetest_validate", encryptedString);
            params.put("geetest_seccode", deviceId);
        }

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    // 通过邮箱登录
    public HttpRequest<LoginResult2> loginByEmail(String email, String verifyCode, String deviceId,
            String scope, String scopeSecret, ResponseListener<LoginResult2> responseListener) {
        // Email login with a one-time code. The deviceId argument is sent as sid.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "email_auto_login");
        params.put("email", email);
        params.put("code", verifyCode);
        params.put("sid", deviceId);
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    // 通过用户名登录
    public HttpRequest<LoginResult2> loginByUsername(String username, String pwd, String code, String sid,
            String scope, String scopeSecret, String randomString, String encryptedString, String deviceId,
            ResponseListener<LoginResult2> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // A null password stays null instead of being hashed; HashMap accepts the null value.
        params.put("password", pwd == null ? null : HashUtils.md5(pwd));
        params.put("sid", sid);
        params.put("captcha", code);
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("grant_type", "password");
        params.put("geetest_challenge", randomString);
        params.put("geetest_validate", encryptedString);
        params.put("geetest_seccode", deviceId);

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    // 通过用户名和图形验证码登录
    public HttpRequest<LoginResult2> loginByUsernameWithCaptcha(String username, String pwd, String sid, String deviceId,
            String scope, String scopeSecret, ResponseListener<LoginResult2> responseListener) {
        // The arguments shift keys here: sid is sent as captcha and deviceId as sid.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", pwd == null ? null : HashUtils.md5(pwd));
        params.put("captcha", sid);
        params.put("sid", deviceId);
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("grant_type", "password");

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    /**
     * Asks for a password grant with only the client credentials and no user fields, and delivers
     * just the access token string instead of a LoginResult2.
     */
    public HttpRequest<String> fetchPasswordToken(String scope, String scopeSecret,
            ResponseListener<String> responseListener) {

        Map<String, String> params = new HashMap<>();
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("grant_type", "password");

        // An anonymous ErrorListener supplies the parse step, so the listener receives the String
        // from parseToken.
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ErrorListener() {

                    @Override
                    public String parse(String data) {
                        return parseToken(data);
                    }

                    public String parseToken(String data) {
                        // Reads the whole body with the shared Gson instance into LoginResult2,
                        // then keeps only its access token.
                        LoginResult2 loginResult = GsonHolder.GsonProvider.getGson().fromJson(data, LoginResult2.class);
                        return loginResult.getAccessToken();
                    }
                });
    }

    // 刷新token
    public HttpRequest<LoginResult2> refreshToken(String refreshToken, String scope, String scopeSecret,
            ResponseListener<LoginResult2> responseListener) {
        // Trades a refresh token for a new LoginResult2 through the same token endpoint, using
        // grant_type refresh_token.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", scope);
        params.put("client_secret", scopeSecret);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    public HttpRequest<LoginResult2> signUpByOauth(String telephone, String pwd, String sid, String source,
            String openId, String openId2, String nickName, String profileImageUrl, String token, long expire,
            String oauthName, ResponseListener<LoginResult2> responseListener) {
        // Creates an account linked to a third-party login. The platform token goes out as token2,
        // its expiry as expireIn, and sid as access_token. version is fixed at "2", the same value
        // bindOauth sends.
        Map<String, String> params = new HashMap<>();
        params.put("telephone", telephone);
        // Both password fields carry the digest of the same pwd, as in signUpByTelephone.
        params.put("passwd1", HashUtils.md5(pwd));
        params.put("passwd2", HashUtils.md5(pwd));
        params.put("source", source);
        params.put("openid", openId);
        params.put("openid2", openId2);
        params.put("nickname", nickName);
        params.put("profile_image_url", profileImageUrl);
        params.put("token2", token);
        params.put("expireIn", String.valueOf(expire));
        params.put("oauth_nickname", oauthName);
        params.put("version", "2");
        params.put("access_token", sid);

        return FoundationConfig.getInstance().getHttpService().post("/account/oauth/signup", params, responseListener,
                new ResponseParser(LoginResult2.class));
    }

    public HttpRequest<RequestResult2> sendEmailVerificationCode(String email, String code,
            ResponseListener<RequestResult2> responseListener) {
        // Requests an email code. The code argument is sent as access_token.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("access_token", code);

        return FoundationConfig.getInstance().getHttpService().post("/account/email/send_verification_code", params,
                responseListener, new ResponseParser(RequestResult2.class));
    }

    // 获取用户绑定数据信息
    public HttpRequest<AccountSecurityInfo> getBindInfo(ResponseListener<AccountSecurityInfo> responseListener) {
        // Sends no form fields and parses the reply by hand into AccountSecurityInfo instead of
        // using ResponseParser.
        return FoundationConfig.getInstance().getHttpService().post("/account/bind/show", null, responseListener,
                new ErrorListener() {
                    @Override
                    public AccountSecurityInfo parse(String data) {
                        return parseBindInfo(data);
                    }

                    public AccountSecurityInfo parseBindInfo(String data) {
                        AccountSecurityInfo info = new AccountSecurityInfo();
                        JsonObject json = GsonHolder.GsonProvider.getGson().fromJson(data, JsonObject.class);
                        // Each field reader falls back to a default when the key is absent: false
                        // for password, "" for the strings.
                        info.setHasSetPassword(JsonFieldReader.getBoolean(json, "password", false));
                        info.setEmail(JsonFieldReader.getString(json, "email", ""));
                        // Email-bound is derived from the email text, not read from a flag, so an
                        // empty or missing email means unbound.
                        info.setEmailBound(!TextUtils.isEmpty(info.getEmail()));
                        info.setTelephone(JsonFieldReader.getString(json, "telephone", ""));
                        info.setPhoneBound(!TextUtils.isEmpty(info.getTelephone()));
                        info.setAreaCode(JsonFieldReader.getString(json, "area_code", ""));
                        // The oauthbind list is optional; when absent, every third-party flag
                        // keeps its default value from AccountSecurityInfo.
                        if (!JsonFieldReader.isAbsent(json, "oauthbind")) {
                            JsonArray oauthBinds = json.getAsJsonArray("oauthbind");
                            // 每一项是数组: 第0项为平台, 第2项为绑定账号的名称
                            for (int i = 0; i < oauthBinds.size(); i++) {
                                // Each entry must itself be an array. Index 1 is skipped, so
                                // ["qq", x, "Tom"] sets the QQ flag true and the QQ name to "Tom".
                                JsonArray array = oauthBinds.get(i).getAsJsonArray();
                                String source = array.get(0).getAsString();
                                String name = array.get(2).getAsString();
                                // Four sources are recognised: "wc", "qq", "sina" (stored in the
                                // WB fields) and "alipay". Any other source is ignored. If one
                                // source appears twice, the later entry's name wins.
                                if ("wc".equals(source)) {
                                    info.setWCBound(true);
                                    info.setWcName(name);
                                } else if ("qq".equals(source)) {
                                    info.setQQBound(true);
                                    info.setQqName(name);
                                } else if ("sina".equals(source)) {
                                    info.setWBBound(true);
                                    info.setWbName(name);
                                } else if ("alipay".equals(source)) {
                                    info.setAPBound(true);
                                    info.setApName(name);
                                }
                            }
                        }
                        return info;
                    }
                });
    }

    // 修改密码
    public HttpRequest<RequestResult2> changePassword(String oldPassword, String password1, String password2,
            ResponseListener<RequestResult2> responseListener) {

        Map<String, String> params = new HashMap<>();
        // All three passwords are hashed separately, and any check that passwd1 equals passwd2 is
        // left to the server.
        params.put("oldpasswd", HashUtils.md5(oldPassword));
        params.put("passwd1", HashUtils.md5(password1));
        params.put("passwd2", HashUtils.md5(password2));

        return FoundationConfig.getInstance().getHttpService().post("/account/change_password", params,
                responseListener, new ResponseParser(RequestResult2.class));
    }

    // 通过手机号修改密码
    public HttpRequest<RequestResult2> resetPasswordByTelephone(String sid, String areaCode, String telePhoneNum,
            String password1, String password2, String verifyCode, ResponseListener<RequestResult2> responseListener) {
        // Resets the password with an SMS code. sid goes out as access_token, and both new
        // passwords are sent as MD5 digests.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", sid);
        params.put("areacode", areaCode);
        params.put("telephone", telePhoneNum);
        params.put("code", verifyCode);
        params.put("passwd1", HashUtils.md5(password1));
        params.put("passwd2", HashUtils.md5(password2));

        return FoundationConfig.getInstance().getHttpService().post("/account/reset_passwd_by_telephone", params,
                responseListener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Sent as a GET with the sid as access_token. Compare checkNickname, which sends no token and
     * parses into CheckNameResult.
     */
    public HttpRequest<RequestResult2> verifyNickname(String newNickName, String sid,
            ResponseListener<RequestResult2> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", newNickName);
        params.put("access_token", sid);

        return FoundationConfig.getInstance().getHttpService().get("/account/verify_nickname", params,
                responseListener, new ResponseParser(RequestResult2.class));
    }

    /**
     * Checks a nickname with no token, so it can be used before login; the reply is parsed into
     * CheckNameResult.
     */
    public HttpRequest<CheckNameResult> checkNickname(String newNickName,
            ResponseListener<CheckNameResult> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", newNickName);

        return FoundationConfig.getInstance().getHttpService().get("/account/check_nickname", params,
                responseListener, new ResponseParser(CheckNameResult.class));
    }

    /**
     * The sid argument is sent as email and oauth2EmailCode as access_token.
     */
    public HttpRequest<JsonObject> findPassword(String sid, String oauth2EmailCode,
            ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("email", sid);
        params.put("access_token", oauth2EmailCode);

        return FoundationConfig.getInstance().getHttpService().post("/account/find_passwd", params, responseListener,
                new ResponseParser(JsonObject.class));
    }

    /**
     * Arguments map to other keys: token to telephone, userId to code, userS to second_confirm and
     * status to sid. The call is sent as a GET.
     */
    public HttpRequest<JsonObject> updateBindUserByTelephone(String areaCode, String token, String userId, String userS,
            String status, ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("telephone", token);
        params.put("code", userId);
        params.put("second_confirm", userS);
        params.put("sid", status);

        return FoundationConfig.getInstance().getHttpService().get("/account/update_bind_user_by_telephone", params,
                responseListener, new ResponseParser(JsonObject.class));
    }

    /**
     * platformType is sent as source, which should be one of the source strings the server uses,
     * such as those read in getBindInfo.
     */
    public HttpRequest<RequestResult2> unbindOauth(String platformType, ResponseListener<RequestResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("source", platformType);

        return FoundationConfig.getInstance().getHttpService().post("/account/oauth/unbind", params, listener,
                new ResponseParser(RequestResult2.class));
    }

    /**
     * Posts with no form fields; the server decides which phone number to unbind.
     */
    public HttpRequest<RequestResult2> unbindTelephone(ResponseListener<RequestResult2> listener) {
        return FoundationConfig.getInstance().getHttpService().post("/account/unbind_telephone", null, listener,
                new ResponseParser(RequestResult2.class));
    }

    /**
     * Links a third-party account to the current user. The platform type is sent as source, token
     * as token2, and expireIn as decimal text. version is fixed at "2".
     */
    public HttpRequest<OAuthToken> bindOauth(String accessToken, String type, String openId, String unionId,
            long expireIn, String token, String screenName, String refreshToken, String secondConfirm,
            ResponseListener<OAuthToken> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("source", type);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("screenName", screenName);
        params.put("version", "2");
        params.put("token2", token);
        params.put("refreshToken", refreshToken);
        params.put("expireIn", String.valueOf(expireIn));
        params.put("second_confirm", secondConfirm);

        return FoundationConfig.getInstance().getHttpService().post("/account/oauth/bind", params, listener,
                new ResponseParser(OAuthToken.class));
    }

    /**
     * Unlike the other binds, source and the client credentials are fixed here instead of coming
     * from the caller. nonce is sent as second_confirm.
     */
    public HttpRequest<OAuthToken> bindAlipay(String authCode, String userId, String nonce,
            ResponseListener<OAuthToken> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("auth_code", authCode);
        params.put("source", "alipay");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("second_confirm", nonce);
        params.put("alipay_user_id", userId);

        return FoundationConfig.getInstance().getHttpService().post("/account/oauth/alipay_bind", params, listener,
                new ResponseParser(OAuthToken.class));
    }

    /**
     * sid is sent as source and the numeric id as decimal userid, in a GET.
     */
    public HttpRequest<UserInfo2> getOauthUser(String sid, long oauthId,
            ResponseListener<UserInfo2> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("source", sid);
        params.put("userid", String.valueOf(oauthId));

        return FoundationConfig.getInstance().getHttpService().get("/account/oauth/user/show", params,
                responseListener, new ResponseParser(UserInfo2.class));
    }

    /**
     * One-tap login: areacode is fixed at "86" and telephone is sent empty, so the number is not
     * supplied by the client. The process_id, token and authcode fields come from the arguments.
     */
    public HttpRequest<LoginResult2> loginOneLogin(String processId, String token, String authCode,
            ResponseListener<LoginResult2> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("scope", "all");
        params.put("areacode", "86");
        params.put("telephone", "");
        params.put("one_login", "1");
        params.put("process_id", processId);
        params.put("token", token);
        params.put("authcode", authCode);
        params.put("grant_type", "one_login");
        // The sid is read from FoundationConfig's current token at call time, not passed in.
        params.put("sid", FoundationConfig.getInstance().getToken());

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, listener,
                new ResponseParser(LoginResult2.class));
    }

    /**
     * Binds a phone number through the same one-tap fields as loginOneLogin, with second_confirm
     * fixed at "0".
     */
    public HttpRequest<JsonObject> bindTelephoneOneLogin(String processId, String token, String authCode,
            ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("areacode", "86");
        params.put("telephone", "");
        params.put("process_id", processId);
        params.put("token", token);
        params.put("second_confirm", "0");
        params.put("authcode", authCode);

        return FoundationConfig.getInstance().getHttpService().post("/account/one_bind_telephone", params, listener,
                new ResponseParser(JsonObject.class));
    }

    /**
     * source is sent as state, deviceId as redirect_url and cmd as scope. This GET fetches the
     * page data, while authorizeOauth posts the same fields.
     */
    public HttpRequest<JsonObject> getOauthPage(String clientId, String source, String deviceId, String cmd,
            ResponseListener<JsonObject> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("client_id", clientId);
        param.put("state", source);
        param.put("redirect_url", deviceId);
        param.put("scope", cmd);

        return FoundationConfig.getInstance().getHttpService().get("/provider/oauth/oauth_page", param, listener,
                new ResponseParser(JsonObject.class));
    }

    /**
     * Same fields as getOauthPage plus response_type "code", sent as a POST to the authorize
     * endpoint.
     */
    public HttpRequest<JsonObject> authorizeOauth(String clientId, String source, String deviceId, String cmd,
            ResponseListener<JsonObject> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("client_id", clientId);
        param.put("state", source);
        param.put("redirect_url", deviceId);
        param.put("scope", cmd);
        param.put("response_type", "code");

        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/authorize", param, listener,
                new ResponseParser(JsonObject.class));
    }

    /**
     * scope is added only when authCode is non-empty, so null or "" leaves the key out entirely.
     */
    public HttpRequest<JsonObject> logout(String scope, String scopeSecret, String deviceId, String authCode,
            String appId, String sidPushChannel, ResponseListener<JsonObject> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("client_id", scope);
        param.put("client_secret", scopeSecret);
        param.put("device_id", deviceId);
        // sid is built by putting a fixed prefix before the device id, so a null device id yields
        // the prefix followed by "null".
        param.put("sid", "FAKE_SID_" + deviceId);
        if (!TextUtils.isEmpty(authCode)) {
            param.put("scope", authCode);
        }
        param.put("app_id", appId);
        param.put("sid_push_channel", sidPushChannel);
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/logout", param, listener,
                new ResponseParser(JsonObject.class));
    }

    // 获取当前用户信息
    public HttpRequest<UserInfo2> getUserShow(ResponseListener<UserInfo2> responseListener) {
        // GET with no fields; the user being shown comes from whatever the HTTP service attaches
        // to the request.
        return FoundationConfig.getInstance().getHttpService().get("/user/show", null, responseListener,
                new ResponseParser(UserInfo2.class));
    }

}
