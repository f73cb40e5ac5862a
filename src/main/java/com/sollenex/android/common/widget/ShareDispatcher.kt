package com.sollenex.android.common.widget

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.StrictMode
import android.text.TextUtils
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.fund.commonlib.manager.ShareManager
import com.sollenex.gear.util.ClipboardUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Sends one ShareMessage to a target. prepare() looks up which target apps are installed, bind()
 * makes the sheet of share actions for the activity. Every target is reached through the system's
 * share intents: the app's package for WeChat, Weibo and QQ, the app's own post screen for the
 * timeline, a mail intent, the clipboard.
 */
class ShareDispatcher(private var activity: Activity, private val message: ShareMessage?) {

    private var wechatInstalled = false
    private var weiboInstalled = false
    private var qqInstalled = false

    lateinit var sheet: Sheet

    fun prepare() {
        wechatInstalled = ShareManager.isAppInstalled(activity, WECHAT_PACKAGE)
        weiboInstalled = ShareManager.isAppInstalled(activity, WEIBO_PACKAGE)
        qqInstalled = ShareManager.isAppInstalled(activity, QQ_PACKAGE)
    }

    fun bind() {
        sheet = Sheet()
    }

    /** The sheet sends from this activity from now on (the image was fetched while the first was gone). */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun isWechatInstalled() = wechatInstalled

    fun isWeiboInstalled() = weiboInstalled

    fun isQqInstalled() = qqInstalled

    inner class Sheet {

        fun shareToWechat() {
            val title = message?.titleMap?.get("wx_friend_title") ?: message?.title
            val text = message?.contentMap?.get("wx_friend_content") ?: message?.text
            send(buildIntent(title, text, message?.image).setPackage(WECHAT_PACKAGE))
        }

        fun shareToMoments() {
            send(buildIntent(message?.title, message?.text, message?.image)
                .setComponent(ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI")))
        }

        /** A mini program card needs WeChat's SDK: the system intent sends its picture with the link. */
        fun shareMiniProgram() {
            send(buildIntent(message?.title, message?.text, message?.screenShot ?: message?.image).setPackage(WECHAT_PACKAGE))
        }

        fun shareToWeibo() {
            send(buildIntent(message?.title, message?.contentMap?.get("wb_content_type") ?: message?.text, message?.image)
                .setPackage(WEIBO_PACKAGE))
        }

        fun shareToQq() {
            send(buildIntent(message?.title, message?.contentMap?.get("qq_content_type") ?: message?.text, message?.image)
                .setPackage(QQ_PACKAGE))
        }

        /** A status is reposted on the post screen; anything else is handed to it as a shared text or image. */
        fun shareToXueqiuTimeline() {
            val status = message?.status
            val intent = if (status != null && message?.image == null) {
                Intent().putExtra("extra_write_type", 2).putExtra("extra_retweet_status", status)
            } else {
                buildIntent(message?.title, message?.text, message?.image)
            }
            send(intent.setClassName(activity, "com.sollenex.android.community.PostStatusActivity"))
        }

        /** Hands the message to the app's own screens that take a share (its chats). */
        fun shareToXueqiuIm() {
            send(Intent.createChooser(buildIntent(message?.title, message?.text, message?.image)
                .setPackage(activity.packageName), activity.getString(R.string.share_more_xueqiu_im)))
        }

        fun sendEmail() {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            intent.putExtra(Intent.EXTRA_SUBJECT, message?.title)
            intent.putExtra(Intent.EXTRA_TEXT, textWithUrl(message?.text))
            send(intent)
        }

        fun copyLink() {
            ClipboardUtils.copy(activity, message?.url ?: "")
            ToastUtils.show(R.string.copy_successful)
        }
    }

    private fun textWithUrl(text: String?): String {
        val url = message?.url
        if (TextUtils.isEmpty(url) || text?.contains(url!!) == true) return text ?: ""
        return if (TextUtils.isEmpty(text)) url!! else "$text $url"
    }

    private fun buildIntent(title: String?, text: String?, image: Bitmap?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, textWithUrl(text))
        val file = if (image != null && message?.isIgnoreImage != true) saveImage(image) else null
        if (file != null) {
            intent.type = "image/jpeg"
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        } else {
            intent.type = "text/plain"
        }
        return intent
    }

    private fun saveImage(image: Bitmap): File? {
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "share_image.jpg")
        return try {
            FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file
        } catch (e: IOException) {
            LogManager.error(e)
            null
        }
    }

    private fun send(intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: RuntimeException) {
            // No screen takes this share (the app is gone or refuses it).
            ToastUtils.show(R.string.share_failed)
        }
    }

    companion object {
        const val WECHAT_PACKAGE = "com.tencent.mm"
        const val WEIBO_PACKAGE = "com.sina.weibo"
        const val QQ_PACKAGE = "com.tencent.mobileqq"
    }
}
