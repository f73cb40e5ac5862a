/*
 * Builds a live-room message from text and a type, then posts it as JSON and hands it to the
 * listener once the server accepts it. The one exception is type 2 with no account: that message
 * goes straight back to the listener and is never sent. Sender fields are filled only after
 * success, from the account or, when there is none, from the TCUserMgr user id. Network errors are
 * only logged, so the listener is not called.
 */
package com.sollenex.android.live.biz.home

import android.app.Activity
import android.text.TextUtils
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.base.GsonHolder.GsonProvider
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.user.TCUserMgr
import com.sollenex.android.live.biz.api.LiveApi
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.biz.model.LiveResult
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.gear.account.model.UserInfo2

class LiveMessageSender(
    val context: Activity,
    val mLiveDetail: LiveRoomDetail,
    val account: UserInfo2?,
) {

    /**
     * 发送消息，成功后通过回调返回本地消息对象
     */
    fun sendMessage(
        text: String, type: Int,
        linistener: (LiveMessage2) -> Unit,
    ) {
        //待发送的消息
        val message = LiveMessage2()
        message.textType = type
        val content = LiveMessage2.MessageContent()
        // Type 1 is a gift: the text fills both text and gift, and count is fixed at 1.
        if (type == 1) {//礼物消息
            content.text = text
            content.gift = text
            //一次赠送一件礼物
            content.count = 1
        } else {
            content.text = text
        }
        message.content = content
        // With no account and type 2, the listener gets the message at once with uid 0 and the
        // TCUserMgr id as its name.
        if (account == null && type == 2) {//无发言权限,即游客
            message.uid = 0
            message.screenName = TCUserMgr.getInstance().userId
            message.imageUrl = ""
            message.role = 1
            linistener(message)
            //拦截
            return
        }
        // Serialized before uid, name and image are set, so the posted body carries only the type
        // and content.
        val postBodyJson = GsonProvider.getInstance().toJson(message)

        LiveApi.getInstance().sendImMessage(mLiveDetail.id, postBodyJson, object : ResponseListener<String> {
            override fun onResponse(result: String?) {
                handleResponse(result)
            }

            //处理发送结果
            fun handleResponse(response: String?) {
                val result: LiveResult<*> = GsonProvider.getInstance()
                    .fromJson(response, LiveResult::class.java)
                // Only code 0 reaches the listener; negative codes fall through with no callback
                // and no toast.
                if (result.resultCode == 0) {
                    //成功
                    if (account != null) {
                        message.uid = account.id
                    } else {
                        message.uid = 0
                    }
                    // Name order: a non-empty account screenName, else "用户" plus the account id
                    // (id 42 gives "用户42"), else the TCUserMgr user id.
                    if (!TextUtils.isEmpty(account?.screenName)) {
                        message.screenName = account?.screenName
                    } else if (account != null) {
                        message.screenName = "用户" + account.id
                    } else {
                        message.screenName = TCUserMgr.getInstance().userId
                    }
                    message.imageUrl = (account?.profileDefaultImageUrl)
                    message.type = mLiveDetail.role
                    message.role = 1
                    linistener(message)
                } else if (result.resultCode > 0) {
                    // Type 2 failures show no toast.
                    if (type != 2) {
                        SNBNoticeManager.showToast(
                            context,
                            1,
                            result.message
                        )
                    }
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                //网络请求异常
                LogManager.error(exception.toString())

            }
        })
    }
}
