/*
 * Shares the current message to WeChat. share checks that a panel exists and WeChat is installed,
 * then shareWechatLink picks between a mini-program share with a fetched image and a plain link
 * share. Every branch reports the one tracking event. buildShareParams supplies the extra values
 * for the mini-program case.
 */
package com.sollenex.android.common.share.wechat

import android.text.TextUtils
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.legacy.UserPrivilegePrefs
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.common.format.ShareHelper
import com.sollenex.android.common.share.base.ShareAction
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.data.db.user.cache.UserCacheManager
import com.sollenex.gear.account.AccountSession
import java.net.URLEncoder

class WechatShareAction:ShareAction() {

    override fun share() {
        val panel = getSharePanel()
        // A null panel ends the call with no toast and no event.
        if(panel!=null){
            if (!panel.isWechatInstalled()) {
                ToastUtils.show(R.string.tip_without_wechat)
                return
            }
            shareWechatLink()
        }
    }

    private fun shareWechatLink() {
        // Built before the branch so the image callbacks and the plain path report the same event.
        // data_model is the bottom bar when isShown is true, and otherwise the tab name for the
        // share type.
        val event = TrackEvent(1000, 12).apply {
            addProperty("type","微信")
            addProperty("url", getMessage()?.url)
            addProperty("data_type", "链接")
            addProperty("position", "更多icon")
            if (isShown()) {
                addProperty("data_model", "底bar")
            } else {
                addProperty("data_model", ShareHelper.getTabName(getShareType()))
            }
        }
        // 能获取到分享图时以小程序形式分享，否则按链接分享
        if ((getShareType() == 1 ||getShareType() == 2) && getImageApi() != null && !UserPrivilegePrefs.hasTipNotMainlandIp()) {
            // Reached only for share types 1 or 2 with an image API and no non-mainland IP tip.
            // Image type 1 is requested while the loading dialog shows.
            showRequestingDialog()
            getImageApi()?.getShareImage(1)?.subscribe(object : DefaultSubscriber<JsonObject>() {
                override fun onNext(json: JsonObject) {
                    handleShareImage(json)
                }

                private fun handleShareImage(json: JsonObject) {
                    dismissDialog()
                    val bitmap = ShareHelper.decodeImage(json)
                    // A decodable image turns the share into a mini program: the title comes from
                    // the status, and data_type is set again to the mini-program value before the
                    // event goes out.
                    if (bitmap != null) {
                        getMessage()?.screenShot = bitmap
                        getMessage()?.title = StatusUtil.getStatusTitle(getMessage()?.status)
                        event.addProperty("data_type", "小程序")
                        event.addProperty("content_type", StatusUtil.getContentType(getMessage()?.status))
                        getMessage()?.setExtra(buildShareParams())
                        getSharePanel()?.sheet?.shareMiniProgram()
                    } else {
                        getSharePanel()?.sheet?.shareToWechat()
                    }
                    EventFacade.report(event)
                }

                // A failed image request falls back to the link share, and the event is still
                // reported.
                override fun onError(e: Throwable) {
                    dismissDialog()
                    getSharePanel()?.sheet?.shareToWechat()
                    EventFacade.report(event)
                }
            })
        } else {
            getSharePanel()?.sheet?.shareToWechat()
            EventFacade.report(event)
        }
        // Runs right after subscribe returns, without waiting for onNext or onError.
        ShareHelper.recordShare(getShareType(), getMessage())
    }

    private fun buildShareParams(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        val contentType = URLEncoder.encode(StatusUtil.getContentType(getMessage()?.status), "UTF-8")
        params["content_type"] = contentType
        params["share_uid"] = AccountSession.getInstance().tokenTime.toString() + ""
        val bean = UserCacheManager.getInstance().getUser(AccountSession.getInstance().tokenTime)
        // The value is "1" when the cached user's screenName is non-empty and appears in the title
        // that handleShareImage just set. A null message or title throws here.
        params["include_name"] = if (!TextUtils.isEmpty(bean.screenName) && getMessage()!!
                .title!!.contains(bean.screenName)
        )
            "1"
        else
            "0"
        // AppEnv.versionName is "" when the package info can't be read.
        params["appversion"] = AppEnv.versionName + ""
        return params
    }
}
