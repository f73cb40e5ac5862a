package com.sollenex.android.account;

import android.text.TextUtils;

import com.sollenex.android.account.model.CheckNameResult;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.account.model.RequestResult;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.common.format.HashUtils;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.body.MultipartParams;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Api for account
 */
public class AccountApi {
    private static AccountApi instance;

    private String clientId = "YOUR_CLIENT_ID";
    private String clientSecret = "YOUR_CLIENT_SECRET";

    /**
     * Get instance of <tt>AccountApi</tt>. This method is not thread safe.
     * 
     * @return instance of <tt>AccountApi</tt>
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Set client credentials (client_id and client_secret). Default credentials
     * are used if not set.
     * 
     * @param clientId client id
     * @param clientSecret client secret
     */
    public void setClientCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * Login as a visitor.
     * 
     * @param sid device sid
     * @param version program version
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<LoginResult> loginAnonymous(String sid, String version, ResponseListener<LoginResult> responseListener) {
        String sign;
        long currentTimeMillis = System.currentTimeMillis();

        // signature over sid, hashed salt and timestamp
        sign = HashUtils.sha1(sid + HashUtils.sha1("YOUR_SIGN_SALT") + currentTimeMillis);

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("sign", sign);
        params.put("timestamp", String.valueOf(currentTimeMillis));
        params.put("version", version);
        params.put("type", "1");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "password");
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult.class));
    }

    /**
     * Send sms verification code.
     * 
     * @param areacode country code, e.g., <tt>86</tt> is for China main land
     * @param telephone telephone
     * @param access_token access token for verification
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<RequestResult> sendSmsCode(String areacode, String telephone, String access_token,
            ResponseListener<RequestResult> responseListener) {
        return sendCode(areacode, telephone, false, access_token, responseListener);
    }

    /**
     * Send voice verification code.
     * 
     * @param areacode country code, e.g., <tt>86</tt> is for China main land
     * @param telephone telephone
     * @param access_token access token for verification
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<RequestResult> sendVoiceCode(String areacode, String telephone, String access_token,
            ResponseListener<RequestResult> responseListener) {
        return sendCode(areacode, telephone, true, access_token, responseListener);
    }

    private HttpRequest<RequestResult> sendCode(String areacode, String telephone, boolean voice, String access_token,
            ResponseListener<RequestResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();

        // avoid bad values in params
        params.put("areacode", TextUtils.isEmpty(areacode) ? "" : areacode);
        params.put("telephone", TextUtils.isEmpty(telephone) ? "" : String.valueOf(telephone));
        params.put("voice", voice ? "true" : "false");
        params.put("access_token", access_token);

        return FoundationConfig.getInstance().getHttpService().post("/account/sms/send_verification_code", params, responseListener,
                new ResponseParser(RequestResult.class));
    }

    /**
     * Check whether specified nickname is used or not.
     * 
     * @param nickname nickname to check
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<CheckNameResult> checkNickname(String nickname, ResponseListener<CheckNameResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
        return FoundationConfig.getInstance().getHttpService().get("/account/check_nickname", params, responseListener,
                new ResponseParser(CheckNameResult.class));
    }

    /**
     * Verify sms code.
     * 
     * @param areacode country code, e.g., <tt>86</tt> is for China main land
     * @param telephone telephone
     * @param code verification code
     * @param access_token access token for verification
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<RequestResult> verifySmsCodeShort(String areacode, String telephone, String code, String access_token,
            ResponseListener<RequestResult> responseListener) {
        return verifySmsCode(areacode, telephone, code, access_token, null, null, responseListener);
    }

    /**
     * Verify sms code.
     * 
     * @param areacode country code, e.g., <tt>86</tt> is for China main land
     * @param telephone telephone
     * @param code verification code
     * @param access_token access token for verification
     * @param action action
     * @param sid device sid
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<RequestResult> verifySmsCode(String areacode, String telephone, String code, String access_token,
            String action, String sid, ResponseListener<RequestResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("areacode", TextUtils.isEmpty(areacode) ? "" : areacode);
        params.put("telephone", TextUtils.isEmpty(telephone) ? "" : String.valueOf(telephone));
        params.put("code", String.valueOf(code));
        params.put("access_token", access_token);
        params.put("sid", TextUtils.isEmpty(sid) ? "" : sid);
        params.put("action", TextUtils.isEmpty(action) ? "" : action);
        return FoundationConfig.getInstance().getHttpService().post("/account/sms/verify_code", params, responseListener,
                new ResponseParser(RequestResult.class));
    }

    /**
     * Sign up by mobile number.
     * 
     * @param areacode country code, e.g., <tt>86</tt> is for China main land
     * @param telephone telephone
     * @param password password
     * @param accessToken access token for verification
     * @param nickname nickname
     * @param profile_image_url the image url of user's avatar
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<LoginResult> signUpByTelephone(String areacode, String telephone, String password, String accessToken,
            String nickname, String profile_image_url, ResponseListener<LoginResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("areacode", areacode);
        params.put("telephone", telephone);
        params.put("passwd1", HashUtils.md5(password));
        params.put("passwd2", HashUtils.md5(password));
        params.put("nickname", nickname);
        params.put("profile_image_url", profile_image_url);
        params.put("access_token", accessToken);
        return FoundationConfig.getInstance().getHttpService().post("/account/signup_by_telephone", params, responseListener,
                new ResponseParser(LoginResult.class));
    }

    /**
     * Login with password.
     * 
     * @param username username
     * @param password password
     * @param sid device sid
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<LoginResult> loginWithPassword(String username, String password, String sid,
            ResponseListener<LoginResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password == null ? null : HashUtils.md5(password));
        params.put("sid", sid);
        // required client signature
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "password");
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult.class));
    }

    /**
     * Login by telephone number.
     * 
     * @param telephone telephone
     * @param areacode country code, e.g., <tt>86</tt> is for China main land
     * @param password password
     * @param sid device sid
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<LoginResult> loginByTelephone(String telephone, String areacode, String password, String sid,
            ResponseListener<LoginResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);
        params.put("areacode", areacode);
        params.put("password", HashUtils.md5(password));
        params.put("sid", sid);
        // required client signature
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "password");
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult.class));
    }

    /**
     * Auto login by telephone number and verification code.
     *
     * @param areacode  country code, e.g., <tt>86</tt> is for China main
     *                  land
     * @param telephone mobile number
     * @param code      verification code
     * @param sid       device sid
     * @param checked   sent as the is_register flag
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<LoginResult> autoLoginByTelephone(String areacode, String telephone, String code, String sid, boolean checked,
            ResponseListener<LoginResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "telephone_auto_login");
        params.put("areacode", areacode);
        params.put("telephone", telephone);
        params.put("code", code);
        params.put("sid", sid);
        params.put("is_register", checked ? "1" : "0");
        // required client signature
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult.class));
    }

    /**
     * Update user's profile.
     * @param screenName screen name
     * @param gender gender
     * @param province province
     * @param city city
     * @param description description
     * @param responseListener response listener
     * @return http request
     */
    public HttpRequest<RequestResult> updateProfile(String screenName, String gender,
            String province, String city, String description, ResponseListener<RequestResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("screenName", screenName);
        params.put("gender", gender);
        params.put("province", province);
        params.put("city", city);
        params.put("description", description);

        return FoundationConfig.getInstance().getHttpService().post("/user/setting/profile", params, responseListener,
                new ResponseParser(RequestResult.class));
    }

    public HttpRequest<RequestResult> updateProfileImage(String profile_image_url,
            ResponseListener<RequestResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("profileImageUrl", profile_image_url);

        return FoundationConfig.getInstance().getHttpService().post("/user/setting/face", params, responseListener,
                new ResponseParser(RequestResult.class));
    }

    public HttpRequest<FileUploadResult> uploadImage(InputStream inputStream,
            String fileName, ResponseListener<FileUploadResult> responseListener) {
        StringBuilder url = new StringBuilder("/upload/image")
            .append("?ssid=").append("YOUR_SSID")
            .append("&appId=").append("community")
            .append("&scale=").append("advanced:split");

        MultipartParams multipartParams = new MultipartParams();
        multipartParams.addFile("file", fileName, inputStream, true);
        return FoundationConfig.getInstance().getHttpService().upload(url.toString(),
                multipartParams, responseListener, new ResponseParser(FileUploadResult.class));
    }

    public HttpRequest<LoginResult> refreshToken(String refreshToken, ResponseListener<LoginResult> responseListener) {
        Map<String, String> params = new HashMap<String, String>();
        // required client signature
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        return FoundationConfig.getInstance().getHttpService().post("/provider/oauth/token", params, responseListener,
                new ResponseParser(LoginResult.class));
    }
}
