/*
 * Builds and runs a bottom-sheet share panel for an Activity: it inflates a grid of share buttons,
 * lays them out with one of two constraint sets, and sends each button click either to the sheet
 * of a ShareDispatcher bound to the current ShareMessage or to the system chooser. A caller binds
 * a message with bindShareMessage, which also wires the button listeners and so must come before
 * any button click. The caller may then set the share type, image source, status source and
 * callback before calling show. Some targets first fetch a share image through ShareImageApi,
 * showing a loading dialog while the request runs and writing the result into the shared
 * ShareMessage before sharing. Most paths report a TrackEvent through EventFacade and record the
 * share with ShareHelper.
 */
package com.sollenex.android.common.widget

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.legacy.UserPrivilegePrefs
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.data.db.user.cache.UserCacheManager
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.common.format.ShareHelper
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.LoadingDialog
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.ShareImageApi
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession
import com.sollenex.xueying.trade.util.FileUriUtil
import pub.devrel.easypermissions.EasyPermissions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder

/**
 * 状态分享Action Sheet2
 */
class ShareActionSheet2(private val activity: Activity) {

    /**
     * Inflated once with no parent, so every show() and both constraint methods below work on the
     * same view tree.
     */
    private val contentView = LayoutInflater.from(activity).inflate(R.layout.widget_status_share_action_sheet, null, false)
    /**
     * Every child of this container gets itemClickListener in bindShareMessage, and
     * handleShareClick matches their ids.
     */
    private val actionContainer = contentView.findViewById<View>(R.id.share_action_container)
    private var shareMessage: ShareMessage? = null
    /**
     * Assigned only in bindShareMessage. The click paths read it without a check, which works only
     * because the button listeners are set in that same method.
     */
    private lateinit var shareSheet: ShareDispatcher
    private var statusSource: String? = null
    /**
     * The default -1 matches none of the values (0, 1, 2, 14) the click paths test, so an unset
     * type takes the plain link-share branches. Type 0 is reported as "图片" data and triggers the
     * image fetch before sharing.
     */
    private var shareType: Int = -1
    /**
     * When null, every image-fetch branch is skipped and the button shares directly.
     */
    private var shareImageSource: ShareImageApi? = null

    /* 分享图片加载Dialog */
    private var loadingDialog: Dialog? = null
    /**
     * Created lazily by the first show() and kept for later shows.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Notified only on the shareType 14 paths after the share image request returns. From
     * shareToWechat it is also notified when the request fails.
     */
    private var shareCallback: ShareCallback? = null

    init {
        // The cancel button only closes the sheet. It is wired here, not in bindShareMessage, so
        // it works even before a message is bound.
        contentView.findViewById<View>(R.id.cancel)!!.setOnClickListener { dismiss() }
    }

