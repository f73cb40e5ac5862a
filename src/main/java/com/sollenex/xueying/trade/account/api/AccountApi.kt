/*
 * Wraps the trade module's account and user-centre HTTP endpoints behind one shared instance. Each
 * public method fills an ordered parameter map and builds a ResponseParser for the expected model.
 * It passes both, with the caller's listener, to FoundationManager's httpService and returns the
 * HttpRequest that comes back. The trade-password and both login overloads go through
 * postSessionRequest, which adds optional fields only when present and appends the App plugin's
 * channel id. Per-user endpoints either take xid as an argument or read xid and sessionToken from
 * XYTradeAccountManager at call time. The two cookie builders rewrite the App plugin's
 * semicolon-separated routeName string into a Cookie header for the OAuth, mobile-token and
 * session-bound binding requests.
 */
package com.sollenex.xueying.trade.account.api

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.router.RouterFacade
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.xueying.trade.util.TradeEncryptUtil as TradeNavigator
import com.sollenex.xueying.trade.TradePage
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.AccountSettings
import com.sollenex.xueying.trade.account.model.AccountStatus
import com.sollenex.xueying.trade.account.model.DeviceInfo
import com.sollenex.xueying.trade.account.model.IdentificationNumber
import com.sollenex.xueying.trade.account.model.IdentityCheckInfo
import com.sollenex.xueying.trade.account.model.Profile
import com.sollenex.xueying.trade.account.model.Setting
import com.sollenex.xueying.trade.account.model.Settings
import com.sollenex.xueying.trade.account.model.VerifyCodeResult
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.dispatch.ResponseParser

/**
 * Has no fields. Every call reads what it needs from its arguments, XYTradeAccountManager or the
 * App plugin, so the one instance serves all callers.
 */
class AccountApi private constructor() {

    companion object {
        /**
         * Created eagerly when the companion object is initialised; the private constructor keeps
         * this the only instance.
         */
        private val instance: AccountApi = AccountApi()

        @JvmStatic
        fun getInstance(): AccountApi {
            return instance
        }
    }

    /**
     * 请求发送短信或者邮箱验证码，或语音验证码
     *
     * @param verificationType "SMS" 表示手机，"EMAIL" 表示邮箱
     * @param areaCode         mobile 的区号，前面没有带 '+'
     * @param mobile           mobile 验证码类型为 'SMS' 时必需
     * @param isVoice          mobile 验证码类型为 'SMS' 时必需,true 为发送语音验证码
     * @param email            email 验证码类型为 'EMAIL' 时必需
     * @param headerParam      瑞数cookie必要参数
     * @param listener         回调
     */
    fun requestVerificationCode(verificationType: String,
                                areaCode: String?,
                                mobile: String?,
                                isVoice: Boolean,
                                email: String?,
                                headerParam: Map<String, String?>?,
                                listener: ResponseListener<VerifyCodeResult>): HttpRequest<VerifyCodeResult> {

        // LinkedHashMap keeps insertion order, so headerParam entries come first and the fixed
        // fields follow. A headerParam key equal to one of those field names is overwritten by the
        // later assignment.
        val params = LinkedHashMap<String, String?>()
        // headerParam entries are merged into the body parameters, because this post overload
        // takes no separate header map.
        if(headerParam != null) {
            params.putAll(headerParam)
        }
        // Fields that do not apply to the chosen type are still put with null values; an EMAIL
        // request, for example, carries area_code and mobile as null.
        params["verification_type"] = verificationType
        params["area_code"] = areaCode
        params["mobile"] = mobile
        params["email"] = email
        // Every map value is a String, so the flag is sent as "true" or "false".
        params["voice_enabled"] = isVoice.toString()

        val p = ResponseParser<VerifyCodeResult>(VerifyCodeResult::class.java)

        return FoundationManager.getInstance().httpService.post("https://api.brokerage.example/uc/security/verification-code", params, listener, p)
    }

