/*
 * Sends one piece of share content to a single chosen target: the WeChat SDK for chat or timeline,
 * an installed app reached with an explicit ACTION_SEND intent, the clipboard, or the system
 * chooser. share() first checks that the activity is alive, then dispatches on the MESSAGE_TPYE
 * value. Each targeted method checks that its app is installed and shows a toast when it is not.
 * Bitmaps meant for intents are written to a PNG on external storage and passed as a stream URI.
 * WeChat thumbnails load asynchronously into a CompositeDisposable, so the owner should call
 * dispose() when it goes away.
 */
package com.sollenex.xueying.trade.common.sharesheet

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Environment
import android.text.TextUtils
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.router.RouterFacade
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.log.Logger
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.util.FileUriUtil
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Every intent, toast string and package query goes through the nullable activity, and the
 * constructor registers the WeChat API straight away.
 */
class ShareSheetManager(private val activity: Activity?) {
  /** 微信分享 API  */
  private var wxApi: IWXAPI? = null
  /**
   * Holds the thumbnail-load subscriptions started by shareToWechatScene, and only dispose()
   * clears them.
   */
  private val disposables = CompositeDisposable()

  /**
   * Mutable share content that callers fill in before calling share(). Setting isImageShare forces
   * the WeChat webpage path even when image is set.
   */
  class ShareMessage2 {

    var title: String? = null
    var description: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var thumbnail: Bitmap? = null
    var image: Bitmap? = null
    var isImageShare: Boolean = false

    // Gives description alone when url is null or empty, otherwise description (or "") followed
    // directly by url with no separator, so "Read" and "/p" give "Read/p".
    val displayText: String?
      get() = if (url.isNullOrEmpty()) {
        description
      } else {
        (description ?: "") + url
      }

    // 分享内容和朋友圈的区别
    val titleExtras: MutableMap<String, String> = HashMap()
    // Per-scene overrides read by shareToWechatScene under the companion keys, where an empty or
    // missing entry falls back to title or description.
    val descriptionExtras: MutableMap<String, String> = HashMap()

    // The timeline path reads titleKey and contentTypeKey, while the chat path reads
    // friendTitleKey and friendContentKey.
    companion object {

      private var contentTypeKey = "wx_content_type"
      private var friendContentKey = "wx_friend_content"
      private var titleKey = "wx_title"
      private var friendTitleKey = "wx_friend_title"

      fun getContentTypeKey(): String {
        return contentTypeKey
      }

      fun getFriendContentKey(): String {
        return friendContentKey
      }

      fun getTitleKey(): String {
        return titleKey
      }

      fun getFriendTitleKey(): String {
        return friendTitleKey
      }
    }
  }

  /**
   * Share targets dispatched by share(). MORE falls to the else branch and opens the system
   * chooser.
   */
  enum class MESSAGE_TPYE private constructor(private val value: Int) {
    XUEQIU(10),
    WECHAT(11),
    FRIENDCIRCLE(12),
    QQ(13),
    WEIBO(14),
    FACEBOOK(15),
    TWITTER(16),
    COPYLINK(17),
    MORE(18)
  }

  /**
   * Takes the WeChat app id from the App plugin when one is registered, otherwise keeps the
   * literal, then registers it with a new IWXAPI so that later sendReq and isWXAppInstalled calls
   * use that id.
   */
  init {
    var appid = "YOUR_WECHAT_APP_ID"
    val coreMethod = RouterFacade.getPlugin("App") as CoreMethodProvider?
    if (coreMethod != null) {
      appid = coreMethod.weChatAppId
    }
    wxApi = WXAPIFactory.createWXAPI(activity, appid)
    wxApi?.registerApp(appid)
  }

  /**
   * Returns without doing anything when the activity is null or destroyed, otherwise hands off to
   * exactly one target method.
   */
  fun share(message: ShareMessage2, type: MESSAGE_TPYE) {
    if (!isActivityAlive()) {
      return
    }
    when (type) {
      MESSAGE_TPYE.XUEQIU -> shareToXueqiu(message)
      MESSAGE_TPYE.WECHAT -> shareToWechat(message)
      MESSAGE_TPYE.FRIENDCIRCLE -> shareToFriendCircle(message)
      MESSAGE_TPYE.QQ -> shareToQq(message)
      MESSAGE_TPYE.WEIBO -> shareToWeibo(message)
      MESSAGE_TPYE.FACEBOOK -> shareToFacebook()
      MESSAGE_TPYE.TWITTER -> shareToTwitter()
      MESSAGE_TPYE.COPYLINK -> shareToCopyLink(message)
      else -> shareMore(message)
    }
  }