    /**
     * Shared by every share button. For image shares (type 0) whose message has no bitmap yet, the
     * image is fetched first and shareAsImage replays the click once it arrives. Otherwise the
     * click is handled at once.
     */
    private val itemClickListener = View.OnClickListener { view ->
        if (shareType == 0 && shareMessage?.image == null && shareImageSource != null) {
            // Fetching needs storage write permission. Without it the permission is requested with
            // code 0 and this click does nothing further, so the user has to tap again after
            // granting.
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareAsImage(view)
            } else {
                EasyPermissions.requestPermissions(activity, ResourceUtil.getString(R.string.permission_tip_phone_file), 0,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            handleShareClick(view)
        }
        // The sheet closes right after the click in every branch, while any image request keeps
        // running and completes the share later.
        dismiss()
    }

    /**
     * Lets the host know that a share image for type 14 has been fetched.
     */
    interface ShareCallback {
        fun onShareReady()
    }

    fun setStatusSource(statusSource: String?) {
        this.statusSource = statusSource
    }

    fun setShareImageSource(source: ShareImageApi) {
        this.shareImageSource = source
    }

    fun setShareType(shareType: Int) {
        this.shareType = shareType
    }

    fun bindShareMessage(shareMessage: ShareMessage) {
        this.shareMessage = shareMessage
        // A new dispatcher is built for each message, so rebinding replaces the previous one.
        // prepare runs before bind.
        this.shareSheet = ShareDispatcher(activity, shareMessage)
        shareSheet.prepare()
        shareSheet.bind()
        val parent = this.actionContainer as ViewGroup
        // 设置每个分享按钮的点击事件
        for (i in 0..parent.childCount - 1) {
            parent.getChildAt(i).setOnClickListener(itemClickListener)
        }
    }

    fun setShareCallback(callback: ShareCallback?) {
        this.shareCallback = callback
    }

    /**
     * 分享到微信/微信朋友圈/微博/qq/雪球/邮件/复制链接/更多
     */
    fun applyFullConstraints() {
        // Rebuilds the grid as two rows. The top row is share_to_wechat, share_to_wechat_timeline,
        // share_to_weibo, share_to_qq and share_to_xueqiu_timeline; the lower row is
        // share_to_xueqiu_im, send_email, copy_link and more. Parent id 0 anchors to the container
        // edges.
        val container = contentView.findViewById<ConstraintLayout>(R.id.share_action_container)!!
        val set = ConstraintSet()
        // Cloning starts from the container's current constraints, so only the anchors set below
        // change.
        set.clone(container)
        // share_to_wechat
        set.clear(R.id.share_to_wechat, ConstraintSet.LEFT)
        // The first four top items each link their bottom to the item below, and those lower items
        // link their top back up, giving vertical pairs. The left/right links chain each row
        // horizontally.
        set.connect(R.id.share_to_wechat, ConstraintSet.BOTTOM, R.id.share_to_xueqiu_im, ConstraintSet.TOP)
        set.connect(R.id.share_to_wechat, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        set.connect(R.id.share_to_wechat, ConstraintSet.RIGHT, R.id.share_to_wechat_timeline, ConstraintSet.LEFT)
        set.connect(R.id.share_to_wechat, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        // share_to_wechat_timeline
        set.clear(R.id.share_to_wechat_timeline, ConstraintSet.LEFT)
        set.connect(R.id.share_to_wechat_timeline, ConstraintSet.BOTTOM, R.id.send_email, ConstraintSet.TOP)
        set.connect(R.id.share_to_wechat_timeline, ConstraintSet.LEFT, R.id.share_to_wechat, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_wechat_timeline, ConstraintSet.RIGHT, R.id.share_to_weibo, ConstraintSet.LEFT)
        // share_to_weibo
        set.clear(R.id.share_to_weibo, ConstraintSet.LEFT)
        set.connect(R.id.share_to_weibo, ConstraintSet.LEFT, R.id.share_to_wechat_timeline, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_weibo, ConstraintSet.RIGHT, R.id.share_to_qq, ConstraintSet.LEFT)
        set.connect(R.id.share_to_weibo, ConstraintSet.BOTTOM, R.id.copy_link, ConstraintSet.TOP)
        // share_to_qq
        set.clear(R.id.share_to_qq, ConstraintSet.LEFT)
        set.connect(R.id.share_to_qq, ConstraintSet.LEFT, R.id.share_to_weibo, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_qq, ConstraintSet.RIGHT, R.id.share_to_xueqiu_timeline, ConstraintSet.LEFT)
        set.connect(R.id.share_to_qq, ConstraintSet.BOTTOM, R.id.more, ConstraintSet.TOP)
        // share_to_xueqiu_timeline
        set.clear(R.id.share_to_xueqiu_timeline, ConstraintSet.LEFT)
        set.connect(R.id.share_to_xueqiu_timeline, ConstraintSet.LEFT, R.id.share_to_qq, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_xueqiu_timeline, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
        // share_to_xueqiu_im
        set.clear(R.id.share_to_xueqiu_im, ConstraintSet.LEFT)
        set.connect(R.id.share_to_xueqiu_im, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        set.connect(R.id.share_to_xueqiu_im, ConstraintSet.RIGHT, R.id.send_email, ConstraintSet.LEFT)
        // The END anchor ties the end edge of each lower-row item to that of the item above it.
        set.connect(R.id.share_to_xueqiu_im, ConstraintSet.END, R.id.share_to_wechat, ConstraintSet.END)
        set.connect(R.id.share_to_xueqiu_im, ConstraintSet.TOP, R.id.share_to_wechat, ConstraintSet.BOTTOM)
        // send_email
        set.clear(R.id.send_email, ConstraintSet.LEFT)
        set.connect(R.id.send_email, ConstraintSet.LEFT, R.id.share_to_xueqiu_im, ConstraintSet.RIGHT)
        set.connect(R.id.send_email, ConstraintSet.RIGHT, R.id.copy_link, ConstraintSet.LEFT)
        set.connect(R.id.send_email, ConstraintSet.TOP, R.id.share_to_wechat_timeline, ConstraintSet.BOTTOM)
        set.connect(R.id.send_email, ConstraintSet.END, R.id.share_to_wechat_timeline, ConstraintSet.END)
        // copy_link
        set.clear(R.id.copy_link, ConstraintSet.LEFT)
        set.connect(R.id.copy_link, ConstraintSet.LEFT, R.id.send_email, ConstraintSet.RIGHT)
        set.connect(R.id.copy_link, ConstraintSet.RIGHT, R.id.more, ConstraintSet.LEFT)
        set.connect(R.id.copy_link, ConstraintSet.TOP, R.id.share_to_weibo, ConstraintSet.BOTTOM)
        set.connect(R.id.copy_link, ConstraintSet.END, R.id.share_to_weibo, ConstraintSet.END)
        // more
        set.clear(R.id.more, ConstraintSet.LEFT)
        set.connect(R.id.more, ConstraintSet.LEFT, R.id.copy_link, ConstraintSet.RIGHT)
        set.connect(R.id.more, ConstraintSet.TOP, R.id.share_to_qq, ConstraintSet.BOTTOM)
        set.connect(R.id.more, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
        set.connect(R.id.more, ConstraintSet.END, R.id.share_to_qq, ConstraintSet.END)

        // Must come before applyTo so the move from the old constraints to the new ones is
        // animated.
        TransitionManager.beginDelayedTransition(container)

        set.applyTo(container)
    }

    /**
     * 微信/微信朋友圈/微博/qq/邮件/复制链接/更多
     */
    fun applyReducedConstraints(){
        // Hides both share_to_xueqiu buttons; GONE views take no space. The other seven become
        // share_to_wechat, share_to_wechat_timeline, share_to_weibo, share_to_qq and send_email on
        // top, with copy_link and more below the first two. The hidden buttons keep their click
        // listeners.
        contentView.findViewById<View>(R.id.share_to_xueqiu_timeline)!!
                .setVisibility(View.GONE)
        contentView.findViewById<View>(R.id.share_to_xueqiu_im)!!
                .setVisibility(View.GONE)

        val container = contentView.findViewById<ConstraintLayout>(R.id.share_action_container)!!
        val set = ConstraintSet()
        set.clone(container)

        // share_to_wechat
        set.clear(R.id.share_to_wechat, ConstraintSet.LEFT)
        // Here share_to_wechat and share_to_wechat_timeline pair downward with copy_link and more.
        // The top row ends at send_email against the right edge.
        set.connect(R.id.share_to_wechat, ConstraintSet.BOTTOM, R.id.copy_link, ConstraintSet.TOP)
        set.connect(R.id.share_to_wechat, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        set.connect(R.id.share_to_wechat, ConstraintSet.RIGHT, R.id.share_to_wechat_timeline, ConstraintSet.LEFT)
        set.connect(R.id.share_to_wechat, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        // share_to_wechat_timeline
        set.clear(R.id.share_to_wechat_timeline, ConstraintSet.LEFT)
        set.connect(R.id.share_to_wechat_timeline, ConstraintSet.BOTTOM, R.id.more, ConstraintSet.TOP)
        set.connect(R.id.share_to_wechat_timeline, ConstraintSet.LEFT, R.id.share_to_wechat, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_wechat_timeline, ConstraintSet.RIGHT, R.id.share_to_weibo, ConstraintSet.LEFT)
        // share_to_weibo
        set.clear(R.id.share_to_weibo, ConstraintSet.LEFT)
        set.connect(R.id.share_to_weibo, ConstraintSet.LEFT, R.id.share_to_wechat_timeline, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_weibo, ConstraintSet.RIGHT, R.id.share_to_qq, ConstraintSet.LEFT)
        // share_to_qq
        set.clear(R.id.share_to_qq, ConstraintSet.LEFT)
        set.connect(R.id.share_to_qq, ConstraintSet.LEFT, R.id.share_to_weibo, ConstraintSet.RIGHT)
        set.connect(R.id.share_to_qq, ConstraintSet.RIGHT, R.id.send_email, ConstraintSet.LEFT)
        // send_email
        set.clear(R.id.send_email, ConstraintSet.LEFT)
        set.connect(R.id.send_email, ConstraintSet.LEFT, R.id.share_to_qq, ConstraintSet.RIGHT)
        set.connect(R.id.send_email, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
        // copy_link
        set.clear(R.id.copy_link, ConstraintSet.LEFT)
        set.connect(R.id.copy_link, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        set.connect(R.id.copy_link, ConstraintSet.RIGHT, R.id.more, ConstraintSet.LEFT)
        set.connect(R.id.copy_link, ConstraintSet.TOP, R.id.share_to_wechat, ConstraintSet.BOTTOM)
        set.connect(R.id.copy_link, ConstraintSet.END, R.id.share_to_wechat, ConstraintSet.END)
        // more
        set.clear(R.id.more, ConstraintSet.LEFT)
        set.connect(R.id.more, ConstraintSet.LEFT, R.id.copy_link, ConstraintSet.RIGHT)
        set.connect(R.id.more, ConstraintSet.TOP, R.id.share_to_wechat_timeline, ConstraintSet.BOTTOM)
        set.connect(R.id.more, ConstraintSet.END, R.id.share_to_wechat_timeline, ConstraintSet.END)

        TransitionManager.beginDelayedTransition(container)

        set.applyTo(container)
    }

    fun show() {
        // Creating the dialog only once keeps contentView attached to a single dialog across
        // repeated show() calls.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(activity)
            bottomSheetDialog?.setContentView(contentView)
            // Clearing the bottom-sheet frame's background leaves the inflated layout's own
            // background visible.
            bottomSheetDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        }
        bottomSheetDialog?.show()
    }

    fun dismiss() {
        bottomSheetDialog?.dismiss()
    }

    /**
     * 处理分享后续操作
     */
    private fun handleShareClick(view: View) {
        // Returns silently when the dispatcher has no sheet, since every branch below calls into
        // it.
        if (shareSheet.sheet == null) return
        //上报统计事件
        val event = TrackEvent(1000, 12)
        event.addProperty("url", shareMessage?.url)
        // data_type is "图片" only for shareType 0, and "链接" otherwise.
        event.addProperty("data_type", if (shareType == 0) "图片" else "链接")
        event.addProperty("data_model", ShareHelper.getTabName(shareType))
        event.addProperty("position", "分享icon")

        when (view.id) {
            R.id.copy_link -> {
                event.addProperty("type", "复制链接")
                shareSheet.sheet.copyLink()
            }
            R.id.more -> shareViaChooser()
            R.id.send_email -> {
                event.addProperty("type", "邮件")
                shareSheet.sheet.sendEmail()
            }
            R.id.share_to_qq -> {
                // When the app is missing, a toast is shown and no type is added, so no event is
                // reported.
                if (!shareSheet.isQqInstalled()) {
                    ToastUtils.show(R.string.tip_without_qq)
                } else {
                    event.addProperty("type", "QQ")
                    shareSheet.sheet.shareToQq()
                }
            }
            R.id.share_to_wechat -> {
                if (!shareSheet.isWechatInstalled()) {
                    ToastUtils.show(R.string.tip_without_wechat)
                    // Returning early skips the status_source step. That step only affects this
                    // method's event, and shareToWechat builds and reports a separate one.
                    return
                }
                shareToWechat()
            }
            R.id.share_to_wechat_timeline -> {
                if (!shareSheet.isWechatInstalled()) {
                    ToastUtils.show(R.string.tip_without_wechat)
                } else {
                    shareToMoments()
                }
            }
            R.id.share_to_weibo -> {
                if (!shareSheet.isWeiboInstalled()) {
                    ToastUtils.show(R.string.tip_without_weibo)
                } else {
                    event.addProperty("type", "微博")
                    shareSheet.sheet.shareToWeibo()
                }
            }
            R.id.share_to_xueqiu_im -> {
                // When isNotFlagged() is true, the login screen opens instead of sharing and no
                // event is sent.
                if (AccountSession.getInstance().isNotFlagged()) {
                    LoginHelper.login(activity, false)
                } else {
                    event.addProperty("type", activity.resources.getString(R.string.share_more_xueqiu_im))
                    shareSheet.sheet.shareToXueqiuIm()
                }
            }
            R.id.share_to_xueqiu_timeline -> {
                // The type is added only inside this callback, so the event passes the check below
                // only if the callback has already run by then.
                PhoneBindingHelper().verifyPhoneThen(activity) {
                    event.addProperty("type", activity.resources.getString(R.string.share_more_xueqiu_timeline))
                    shareSheet.sheet.shareToXueqiuTimeline()
                }
            }
        }

        // 上报来源
        if (!TextUtils.isEmpty(statusSource)) {
            event.addProperty("status_source", statusSource)
        }

        // Clicks that led to no share, or whose share reports its own event, leave this event
        // unreported.
        if (event.attach.containsKey("type")) {
            EventFacade.report(event)
        }
    }

    /**
     * 通过系统选择器分享
     */
    private fun shareViaChooser() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // shareType 0 sends the message's bitmap as a JPEG file. Other types send the title and
        // text as plain text.
        if (shareType == 0) {
            sendIntent.type = "image/jpeg"
            val shareImg = shareMessage?.image

            val bytes = ByteArrayOutputStream()
            // Compresses at quality 100 into memory. With a null image nothing is written and the
            // byte array stays empty.
            shareImg?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // The image always goes to the same file name in the app's cache folder, so each share
            // overwrites the last one. If there is no image, an empty file is written. A write
            // failure is logged and shown, and the chooser is not opened.
            val f = File(activity.cacheDir, "temporary_file.jpg")
            try {
                f.createNewFile()
                FileOutputStream(f).use { it.write(bytes.toByteArray()) }
            } catch (e: IOException) {
                LogManager.error(e)
                ToastUtils.show("生成图片失败")
                return
            }

            // The read-URI flag lets the app picked in the chooser open the file through the uri
            // from FileUriUtil.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getFileUri(f))
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        } else {
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage?.title)
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage?.text)
        }

        val shareIntent = Intent.createChooser(sendIntent, "分享到")
        activity.startActivity(shareIntent)

        // Reported once the chooser opens, whatever the user picks. Skipped when the file write
        // above failed and returned.
        val event = TrackEvent(1000, 12)
        event.addProperty("type", "更多")
        event.addProperty("url", shareMessage?.url)
        event.addProperty("data_model", ShareHelper.getTabName(shareType))
        EventFacade.report(event)
    }

    /**
     * 分享到微信朋友圈
     */
    private fun shareToMoments() {
        // Starts as a link share. The first branch may set data_type to "图片" once an image
        // arrives.
        val event = TrackEvent(1000, 12)
        event.addProperty("type", "朋友圈")
        event.addProperty("url", shareMessage?.url)
        event.addProperty("data_type", "链接")
        event.addProperty("data_model", ShareHelper.getTabName(shareType))
        event.addProperty("position", "分享icon")

        // 分享预览图
        if ((shareType == 1 || shareType == 2)
                && shareImageSource != null
                && !PreferenceHelper.getShareH5ToWechatTimeline(true)) {

            showRequestingDialog()
            shareImageSource?.getShareImage(2)?.subscribe(object : DefaultSubscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                    dismissLoadingDialog()
                    val shareImage = ShareHelper.decodeImage(jsonObject)
                    if (shareImage != null) {
                        // Stored on the shared message so the dispatcher's shareToMoments can use
                        // it.
                        shareMessage?.image = shareImage
                        event.addProperty("data_type", "图片")
                    }
                    shareSheet.sheet.shareToMoments()
                    EventFacade.report(event)
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    shareSheet.sheet.shareToMoments()
                    EventFacade.report(event)
                }
            })
        } else if (shareType == 14) {
            showRequestingDialog()
            shareImageSource?.getShareImage(1)?.subscribe(object : DefaultSubscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                    handleResult(jsonObject)
                }

                private fun handleResult(jsonObject: JsonObject) {
                    dismissLoadingDialog()
                    shareCallback?.onShareReady()
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                }
            })
            shareSheet.sheet.shareToMoments()
            EventFacade.report(event)
        } else {
            shareSheet.sheet.shareToMoments()
            EventFacade.report(event)
        }

        // Runs as soon as the branch starts, so on the fetch paths it records before the response
        // has updated the message.
        ShareHelper.recordShare(shareType, shareMessage)
    }

    /**
     * 分享到微信
     */
    private fun shareToWechat() {
        val event = TrackEvent(1000, 12)
        event.addProperty("type", "微信")
        event.addProperty("url", shareMessage?.url)
        event.addProperty("data_type", "链接")
        event.addProperty("data_model", ShareHelper.getTabName(shareType))
        event.addProperty("position", "分享icon")

        // True for types 1 and 2 with an image source, unless hasTipNotMainlandIp() returns true.
        val shouldShareWxGroup = (shareType == 1 || shareType == 2)
                && shareImageSource != null
                && !UserPrivilegePrefs.hasTipNotMainlandIp()

        // As in shareToMoments, type 14 shares at once. Here shareCallback is notified on both
        // success and failure of the request.
        if (shareType == 14) {
            showRequestingDialog()
            shareImageSource?.getShareImage(1)?.subscribe(object : DefaultSubscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                    handleResult(jsonObject)
                }

                private fun handleResult(jsonObject: JsonObject) {
                    dismissLoadingDialog()
                    shareCallback?.onShareReady()
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    shareCallback?.onShareReady()
                }
            })
            shareSheet.sheet.shareToWechat()
            EventFacade.report(event)
        }
        // 分享微信小程序
        else if (shouldShareWxGroup) {
            showRequestingDialog()
            shareImageSource?.getShareImage(1)?.subscribe(object : DefaultSubscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                    handleResult(jsonObject)
                }

                // With a decoded image, the share becomes a mini-program share: the image becomes
                // the screenshot, the title is rebuilt from the status, and extra parameters are
                // attached. Without one it falls back to a normal shareToWechat.
                private fun handleResult(jsonObject: JsonObject) {
                    dismissLoadingDialog()
                    val shareImage = ShareHelper.decodeImage(jsonObject)
                    if (shareImage != null) {
                        shareMessage?.screenShot = shareImage
                        shareMessage?.title = StatusUtil.getStatusTitle(shareMessage?.status)
                        event.addProperty("data_type", "小程序")
                        event.addProperty("content_type", StatusUtil.getContentType(shareMessage?.status))
                        // buildShareParams reads the title set just above, so this order matters.
                        shareMessage?.extra = buildShareParams()
                        // trigger minProgram share
                        shareSheet.sheet.shareMiniProgram()
                    } else {
                        // fallback to wechat text share
                        shareSheet.sheet.shareToWechat()
                    }
                    EventFacade.report(event)
                }

                // A failed request still shares as a plain link and reports the event.
                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    shareSheet.sheet.shareToWechat()
                    EventFacade.report(event)
                }
            })
        } else {
            shareSheet.sheet.shareToWechat()
            EventFacade.report(event)
        }

        ShareHelper.recordShare(shareType, shareMessage)
    }

    /**
     * LinkedHashMap keeps the keys in insertion order: content_type, share_uid, include_name,
     * appversion. Only content_type is URL-encoded as UTF-8; the others become strings by
     * concatenation.
     */
    private fun buildShareParams(): Map<String, String> {
        val extraParams = LinkedHashMap<String, String>()
        val contentType = URLEncoder.encode(StatusUtil.getContentType(shareMessage?.status), "UTF-8")
        extraParams.put("content_type", contentType)
        extraParams.put("share_uid", "" + AccountSession.getInstance().tokenTime)
        // The cached user is looked up by the same tokenTime value used for share_uid.
        val currentUser = UserCacheManager.getInstance().getUser(AccountSession.getInstance().tokenTime)
        var containsUserName = 0
        // include_name is "1" when the user's non-empty screenName occurs in the title, and "0"
        // otherwise. For example, screenName "abc" with title "abc: hello" gives "1".
        if (!TextUtils.isEmpty(currentUser.screenName)
                && shareMessage!!.title!!.contains(currentUser.screenName)) {
            containsUserName = 1
        }
        extraParams.put("include_name", "" + containsUserName)
        extraParams.put("appversion", "" + AppEnv.versionName)
        return extraParams
    }

    /**
     * 分享图片的形式
     */
    private fun shareAsImage(view: View) {
        showRequestingDialog()
        // The request argument is 2 for the share_to_wechat_timeline button and 1 for every other
        // button. These are the values shareToMoments' preview branch (2) and shareToWechat (1)
        // pass.
        val type = if (view.id == R.id.share_to_wechat_timeline) {
            2
        } else {
            1
        }
        shareImageSource?.getShareImage(type)?.subscribe(object : DefaultSubscriber<JsonObject>() {
            override fun onNext(jsonObject: JsonObject) {
                handleResult(jsonObject)
            }

            private fun handleResult(jsonObject: JsonObject) {
                dismissLoadingDialog()
                val shareImage = ShareHelper.decodeImage(jsonObject)
                if (shareImage != null) {
                    shareMessage?.image = shareImage
                    // With the bitmap stored, the original click is replayed through
                    // handleShareClick, so the dispatcher shares a message that now holds the
                    // image.
                    shareSheet.setActivity(activity)
                    handleShareClick(view)
                } else {
                    ToastUtils.show("生成图片失败")
                }
            }

            override fun onError(e: Throwable) {
                dismissLoadingDialog()
                // A failed request shows the error as a toast, and no share happens.
                ToastUtils.show(e)
            }
        })
    }

    /**
     * 弹出分享中的loading
     */
    private fun showRequestingDialog(): Dialog? {
        // No dialog is shown for a finishing activity. The later dismiss call then finds nothing
        // showing and does nothing.
        if (!activity.isFinishing) {
            return showLoadingDialog(activity.getString(R.string.requesting))
        }
        return null
    }

    private fun showLoadingDialog(hint: String): Dialog {
        // Any earlier dialog is closed first, so loadingDialog only ever tracks one dialog.
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog(activity, hint)
        loadingDialog?.show()
        return loadingDialog!!
    }

    private fun dismissLoadingDialog() {
        // Only a showing dialog is dismissed and cleared. An IllegalArgumentException from
        // dismiss, which happens when the window is no longer attached, is swallowed and leaves
        // the field set.
        if (loadingDialog?.isShowing == true) {
            try {
                loadingDialog?.dismiss()
                loadingDialog = null
            } catch (e: IllegalArgumentException) {
            }
        }
    }
}