    /**
     * 请求验证短信或者邮箱验证码，或语音验证码
     *
     * @param verificationCode mobile 验证码类型为 'SMS' 时必需
     * @param verificationId   verificationId 验证码类型为 'SMS' 时必需
     * @param verificationType "SMS" 表示手机，"EMAIL" 表示邮箱
     * @param areaCode         mobile 的区号，前面没有带 '+'
     * @param mobile           mobile 验证码类型为 'SMS' 时必需
     * @param isVoice          mobile 验证码类型为 'SMS' 时必需,true 为发送语音验证码
     * @param email            email 验证码类型为 'EMAIL' 时必需
     * @param listener         回调
     */
    fun checkVerificationCode(verificationId: String?,
                              verificationCode: String?,
                              verificationType: String,
                              areaCode: String?,
                              mobile: String?,
                              isVoice: Boolean,
                              email: String?,
                              listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {

        // verificationId is not put in this map; it becomes the last path segment instead.
        val params = LinkedHashMap<String, String?>()

        params["verification_code"] = verificationCode
        params["verification_type"] = verificationType
        params["area_code"] = areaCode
        params["mobile"] = mobile
        params["email"] = email
        params["voice_enabled"] = isVoice.toString()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)
        // For example, verificationId "abc" yields the verification-code endpoint followed by
        // "/abc". String.format writes a null id as the text "null".
        val path = String.format("%s/%s", "https://api.brokerage.example/uc/security/verification-code", verificationId)

        // Uses PUT on the id-specific resource, whereas requestVerificationCode POSTs to the bare
        // endpoint.
        return FoundationManager.getInstance().httpService.put(path, params, listener, p)
    }

    /**
     * 交易密码登录
     */
    fun loginWithTradePassword(password: String,
                               timebasedPassword: String?,
                               hasEncrypt: Boolean,
                               listener: ResponseListener<XidSession>): HttpRequest<XidSession> {
        // Always uses auth service SNB_TRADE_AUTH, access rights 32 and registeredOnly false.
        // Every identity field is null, so the request carries only auth_service, the null
        // placeholders, password, access_rights, registered_only, timebased_password when
        // non-null, and icode. The password is passed through TradeNavigator.encrypt only when
        // hasEncrypt is true; otherwise it is sent as given.
        return postSessionRequest(
                "SNB_TRADE_AUTH",
                null,
                null,
                null,
                null,
                null,
                if (hasEncrypt) TradeNavigator.encrypt(password) else password,
                null,
                32,
                false,
                timebasedPassword,
                null,
                null,
                null,
                null,
                null,
                listener)
    }

    /**
     * 三方 oauth 登录
     * @param uid user id
     * @param accessToken access token
     */
    fun loginWithOAuth(uid: String?, accessToken: String?, clientId: String?, listener: ResponseListener<XidSession>)
        : HttpRequest<XidSession> {
        // Delegates with sync false, so Kotlin and Java callers that omit sync send "false".
        return loginWithOAuth(uid, accessToken, clientId, false, listener)
    }

    /**
     * 三方 oauth 登录
     * @param uid user id
     * @param accessToken access token
     */
    fun loginWithOAuth(uid: String?, accessToken: String?, clientId: String?,
                       sync: Boolean, listener: ResponseListener<XidSession>): HttpRequest<XidSession> {
        // Builds its own map rather than calling postSessionRequest, so no icode is added and all
        // eight fields, including null uid, token or client id, are always put.
        val params = LinkedHashMap<String, String?>()
        params["auth_service"] = "XQ_OAUTH"
        // Access rights 2 and registered_only "true" are fixed here.
        params["access_rights"] = 2.toString()
        params["registered_only"] = true.toString()
        params["uid"] = uid
        params["access_token"] = accessToken
        params["client_id"] = clientId
        params["sync"] = sync.toString()

        val p = ResponseParser<XidSession>(XidSession::class.java)

        val headerParam = HashMap<String, String>()

        // buildBaseCookie drops any xid and session_id segments, so this login request does not
        // carry the current session's identity.
        headerParam["Cookie"] = buildBaseCookie()

        // Uses the post overload that takes a header map, sending the Cookie as an HTTP header
        // rather than a body field.
        return FoundationManager.getInstance().httpService.post("https://api.brokerage.example/uc/session", params, headerParam, listener, p)
    }