  private fun isActivityAlive(): Boolean {
    return activity != null && !activity.isDestroyed()
  }

  /**
   * 分享到雪球
   *
   */
  private fun shareToXueqiu(message: ShareMessage2) {
    // The install check runs before the null test, but share() has already made sure activity is
    // non-null for the !! inside isAppInstalled.
    if (!isXueqiuInstalled()) {
      ErrorNotifier.showToast(R.string.tip_without_xueqiu)
      return
    }
    if (activity == null) {
      return
    }
    val shareIntents = Intent(Intent.ACTION_SEND)
    shareIntents.type = "*/*"

    // Lists every activity that accepts a generic ACTION_SEND, and the first one whose package
    // starts with the prefix receives the share before the loop stops.
    val resInfos = activity.packageManager.queryIntentActivities(shareIntents, PackageManager.MATCH_DEFAULT_ONLY)

    for (info in resInfos) {
      val activityInfo = info.activityInfo
      val pkgName = activityInfo.packageName
      if (pkgName != null && pkgName.startsWith("com.sollenex.android")) {
        val intent = Intent(Intent.ACTION_SEND)
        //分享图片到指定app
        if (message.image != null) {
          intent.setType("image/*")
          // Intents carry the bitmap as a file URI built from the PNG that saveBitmapToFile
          // writes.
          val image = saveBitmapToFile(message.image!!)
          val uri = FileUriUtil.getFileUri(image)
          intent.putExtra(Intent.EXTRA_STREAM, uri)
        } else {
          intent.type = "text/plain"
        }

        // Sends the title when description is null or empty, otherwise displayText, so url is only
        // included when a description exists.
        intent.putExtra(Intent.EXTRA_TEXT, if (TextUtils.isEmpty(message.description)) message.title else message.displayText)

        // Naming the exact activity sends the intent straight there with no chooser.
        intent.setClassName(pkgName, activityInfo.name)
        activity.startActivity(intent)
        break
      }
    }
  }

  /**
   * 分享 微信
   *
   */
  private fun shareToWechat(message: ShareMessage2) {
    shareToWechatScene(message, false)
  }

  private fun shareToFriendCircle(message: ShareMessage2) {
    shareToWechatScene(message, true)
  }

  /**
   * 分享到微信
   *
   * @param sceneSession 是否分享到朋友圈
   */
  private fun shareToWechatScene(message: ShareMessage2, sceneSession: Boolean) {
    // A message that needs a thumbnail passes through here twice: the first pass starts the load
    // and returns, and scaleAndShare calls back in once thumbnail is set, which skips the load
    // branch.
    if (!isWechatInstalled()) {
      ErrorNotifier.showToast(R.string.tip_without_wechat)
      return
    }
    if (message.thumbnail == null && message.imageUrl != null) {
      var request: ImageRequest2 = ImageRequest2()
      request = request.load(message.imageUrl!!)
      // If the load fails, only a warning is logged and nothing is sent.
      disposables.add( ImageLoader.load(request)
        .subscribe({ input ->
          message.thumbnail = input
          scaleAndShare(message, sceneSession)
        }, { e ->
          Logger.warn("ShareSheet", "Couldn't load share image due to $e")
        }))
      return
    }
    // The webpage path runs when isImageShare is true or there is no image. Only a non-null image
    // with isImageShare false is sent as a raw image.
    if (message.isImageShare || message.image == null) {
      val msg = WXMediaMessage()
      val webpage = WXWebpageObject()
      webpage.webpageUrl = message.url
      msg.mediaObject = webpage
      msg.setThumbImage(message.thumbnail)
      // 标题为默认分享文案时，改用描述作为标题
      if (activity?.getString(R.string.xy_trade_share_default_title) == message.title) {
        msg.title = message.description
      } else {
        msg.title = message.title
      }
      val req = SendMessageToWX.Req()
      // The current time in milliseconds serves as the request's transaction id.
      req.transaction = System.currentTimeMillis().toString()
      // true picks the timeline scene and false picks a one-to-one chat.
      req.scene = if (sceneSession) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

      if (req.scene == SendMessageToWX.Req.WXSceneTimeline) {
        //分享到朋友圈
        if (!TextUtils.isEmpty(message.titleExtras[ShareMessage2.getTitleKey()])) {
          msg.title = message.titleExtras[ShareMessage2.getTitleKey()]
        }
        val descForCircle = message.descriptionExtras[ShareMessage2.getContentTypeKey()]
        // Uses the extra under contentTypeKey when it is non-empty, otherwise the plain
        // description. The chat branch below does the same with friendContentKey.
        msg.description = if (TextUtils.isEmpty(descForCircle)) message.description
        else descForCircle
      } else {
        //分享给消息之友
        if (!TextUtils.isEmpty(message.titleExtras[ShareMessage2.getFriendTitleKey()])) {
          msg.title = message.titleExtras[ShareMessage2.getFriendTitleKey()]
        }

        val descForFriend = message.descriptionExtras[ShareMessage2.getFriendContentKey()]
        msg.description = if (TextUtils.isEmpty(descForFriend)) message.description
        else descForFriend
      }
      req.message = msg
      wxApi?.sendReq(req)
    } else {
      val msg = WXMediaMessage()
      val imgObj = WXImageObject(message.image)
      msg.mediaObject = imgObj
      message.image?.recycle()
      val req = SendMessageToWX.Req()
      req.transaction = System.currentTimeMillis().toString()
      req.message = msg
      req.scene = if (sceneSession) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
      wxApi?.sendReq(req)
    }

  }

