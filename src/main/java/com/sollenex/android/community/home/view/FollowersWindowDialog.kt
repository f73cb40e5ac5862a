/*
 * Shows a full-screen dialog celebrating a follower-count milestone, filled from
 * followersWindowShow.data and the current account's user name. onCreate inflates the layout,
 * starts a shimmer on the content block and makes that block open PostStatusActivity with
 * prefilled share text and image. The background image loads asynchronously, and the background
 * and text container are made visible only when the bitmap arrives. The window is sized twice: in
 * showDialog right after show(), and again in onStart. A tracking event is reported on creation,
 * on close and on the share click, and the shimmer stops when the dialog leaves its window.
 */
package com.sollenex.android.community.home.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.rensara.framework.image.BitmapObserver
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.community.PostStatusActivity
import com.sollenex.android.community.model.FollowersWindowShow
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.TextFormatter

class FollowersWindowDialog(
        context: Context,
        private val followersWindowShow: FollowersWindowShow,
        private val activity: FragmentActivity) : Dialog(context, R.style.followers_dialog_styles) {

    /**
     * formatName returns names shorter than this (4) unchanged and passes longer ones to
     * TextFormatter.ellipsize with a limit of twice this (8).
     */
    private val defaultNameLength = 4

    // 全屏背景图片
    // 全屏背景图片外容器
    // 中间粉丝数容器
    private val followersBackgroundIV: ImageView by bindView(R.id.iv_followers_bg)
    /**
     * Shimmer container that is also the click target opening the share screen.
     */
    private val followersRoot: ShimmerFrameLayout by bindView(R.id.followers_content_root)
    private val followersBackground by bindView<View>(R.id.followers_content_background)
    private val textContainerView by bindView<View>(R.id.text_container)

    // 当前用户名称
    private val currentUserTV by bindView<TextView>(R.id.name)

    // 粉丝数
    private val followersCountTV by bindView<TextView>(R.id.follower_count)
    private val followersNameTipsTV by bindView<TextView>(R.id.follower_name_tips)

    // 新增粉丝
    private val followersNameTV by bindView<TextView>(R.id.follower_name)

    // 关闭按钮
    private val followersCloseIV by bindView<ImageView>(R.id.iv_close)

    /**
     * requestWindowFeature must run before any content is set, so it comes first. The two init
     * calls use the bound views and so follow setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_followers_window_show)
        // Touches outside the dialog do not close it; the close button is the in-layout way out.
        setCanceledOnTouchOutside(false)
        initShimmerAndClick()
        bindFollowersInfo()
        trackFollowersEvent("")
    }

    private fun bindFollowersInfo() {
        ImageLoader
                .load(ImageRequest2()
                        .url(followersWindowShow.data.imageUrl))
                .subscribeWith(object : BitmapObserver() {
                    // The background and text container are shown only once the bitmap is
                    // delivered, so the text never appears without its image.
                    override fun onBitmap(bitmap: Bitmap) {
                        followersBackgroundIV.setImageBitmap(bitmap)
                        followersBackground.visibility = View.VISIBLE
                        textContainerView.visibility = View.VISIBLE
                    }
                }).reset()

        // An empty user name gives "@--,"; otherwise the name goes through formatName, e.g. "Tom"
        // gives "@Tom,".
        currentUserTV.text = if (TextUtils.isEmpty(SNBAccountManager.getInstance().userName)) {
            "@--,"
        } else {
            "@${formatName(SNBAccountManager.getInstance().userName)},"
        }

        // Uses string templates, so a follower count of 1000 shows "1000 !" and a null data or
        // count shows "null !".
        followersCountTV.text = "${followersWindowShow.data?.followerNum} !"
        followersNameTipsTV.text = "${followersWindowShow.data?.followerNum}"

        followersNameTV.text = if (TextUtils.isEmpty(followersWindowShow.data.followerName)) {
            "@--"
        } else {
            "@${formatName(followersWindowShow.data?.followerName)}"
        }

        // Closing dismisses first, then reports the tracking event.
        followersCloseIV.setOnClickListener {
            dismiss()
            trackFollowersEvent("")
        }
    }

    private fun initShimmerAndClick() {
        // Alpha highlight shimmer with a base alpha of 0.75 and a 2000 ms cycle, started
        // automatically.
        val shimmer = Shimmer.AlphaHighlightBuilder().setAutoStart(true).setBaseAlpha(.75f).setDuration(2000).build()
        followersRoot.setShimmer(shimmer)
        followersRoot.startShimmer()
        // Opens the post screen with write type 3, the share text and the share image URL. The !!
        // throws if data is null. Tracking and dismiss follow the launch.
        followersRoot.setOnClickListener {
            val intent = Intent(context, PostStatusActivity::class.java)
            intent.putExtra("extra_write_type", 3)
            intent.putExtra("extra_auto_text", buildShareText())
            intent.putExtra("extra_image_path", followersWindowShow.data!!.imageShareUrl)
            context.startActivity(intent)
            trackFollowersEvent("")
            dismiss()
        }
    }

    /**
     * Plain concatenation of a fixed hashtag prefix, the follower count (twice), the follower name
     * and a fixed closing sentence; any null part is written as "null".
     */
    private fun buildShareText(): String {
        return "#雪球涨粉成就达成# 我的粉丝数突破" +
                followersWindowShow.data?.followerNum + "" + followersWindowShow.data?.followerNum +
                "" + followersWindowShow.data?.followerName + "，" +
                "甭管股市起起落落，感恩一路有你同行。"
    }

    /**
     * Null or empty gives "--". "Tom" (3 chars) is returned as is, and "Benjamin" (8 chars) goes
     * to ellipsize with a limit of 8.
     */
    private fun formatName(name: String?): String {
        if (TextUtils.isEmpty(name)) return "--"
        val nameStr = name!!
        if (nameStr.length < defaultNameLength) return nameStr
        return TextFormatter.ellipsize(nameStr, 2 * defaultNameLength)
    }

    /**
     * Sets the window to the screen's pixel size, anchored at the bottom with full width. Height
     * is MATCH_PARENT unless the window flags equal one exact value, in which case it is the
     * screen height. Only Resources.NotFoundException is caught, and a null window throws at
     * window!!.
     */
    override fun onStart() {
        super.onStart()
        try {
            val window = this.window
            val height = DisplayUtils.getScreenHeightCompat(context)
            val width = DisplayUtils.getScreenWidthCompat(context)
            window!!.setLayout(width, height)
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = if (window.attributes.flags != 0x00010500) WindowManager.LayoutParams.MATCH_PARENT else height
            window.attributes = lp
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Stops the shimmer animation once the dialog's view is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        followersRoot.stopShimmer()
    }

    /**
     * Reports a TrackEvent built from two fixed ids. "name" is the given source, and "number" is
     * the follower count as text, or empty when data or the count is null.
     */
    private fun trackFollowersEvent(source: String) {
        val trackEvent = TrackEvent(1000, 89)
        trackEvent.addProperty("name", source)
        trackEvent.addProperty("number", followersWindowShow.data?.followerNum?.toString() ?: "")
        EventFacade.report(trackEvent)
    }

    companion object {
        /**
         * show() runs first so the dialog is created and its window attributes exist. The width
         * and height are then overwritten with the screen size, and the shown dialog is returned
         * to the caller.
         */
        fun showDialog(context: Context,
                       followersWindowShow: FollowersWindowShow,
                       activity: FragmentActivity): FollowersWindowDialog {

            val dialog = FollowersWindowDialog(context,
                    followersWindowShow,
                    activity)

            dialog.show()
            val lp: WindowManager.LayoutParams? = dialog.window?.attributes
            lp?.width = DisplayUtils.getScreenWidthCompat(context)
            lp?.height = DisplayUtils.getScreenHeightCompat(context)
            dialog.window?.attributes = lp
            return dialog
        }
    }
}