    /**
     * 运营商一键登录
     * @param token 迅闪校验 token
     * @param processId 迅闪分配的一次性标识
     * @param telecomAuthCode 迅闪校验 token 使用后返回的临时授权码
     */
    fun loginWithMobileToken(token: String?, processId: String?, telecomAuthCode: String?,
                             listener: ResponseListener<XidSession>): HttpRequest<XidSession> {

        val params = LinkedHashMap<String, String?>()
        params["auth_service"] = "SNB_MOBILE_TOKEN"
        params["access_rights"] = 2.toString()
        // Unlike loginWithOAuth, registered_only is "false" here. The three token fields are put
        // even when null.
        params["registered_only"] = false.toString()
        params["token"] = token
        params["process_id"] = processId
        params["telecom_auth_code"] = telecomAuthCode

        val p = ResponseParser<XidSession>(XidSession::class.java)

        val headerParam = HashMap<String, String>()
        // Same base cookie as loginWithOAuth, without xid and session_id.
        headerParam["Cookie"] = buildBaseCookie()
        return FoundationManager.getInstance().httpService.post("https://api.brokerage.example/uc/session", params, headerParam, listener, p)
    }

    /**
     * 登录/注册
     *
     * @param authService 认证服务名称，当前支持以下值：
     * * SNB_MOBILE 手机号或邮箱（使用前应先请求发送验证码）；
     * * SNB_TRADE_ACCOUNT_PASSWORD 交易账号及密码；
     * * SNB_PASSWORD 已认证手机号及其密码。
     * @param areaCode            mobile 的区号，前面没有带 '+'
     * @param mobile              auth_service='SNB_MOBILE' 时必需，指定手机号
     * @param verificationCode    auth_service='SNB_MOBILE' 时必需，输入验证码
     * @param verificationId      auth_service='SNB_MOBILE' 时必需，输入验证 id
     * @param account             认证服务所对应用户账户的名称或标识。auth_service='SNB_MOBILE' 时可选，输入电子邮箱；auth_service='SNB_TRADE_ACCOUNT_PASSWORD' 时必需，输入交易账号；auth_service='SNB_PASSWORD' 时必需，与 mobile 相同；
     * @param password            auth_service='SNB_TRADE_ACCOUNT_PASSWORD' 时必需，walk_signal=true 输入明文密码，否则输入密码的 SHA256 密文；auth_service='SNB_PASSWORD' 时必需，输入密码的 SHA256 密文。
     * @param email               auth_service='SNB_MOBILE' 时可选，输入电子邮箱；
     * @param accessRights        接入口授权类型。0（或未设置）表示默认授权；1 表示临时授权，且不回送 cookie 以获取 session_id；2 表示交易授权。
     * @param registeredOnly      认证服务所对应的用户已注册前，是否阻止登录，默认为 false
     * @param listener            回调
     */
    fun login(authService: String,
              areaCode: String?,
              mobile: String?,
              verificationCode: String?,
              verificationId: String?,
              account: String?,
              password: String?,
              email: String?,
              accessRights: Int,
              clientId: String? = null,
              authCode: String? = null,
              registeredOnly: Boolean,
              headerParam: Map<String, String>?,
              listener: ResponseListener<XidSession>): HttpRequest<XidSession> {

        // A non-null password goes through TradeNavigator.encrypt before postSessionRequest.
        // timebasedPassword, uid and accessToken are passed as null, so this overload never sends
        // those three fields. clientId and authCode have defaults but sit before required
        // parameters, so Kotlin callers that skip them must name the later arguments.
        return postSessionRequest(
                authService,
                areaCode,
                mobile,
                verificationCode,
                verificationId,
                account,
                if(password == null) null else TradeNavigator.encrypt(password),
                email,
                accessRights,
                registeredOnly,
                null,
                null,
                null,
                authCode,
                headerParam,
                clientId,
                listener
        )
    }