  /**
   * 压缩微信最大bitmap小于32K
   */
  private fun scaleAndShare(message: ShareMessage2, friendCircle: Boolean) {
    // Only thumbnails of 32 KiB or more are shrunk, so that the longer side becomes 128 pixels and
    // the aspect ratio is kept. For example, a 400x200 ARGB thumbnail (320000 bytes) gets scale
    // 0.32 and becomes 128x64, with sizes truncated by toInt.
    val thumbnail = message.thumbnail
    if (thumbnail != null && thumbnail.byteCount >= 32 * 1024) {
      val scale: Float
      if (thumbnail.width > thumbnail.height) {
        scale = 128f / thumbnail.width
      } else {
        scale = 128f / thumbnail.height
      }
      message.thumbnail = Bitmap.createScaledBitmap(thumbnail,
          (thumbnail.width * scale).toInt(),
          (thumbnail.height * scale).toInt(), false)
    }
    // Because thumbnail is now non-null, this re-entry skips the load branch and reaches the send.
    shareToWechatScene(message, friendCircle)
  }

  /**
   * 分享 QQ
   *
   */
  private fun shareToQq(message: ShareMessage2) {
    if (activity == null) {
      return
    }

    if (!isQqInstalled()) {
      ErrorNotifier.showToast(R.string.tip_without_qq)
      return
    }
    val shareIntents = Intent(Intent.ACTION_SEND)
    shareIntents.type = "*/*"

    val resInfos = activity.packageManager.queryIntentActivities(shareIntents, PackageManager.MATCH_DEFAULT_ONLY)

    for (info in resInfos) {
      val activityInfo = info.activityInfo
      val pkgName = activityInfo.packageName
      // Only QQ's JumpActivity qualifies, and any other QQ share activity is passed over.
      if (pkgName != null
          && pkgName.startsWith("com.tencent.mobileqq")
          && activityInfo.name == "com.tencent.mobileqq.activity.JumpActivity") {
        val intent = Intent(Intent.ACTION_SEND)
        //分享图片到指定app
        if (message.image != null) {
          val image = saveBitmapToFile(message.image!!)
          intent.setType("image/png")
          val uri = FileUriUtil.getFileUri(image)
          intent.putExtra(Intent.EXTRA_STREAM, uri)
        } else {
          intent.type = "text/plain"
          intent.putExtra(Intent.EXTRA_TEXT, message.displayText)
        }
        intent.setClassName(pkgName, activityInfo.name)
        activity.startActivity(intent)
        break
      }
    }
  }

