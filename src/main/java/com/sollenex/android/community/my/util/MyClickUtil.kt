/*
 * Turns taps on the "my" page into screen launches and analytics reports, using the context given
 * at construction for every launch. Most actions start an activity with extras under fixed keys,
 * then report an event through the private logEvent helper, which tags every report with the same
 * event type and a "name" property. The few that report nothing or use their own event codes do so
 * inline. Login by phone first asks a one-tap login prefetcher whether to try token login, and
 * falls back to the phone-mode login screen.
 */
package com.sollenex.android.community.my.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sollenex.android.R
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.account.LoginActivity
import com.sollenex.android.common.account.ThirdAuthHelper
import com.sollenex.android.common.account.onelogin.OneLoginAuthHelper
import com.sollenex.android.common.account.onelogin.OneLoginPreFetcher
import com.sollenex.android.common.setting.NewSettingActivity
import com.sollenex.android.common.setting.ThemeSettingActivity
import com.sollenex.android.community.OriginalColumnActivity
import com.sollenex.android.community.UpdateUserInfoActivity
import com.sollenex.android.community.UserFollowingActivity
import com.sollenex.android.community.UserListActivity
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.MyStatusActivity
import com.sollenex.android.cube.CubeListActivity
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager

/**
 * 处理我的页面的点击事件
 *
 */
class MyClickUtil(var context: Context) {

    /**
     *  打开皮肤设置页
     */
    fun openThemeSetting() {
        val themeSettingIntent = Intent(context, ThemeSettingActivity::class.java)
        context.startActivity(themeSettingIntent)
        EventFacade.report(TrackEvent(3000, 20))
    }

    /**
     *  打开个人设置页
     */
    fun openNewSetting() {
        val newSettingIntent = Intent(context, NewSettingActivity::class.java)
        context.startActivity(newSettingIntent)
        EventFacade.report(TrackEvent(3000, 18))
    }

    /**
     * 通知消息点击事件
     */
    fun notifyMailCount(activity: Activity?, mailCount: String) {
        // A null activity does nothing and reports no event; an activity that is not MainActivity
        // likewise reports nothing.
        if (activity == null){
            return
        }
        if (activity is MainActivity) {
            activity.openMessageCenter()
            val trackEvent = TrackEvent(3000, 21)
            trackEvent.addProperty("msg_num", mailCount)
            EventFacade.report(trackEvent)
        }
    }

    /**
     * 点击账号密码登录
     */
    fun loginByAccount() {
        val intent = Intent(context, LoginActivity::class.java)
        val bundle = Bundle()
        // The mode goes straight onto the intent while the flag goes in a bundle; putExtras merges
        // that bundle into the same extras, so LoginActivity reads both from one place.
        intent.putExtra("extra_mode", 2);
        bundle.putBoolean("extra_ignore_storage_mode", true)
        intent.putExtras(bundle)
        context.startActivity(intent)
        logEvent("帐号密码登录")
    }

    /**
     * 点击手机号登录
     */
    fun loginByPhone() {
        val intent = Intent(context, LoginActivity::class.java)
        val bundle = Bundle()
        intent.putExtra("extra_mode", 4);
        bundle.putBoolean("extra_ignore_storage_mode", true)
        intent.putExtras(bundle)
        if (intent.getIntExtra("extra_mode",0) == 4){
            // The listeners capture this intent, so any later fallback launches the same
            // phone-mode login screen built above.
            val onLoginOnePrefetcher = OneLoginPreFetcher(object :OneLoginAuthHelper.WakeupPageListener{
                override fun enableWakeupPage(enable:Boolean) {
                    // When enabled, a token request is made and the login screen opens only if
                    // that request calls onLoginFallback; when disabled, the screen opens at once.
                    if (enable){
                        val oneLoginAuthHelper = OneLoginAuthHelper(1)
                        oneLoginAuthHelper.requestLoginToken(context,object :OneLoginAuthHelper.LoginFailureHandler{
                            override fun onLoginFallback() {
                                context.startActivity(intent)
                            }

                        })
                    } else{
                        context.startActivity(intent)
                    }
                }

            })
            onLoginOnePrefetcher.start(context)
        }else{
            context.startActivity(intent)
        }
        // The event is reported once, whichever path the prefetcher later takes.
        logEvent("手机号")
    }

    /**
     * 点击微信登录
     */
    fun loginByWechat(thirdAuthHelp: ThirdAuthHelper) {
        thirdAuthHelp.loginWechat()
        logEvent("微信")
    }

    /**
     * 点击微博登录
     */
    fun loginByWeibo(thirdAuthHelp: ThirdAuthHelper) {
        thirdAuthHelp.loginWeibo()
        logEvent("微博")
    }

    /**
     * 点击QQ登录
     */
    fun loginByQq(thirdAuthHelp: ThirdAuthHelper) {
        thirdAuthHelp.loginQq()
        logEvent("QQ")
    }