    /**
     * 登录/注册
     *
     * @param authService         认证服务名称，当前支持以下值：
     * * SNB_MOBILE 手机号或邮箱（使用前应先请求发送验证码）；
     * * SNB_TRADE_ACCOUNT_PASSWORD 交易账号及密码；
     * * SNB_PASSWORD 已认证手机号及其密码。
     * @param areaCode            mobile 的区号，前面没有带 '+'
     * @param mobile              auth_service='SNB_MOBILE' 时必需，指定手机号
     * @param verificationCode    auth_service='SNB_MOBILE' 时必需，输入验证码
     * @param verificationId      auth_service='SNB_MOBILE' 时必需，输入验证 id
     * @param account             认证服务所对应用户账户的名称或标识。auth_service='SNB_MOBILE' 时可选，输入电子邮箱；auth_service='SNB_TRADE_ACCOUNT_PASSWORD' 时必需，输入交易账号；auth_service='SNB_PASSWORD' 时必需，与 mobile 相同；
     * @param password            auth_service='SNB_TRADE_ACCOUNT_PASSWORD' 时必需，walk_signal=true 输入明文密码，否则输入密码的 SHA256 密文；auth_service='SNB_PASSWORD' 时必需，输入密码的 SHA256 密文。
     * @param email               auth_service='SNB_MOBILE' 时可选，输入电子邮箱；
     * @param accessRights        接入口授权类型。0（或未设置）表示默认授权；1 表示临时授权，且不回送 cookie 以获取 session_id；2 表示交易授权。
     * @param registeredOnly      认证服务所对应的用户已注册前，是否阻止登录，默认为 false
     * @param timebasedPassword   需要set 交易密码后才有该值，根据生成算法生成的基于实时的密码
     * @param uid                 三方 oauth uid
     * @param accessToken         三方 oauth token
     * @param listener            回调
     */
    fun login(authService: String,
              areaCode: String?,
              mobile: String?,
              verificationCode: String?,
              verificationId: String?,
              account: String?,
              password: String?,
              email: String?,
              accessRights: Int,
              registeredOnly: Boolean,
              timebasedPassword: String?,
              uid: String?,
              accessToken: String?,
              listener: ResponseListener<XidSession>): HttpRequest<XidSession> {

        // Unlike the overload above, password is forwarded unchanged, so the caller supplies it in
        // its final form. authCode, the header map and clientId are always null here.
        return postSessionRequest(
            authService,
            areaCode,
            mobile,
            verificationCode,
            verificationId,
            account,
            password,
            email,
            accessRights,
            registeredOnly,
            timebasedPassword,
            uid,
            accessToken,
            null,
            null,
            null,
            listener
        )
    }

    private fun postSessionRequest(authService: String,
                                   areaCode: String?,
                                   mobile: String?,
                                   verificationCode: String?,
                                   verificationId: String?,
                                   account: String?,
                                   password: String?,
                                   email: String?,
                                   accessRights: Int,
                                   registeredOnly: Boolean,
                                   timebasedPassword: String?,
                                   uid: String?,
                                   accessToken: String?,
                                   authCode: String?,
                                   headerParam: Map<String, String>?,
                                   clientId: String?,
                                   listener: ResponseListener<XidSession>): HttpRequest<XidSession> {
        // The first six fields are put even when null. password, timebased_password, uid,
        // access_token, client_id and auth_code are put only when present, so their keys are
        // absent rather than null.
        val params = LinkedHashMap<String, String?>()
        params["auth_service"] = authService
        params["area_code"] = areaCode
        params["mobile"] = mobile
        params["verification_code"] = verificationCode
        params["verification_id"] = verificationId
        params["account"] = account

        // Both null and empty passwords are left out; "" adds no password key at all.
        if (password != null && password.isNotEmpty()) {
            params["password"] = password
        }

        // access_rights is always present; loginWithTradePassword, for example, sends "32".
        params["access_rights"] = accessRights.toString()
        params["email"] = email
        params["registered_only"] = registeredOnly.toString()

        if (timebasedPassword != null) {
            params["timebased_password"] = timebasedPassword
        }
        if (uid != null) {
            params["uid"] = uid
        }
        if (accessToken != null) {
            params["access_token"] = accessToken
        }
        if (clientId != null) {
            params["client_id"] = clientId
        }
        if (authCode != null) {
            params["auth_code"] = authCode
        }

        // The App plugin is looked up on every call. When it is not registered, icode is simply
        // not added.
        val appPlugin = RouterFacade.getPlugin("App") as CoreMethodProvider?
        if (appPlugin != null) {
            params["icode"] = appPlugin.channelId
        }

        val p = ResponseParser<XidSession>(XidSession::class.java)

        // headerParam may be null; it goes to the post overload that accepts a header map.
        return FoundationManager.getInstance().httpService.post("https://api.brokerage.example/uc/session", params, headerParam, listener, p)
    }