  /**
   * 分享 Weibo
   *
   */
  private fun shareToWeibo(message: ShareMessage2) {
    if (activity == null) {
      return
    }
    if (!isWeiboInstalled()) {
      ErrorNotifier.showToast(R.string.tip_without_weibo)
      return
    }
    val shareIntents = Intent(Intent.ACTION_SEND)
    shareIntents.type = "*/*"

    val resInfos = activity.packageManager.queryIntentActivities(shareIntents, PackageManager.MATCH_DEFAULT_ONLY)

    for (info in resInfos) {
      val activityInfo = info.activityInfo
      val pkgName = activityInfo.packageName
      if (pkgName != null && pkgName.startsWith("com.sina.weibo")) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        if (message.image != null) {
          val image = saveBitmapToFile(message.image!!)
          intent.type = "image/*"
          val uri = FileUriUtil.getFileUri(image)
          intent.putExtra(Intent.EXTRA_STREAM, uri)
        }
        intent.putExtra(Intent.EXTRA_TEXT, if (TextUtils.isEmpty(message.description)) message.title else message.displayText)
        intent.setClassName(pkgName, activityInfo.name)
        activity.startActivity(intent)
        break
      }
    }

  }

  /**
   * 分享 facebook
   *
   */

  private fun shareToFacebook() {
  }

  /**
   * 分享 twitter
   *
   */

  private fun shareToTwitter() {
  }


  /**
   * 分享 copyLink
   *
   */
  private fun shareToCopyLink(message: ShareMessage2) {
    // Copies only url under the label "text/plain", then confirms with a toast.
    val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("text/plain", message.url)
    clipboard.setPrimaryClip(clip)

    ErrorNotifier.showToast(activity.getString(R.string.copy_successful))
  }



  private fun saveBitmapToFile(bitmap: Bitmap): File? {
    // Writes into snowball/share under the external storage root, creating the folder on demand
    // and returning null if it cannot be created.
    val galleryPathRoot = File(Environment.getExternalStorageDirectory(), "snowball")
    val galleryPath = File(galleryPathRoot, "share")
    if (!galleryPath.exists() && !galleryPath.mkdirs()) {
      Logger.warn("ShareSheet", "Couldn't make dir " + galleryPath)
      return null
    }
    // A millisecond timestamp names each file, so repeated shares leave separate files behind.
    val imageFile = File(galleryPath, "share_temp_${System.currentTimeMillis()}.png")
    if (!imageFile.delete()) {
      Logger.warn("ShareSheet", "delete failed:${imageFile.absolutePath}")
    }
    var out: FileOutputStream? = null
    try {
      out = FileOutputStream(imageFile)
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    } catch (e: FileNotFoundException) {
      Logger.warn("ShareSheet", "Couldn't access file $imageFile due to $e")
      ErrorNotifier.showError(e)
      // Only FileNotFoundException is caught. The finally block still closes the stream, and
      // errors from close are ignored.
      return null
    } finally {
      try {
        out?.close()
      } catch (ignored: IOException) {
      }

    }
    return imageFile
  }


  /**
   * Unlike the targeted methods, this sends title as EXTRA_SUBJECT and description alone as
   * EXTRA_TEXT with no url, and the chooser lets the user pick any app.
   */
  private fun shareMore(message: ShareMessage2) {
    val share = Intent()
    share.action = Intent.ACTION_SEND
    if (message.image != null) {
      val image = saveBitmapToFile(message.image!!)
      share.type = "image/*"

      val uri = FileUriUtil.getFileUri(image)
      share.putExtra(Intent.EXTRA_STREAM, uri)
    } else {
      share.type = "text/plain"
    }
    share.putExtra(Intent.EXTRA_SUBJECT, message.title)
    share.putExtra(Intent.EXTRA_TEXT, message.description)


    val sendIntent = Intent.createChooser(share, "分享到")
    if (null != activity) {
      activity.startActivity(sendIntent)
    }
  }

  private fun isWechatInstalled(): Boolean {
    // Asks the SDK directly instead of using the package query that the other checks share.
    return wxApi!!.isWXAppInstalled
  }

  private fun isWeiboInstalled(): Boolean {
    return isAppInstalled("com.sina.weibo")
  }

  private fun isQqInstalled(): Boolean {
    return isAppInstalled("com.tencent.mobileqq")
  }

  private fun isXueqiuInstalled(): Boolean {
    return isAppInstalled("com.sollenex.android")
  }

  /**
   * Needs an exact package match among ACTION_SEND handlers, so an app that is installed but
   * offers no share activity counts as missing.
   */
  private fun isAppInstalled(targetPackage: String): Boolean {
    val shareIntents = Intent(Intent.ACTION_SEND)
    shareIntents.type = "*/*"

    val resInfos = activity!!.packageManager.queryIntentActivities(shareIntents, PackageManager.MATCH_DEFAULT_ONLY)

    for (info in resInfos) {
      val activityInfo = info.activityInfo
      val pkgName = activityInfo.packageName

      if (pkgName != null && pkgName == targetPackage) {
        return true
      }
    }
    return false
  }

  /**
   * Cancels any pending thumbnail load. A disposed CompositeDisposable also disposes anything
   * added later right away, so WeChat shares that need a thumbnail send nothing after this.
   */
  fun dispose() {
    if (!disposables.isDisposed) {
      disposables.dispose()
    }
  }
}
