/*
 * Account-level operations on top of AccountPreferences. It saves a login result into the store,
 * encrypts and decodes the access token, caches bound-account info as JSON, and derives login
 * state from the stored flags. Every method reads or writes the store directly and the instance
 * holds no state, so results always reflect the last save. Many methods are plain aliases of one
 * another.
 */
package com.sollenex.gear.account;

import android.text.TextUtils;
import android.util.Base64;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.account.model.ThirdAuthLogonData;
import com.sollenex.gear.account.model.UserInfo2;
import com.sollenex.gear.common.util.StringByteConverter;

/**
 * 用户账号管理类
 */

public class AccountSession {

    private static AccountSession instance;


    /**
     * Lazily creates the single instance on the first call.
     */
    public static AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    public void refreshUserInfo() {
        // On success, the bound info replaces the cached JSON. On error nothing is saved, so
        // getCachedUserInfo keeps returning the previous value.
        AccountApi.getInstance().getBindInfo(new ResponseListener<AccountSecurityInfo>() {
            @Override
            public void onResponse(AccountSecurityInfo accountSecurityInfo) {
                saveUserInfo(accountSecurityInfo);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });

    }

    public AccountSecurityInfo getCachedUserInfo() {
        // Parses the stored JSON on every call. With nothing saved, the "{}" default gives an
        // object with default field values.
        return GsonHolder.GsonProvider.getGson().fromJson(AccountPreferences.getUserBoundInfo(), AccountSecurityInfo.class);
    }

    public void saveUserInfo(AccountSecurityInfo userInfo) {
        AccountPreferences.setUserBoundInfo(GsonHolder.GsonProvider.getGson().toJson(userInfo));
    }

    public void saveLogonResult(LoginResult2 loginResult2) {
        // Stores the response value times 60000, so 30 becomes 1,800,000. The token time is taken
        // from the clock at the moment of saving.
        AccountPreferences.setExpiresIn(loginResult2.getExpiresIn() * 1000 * 60);
        AccountPreferences.setRefreshToken(loginResult2.getRefreshToken());
        AccountPreferences.setIdToken(loginResult2.getIdToken());
        AccountPreferences.setTokenTime(System.currentTimeMillis());

        UserInfo2 tempUserInfo2 = loginResult2.getUser();
        // User fields are saved only when the result carries a user. Otherwise the user, id and
        // name stored earlier remain.
        if (tempUserInfo2 != null ) {
            AccountPreferences.setLogonUser(tempUserInfo2);
            AccountPreferences.setUserId(tempUserInfo2.getId());
            AccountPreferences.setUserName(tempUserInfo2.getScreenName());
            AccountPreferences.setAnonymousUser(tempUserInfo2.isAnonymous());
            AccountPreferences.setSpamUser(loginResult2.isUserStateNormal());
        }
        // The token is encrypted and then Base64 encoded. getAccessToken reverses both steps. It is
        // stored last: AccountSettingsSync starts on the token, and reads the user saved above.
        AccountPreferences.setAccessTokenEncrypted(Base64.encodeToString(StringByteConverter.getInstance().encrypt(loginResult2.getAccessToken()), Base64.DEFAULT));
    }

    public boolean needsLogin() {
        // True only when the user is not anonymous but has an empty stored name.
        return !isAnonymous() && TextUtils.isEmpty(AccountPreferences.getUserName());
    }

    /**
     * 获取登录用户信息
     *
     * @return
     */
    public UserInfo2 getLogonUser() {
        return AccountPreferences.getLogonUser();
    }

    /**
     * 是否是匿名用户
     *
     * @return
     */
    public boolean isAnonymous() {
        // Anonymous needs both the stored anonymous flag (default true) and no third-party auth
        // data. Saving auth data makes the user count as not anonymous even while the flag is
        // still true.
        ThirdAuthLogonData thirdAuthLogonData = AccountPreferences.getThirdAuthLogonData();
        if (AccountPreferences.isAnonymousUser() && thirdAuthLogonData == null) {
            return true;
        }
        return false;
    }

    public boolean checkLoginState() {
        if (isAnonymous()) {
            return false;
        }
        return false;
    }

    public boolean isLogonUserFlagged() {
        // Reads the phone-bound field of the cached bound info.
        return getCachedUserInfo().isPhoneBound();
    }

    // Returns the stored user id.
    public long getTokenTime() {
        return AccountPreferences.getUserId();
    }

    public String getUserName() {
        return AccountPreferences.getUserName();
    }

    public String getAccessToken() {
        // Reverses the save by Base64-decoding and then decrypting. If the stored value is empty,
        // or decryption yields empty text, the stored string itself is returned, so an empty store
        // gives an empty string.
        String accessToken = AccountPreferences.getAccessTokenEncrypted();
        String decryptedAccessToken = StringByteConverter.getInstance().decrypt(Base64.decode(accessToken, Base64.DEFAULT));
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(decryptedAccessToken)) {
            return decryptedAccessToken;
        } else {
            return accessToken;
        }
    }

    public String getIdToken() {
        return AccountPreferences.getIdToken();
    }


    private boolean isUserPhoneBound(){
        return getCachedUserInfo().isPhoneBound();
    }

    public boolean isNotFlagged() {
        return !isUserPhoneBound();
    }

    /**
     * 保存第三方授权登录信息
     *
     * @param data
     */
    public void setThirdAuthLogonData(ThirdAuthLogonData data) {
        AccountPreferences.setThirdAuthLogonData(data);
    }

    /**
     * 获取第三方授权登录信息
     *
     * @return
     */
    public ThirdAuthLogonData getThirdAuthLogonData() {
        return AccountPreferences.getThirdAuthLogonData();
    }

    public boolean hasAccessToken() {
        // Checks only that the stored encrypted text is non-empty; it does not decrypt it.
        return !TextUtils.isEmpty(AccountPreferences.getAccessTokenEncrypted());
    }

    public long getUserId() {
        return AccountPreferences.getUserId();
    }

    public long getUid() {
        return getUserId();
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    public UserInfo2 getUser() {
        return getLogonUser();
    }

    public boolean getIsAnonymous() {
        return isAnonymous();
    }

    public boolean isGuest() {
        return isAnonymous();
    }

    public boolean isLoggedIn() {
        // The inverse of isAnonymous, so it follows the same flag and auth-data rule.
        return !isAnonymous();
    }

    public boolean isLoginRequired() {
        return needsLogin();
    }

    /**
     * Whether the user turned off the prompt to share a topic after following it.
     */
    public boolean isShareTipDisabled() {
        return AccountPreferences.getBoolean("share_tip_disabled", false);
    }

    public boolean isShareOnFollowDisabled() {
        return isShareTipDisabled();
    }
}