    /**
     * 获取会话 session
     */
    fun getSession(sessionId: String, listener: ResponseListener<XidSession>): HttpRequest<XidSession> {
        val p = ResponseParser<XidSession>(XidSession::class.java)
        // The session id is the last path segment of a GET with no parameters.
        val uri = String.format("https://api.brokerage.example/uc/session/%s", sessionId)
        return FoundationManager.getInstance().httpService.get(uri, null, listener, p)
    }

    /**
     * 删除当前会话
     */
    fun getCurrentSession(listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        // Reads sessionToken from XYTradeAccountManager at call time, so the request targets
        // whatever session that manager holds when this runs. It is sent as a DELETE.
        val url = "https://api.brokerage.example/uc/session/" + XYTradeAccountManager.getInstance().sessionToken

        return FoundationManager.getInstance().httpService.delete(url, null, listener, p)
    }

    /**
     * 原交易密码
     * 新交易密码 对两者进行加密
     */
    fun loginAuthWithPassword(xid: Long, sessionId: String?, originalPassword: String?, password: String,
                              listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        // xid is sent both as a field and in the path. session_id is added only when non-null.
        val params = LinkedHashMap<String, String?>()
        params["xid"] = xid.toString()
        if (sessionId != null) {
            params["session_id"] = sessionId
        }
        // original_password is added only when non-empty, and then encrypted. The new password is
        // always encrypted on the next line.
        if (originalPassword != null && originalPassword.isNotEmpty()) {
            params["original_password"] = TradeNavigator.encrypt(originalPassword)
        }
        params["password"] = TradeNavigator.encrypt(password)

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        // %s prints the Long in decimal; xid 1001, for example, gives the user path
        // "user/1001/login-auth/password".
        val url = String.format("https://api.brokerage.example/uc/user/%s/login-auth/password", xid)
        return FoundationManager.getInstance().httpService.put(url, params, listener, p)
    }

    /**
     * 登录验证 交易密码
     */
    fun verifyTradePassword(xid: Long,
                            identificationNumber: String?,
                            originalPassword: String?,
                            password: String,
                            listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params = LinkedHashMap<String, String?>()
        // Unlike loginAuthWithPassword, identification_number is always put even when null. xid
        // appears only in the path, and no session_id is sent.
        params["identification_number"] = identificationNumber
        if (originalPassword != null && originalPassword.isNotEmpty()) {
            params["original_password"] = TradeNavigator.encrypt(originalPassword)
        }
        params["password"] = TradeNavigator.encrypt(password)

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        // Targets trade-auth rather than login-auth, with the same PUT and encryption rules.
        val url = String.format("https://api.brokerage.example/uc/user/%s/trade-auth/password", xid)
        return FoundationManager.getInstance().httpService.put(url, params, listener, p)
    }

    /**
     * 开户状态查询
     */
    fun getAccountStatus(sessionId: String?, xid: Long, listener: ResponseListener<AccountStatus>)
        : HttpRequest<AccountStatus> {

        val params = LinkedHashMap<String, String?>()
        params["xid"] = xid.toString()
        // session_id is put even when null.
        params["session_id"] = sessionId

        val p = ResponseParser<AccountStatus>(AccountStatus::class.java)

        // This path has no scheme or host, unlike most endpoints here, so its resolution is left
        // to httpService.
        return FoundationManager.getInstance().httpService.get("/tc/snowx/IB/ucopen/status", params, listener, p)
    }

    /**
     * 获取个人信息
     */
    fun getProfile(xid: Long, listener: ResponseListener<Profile>): HttpRequest<Profile> {
        // Profile of the given xid, fetched by GET with no parameters.
        val url = String.format("https://api.brokerage.example/uc/user/%s/profile", xid)

        val p = ResponseParser<Profile>(Profile::class.java)

        return FoundationManager.getInstance().httpService.get(url, null, listener, p)
    }

