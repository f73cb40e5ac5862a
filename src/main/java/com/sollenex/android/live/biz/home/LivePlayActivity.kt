/*
 * Hosts the playback screen for a live or recorded room. beforeInit reads the room detail from the
 * live_data intent extra, initViews attaches a player view from LiveRoomNavigator, and initData
 * lays out the video, binds the room and starts playback; initData relies on initViews having set
 * superPlayerView. When the room's isLive flag is set, a LiveCommentsFragment supplies chat and
 * gift messages, which go to danmu, the gift view or the message list depending on full-screen
 * state. PlayerCallback, bottomControlListener, roomInfoListener and FollowListener read and
 * change the activity's private layout and playback fields. On leaving, finish may start the
 * floating player instead of resetting it, and releaseResources runs once from onPause or
 * onDestroy.
 */
package com.sollenex.android.live.biz.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rensara.framework.base.mvp.MVPActivity
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ActivityTracker as ActivityLifecycleManger
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.event.AppBackgroundEvent as AppEnterBackgroundEvent
import com.sollenex.android.base.event.AppForegroundEvent as AppEnterForegroundEvent
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.community.model.User
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.common.utils.DensityUtil
import com.sollenex.android.live.biz.home.comments.CommentsView
import com.sollenex.android.live.biz.home.comments.LiveCommentsFragment
import com.sollenex.android.live.biz.home.model.LiveCommentsRoomParams
import com.sollenex.android.live.biz.home.model.LiveRoomExtras
import com.sollenex.android.live.biz.home.views.BottomVideoControllerView
import com.sollenex.android.live.biz.home.views.LiveDescInfoView
import com.sollenex.android.live.biz.home.views.LiveGiftView
import com.sollenex.android.live.biz.home.views.RoomInfoView
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.android.live.superplayer.SuperPlayerGlobalConfig
import com.sollenex.android.live.superplayer.SuperPlayerModel
import com.sollenex.android.live.superplayer.SuperPlayerView
import com.sollenex.android.live.superplayer.comments.CommentsMessageDialog
import com.sollenex.android.live.superplayer.comments.LiveUserGuestIntroducedDialog
import com.sollenex.android.live.superplayer.comments.LiveUserInfoDialog
import com.sollenex.android.live.superplayer.comments.LiveUserProductDialog
import com.sollenex.android.live.superplayer.comments.LiveUserProductPopupWindow
import com.sollenex.android.stockmodule.model.ShortStock
import com.sollenex.android.stockmodule.util.DisplayUtils
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.account.model.UserInfo2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.content.ContentObservable
import rx.internal.util.SubscriptionList
import com.rensara.design.util.isFinishingOrDestroyed
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.live.superplayer.bean.TCVideoQuality

/**
 * 直播/录播播放界面
 */
class LivePlayActivity : MVPActivity<LiveHomeContract.HomePresenter, LiveHomeContract.HomeView>(), LiveHomeContract.HomeView, View.OnClickListener {

