/*
 * Shows a captured screenshot in a full-height bottom sheet with share targets, and reports
 * analytics events for showing, sharing and cancelling. Callers first pass the message to
 * prepareShareSheet, which also builds the ShareDispatcher that the click handlers use; they may
 * then set the data model, and finally call show. show sizes the image to the screen and creates
 * the dialog once, reusing it afterwards; five seconds later it slides the share row into place. A
 * tap on a share button picks an action by view id, reports an event and closes the sheet, while
 * cancel and backdrop taps close it and report a separate event.
 */
package com.sollenex.android.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.format.ShareHelper
import com.sollenex.android.common.share.ShareFactory
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import java.util.concurrent.TimeUnit

/**
 * 截图分享 bottomSheetDialog
 */
class ScreenShotSharePopup(private val activity: Activity) {

    /**
     * Created on the first call to show and reused on later calls, so the same rootView is never
     * attached to a second dialog.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private val rootView: View
    private val screenShotImage: ImageView?
    private lateinit var shareSheet: ShareDispatcher
    private var shareMessage: ShareMessage? = null
    private val xueqiuTimelineButton: View?
    private val wechatButton: View?
    private val holderLayout: View?
    private val divider: View?
    private val sharePanel: LinearLayout?
    private val shareLayout: View?
    private var dataModel: Int = -1

    init {
        val inflater = LayoutInflater.from(activity)
        rootView = inflater.inflate(R.layout.layout_screen_shot_share, null, false)
        holderLayout = rootView.findViewById(R.id.holder_layout)
        divider = rootView.findViewById(R.id.divider)
        xueqiuTimelineButton = rootView.findViewById(R.id.share_to_xueqiu_timeline)
        shareLayout = rootView.findViewById(R.id.share_layout)
        wechatButton = rootView.findViewById(R.id.share_to_wechat)
        screenShotImage = rootView.findViewById(R.id.screen_shot_image)
        sharePanel = rootView.findViewById(R.id.ll_share_panel)

        rootView.findViewById<View>(R.id.cancel)!!.setOnClickListener {
            dismissSheet(true)
        }

        (rootView.findViewById<ViewGroup>(R.id.share_layout))!!.let { layout ->
            for (i in 0 until layout.childCount) {
                layout.getChildAt(i)!!.run {
                    setOnClickListener{
                        onShareItemClick(it)
                        // Called without cancel, so a share tap closes the sheet without also
                        // sending the close event.
                        dismissSheet()
                    }
                }
            }
        }

        //防点击穿透
        rootView.setOnClickListener {
            dismissSheet(true)
        }
        // On Android, setting even a null click listener makes the view clickable, so taps on the
        // panel are consumed there and do not reach rootView's dismiss handler.
        sharePanel?.setOnClickListener(null)
    }

    fun prepareShareSheet(shareMessage: ShareMessage) {
        this.shareMessage = shareMessage
        // prepare and then bind run in this order on the new dispatcher before it replaces any
        // earlier one.
        shareSheet = ShareDispatcher(activity, this.shareMessage).apply {
            prepare()
            bind()
        }
    }

    fun setDataModel(dataModel: Int) {
        this.dataModel = dataModel
    }

    private fun onShareItemClick(view: View) {
        // This local name hides the field, so the install checks below reach the field explicitly.
        val shareSheet = shareSheet.sheet
        // The type property is set from the tapped id whether or not the share went ahead, so a
        // missing app or an unfinished phone check is still reported as that type.
        TrackEvent(1000, 68).apply {
            addProperty("url", shareMessage?.url)
            addProperty("data_model", ShareHelper.getTabName(dataModel))
            var type = ""
            when(view.id) {
                R.id.share_to_wechat -> {
                    ShareFactory.create().setActivity(activity).setMessage(shareMessage).setShareType(dataModel).showPanel()
                    type = "wechat"
                }
                R.id.share_to_wechat_timeline -> {
                    if (!this@ScreenShotSharePopup.shareSheet.isWechatInstalled()) {
                        ToastUtils.show(R.string.tip_without_wechat)
                    } else {
                        shareSheet.shareToMoments()
                    }
                    type = "circle"
                }
                R.id.share_to_weibo -> {
                    if (!this@ScreenShotSharePopup.shareSheet.isWeiboInstalled()) {
                        ToastUtils.show(R.string.tip_without_weibo)
                    } else {
                        shareSheet.shareToWeibo()
                    }
                    type = "weibo"
                }
                R.id.share_to_xueqiu_timeline -> {
                    // The Xueqiu timeline share runs only in the callback, after the phone-binding
                    // check lets it through.
                    PhoneBindingHelper().verifyPhoneThen(activity){
                        shareSheet.shareToXueqiuTimeline()
                    }
                    type = "timeline"
                }
            }
            addProperty("type",type)
        }.also {
            EventFacade.report(it)
        }
    }

    fun show() {
        // Requires prepareShareSheet to have supplied a message with an image; otherwise the !!
        // throws before any view changes.
        val image = shareMessage?.image!!
        fitScreenShotImage(image)
        screenShotImage?.setImageBitmap(shareMessage?.image)
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(activity).apply {
                //点击外面事件
                setContentView(rootView)
                setCanceledOnTouchOutside(true)
                // design_bottom_sheet is the Material container that wraps the content; setting
                // its peekHeight to the full screen height makes the sheet open fully expanded
                // rather than at a partial peek.
                window?.findViewById<View>(R.id.design_bottom_sheet)
                    ?.run {
                        this.setBackgroundResource(R.color.color_transparent_20)
                        BottomSheetBehavior.from(this).apply {
                            peekHeight = DensityUtils.getScreenHeight(activity)
                        }
                    }
            }
        }
        // A repeated show while the sheet is visible returns here, so the animation is not
        // scheduled again and the show event is not reported twice.
        if (bottomSheetDialog?.isShowing == true) return
        bottomSheetDialog?.show()
        // The delay means the share row has been laid out before animateShareLayout reads the
        // WeChat button's measured width.
        RxSchedulers.mainWorker.schedule({ animateShareLayout() }, 5, TimeUnit.SECONDS)
        TrackEvent(1000, 67).apply {
            addProperty("url", shareMessage?.url)
            addProperty("data_model", ShareHelper.getTabName(dataModel))
        }.also {
            EventFacade.report(it)
        }
    }

    private fun fitScreenShotImage(bitmap: Bitmap) {
        // Example: with a screen height of 2340 px, a status bar of 80 px and 231dp at 693 px, the
        // height is 1567; a 1080×2340 bitmap then gives a width of 1567×1080/2340 ≈ 723, which
        // keeps the bitmap's aspect ratio.
        val panelHeight = DensityUtils.getScreenHeight(activity) - DensityUtils.getStatusBarHeight(activity) - DensityUtils.dip2px(231f)
        val panelWidth = (panelHeight * bitmap.width) / bitmap.height

        val layoutParams = screenShotImage?.layoutParams?.apply {
            height = panelHeight.toInt()
            width = panelWidth.toInt()
        }

        screenShotImage?.layoutParams = layoutParams
    }

    /*以动画的形式分享微信朋友圈/好友，微博，讨论圈*/
    private fun animateShareLayout() {
        val layoutParams = (shareLayout?.layoutParams as RelativeLayout.LayoutParams)
        // Centres four buttons as wide as the WeChat button plus 66dp of other spacing; for
        // example, a screen of 1080 px with 180 px buttons and 66dp at 198 px gives
        // (1080−720−198)/2 = 81.
        val finalMargin =
            (DensityUtils.getScreenWidth(activity) - wechatButton?.measuredWidth!! * 4 - DensityUtils.dip2px(66f)) / 2f
        ValueAnimator.ofFloat(DensityUtils.dip2px(165f), finalMargin).apply {
            addUpdateListener {
                val leftMargin = it.animatedValue as Float
                layoutParams.leftMargin = leftMargin.toInt()
                // The params must be reassigned on every frame so the view requests a new layout
                // with the new margin.
                shareLayout?.layoutParams = layoutParams
            }
            addListener(object : AnimatorListenerAdapter() {
                // Swapping visibility at the start, not the end, shows the timeline button while
                // the row is sliding.
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    holderLayout?.visibility = View.GONE
                    divider?.visibility = View.GONE
                    xueqiuTimelineButton?.visibility = View.VISIBLE
                }
            })
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    fun dismissSheet(cancel: Boolean = false) {
        bottomSheetDialog?.dismiss()
        // Only the cancel button and backdrop taps pass true; share taps close the sheet without
        // this event.
        if (cancel) {
            TrackEvent(1000,69).apply {
                addProperty("data_model", ShareHelper.getTabName(dataModel))
                addProperty("close_class", "按钮取消")
                addProperty("url", shareMessage?.url)
            }.run {
                EventFacade.report(this)
            }
        }
    }

    /**
     * Only valid after show has created the dialog; before that, the !! throws.
     */
    fun isSheetShowing(): Boolean = bottomSheetDialog?.isShowing!!

    companion object ScreenShotShareCompanion {
    }

}