    /**
     * 绑定外部校验信息
     */
    @JvmOverloads
    fun bindExternalAccount(service: String, externalAccount: String, externalAuth: String,
                            force: Boolean = false, listener: HostBoundListener<JsonObject>): HttpRequest<JsonObject> {
        // The user comes from XYTradeAccountManager's xid at call time. force defaults to false
        // but sits before listener, so Kotlin callers omitting it must name listener.
        // @JvmOverloads also gives Java an overload without force.
        val params = LinkedHashMap<String, String?>()
        params["service"] = service
        params["external_account"] = externalAccount
        params["external_auth"] = externalAuth
        params["force"] = force.toString()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.brokerage.example/uc/user/%s/binding", accountManager.xid)
        return FoundationManager.getInstance().httpService.post(url, params, listener, p)
    }

    /**
     * Targets the user of the supplied xidSession instead of XYTradeAccountManager's, and sends a
     * Cookie header rebuilt from that session's xid and session_id.
     */
    fun bindExternalAccount(service: String, externalAccount: String, externalAuth: String,
                            force: Boolean, xidSession: XidSession?, clientId: String?,
                            listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params = LinkedHashMap<String, String?>()
        params["service"] = service
        params["external_account"] = externalAccount
        params["external_auth"] = externalAuth
        params["force"] = force.toString()
        params["client_id"] = clientId.toString()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)
        val url = String.format("https://api.brokerage.example/uc/user/%s/binding", xidSession?.xid)