    companion object {
        /**
         * Takes music-stream audio focus with no change listener, then hands navigation to
         * LiveRoomNavigator; finish is passed on unchanged.
         */
        fun enterRoomById(context: Context, liveId: Long, finish: () -> Unit) {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            LiveRoomNavigator.enterRoomById(context, liveId, finish)
        }

        /**
         * Same audio-focus step as enterRoomById, but the room is identified by a file id string,
         * which may be null.
         */
        fun enterRoomByFileId(context: Context, liveFileId: String?, finish: () -> Unit) {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            LiveRoomNavigator.enterRoomByFileId(context, liveFileId, finish)
        }

        /**
         * Receives SuperPlayerView callbacks and applies them to the owning activity. It holds the
         * activity explicitly and reads and writes the activity's private fields, which nesting
         * inside the activity class permits.
         */
        class PlayerCallback(private val activity: LivePlayActivity) : SuperPlayerView.OnSuperPlayerViewCallback {
            /**
             * Time of the last accepted gift click; onGiftClick drops clicks within 2000 ms of it.
             * It starts at 0, so the first click passes.
             */
            private var lastGiftTimeMillis = 0L

            override fun onFollowPusherCLick() {
                // refreshRoomDetail sends a follow request for the room owner through the
                // presenter; the outcome returns through FollowListener, which updates the follow
                // UI.
                activity.refreshRoomDetail()
            }

            override fun onClickSmallReturnBtn() {
            }

            /**
             * Reports event 15 with a qxd property of 3, 2 or 1 by matching the quality title
             * against the same high, middle and low strings that buildPlayModel uses to label its
             * URLs. Any other title, or a null quality, reports the event without qxd.
             */
            override fun updateVideoQuality(quality: TCVideoQuality?) {
                LiveRoomNavigator.reportRoomEvent(15) {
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

            /**
             * Warn type 1 calls startPlay with isForce true, which skips the Wi-Fi check, then
             * calls LiveRoomNavigator.pause. Type 2 goes through the activity's finish override.
             * Other types are ignored.
             */
            override fun onWarnClick(warnType: Int) {
                when (warnType) {
                    1 -> {
                        activity.startPlay(true)
                        LiveRoomNavigator.pause()
                    }
                    2 -> {
                        activity.finish()
                    }
                }
            }

            override fun updateSpeedRate(speedRate: String?) {
                // Shows the chosen speed on the bottom controller. Event 17 is reported with no
                // properties, while onClickDanmuBtn uses the same code with a dm property.
                activity.mBottomVideoControlView.setVideoRate(speedRate)
                LiveRoomNavigator.reportRoomEvent(17)
            }

            override fun onUpdatePlayState(playState: Int) {
                activity.mBottomVideoControlView.setPlayState(playState)
            }

            override fun updateVideoProgress(current: Long, duration: Long) {
                activity.mBottomVideoControlView.updateProgress(current, duration)
            }

            /**
             * Restores the inline layout: the video sits at videoTopOffset with videoHeight, the
             * gift view starts at videoHeight and the widget overlay reappears. The videoHeight
             * used here may have been changed by onMeasureVideoWidthAndHeight while in full
             * screen.
             */
            override fun onStopFullScreenPlay() {
                // handle the layout params below here

                val params = activity.videoContainerView.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = activity.videoTopOffset
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                params.height = activity.videoHeight
                activity.videoContainerView.layoutParams = params

                val giftParams = activity.liveGiftView.layoutParams as RelativeLayout.LayoutParams
                giftParams.topMargin = activity.videoHeight
                activity.liveGiftView.layoutParams = giftParams
                activity.mWidgetRootView.visibility = View.VISIBLE
                activity.isFullScreen = false
            }

            /**
             * Stretches the video container over the whole parent, places the gift view 250 dp
             * from the top, hides the widget overlay and reports event 4. Setting isFullScreen
             * changes where dispatchLiveMessage and the comments listener send messages.
             */
            override fun onStartFullScreenPlay() {
                // handle the layout params below here
                val params = activity.videoContainerView.layoutParams as RelativeLayout.LayoutParams
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                params.topMargin = 0
                activity.videoContainerView.layoutParams = params


                val giftParams = activity.liveGiftView.layoutParams as RelativeLayout.LayoutParams
                giftParams.topMargin = DensityUtil.dp2px(activity, 250f)
                activity.liveGiftView.layoutParams = giftParams
                activity.mWidgetRootView.visibility = View.GONE
                LiveRoomNavigator.reportRoomEvent(4)
                activity.isFullScreen = true
            }

            /**
             * Only video wider than tall resizes the layout. The height is scaled to the screen
             * width, e.g. 1280x720 on a 1080 px wide screen gives 1080*720/1280 = 607 after
             * integer truncation. In full screen the height is only stored, and
             * onStopFullScreenPlay applies it later. Portrait or square video keeps the previous
             * height.
             */
            override fun onMeasureVideoWidthAndHeight(width: Int, height: Int) {
                if (width > height) {
                    val newVideoHeight = DensityUtils.getScreenWidth(activity) * height / width
                    activity.videoHeight = newVideoHeight
                    if (activity.isFullScreen) {
                        return
                    }
                    activity.updateVideoLayout(newVideoHeight)
                }
            }

            /**
             * Keeps only the first non-null snapshot as the cover image. coverBitmap is never
             * cleared in this class, so later snapshots are ignored.
             */
            override fun onSnapshot(bitmap: Bitmap?) {
                if (bitmap != null && activity.coverBitmap == null) {
                    activity.mSnapImageView.setImageBitmap(bitmap)
                    activity.coverBitmap = bitmap
                }
            }

            override fun onClickDanmuBtn(isOpen: Boolean) {
                // Reports dm as 1 when danmu is turned on and 0 when it is turned off.
                LiveRoomNavigator.reportRoomEvent(17) {
                    it.addProperty("dm", if (isOpen) "1" else "0")
                }
            }

            override fun onClickFinishPage() {
                LogManager.debug("LivePlayActivityTAG ->onClickFinishPage")
                activity.finishActivity()
            }

            override fun onClickFloatReturnBtn() {
                // Marks a restart for the next onResume, which acts on it only while the play mode
                // is 3. releaseRoomFragment releases the presenter only if the activity is
                // finishing.
                activity.needStartPlay = true
                activity.releaseRoomFragment()
            }

            override fun onSingleClick() {
                // Toggles the bottom controller only when isMultiGuest is false and the play mode
                // is 1; the root view branch in onClick uses the same rule.
                if (!activity.isMultiGuest && activity.superPlayerView?.playMode == 1) {
                    activity.mBottomVideoControlView.toggleUiType()
                }
            }

            override fun onShowInputMessage(isEmoji: Boolean) {
                // The delay is 0 when the account has a token, is not anonymous, needs no login
                // and is flagged. Otherwise, in play mode 2, mode 1 is requested first and the
                // rest waits 500 ms; in any other mode there is no delay. After the delay, and
                // only if the activity is still alive, the phone-binding check runs and then the
                // comment dialog opens with isEmoji as its danmaku-switch flag.
                val delay = if (SNBAccountManager.getInstance().hasAccessToken()
                        && !SNBAccountManager.getInstance().isAnonymous()
                        && !SNBAccountManager.getInstance().needsLogin()
                        && SNBAccountManager.getInstance().isLogonUserFlagged) {
                    0L
                } else if (activity.superPlayerView?.playMode == 2) {
                    activity.superPlayerView?.requestPlayMode(1)
                    500L
                } else {
                    0L
                }
                activity.superPlayerView?.postDelayed(Runnable {
                    if (!activity.isFinishingOrDestroyed()) {
                        val helper = PhoneBindingHelper()
                        helper.verifyPhoneThen(activity) {
                            activity.showCommentsDialog(isEmoji)
                        }
                    }
                }, delay)
            }

            override fun onGiftClick(message: String) {
                // Debounces to one accepted click per 2000 ms. A click 1500 ms after an accepted
                // one returns early and leaves lastGiftTimeMillis unchanged, so the window counts
                // from the last accepted click.
                if (System.currentTimeMillis() - lastGiftTimeMillis < 2000) {
                    return
                }
                lastGiftTimeMillis = System.currentTimeMillis()
                // Uses the same login and play-mode delay as onShowInputMessage. After the phone
                // check, the gift is sent as a type 1 message and event 6 is reported.
                val params = if (SNBAccountManager.getInstance().hasAccessToken()
                        && !SNBAccountManager.getInstance().isAnonymous()
                        && !SNBAccountManager.getInstance().needsLogin()
                        && SNBAccountManager.getInstance().isLogonUserFlagged) {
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
                        activity.sendNotificationMessage(message, 1)
                        LiveRoomNavigator.reportRoomEvent(6)
                    }
                }, params)
            }

            /**
             * Requires liveRoomDetail to be non-null. The presenter opens the room share flow with
             * the given flags.
             */
            fun share(context: Context, shareLive: Boolean, shareWxChat: Int) {
                (activity.presenter as LiveHomeContract.HomePresenter).openRoom(context, activity.liveRoomDetail!!, shareLive, shareWxChat)

            }
        }

        private class UpdateUserInfoLambda(private val liveRoomDetail: LiveRoomDetail, private val activity: LivePlayActivity) :
                (LiveRoomDetail) -> Unit {
            override fun invoke(detail: LiveRoomDetail) {
                detail.isLive = liveRoomDetail.isLive
                activity.liveRoomDetail = detail
            }
        }
    }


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
        /**
         * On success the follow state is applied everywhere, but only a new follow shows a toast
         * and reports event 2 with the owner uid; an unfollow is silent. On failure a non-empty
         * message is shown as a toast, and an empty one is ignored.
         */
        override fun onFollowResult(success: Boolean, isNowFollowing: Boolean, message: String) {
            if (success) {
                activity.updateFollowStatus(isNowFollowing)
                if (isNowFollowing) {
                    SNBNoticeManager.showToast(activity, 3, R.string.follow_success)
                    LiveRoomNavigator.reportRoomEvent(2) {
                        it.addProperty("uid", activity.liveRoomDetail?.uid.toString())
                    }
                }
            } else if (message.length > 0) {
                SNBNoticeManager.showToast(activity, 1, message)
            }
        }
    }

    private val mTitleView: TextView by bindView(R.id.live_title)
    private val mWidgetRootView: RelativeLayout by bindView(R.id.widget_root_view)
    private val commentMessage: LinearLayout by bindView(R.id.comment_message)
    private val ivEmoji: ImageView by bindView(R.id.iv_emoji)
    private val mLiveBottomLayout: LinearLayout by bindView(R.id.ll_bottom)
    /**
     * Hosts the player view. Its layout params are switched by updateVideoLayout and by the two
     * full-screen callbacks.
     */
    private val videoContainerView: RelativeLayout by bindView(R.id.anchor_video_container_view)
    private val roomInfoView: RoomInfoView by bindView(R.id.live_msg_layout)
    private val mBottomVideoControlView: BottomVideoControllerView by bindView(R.id.bottom_video_control_view)
    /**
     * Gift banner placed relative to the video. Its top margin is videoHeight inline, 250 dp in
     * full-screen play, and a screen-height formula in full-screen rooms.
     */
    private val liveGiftView: LiveGiftView by bindView(R.id.live_gift)
    private val mSnapImageView: ImageView by bindView(R.id.snap_image_view)
    private val ivShare: ImageView by bindView(R.id.iv_share)
    private val ivGift: ImageView by bindView(R.id.iv_gift)
    private val ivProduct: ImageView by bindView(R.id.iv_product)
    private val mRootView: RelativeLayout by bindView(R.id.root_view)
    // 没网状态切换
    private val forceoffline: XmlCustomLinearLayout by bindView(R.id.forceoffline)
    /**
     * Its click listener is installed in the comments listener's onEnter; a tap reloads the room
     * and hides forceoffline.
     */
    private val tvConn: XmlCustomTextView by bindView(R.id.tv_conn)

    //当前的房间
    private var roomFragment: LiveCommentsFragment? = null
    /**
     * True when roomType2 is 1. It is recomputed on every updateVideoLayout call.
     */
    private var isFullScreenRoom: Boolean = false

    //视频位置
    private var videoTopOffset: Int = 0

    /**
     * Copied from liveRoomDetail.isLive in initData. When true, it enables the comments fragment,
     * the comment bar and the product button. When false, the bottom video controller is shown
     * instead.
     */
    private var isMultiGuest: Boolean = false
    /**
     * Set only by the full-screen callbacks. While it is true, messages go to danmu instead of the
     * gift view, and measured size changes are stored but not applied.
     */
    private var isFullScreen: Boolean = false

    /**
     * Set only when the background handler paused the player, so the foreground handler resumes
     * only playback it paused itself.
     */
    private var wasPausedInBackground: Boolean = false
    private var coverBitmap: Bitmap? = null

    private var needStartPlay: Boolean = false
    /**
     * Set in onResume after updateUserInfo has run, so the first updateUserInfo call skips the
     * room fetch. It is never reset to false in this class.
     */
    private var isResumed: Boolean = false

    /**
     * Set in initData to a 16:9 height for the screen width, e.g. 9*1080/16 = 607 px on a 1080 px
     * screen. It is replaced by the measured video aspect once that is known.
     */
    private var videoHeight: Int = 0
    /**
     * Collects the Rx subscriptions made in setupLiveRoom; releaseResources unsubscribes them
     * once.
     */
    private val subscriptionList: SubscriptionList by lazy { SubscriptionList() }
    /**
     * Created lazily and bound to the looper of the thread that first reads it. It carries the
     * delayed product load and the button re-enable, and releaseResources removes all its pending
     * callbacks.
     */
    private val handlerDelay: Handler by lazy { Handler() }

    /**
     * Guards releaseResources, which both onPause (when finishing) and onDestroy call, so teardown
     * runs only once.
     */
    private var isReleased: Boolean = false
    /**
     * Obtained from LiveRoomNavigator in initViews. Many methods dereference it with !!, so it
     * must be set before initData, finish or the lifecycle callbacks run.
     */
    private var superPlayerView: SuperPlayerView? = null
    /**
     * At most one is held at a time: showUser dismisses any previous dialog, and the dismiss
     * listener clears this field.
     */
    private var userInfoDialog: LiveUserInfoDialog? = null
    /**
     * Replaced in showRoomStocks after the old dialog is dismissed; onResume forwards to it.
     */
    private var productDialog: LiveUserProductDialog? = null

    /**
     * Stays null for anonymous accounts. User-info broadcasts and API responses change its name
     * and avatar fields in place.
     */
    private var currentUser: UserInfo2? = null
    /**
     * Read from the live_data extra in beforeInit. Several paths use !! on it, so the screen
     * expects that extra to be present.
     */
    private var liveRoomDetail: LiveRoomDetail? = null
    private var isPortrait: Boolean = true

    /**
     * Registered in bindPresenter and unregistered in releaseResources. It ignores intents without
     * an extra_user parcelable and applies the follow state only when that user is the room owner.
     */
    private val followStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updatedUser = intent.getParcelableExtra<User>("extra_user") ?: return
            if (liveRoomDetail != null && liveRoomDetail!!.uid == updatedUser.userId) {
                updateFollowStatus(updatedUser.isFollowing)
            }
        }
    }

    /**
     * Also called directly by onClick for the comment, emoji and gift buttons, so those buttons
     * get the same login delay and gift debounce as player events.
     */
    private val playerCallback = PlayerCallback(this)

    private val bottomControlListener = object : LiveHomeContract.PlayerListener {
        override fun onPlay() {
            superPlayerView?.onPause()
        }

        override fun setVolume(volume: Float) {
            superPlayerView?.onResume(volume)
        }

        override fun setProgress(progress: Int) {
            superPlayerView?.onSeekTo(progress)
        }

        override fun onPause() {
            superPlayerView?.onUpdateSpeedRate()
        }

        // Opens the room share flow with shareLive true and shareWxChat 0, then reports 16 in full
        // screen and 9 otherwise. The share button in onClick also comes here.
        override fun onStop() {
            presenter.openRoom(this@LivePlayActivity, liveRoomDetail!!, true, 0)
            if (isFullScreen) {
                LiveRoomNavigator.reportRoomEvent(16)
            } else {
                LiveRoomNavigator.reportRoomEvent(9)
            }
        }

        // Same request and event as the product button in onClick, but the button is not disabled
        // here.
        override fun onComplete() {
            presenter.setSelectedProducts(liveRoomDetail?.tradeProduct, liveRoomDetail?.symbol)
            LiveRoomNavigator.reportRoomEvent(5)
        }

        // Index 1 shows the room info and title, 2 and 3 hide both, and any other index changes
        // nothing.
        override fun selectIndex(index: Int) {
            when (index) {
                1 -> {
                    roomInfoView.visibility = View.VISIBLE
                    mTitleView.visibility = View.VISIBLE
                }
                2, 3 -> {
                    roomInfoView.visibility = View.GONE
                    mTitleView.visibility = View.GONE
                }
            }
        }
    }

    private val roomInfoListener = object : RoomInfoView.RoomInfoListener {
        override fun onCloseClicked() {
            this@LivePlayActivity.finish()
        }

        override fun onFollowClicked() {
            refreshRoomDetail()
        }

        override fun onAuthorClicked(targetView: View) {
            presenter.onFollowClick(liveRoomDetail!!.uid, targetView)
        }

        // Copies the guest uids into a LongArray in list order and passes them to the presenter;
        // when there is no guest list, nothing happens.
        override fun onGuestClicked(targetView: View) {
            if (liveRoomDetail?.guest != null) {
                val members = liveRoomDetail!!.guest!!
                val userIds = LongArray(members.size)
                var idx = 0
                for (member in members) {
                    userIds[idx] = member.uid
                    idx++
                }
                presenter.onUserClick(userIds, targetView)
            }
        }
    }

    override fun getViewerContext(): Context? = this

    override fun createPresenter(): LiveHomeContract.HomePresenter {
        return resolvePresenter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppEnterBackgroundEvent(event: AppEnterBackgroundEvent) {
        if (!LiveStorage.checkName("key_video_play_in_bg")) {
            if (superPlayerView?.playState == 3 || superPlayerView?.playState == 1) {
                if (superPlayerView?.playMode != 3) {
                    wasPausedInBackground = true
                    superPlayerView?.onPause()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppEnterForegroundEvent(event: AppEnterForegroundEvent) {
        if (!LiveStorage.checkName("key_video_play_in_bg")) {
            if (wasPausedInBackground) {
                wasPausedInBackground = false
                if (superPlayerView?.playState == 2) {
                    superPlayerView?.onResume(-1f)
                }
            }
        }
    }

    private fun refreshRoomDetail() {
        // Passes true as the first flag and a new FollowListener on each call; liveRoomDetail must
        // be non-null.
        presenter.onFollowRequest(true, liveRoomDetail!!.uid, FollowListener(this))
    }

    /**
     * Pushes one follow state to the room info view, the player's follow button, any open user
     * dialog, the activity's detail and the detail held by the player's current model. The follow
     * button is hidden when following, or when the account's tokenTime equals the room uid.
     */
    private fun updateFollowStatus(isFollowing: Boolean) {
        roomInfoView.updateFollowStatus(isFollowing)
        superPlayerView!!.updateFollowStatus(if (isFollowing || SNBAccountManager.getInstance().tokenTime == liveRoomDetail?.uid) View.GONE else View.VISIBLE)
        userInfoDialog?.updateFollwingState(isFollowing)
        liveRoomDetail?.isFollowed = isFollowing
        superPlayerView?.currentModel?.liveRoomDetail?.isFollowed = isFollowing
    }

    fun resolvePresenter(): LiveHomeContract.HomePresenter {
        return LiveHomePresenter()
    }

    /**
     * Applies the day or night theme and the window flags, then reads live_data and loads the
     * user. The room detail goes to LiveLifecycleWatcher. The room and user ids go to
     * LiveCommentsFragment as strings; Kotlin's toString on a null id gives "null".
     */
    override fun beforeInit() {
        super.beforeInit()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        supportActionBar?.hide()
        val engine = AppEngine.getInstance()
        if (engine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.navigationBarColor = resources.getColor(R.color.status_bar_color_dark)
        StatusBarUtil2.applyTransparentWindow(this, true)
        val intent = intent
        if (intent != null) {
            liveRoomDetail = intent.getParcelableExtra("live_data")
        }
        loadCurrentUser()
        LiveLifecycleWatcher.updateLiveRoomDetail(liveRoomDetail)
        LiveCommentsFragment.resetPresenterIfChanged(liveRoomDetail?.id.toString(), currentUser?.id.toString())
    }

    fun loadCurrentUser() {
        // Anonymous accounts leave currentUser untouched, so any earlier value is kept.
        if (!SNBAccountManager.getInstance().isAnonymous()) {
            currentUser = SNBAccountManager.getInstance().logonUser
        }
    }

    /**
     * Registers for EventBus events and the follow-status broadcast; both registrations are undone
     * only in releaseResources.
     */
    override fun bindPresenter() {
        super.bindPresenter()
        EventBus.getDefault().register(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(followStatusReceiver, IntentFilter("intent_action_follow_status_update"))
    }

    /**
     * Order matters: isMultiGuest must be set before bindRoomDetail, because setupLiveRoom
     * branches on it, and updateBottomViews reads it as well. startPlay runs last, with the Wi-Fi
     * check in force.
     */
    override fun initData() {
        videoHeight = (9 * DensityUtils.getScreenWidth(this)) / 16
        isMultiGuest = liveRoomDetail!!.isLive
        bindRoomDetail(liveRoomDetail)
        updateVideoLayout(videoHeight)
        updateBottomViews()
        startPlay(false)
    }

    /**
     * A null detail changes nothing. The title is hidden when its text is empty, and the title
     * drawable is removed when there is no notice. The bottom controller receives the activity's
     * liveRoomDetail. The current play state is copied to it only when isMultiGuest is false.
     */
    fun bindRoomDetail(detail: LiveRoomDetail?) {
        if (detail != null) {
            setupLiveRoom(detail)
            mTitleView.text = detail.title
            mTitleView.visibility = if (mTitleView.text == null || mTitleView.text.isEmpty()) View.GONE else View.VISIBLE
            if (detail.notice == null) {
                mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            superPlayerView!!.updateFollowStatus(if (detail.isFollowed || SNBAccountManager.getInstance().tokenTime == liveRoomDetail?.uid) View.GONE else View.VISIBLE)
            roomInfoView.bindRoomDetail(detail)
            mBottomVideoControlView.setRoomDetail(liveRoomDetail!!)
            if (superPlayerView != null && !isMultiGuest) {
                mBottomVideoControlView.setPlayState(superPlayerView!!.playState)
            }
        }
    }

    /**
     * Runs only when isMultiGuest is true. commitNow runs the transaction synchronously, so the
     * fragment is added before its listener is set. When the room has neither a trade product nor
     * a symbol, the product button is hidden and the method returns after the fragment and the
     * subscription are already set up.
     */
    private fun setupLiveRoom(detail: LiveRoomDetail) {
        if (isMultiGuest) {
            roomInfoView.setOnRoomInfoListener(roomInfoListener)
            val annotation = LiveCommentsRoomParams(detail.id.toString(), currentUser?.id?.toString())
            roomFragment = LiveCommentsFragment.newInstance(annotation)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_room, roomFragment!!)
                    .commitNow()
            roomFragment?.setCommentsListener(object : CommentsView {
                // Shows forceoffline and arms tvConn so that a tap reloads the room and hides the
                // banner again.
                override fun onEnter() {
                    forceoffline.visibility = View.VISIBLE
                    tvConn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            roomFragment?.reloadRoom()
                            forceoffline.visibility = View.GONE
                        }
                    })
                }

                // In full screen every incoming message goes to danmu. Otherwise only text type 1
                // is shown, in the gift view, and other types are not displayed here.
                override fun onMessage(message: LiveMessage2) {
                    if (isFullScreen) {
                        superPlayerView?.sendDanmuMessage(message)
                    } else if (message.getTextType() == 1) {
                        liveGiftView.setGiftInfo(message)
                    }
                }

                override fun onExit() {
                    // Sends a type 2 notification; dispatchLiveMessage keeps type 2 out of danmu
                    // but appends it to the list.
                    sendNotificationMessage("来了", 2)
                }

                override fun onFailure() {
                    // In the shown code, the comment, emoji and gift buttons get the activity as
                    // click listener only here.
                    commentMessage.setOnClickListener(this@LivePlayActivity)
                    ivEmoji.setOnClickListener(this@LivePlayActivity)
                    ivGift.setOnClickListener(this@LivePlayActivity)
                }
            })

            // Each UPDATE_USER_INFO broadcast that carries a user_key user copies its name, photo
            // domain and avatar onto currentUser. Nothing changes when currentUser is null.
            subscriptionList.add(ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO"))
                    .subscribe(object : DefaultSubscriber<Intent>() {
                        override fun onNext(intent: Intent?) {
                            updateUserInfo(intent as Intent)
                        }

                        private fun updateUserInfo(intent: Intent) {
                            if (intent.hasExtra("user_key")) {
                                val user = intent.getParcelableExtra<User>("user_key")
                                if (user != null) {
                                    currentUser?.setScreenName(user.screenName)
                                    currentUser?.setPhotoDomain(user.photoDomain)
                                    currentUser?.setProfileImageUrls(user.profileImageUrl)
                                }
                            }
                        }
                    }))
            val tradeProduct = detail.tradeProduct
            val symbol = detail.symbol
            // For example, an empty tradeProduct with a null symbol hides the button; either one
            // being non-empty shows it.
            if ((tradeProduct == null || tradeProduct.isEmpty()) && (symbol == null || symbol.isEmpty())) {
                ivProduct.visibility = View.GONE
                return
            }
            ivProduct.visibility = View.VISIBLE
            ivProduct.setOnClickListener(this)
            // Loads the products 10000 ms later unless the activity is finishing by then.
            handlerDelay.postDelayed(object : Runnable {
                override fun run() {
                    if (!this@LivePlayActivity.isFinishing) {
                        presenter.setProducts(detail.getTradeProduct(), detail.getSymbol())
                    }
                }
            }, 10000L)
        }
    }

    /**
     * The dialog's follow listener sends changes back through updateFollowStatus. Event 3 is
     * reported on each show.
     */
    override fun showUser(user: User) {
        userInfoDialog?.dismiss()
        userInfoDialog = LiveUserInfoDialog(this, user)
        if (userInfoDialog != null) {
            userInfoDialog!!.setCancelDragEvent(false)
            userInfoDialog!!.setFollowingLinistener { isFollowing -> updateFollowStatus(isFollowing) }
            userInfoDialog!!.setOnDismissListener {
                userInfoDialog = null
            }
            userInfoDialog!!.show()
            LiveRoomNavigator.reportRoomEvent(3)
        }
    }

    override fun showUsers(users: List<User>?) {
        val dialog = LiveUserGuestIntroducedDialog(this, users)
        dialog.setCancelDragEvent(false)
        dialog.show()
        LiveRoomNavigator.reportRoomEvent(10)
    }

    @SuppressLint("SetTextI18n", "ObjectAnimatorBinding")
    override fun initViews() {
        // The player view fills the container with MATCH_PARENT params (-1, -1). The room info
        // view is padded by the status bar height, so it starts below the status bar.
        setContentView(R.layout.activity_live_detail)
        superPlayerView = LiveRoomNavigator.getOrCreatePlayerView(this)
        val params = RelativeLayout.LayoutParams(-1, -1)
        videoContainerView.addView(superPlayerView, params)

        roomInfoView.setPadding(0, StatusBarUtil2.getStatusBarHeight(getViewerContext()), 0, 0)
        roomInfoView.setOnRoomInfoListener(roomInfoListener)
        mTitleView.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        mRootView.setOnClickListener(this)

        mBottomVideoControlView.setBottomControlListener(bottomControlListener)
        superPlayerView!!.setPlayerViewCallback(playerCallback)
    }

    /**
     * Reports 18 when the flag is true (the emoji path in onClick) and 19 otherwise.
     */
    private fun showCommentsDialog(isShowDanmakuSwitch: Boolean) {
        val dialog = CommentsMessageDialog(this, isShowDanmakuSwitch, isFullScreen)
        dialog.show()
        if (isShowDanmakuSwitch) {
            LiveRoomNavigator.reportRoomEvent(18)
        } else {
            LiveRoomNavigator.reportRoomEvent(19)
        }
    }

    /**
     * Ignored while finishing. The popup is anchored at ivProduct using offsets the popup computes
     * from that view.
     */
    override fun showStock(shortStock: ShortStock) {
        if (isFinishing) {
            return
        }
        val popupWindow = LiveUserProductPopupWindow(this)
        popupWindow.setProductSysbolData(shortStock)
        popupWindow.animationStyle = R.style.window_animation_product
        PopupWindowCompat.showAsDropDown(popupWindow, ivProduct, popupWindow.getOffXAlignRight(ivProduct), popupWindow.getOffYTargetTop(ivProduct), Gravity.START)
    }

    /**
     * Returns early when both funds and products are null or empty. For room type 1 each fund's
     * frontName is cleared to null. For other types a null or empty name becomes an empty string,
     * so only type 1 rooms pass null names to the popup.
     */
    override fun showRoomInfo(productFund: LiveRoomExtras) {
        if (isFinishing) {
            return
        }
        if ((productFund.funds == null || productFund.funds!!.isEmpty()) && (productFund.products == null || productFund.products!!.isEmpty())) {
            return
        }
        if (productFund.funds != null) {
            for (fund in productFund.funds!!) {
                if (liveRoomDetail != null && liveRoomDetail!!.roomType == 1) {
                    fund.frontName = null
                } else {
                    val name = fund.frontName
                    if (name.isNullOrEmpty()) {
                        fund.setFrontName("")
                    }
                }
            }
        }
        val popupWindow = LiveUserProductPopupWindow(this)
        popupWindow.setProductFundData(productFund)
        popupWindow.animationStyle = R.style.window_animation_product
        PopupWindowCompat.showAsDropDown(popupWindow, ivProduct, popupWindow.getOffXAlignRight(ivProduct), popupWindow.getOffYTargetTop(ivProduct), Gravity.START)
    }

    /**
     * Applies the same frontName rule as showRoomInfo and replaces any open product dialog. The
     * product button, which onClick disables, is enabled again 500 ms later.
     */
    override fun showRoomStocks(productFunds: LiveRoomExtras, stocks: List<ShortStock>) {
        productDialog?.dismiss()
        if (productFunds.funds != null) {
            for (fund in productFunds.funds!!) {
                if (liveRoomDetail != null && liveRoomDetail!!.roomType == 1) {
                    fund.frontName = null
                } else {
                    val name = fund.frontName
                    if (name.isNullOrEmpty()) {
                        fund.setFrontName("")
                    }
                }
            }
        }
        productDialog = LiveUserProductDialog(this, productFunds, stocks)
        productDialog?.show()
        handlerDelay.postDelayed(object : Runnable {
            override fun run() {
                ivProduct.isEnabled = true
            }
        }, 500L)
    }

    /**
     * Does nothing without a room detail. Only sent messages whose uid is non-zero are dispatched
     * locally.
     */
    fun sendNotificationMessage(text: String, textType: Int) {
        liveRoomDetail?.let { room ->
            LiveMessageSender(this, room, currentUser).sendMessage(text, textType) { message ->
                if (message.getUid() != 0L) {
                    dispatchLiveMessage(message)
                }
            }
        }
    }

    /**
     * For example, type 1 in full screen goes only to danmu, and type 1 inline goes only to the
     * gift view. Type 2 never reaches danmu but is appended to the list. Any other type goes to
     * danmu in full screen and is appended to the list in both modes.
     */
    private fun dispatchLiveMessage(message: LiveMessage2) {
        if (isFullScreen && message.getTextType() != 2) {
            superPlayerView?.sendDanmuMessage(message)
        }
        if (!isFullScreen && message.getTextType() == 1) {
            liveGiftView.setGiftInfo(message)
        }
        if (message.getTextType() != 1) {
            roomFragment?.appendMessage(message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogManager.debug("LivePlayActivityTAG ->onDestroy destroy")
        releaseResources()
    }

    /**
     * isReleased makes every call after the first a no-op. The player is released, and unless it
     * is in play mode 3, it is also reset and the room fragment presenter is released. The comment
     * draft is cleared and the follow receiver unregistered. superPlayerView must be non-null
     * here.
     */
    private fun releaseResources() {
        LogManager.debug("LivePlayActivityTAG -> destroy $isReleased")
        if (isReleased) {
            return
        }
        isReleased = true
        EventBus.getDefault().unregister(this)
        subscriptionList.unsubscribe()
        superPlayerView?.release()
        handlerDelay.removeCallbacksAndMessages(null)
        val pv = superPlayerView
        if (pv!!.playMode != 3) {
            resetPlayer()
            releaseRoomFragment()
        }
        LogManager.debug("LivePlayActivityTAG->onDestroy-> mSuperPlayView = null ")
        CommentsMessageDialog.setMessage(null as Editable?)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(followStatusReceiver)
    }

    /**
     * Acts only while the activity is finishing; when called from onClickFloatReturnBtn before
     * that, it does nothing.
     */
    private fun releaseRoomFragment() {
        if (isFinishing && roomFragment != null) {
            roomFragment!!.releasePresenter()
        }
    }

    /**
     * Skipped for anonymous accounts. It reloads currentUser and requests the user by tokenTime.
     * Name and avatar are copied only when the response id matches currentUser, and errors are
     * ignored. After a resume, for a live room with a non-zero roomCode, the refetched detail's
     * isColleague is copied onto currentUser.
     */
    private fun updateUserInfo() {
        if (!SNBAccountManager.getInstance().isAnonymous()) {
            loadCurrentUser()
            ApiManager.getHttpClient().getUser(SNBAccountManager.getInstance().tokenTime, object : ResponseListener<User> {
                override fun onResponse(response: User?) {
                    onUserInfoLoaded(response)
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                }

                private fun onUserInfoLoaded(user: User?) {
                    if (user != null && currentUser != null && currentUser!!.getId() == user.userId) {
                        currentUser!!.setScreenName(user.screenName)
                        currentUser!!.setPhotoDomain(user.photoDomain)
                        currentUser!!.setProfileImageUrls(user.profileImageUrl)
                    }
                }
            })
            if (currentUser != null) {
                roomFragment?.setUserId(currentUser!!.getId().toString())
            }
            if (isResumed && liveRoomDetail != null && liveRoomDetail!!.isLive && liveRoomDetail!!.roomCode != null && (liveRoomDetail!!.roomCode!!.toLong() != 0L)) {
                LiveRoomNavigator.fetchRoomDetail(liveRoomDetail!!.roomCode!!.toLong()) { detail ->
                    detail?.let { data ->
                        currentUser?.let { user ->
                            user.isColleague = data.isColleague
                        }
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * If the player is in mode 3, it is switched back to mode 1. A restart requested by
     * onClickFloatReturnBtn then runs with the Wi-Fi check bypassed.
     */
    override fun onResume() {
        super.onResume()
        presenter.onRefresh()
        productDialog?.onResume()
        updateUserInfo()
        isResumed = true
        if (superPlayerView!!.playMode == 3) {
            superPlayerView?.requestPlayMode(1)
            if (needStartPlay) {
                needStartPlay = false
                startPlay(true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener is registered only between onStart and onStop, so only activities created
        // while this screen is started trigger the float-window check.
        ActivityLifecycleManger.getInstance().addListener(lifecycleListener)
        LogManager.debug("LivePlayActivityTAG->onStart-> setActivityLifecycleChangeListener ")
    }

    override fun onPause() {
        super.onPause()
        LogManager.debug("LivePlayActivityTAG->onPause")
        // Tears down at pause when finishing instead of waiting for onDestroy; isReleased then
        // makes the onDestroy call a no-op.
        if (isFinishing) {
            LogManager.debug("LivePlayActivityTAG->onPause-> isFinish " + isFinishing)
            releaseResources()
        }
    }

    override fun onStop() {
        super.onStop()
        ActivityLifecycleManger.getInstance().removeListener(lifecycleListener)
        LogManager.debug("LivePlayActivityTAG->onStop-> removeActivityLifecycleChangeListener ")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Calls the base finish directly and skips the play-mode handling in the override.
     */
    fun finishActivity() {
        super.finish()
    }

    /**
     * In mode 2 this only drops to mode 1 and keeps the activity open. In mode 1 the activity
     * closes only when tryEnterFloatWindow returns true. Any other mode, or a null player, closes
     * directly.
     */
    override fun finish() {
        when {
            superPlayerView?.playMode == 2 ->
                superPlayerView?.requestPlayMode(1)
            superPlayerView?.playMode == 1 ->
                if (tryEnterFloatWindow()) {
                    super.finish()
                }
            else -> super.finish()
        }
    }

    /**
     * Does nothing while the play state is 1 or 3. Otherwise it plays when on Wi-Fi, when forced,
     * or when LiveRoomNavigator is paused; if none of these holds, warning type 1 is shown, and
     * its click comes back here with isForce true. The mobile-data toast appears only when not on
     * Wi-Fi, not forced and paused.
     */
    private fun startPlay(isForce: Boolean) {
        LogManager.debug("LivePlayActivityTAG startPlay mSuperPlayView!!.playState ${superPlayerView!!.playState}")
        if (superPlayerView!!.playState != 1 && superPlayerView!!.playState != 3) {
            if ((DensityUtil.isWifiConnected(this) || isForce || LiveRoomNavigator.isPaused())) {
                superPlayerView!!.playWithModel(buildPlayModel())
                if (!DensityUtil.isWifiConnected(this) && LiveRoomNavigator.isPaused() && !isForce) {
                    SNBNoticeManager.showToast(getViewerContext() as Activity, 3, getString(R.string.video_playing_with_mobile_data))
                }
            } else {
                superPlayerView!!.updateNetworkWarnVisible(View.VISIBLE, 1)
            }
        }
    }

    /**
     * multiURLs lists the HD, standard and smooth streams in that order, so playDefaultIndex 1
     * picks the standard stream, which is also the default url. A missing key or a null detail
     * leaves a null URL.
     */
    private fun buildPlayModel(): SuperPlayerModel {
        val playModel = SuperPlayerModel()
        val detail = liveRoomDetail
        playModel.url = detail?.playUrl?.get("standard")
        playModel.title = detail?.title
        playModel.pusherName = detail?.screenName
        playModel.pusherImageUrl = detail?.imageUrl
        playModel.multiURLs = ArrayList()
        playModel.multiURLs.add(SuperPlayerModel.SuperPlayerURL(detail?.playUrl?.get("HD"), getString(R.string.video_quality_high)))
        playModel.multiURLs.add(SuperPlayerModel.SuperPlayerURL(detail?.playUrl?.get("standard"), getString(R.string.video_quality_middle)))
        playModel.multiURLs.add(SuperPlayerModel.SuperPlayerURL(detail?.playUrl?.get("smooth"), getString(R.string.video_quality_low)))
        playModel.playDefaultIndex = 1
        playModel.liveRoomDetail = liveRoomDetail
        return playModel
    }

    private fun resetPlayer() {
        superPlayerView!!.resetPlayer(true)
    }

    /**
     * The product button stays disabled until showRoomStocks enables it again. The gift button
     * sends the fixed ice_cream gift through the debounced path, and share reuses
     * bottomControlListener.onStop.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.live_title -> {
                if (liveRoomDetail?.notice != null) {
                    showRoomDescription()
                }
            }
            R.id.comment_message -> playerCallback.onShowInputMessage(false)
            R.id.iv_emoji -> playerCallback.onShowInputMessage(true)
            R.id.iv_product -> {
                ivProduct.isEnabled = false
                presenter.setSelectedProducts(liveRoomDetail?.tradeProduct, liveRoomDetail?.symbol)
                LiveRoomNavigator.reportRoomEvent(5)
            }
            R.id.iv_gift -> playerCallback.onGiftClick("ice_cream")
            R.id.iv_share -> bottomControlListener.onStop()
            R.id.root_view -> {
                if (!isMultiGuest && superPlayerView != null && superPlayerView!!.playMode == 1) {
                    mBottomVideoControlView.toggleUiType()
                }
            }
        }
    }

    /**
     * The title arrow points up while the popup is open and down again after dismiss. The popup
     * fills the screen with a transparent background, and a tap on its content or outside it
     * dismisses it. The content is offset by the status bar height plus 55 dp.
     */
    private fun showRoomDescription() {
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_triangle_up, 0)
        val view = LiveDescInfoView(getViewerContext())
        view.setInfo(liveRoomDetail?.title, liveRoomDetail?.notice, StatusBarUtil2.getStatusBarHeight(getViewerContext()) + DensityUtil.dp2px(this, 55f))
        val popupWindow = PopupWindow(view, -1, -1)
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.showAtLocation(mWidgetRootView, Gravity.TOP, 0, 0)

        view.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setOnDismissListener {
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_triangle_down, 0)
        }
        LiveRoomNavigator.reportRoomEvent(13)
    }

    /**
     * Full-screen rooms (roomType2 1) fill the parent and place the gift view at 5/7 of the screen
     * height minus 204 dp, e.g. 2400 px at density 3 gives 1714 - 612 = 1102 px. Other rooms put
     * the video at videoTopOffset with the given height and the gift view at that height. The
     * render mode is 0 for full-screen rooms and 1 otherwise.
     */
    private fun updateVideoLayout(videoHeight: Int) {
        computeVideoTopOffset()
        isFullScreenRoom = liveRoomDetail != null && liveRoomDetail!!.roomType2 == 1

        val containerLp = videoContainerView.layoutParams as RelativeLayout.LayoutParams
        val giftLp = liveGiftView.layoutParams as RelativeLayout.LayoutParams

        if (isFullScreenRoom) {
            containerLp.width = -1
            containerLp.height = -1
            containerLp.topMargin = 0
            giftLp.topMargin = (DisplayUtils.getScreenHeight(this) * 5.0 / 7.0 - DisplayUtils.dpToPx(this, 204f)).toInt()
        } else {
            containerLp.topMargin = videoTopOffset
            containerLp.height = videoHeight
            containerLp.width = -1
            giftLp.topMargin = videoHeight
        }

        videoContainerView.layoutParams = containerLp
        liveGiftView.layoutParams = giftLp

        if (liveRoomDetail != null && liveRoomDetail!!.roomType == 1) {
            superPlayerView?.onShowMsgTip(liveRoomDetail != null && liveRoomDetail!!.roomType2 == 1)
        }
        if (liveRoomDetail != null && liveRoomDetail!!.roomType2 == 1) {
            superPlayerView?.showFullScreenView(false)
        }
        SuperPlayerGlobalConfig.getInstance().renderMode = if (liveRoomDetail != null && liveRoomDetail!!.roomType2 == 1) 0 else 1
    }

    /**
     * Multi-guest rooms show the comment entry and bottom bar and hide the video controller; other
     * rooms do the reverse.
     */
    private fun updateBottomViews() {
        commentMessage.visibility = if (isMultiGuest) View.VISIBLE else View.GONE
        mLiveBottomLayout.visibility = if (isMultiGuest) View.VISIBLE else View.GONE
        mBottomVideoControlView.visibility = if (isMultiGuest) View.GONE else View.VISIBLE
    }

    /**
     * Status bar height plus 44 dp, plus another 44 dp when the title is non-null. For example, a
     * 72 px status bar at density 3 gives 72 + 132 = 204 px, or 336 px with a title.
     */
    private fun computeVideoTopOffset() {
        videoTopOffset = StatusBarUtil2.getStatusBarHeight(getViewerContext()) + DensityUtil.dp2px(this, 44f)
        if (liveRoomDetail?.title != null) {
            videoTopOffset += DensityUtil.dp2px(this, 44f)
        }
    }

    /**
     * When an activity other than this one or LiveProActivity is created while this screen is
     * started, the float-window check runs.
     */
    private val lifecycleListener = object : ActivityLifecycleManger.ActivityListener {
        override fun onCreated(activity: Activity?) {
            LogManager.debug("LivePlayActivityTAG->onActivityCreated->checkFloatWindowWhenLeaveToPage ")
            if (activity !is LivePlayActivity && activity !is LiveProActivity) {
                checkFloatWindowState()
            }
        }

        override fun onResumed(activity: Activity?) {

        }
    }

    /**
     * On the first check (hint flag unset), after 1 s, if the tracked current activity is alive,
     * the hint is marked shown and the dialog opens there. On later checks the float window starts
     * only with overlay permission (below Android M it counts as granted), play state 1 or 3 and
     * the float preference set.
     */
    private fun checkFloatWindowState() {
        if (!LiveStorage.checkName("key_video_float_window_hint")) {
            superPlayerView?.postDelayed(object : Runnable {
                override fun run() {
                    val currentActivity = ActivityLifecycleManger.getInstance().currentActivity
                    if (currentActivity != null && (!currentActivity.isFinishing) && (!currentActivity.isDestroyed)) {
                        LiveStorage.writeBoolean("key_video_float_window_hint", true)
                        showFloatWindowDialog(currentActivity)
                    }
                }
            }, 1000L)
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (superPlayerView?.playState == 1 || superPlayerView?.playState == 3) {
                    if (LiveStorage.checkName("key_video_float_window_play")) {
                        startFloatWindow()
                    }
                }
            }
        }
    }

    /**
     * Leaves mode 2 first. post defers the mode 3 request to the view's next message-queue turn,
     * after the mode 1 request.
     */
    private fun startFloatWindow() {
        if (superPlayerView?.playMode == 2) {
            superPlayerView?.requestPlayMode(1)
        }
        superPlayerView?.post(object : Runnable {
            override fun run() {
                superPlayerView?.requestPlayMode(3)
            }
        })
    }

    /**
     * Returns false only in the first-time case: hint unset, play state 1 or 3 and float
     * preference unset. There it marks the hint and builds a dialog whose positive button opens
     * overlay settings when needed and sets the preference. In every other case it returns true,
     * after starting the float window in mode 1 with state 1 or 3, the preference set and
     * permission, or else after resetting the player.
     */
    private fun tryEnterFloatWindow(): Boolean {
        if (!LiveStorage.checkName("key_video_float_window_hint")
                && (superPlayerView!!.playState == 1 || (superPlayerView!!.playState == 3))) {
            if (!LiveStorage.checkName("key_video_float_window_play")) {
                LiveStorage.writeBoolean("key_video_float_window_hint", true)
                val dialogBuilder = (AlertDialogBuilder.factory(this)).setTitleText(getString(R.string.general_video_float_window_title)).setContentText(getString(R.string.general_video_float_window_content))
                dialogBuilder.setRightButton(getString(R.string.general_video_float_window_positive), object : OnViewClickListener {
                    override fun onClick(v: View) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this@LivePlayActivity)) {
                            try {
                                // Failures to open the settings screen, such as no activity
                                // handling the action, are caught and ignored.
                                val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                                intent.setData(Uri.parse("package:" + this@LivePlayActivity.packageName))
                                this@LivePlayActivity.startActivity(intent)
                            } catch (ignored: Exception) {
                            }
                        }
                        LiveStorage.writeBoolean("key_video_float_window_play", true)
                    }
                }).setLeftButton(getString(R.string.general_video_float_window_negative), object : OnViewClickListener {
                    override fun onClick(v: View) {
                    }
                })
                return false
            }
        }
        if ((superPlayerView!!.playState == 1 || (superPlayerView!!.playState == 3))) {
            if (LiveStorage.checkName("key_video_float_window_play")) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (superPlayerView?.playMode == 1) {
                        startFloatWindow()
                        return true
                    }
                }
            }
        }
        superPlayerView!!.resetPlayer(true)
        return true
    }

    /**
     * Shown on the tracked current activity. The positive button, without overlay permission on
     * M+, opens the overlay settings and adds a one-shot listener; on the next resumed activity,
     * that listener starts the float window if permission is now granted and the state is 1 or 3,
     * then removes itself. With permission the float window starts at once. The float preference
     * is stored as true in both cases.
     */
    private fun showFloatWindowDialog(targetActivity: Activity) {
        MaterialDialog.Builder(targetActivity)
                .title(R.string.general_video_float_window_title)
                .content(R.string.general_video_float_window_content)
                .positiveText(R.string.general_video_float_window_positive)
                .negativeText(R.string.general_video_float_window_negative)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(targetActivity)) {
                            val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                            intent.data = Uri.parse("package:" + targetActivity.packageName)
                            targetActivity.startActivity(intent)
                            ActivityLifecycleManger.getInstance().addListener(object : ActivityLifecycleManger.ActivityListener {
                                override fun onCreated(activity: Activity?) {

                                }

                                override fun onResumed(activity: Activity?) {
                                    if (Settings.canDrawOverlays(activity)) {
                                        if (superPlayerView?.playState == 1 || superPlayerView?.playState == 3) {
                                            this@LivePlayActivity.startFloatWindow()
                                        }
                                    }
                                    ActivityLifecycleManger.getInstance().removeListener(this)
                                }
                            })
                        } else {
                            if (superPlayerView?.playState == 1 || superPlayerView?.playState == 3) {
                                this@LivePlayActivity.startFloatWindow()
                            }
                        }
                        LiveStorage.writeBoolean("key_video_float_window_play", true)
                    }
                })
                .onNegative(MaterialDialog.SingleButtonCallback { _, _ -> })
                .show()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }
}