    /**
     * 跳转到MyStatusActivity
     * @param position 0表示 收藏  1表示 我的评论  2表示 我赞过的 其他表示最近阅读
     */
    fun openMyStatus(position : Int) {
        val intent = Intent(context, MyStatusActivity::class.java)
        intent.putExtra("page_current",position);
        context.startActivity(intent)
        // Any position outside 0 to 2, such as 3 or -1, falls into the else branch and is reported
        // as 最近阅读.
        var tag = ""
        when (position) {
            0 -> {
                tag = "收藏"
            }
            1 -> {
                tag = "我的评论"
            }
            2 -> {
                tag = "我赞过的"
            }
            else -> {
                tag = "最近阅读"
            }
        }
        logEvent(tag)
    }

    /**
     * 跳转到原创专栏
     * @param isLogin 是否已经登陆了。若登录了 跳转到OriginalColumnActivity；否则打开申请专栏的页面
     */
    fun openOriginalColumn(isLogin: Boolean) {
        if (isLogin){
            val intent = Intent(context, OriginalColumnActivity::class.java)
            intent.putExtra("extra_user_id", SNBAccountManager.getInstance().tokenTime);
            context.startActivity(intent)
            logEvent("我的原创专栏")
        } else{
            // Users who are not logged in get the apply page from a string resource, and no event
            // is reported for it.
            UrlRouter.open(context.getString(R.string.apply_original_column_url), context)
        }
    }

    /**
     * Shared by the click handlers in this class: each report uses event 3000/6 and differs only
     * in the name property.
     */
    private fun logEvent(name:String){
        var trackEvent = TrackEvent(3000, 6)
        trackEvent.addProperty("name",name)
        EventFacade.report(trackEvent)
    }

    /**
     * 跳转到 UserFollowingActivity 或者 UserListActivity
     * @param type 1表示 打开粉丝 0表示关注
     * @param user 传给目标页面的用户
     */
    fun openFollowList(type: Int, user: User){
        // Type 0 opens UserFollowingActivity with list type 1, and type 1 opens UserListActivity
        // with list type 2; the target screen's list type does not equal the type passed in.
        if (type == 0){
            val intent = Intent(context, UserFollowingActivity::class.java)
            intent.putExtra("extra_list_type", 1);
            intent.putExtra("extra_user", user)
            context.startActivity(intent)
        } else if (type == 1){
            val intent = Intent(context, UserListActivity::class.java)
            intent.putExtra("extra_list_type", 2);
            intent.putExtra("extra_user", user)
            context.startActivity(intent)
        }
        // Logging is decided separately from the launch above: type 0 reports 关注, any other value
        // reports 粉丝.
        if (type == 0){
            logEvent("关注")
        } else{
            logEvent("粉丝")
        }

    }

    /**
     * 跳转到UserProfileActivity
     */
    fun openUserProfile(user: User,eventName:String){
        val intent = Intent(context, UserProfileActivity::class.java)
        intent.putExtra("extra_user", user)
        context.startActivity(intent)
        logEvent(eventName)
    }

    /**
     * 打开URL并记录事件
     */
    fun openUrl(url:String,needLogin:Boolean,name:String){
        // The event is reported even when openWebUrl sends an anonymous user to login instead of
        // opening the URL.
        openWebUrl(url,needLogin)
        logEvent(name)
    }

    /**
     * 打开URL；需要登录且当前是匿名用户时，先跳转登录
     */
    private fun openWebUrl(url:String,needLogin: Boolean){
        // Only when login is required and the account is anonymous does the user see the login
        // prompt; the URL is then not opened. The context must be an Activity here, or the cast
        // throws.
        if (needLogin){
            if (SNBAccountManager.getInstance().isAnonymous()){
                LoginHelper.showLogin(context as Activity)
                return
            }
        }
        // A URL containing "customer-service" gets a suffix, so "a/customer-service" becomes
        // "a/customer-service/seek-advise"; every other URL is opened unchanged.
        var url =
                if (url.contains("customer-service")){
                    "$url/seek-advise"
                } else{
                    url
                }
        UrlRouter.open(url, context)
    }

    /**
     * @param showMyCert boolean 为true 表示 我的认证；为false 表示申请认证
     */
    open fun openCertification(showMyCert:Boolean){
        // The flag is passed through to StatusUtil, which picks the page; here it only selects
        // which event name is reported.
        StatusUtil.openCertification(context,showMyCert)
        if (showMyCert){
            logEvent("我的认证")
        } else{
            logEvent("申请认证")
        }
    }

    /**
     * 跳转到CubeListActivity
     */
    open fun openCubeList(user:User){
        val intent = Intent(context,CubeListActivity::class.java)
        intent.putExtra("extra_user",user)
        context.startActivity(intent)
        logEvent("我的组合")
    }

    /**
     * 跳转到UpdateUserInfoActivity
     */
    fun openUpdateUserInfo(user: User){
        val intent = Intent(context,UpdateUserInfoActivity::class.java)
        // This screen reads the user under "user_key", unlike the other user screens here, which
        // use "extra_user".
        intent.putExtra("user_key",user)
        context.startActivity(intent)
        logEvent("更新个人信息")
    }

    /**
     * 跳转到完善信息页面
     */
    open fun openCompleteProfile(){
        // The context must be an Activity, since the cast throws otherwise.
        context.startActivity(LoginHelper.getCompleteProfileIntent(context as Activity))
        logEvent("完善个人信息")
    }
}