        val headerParam = HashMap<String, String>()
        headerParam["Cookie"] = buildSessionCookie(xidSession)
        return FoundationManager.getInstance().httpService.post(url, params, headerParam, listener, p)
    }

    /**
     * 以给定会话的 xid 与 session_id 替换 cookie 中的对应项
     */
    private fun buildSessionCookie(session: XidSession?): String {

        // Shared with buildBaseCookie: the source string is the routeName of the App plugin, split
        // on ";".
        val appPlugin = RouterFacade.getPlugin("App") as TradePage?

        val cookies = appPlugin?.routeName

        // Without the plugin or a routeName, the list is empty, nothing is appended and an empty
        // header value results.
        val arrCookies: List<String> = cookies?.split(";") ?: ArrayList()

        val cookie = StringBuilder()
        // Segments keep their order, and each one is followed by ";". For example,
        // "a=1;xid=5;session_id=s" with xid 9 and sessionId t gives "a=1;xid=9;session_id=t;".
        arrCookies.forEach {
            when {
                // Matching is by substring, so any segment containing xid in its key or value is
                // replaced. This test runs before the session_id test.
                it.contains("xid") -> {
                    cookie.append("xid=").append(session?.xid)
                }
                it.contains("session_id") -> {
                    cookie.append("session_id=").append(session?.sessionId)
                }
                else -> {
                    cookie.append(it)
                }
            }
            cookie.append(";")
        }
        return cookie.toString()
    }

    /**
     * 去掉 cookie 中的 xid 与 session_id 项
     */
    private fun buildBaseCookie(): String {
        val appPlugin = RouterFacade.getPlugin("App") as TradePage?

        val cookies = appPlugin?.routeName

        val arrCookies: List<String> = cookies?.split(";") ?: ArrayList()

        val cookie = StringBuilder()
        // Keeps only segments containing neither xid nor session_id, each followed by ";". For
        // example, "a=1;xid=5;session_id=s;b=2" gives "a=1;b=2;".
        arrCookies.forEach {
            if (!it.contains("xid") && !it.contains("session_id")) {
                cookie.append(it)
                cookie.append(";")
            }
        }
        return cookie.toString()
    }

    /**
     * 删除绑定信息
     */
    fun getBindings(service: String, listener: HostBoundListener<JsonObject>): HttpRequest<JsonObject> {
        // Sends an empty parameter map with DELETE. The service name is the last path segment
        // under the current xid's binding resource.
        val params = LinkedHashMap<String, String?>()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.brokerage.example/uc/user/%s/binding/%s", accountManager.xid, service)
        return FoundationManager.getInstance().httpService.delete(url, params, listener, p)
    }

    /**
     * 绑定手机号
     */
    fun loginAuthMobile(areaCode: String, mobile: String,
                        verificationCode: String?, verificationId: String?,
                        force: Boolean = false,
                        listener: HostBoundListener<JsonObject>): HttpRequest<JsonObject> {
        // Binds a mobile number to the user held by XYTradeAccountManager. force defaults to false
        // and is always sent as "true" or "false". verificationCode and verificationId would
        // typically come from a prior requestVerificationCode flow.
        val params = LinkedHashMap<String, String?>()
        params["area_code"] = areaCode
        params["mobile"] = mobile
        params["verification_code"] = verificationCode
        params["verification_id"] = verificationId
        params["force"] = force.toString()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.brokerage.example/uc/user/%s/login-auth/mobile", accountManager.xid)
        return FoundationManager.getInstance().httpService.put(url, params, listener, p)
    }

    /**
     * Email counterpart of loginAuthMobile, with the same force default, the same PUT and the same
     * current-xid lookup.
     */
    fun loginAuthEmail(email: String, verificationCode: String?, verificationId: String?,
                        force: Boolean = false,
                        listener: HostBoundListener<JsonObject>): HttpRequest<JsonObject> {
        val params = LinkedHashMap<String, String?>()
        params["email"] = email
        params["verification_code"] = verificationCode
        params["verification_id"] = verificationId
        params["force"] = force.toString()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.brokerage.example/uc/user/%s/login-auth/email", accountManager.xid)
        return FoundationManager.getInstance().httpService.put(url, params, listener, p)
    }

    /**
     * 获取用户设置
     */
    fun getSettings(xid: Long, listener: ResponseListener<Settings?>): HttpRequest<Settings?> {


        // The parser is typed Settings while the listener accepts Settings?, which lets a null
        // result reach the callback type-wise.
        val p = ResponseParser<Settings>(Settings::class.java)

        val url = String.format("https://api.brokerage.example/uc/user/%s/settings", xid)
        return FoundationManager.getInstance().httpService.get(url, null, listener, p)
    }

    fun getGlobalSettings(xid: Long, listener: HostBoundListener<AccountSettings>):  HttpRequest<AccountSettings>  {
        val p = ResponseParser<AccountSettings>(AccountSettings::class.java)
        // Reads only the GLOBAL scope of the settings that getSettings returns in full.
        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/GLOBAL", xid)
        return FoundationManager.getInstance().httpService.get(url, null, listener, p)
    }

    /**
     * 查询是否已刷脸
     */
    fun queryFaceInfo(xid: Long, origin: String, listener: HostBoundListener<IdentityCheckInfo>) : HttpRequest<IdentityCheckInfo> {
        // xid and origin travel as parameters to a host-relative path, like getAccountStatus.
        val params = LinkedHashMap<String, String?>()
        params["xid"] = xid.toString()
        params["origin"] = origin

        val p = ResponseParser<IdentityCheckInfo>(IdentityCheckInfo::class.java)

        return FoundationManager.getInstance().httpService.get("/tc/snowx/IB/face/query_face_info", params, listener, p)
    }

    /**
     * 获取模拟交易设置
     */
    fun getPaperTradeSetting(xid: Long, listener: HostBoundListener<Setting?>): HttpRequest<Setting?> {

        val p = ResponseParser<Setting>(Setting::class.java)

        // Same URL shape as updateSetting, so this reads the value that updateSetting(xid,
        // "PAPER_TRADE", "enable-pt", …) writes.
        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/%s/%s", xid, "PAPER_TRADE", "enable-pt")
        return FoundationManager.getInstance().httpService.get(url, null, listener, p)
    }

    /**
     * 更新用户设置
     */
    fun updateSetting(xid: Long,
                      scope: String,
                      key: String,
                      value: Boolean,
                      listener: HostBoundListener<JsonObject?>): HttpRequest<JsonObject?> {
        val params = LinkedHashMap<String, String?>()
        // value is the only body field; scope and key are path segments, and the boolean is sent
        // as "true" or "false".
        params["value"] = value.toString()

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/%s/%s", xid, scope, key)
        return FoundationManager.getInstance().httpService.put(url, params, listener, p)
    }

    /**
     * 修改时间基本密码是否开启
     */
    fun enableTimebasedPassword(xid: Long,
                                value: Boolean,
                                email: String?,
                                verificationCode: String?,
                                verificationId: String?,
                                timebasedPassword: String?,
                                listener: HostBoundListener<JsonObject?>): HttpRequest<JsonObject?> {

        val params = LinkedHashMap<String, String?>()
        // All fields are put even when null. xid is sent both in the body and in the path.
        params["xid"] = xid.toString()
        params["value"] = value.toString()
        params["email"] = email
        params["verification_code"] = verificationCode
        params["verification_id"] = verificationId

        params["timebased_password"] = timebasedPassword

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/GLOBAL/enable-timebased-password", xid)
        return FoundationManager.getInstance().httpService.put(url, params, listener, p)
    }

    /**
     * 刷新密钥
     */
    fun createSecretKey(xid: Long, listener: HostBoundListener<JsonObject?>): HttpRequest<JsonObject?> {

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        // createSecretKey (PUT), deleteSecretKey (DELETE) and checkSecretKeyValid (GET) share this
        // one path and differ only by HTTP verb.
        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/GLOBAL/enable-timebased-password/sceret-key", xid)
        return FoundationManager.getInstance().httpService.put(url, null, listener, p)
    }

    /**
     * 删除密钥
     */
    fun deleteSecretKey(xid: Long, listener: HostBoundListener<JsonObject?>): HttpRequest<JsonObject?> {

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/GLOBAL/enable-timebased-password/sceret-key", xid)
        return FoundationManager.getInstance().httpService.delete(url, null, listener, p)
    }

    /**
     * 密钥是否正确
     */
    fun checkSecretKeyValid(xid: Long, listener: HostBoundListener<Boolean>): HttpRequest<Boolean> {
        // The parser is given the field name "valid" and the primitive boolean type, instead of a
        // model class.
        val p = ResponseParser<Boolean>("valid", java.lang.Boolean.TYPE)
        val url = String.format("https://api.brokerage.example/uc/user/%s/settings/GLOBAL/enable-timebased-password/sceret-key", xid)
        return FoundationManager.getInstance().httpService.get(url, null, listener, p)
    }

    /**
     * 获取设备列表
     */
    fun getDevices(xid: Long, listener: HostBoundListener<List<DeviceInfo?>?>): HttpRequest<List<DeviceInfo?>?> {
        // A TypeToken subclass is needed because a plain Class cannot express the element type of
        // a generic list. The parser is given the field name "list" with that type.
        val type = DeviceListTypeToken().type
        val p = ResponseParser<List<DeviceInfo>>("list", type)
        val url = String.format("https://api.brokerage.example/uc/user/%s/device", xid)
        return FoundationManager.getInstance().httpService.get(url, null, listener, p)
    }

    /**
     * 删除某个设备
     */
    fun deleteDevice(xid: Long, deviceId: String, listener: HostBoundListener<JsonObject?>): HttpRequest<JsonObject?> {

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        // The device id is the last path segment of a DELETE under the given xid.
        val url = String.format("https://api.brokerage.example/uc/user/%s/device/%s", xid, deviceId)
        return FoundationManager.getInstance().httpService.delete(url, null, listener, p)
    }


    fun requestSensebotSession(geeAction: String, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params = LinkedHashMap<String, String?>()
        params["gee_action"] = geeAction
        // client_type is always "native"; only gee_action varies between calls.
        params["client_type"] = "native"

        val p = ResponseParser<JsonObject>(JsonObject::class.java)

        // String.format with no arguments returns the text unchanged.
        val url = String.format("https://api.brokerage.example/uc/security/sensebot/session")
        return FoundationManager.getInstance().httpService.post(url, params, listener, p)
    }

    /**
     * A named subclass of Gson's TypeToken, so ArrayList<DeviceInfo> survives erasure and can be
     * read back through its type property.
     */
    class DeviceListTypeToken : TypeToken<ArrayList<DeviceInfo>>()

    fun submitIdentificationNumber(xid: Long, number: String,
                                   listener: HostBoundListener<IdentificationNumber>)
            :HttpRequest<IdentificationNumber> {

        val body = LinkedHashMap<String, String?>()
        body["number"] = number
        val p = ResponseParser<IdentificationNumber>(IdentificationNumber::class.java)
        /**
         * The template holds one %s for xid, filled on the next line. number travels in the
         * parameter map passed to get.
         */
        val url = "https://api.brokerage.example/uc/user/%s/profile/identification-number"
        val format  = String.format(url, xid)
        return FoundationManager.getInstance().httpService.get(format, body, listener, p)
    }
}
