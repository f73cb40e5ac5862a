package com.sollenex.android.live.biz.home

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rensara.design.util.isFinishingOrDestroyed
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.live.biz.common.utils.DensityUtil
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.android.live.superplayer.SuperPlayerView
import com.sollenex.android.live.superplayer.bean.TCVideoQuality
import com.sollenex.gear.account.AccountSession
import rx.internal.util.SubscriptionList

class LivePlayActivity {

    object NoOpClickListener : OnViewClickListener {
        override fun onClick(view: View) {}
    }

    object HandlerFactory : () -> Handler {
        override fun invoke(): Handler = Handler()
    }

    object SubscriptionListFactory : () -> SubscriptionList {
        override fun invoke(): SubscriptionList = SubscriptionList()
    }

    class PopupDismissListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View?) {
            popupWindow.dismiss()
        }
    }

    object NoOpDialogListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {}
    }

    class FollowListener(private val activity: LivePlayActivity) : LiveHomeContract.FollowResultListener {
        override fun onFollowResult(success: Boolean, isNowFollowing: Boolean, message: String) {
            if (success) {
                activity.updateFollowState(isNowFollowing)
                // Toast and report happen only on a new follow; a successful unfollow only updates
                // the state.
                if (isNowFollowing) {
                    SNBNoticeManager.showToast(activity, 3, R.string.follow_success)
                    LiveRoomNavigator.reportRoomEvent(2) {
                        // With a null liveRoomDetail this sends the text "null" as uid.
                        it.addProperty("uid", activity.liveRoomDetail?.uid.toString())
                    }
                }
            } else if (message.length > 0) {
                SNBNoticeManager.showToast(activity, 1, R.string.cancel_follow_success)
            }
        }
    }

    companion object {
        class PlayerCallback(private val activity: LivePlayActivity) : SuperPlayerView.OnSuperPlayerViewCallback {
            private var lastGiftTimeMillis = 0L

            override fun onFollowPusherCLick() {
                activity.refreshRoomDetailFor()
            }

            override fun onClickSmallReturnBtn() {
            }

            override fun updateVideoQuality(quality: TCVideoQuality?) {
                LiveRoomNavigator.reportRoomEvent(15) {
                    // Titles are matched against localized strings; a null or unmatched quality
                    // still reports the event, without a "qxd" property.
                    when (quality?.title) {
                        activity.getString(R.string.video_quality_high) -> it.addProperty("qxd", "3")
                        activity.getString(R.string.video_quality_middle) -> it.addProperty("qxd", "2")
                        activity.getString(R.string.video_quality_low) -> it.addProperty("qxd", "1")
                    }
                }
            }

            override fun onShareClick(context: Context, shareLive: Boolean, shareWxChat: Int) {
                share(context, shareLive, shareWxChat)
            }

            override fun onWarnClick(warnType: Int) {
                when (warnType) {
                    // Type 1 restarts playback and pauses the navigator; type 2 closes the screen;
                    // other values do nothing.
                    1 -> {
                        activity.startPlayFor(true)
                        LiveRoomNavigator.pause()
                    }
                    2 -> {
                        activity.finish()
                    }
                }
            }

            override fun updateSpeedRate(speedRate: String?) {
                activity.bottomVideoControlViewFor.updateSpeedRate(speedRate)
                LiveRoomNavigator.reportRoomEvent(17)
            }

            override fun onUpdatePlayState(playState: Int) {
                activity.bottomVideoControlViewFor.updatePlayState(playState)
            }

            override fun updateVideoProgress(current: Long, duration: Long) {
                activity.bottomVideoControlViewFor.updateProgress(current, duration)
            }

            override fun onStopFullScreenPlay() {
                // handle the layout params below here

                val params = activity.videoContainer.layoutParams as RelativeLayout.LayoutParams
                // Restores the embedded layout: the video sits at videoTopOffset with videoHeight,
                // and the gift view starts at videoHeight.
                params.topMargin = activity.videoTopOffset
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                params.height = activity.videoHeight
                activity.videoContainer.layoutParams = params

                val giftParams = activity.liveGiftViewFor.layoutParams as RelativeLayout.LayoutParams
                giftParams.topMargin = activity.videoHeight
                activity.liveGiftViewFor.layoutParams = giftParams
                activity.widgetRootView.visibility = View.VISIBLE
                activity.setFullScreen(false)
            }

            override fun onStartFullScreenPlay() {
                // handle the layout params below here
                val params = activity.videoContainer.layoutParams as RelativeLayout.LayoutParams
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                params.topMargin = 0
                activity.videoContainer.layoutParams = params


                val giftParams = activity.liveGiftViewFor.layoutParams as RelativeLayout.LayoutParams
                // In full screen the gift view is fixed 250 dp from the top and the widget overlay
                // is hidden.
                giftParams.topMargin = DensityUtil.dp2px(activity, 250f)
                activity.liveGiftViewFor.layoutParams = giftParams
                activity.widgetRootView.visibility = View.GONE
                LiveRoomNavigator.reportRoomEvent(4)
                activity.setFullScreen(true)
            }

            override fun onMeasureVideoWidthAndHeight(width: Int, height: Int) {
                // Only landscape sources (width greater than height) resize the container; square
                // or portrait sizes keep the current height.
                if (width > height) {
                    // Integer math with the multiply first keeps precision: a 1920x1080 source on
                    // a 1080 px wide screen gives 1080 * 1080 / 1920 = 607 px. In full screen the
                    // height is computed but not applied, so the embedded layout is left
                    // unchanged.
                    val newVideoHeight = DensityUtils.getScreenWidth(activity) * height / width
                    if (activity.isFullScreen()) {
                        return
                    }
                    activity.setVideoLayoutHeight(newVideoHeight)
                }
            }

            override fun onSnapshot(bitmap: Bitmap?) {
                // Only the first non-null snapshot becomes the cover; later ones are ignored while
                // coverBitmap is set.
                if (bitmap != null && activity.coverBitmap == null) {
                    activity.snapImageView.setImageBitmap(bitmap)
                    activity.coverBitmap = bitmap
                }
            }

            override fun onClickDanmuBtn(isOpen: Boolean) {
                LiveRoomNavigator.reportRoomEvent(17) {
                    it.addProperty("dm", if (isOpen) "1" else "0")
                }
            }

            override fun onClickFinishPage() {
                LogManager.debug("LivePlayActivityTAG ->onClickFinishPage")
                activity.finishActivity()
            }

            override fun onClickFloatReturnBtn() {
                activity.setNeedStartPlay(true)
                activity.releaseRoomFragmentFor()
            }

            override fun onSingleClick() {
                // Single taps reach the bottom controls only in play mode 1 and outside
                // multi-guest rooms.
                if (!activity.getIsMultiGuestFor() && activity.superPlayerView?.playMode == 1) {
                    activity.bottomVideoControlViewFor.handleSingleClick()
                }
            }

            override fun onShowInputMessage(isEmoji: Boolean) {
                // A flagged, logged-in, non-anonymous user gets no delay. Otherwise, in play mode
                // 2 the player is asked for mode 1 and the input waits 500 ms after that request.
                val delay = if (AccountSession.getInstance().hasAccessToken()
                        && !AccountSession.getInstance().isAnonymous
                        && !AccountSession.getInstance().needsLogin()
                        && AccountSession.getInstance().isLogonUserFlagged) {
                    0L
                } else if (activity.superPlayerView?.playMode == 2) {
                    activity.superPlayerView?.requestPlayMode(1)
                    500L
                } else {
                    0L
                }
                // With a null superPlayerView nothing is posted, so the input never opens.
                activity.superPlayerView?.postDelayed(Runnable {
                    // The activity may finish during the delay, so this is checked before the
                    // phone check and dialog.
                    if (!activity.isFinishingOrDestroyed()) {
                        val helper = PhoneBindingHelper()
                        helper.verifyPhoneThen(activity) {
                            activity.showCommentsDialogFor(isEmoji)
                        }
                    }
                }, delay)
            }

            override fun onGiftClick(message: String) {
                // Taps within 2000 ms of the last accepted tap are dropped. The timestamp is set
                // only on accepted taps, so repeated tapping does not extend the window.
                if (System.currentTimeMillis() - lastGiftTimeMillis < 2000) {
                    return
                }
                lastGiftTimeMillis = System.currentTimeMillis()
                val params = if (AccountSession.getInstance().hasAccessToken()
                        && !AccountSession.getInstance().isAnonymous
                        && !AccountSession.getInstance().needsLogin()
                        && AccountSession.getInstance().isLogonUserFlagged) {
                    0L
                } else if (activity.superPlayerView?.playMode == 2) {
                    activity.superPlayerView?.requestPlayMode(1)
                    500L
                } else {
                    0L
                }
                activity.superPlayerView?.postDelayed(Runnable {
                    val helper = PhoneBindingHelper()
                    helper.verifyPhoneThen(activity) {
                        activity.sendNotification(message, 1)
                        LiveRoomNavigator.reportRoomEvent(6)
                    }
                }, params)
            }

            fun share(context: Context, shareLive: Boolean, shareWxChat: Int) {
                (activity.presenter as LiveHomeContract.HomePresenter).openRoom(context, activity.liveRoomDetail!!, shareLive, shareWxChat)

            }
        }

        private class UpdateUserInfoLambda(private val liveRoomDetail: LiveRoomDetail, private val activity: LivePlayActivity) :
                (LiveRoomDetail) -> Unit {
            override fun invoke(detail: LiveRoomDetail) {
                // The incoming detail takes its isLive flag from the detail captured at creation
                // before it is stored.
                detail.isLive = liveRoomDetail.isLive
                activity.setLiveRoomDetail(detail)
            }
        }
    }

}
