/*
 * Opens a live room or a recorded video from a room number or a video file ID, and keeps the
 * shared player view and the last opened room detail in one process-wide object. An entry call
 * first drops a repeat of the same target within one second and closes any player page that is
 * still open. It then schedules a delayed loading dialog and queries the room through LiveApi. The
 * callbacks cancel that dialog and pass the result to handleRoomResult. That method opens the
 * player page, shows a risk notice, sends the user to login or a subscription page, or shows an
 * error toast. currentDetail is set only once LivePlayActivity is started, and reportRoomEvent
 * depends on it.
 */
package com.sollenex.android.live.biz.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.design.util.isAlive
import com.sollenex.android.R
import com.sollenex.android.base.ActivityTracker
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.AgreementDialog
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.commonui.widget.LoadingDialog
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.api.LiveApi
import com.sollenex.android.live.biz.model.LiveResult
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.android.live.superplayer.SuperPlayerView
import com.sollenex.gear.account.AccountSession

import java.util.Locale

/**
 * 直播间跳转封装
 */
object LiveRoomNavigator {

    /**
     * The single player view shared by every live page, so playback state moves with the view
     * instead of being rebuilt.
     */
    private var playerView: SuperPlayerView? = null

    /**
     * Only pause() writes this flag in this object; isPaused() reads it.
     */
    private var paused = false


    /**
     * 获取共用的直播间SuperPlayerView
     */
    fun getOrCreatePlayerView(context: Context): SuperPlayerView {
        // A reused view must leave its old parent before it can be added to a new layout, and it
        // is pointed at the new context so later context checks see the current page.
        if (playerView != null) {
            (playerView!!.parent as ViewGroup).removeView(playerView)
            playerView!!.updateContext(context)
            return playerView!!
        }
        // The first call, or the first call after releasePlayerView(), builds a fresh view in
        // single-play mode.
        playerView = SuperPlayerView(context)
        playerView!!.setSinglePlayView(true)
        return playerView!!
    }

    /**
     * 获取共用的直播间SuperPlayerView
     */
    private fun getPlayerView(): SuperPlayerView? {
        return playerView
    }

    /**
     * 将直播间SuperPlayerView释放掉
     */
    fun releasePlayerView() {
        // Only the reference is dropped; the next getOrCreatePlayerView() call builds a new view.
        playerView = null
    }

    /**
     * Set only in startLivePlayActivity and cleared at the start of each entry, so it is non-null
     * only while a player page opened here is current; used for repeat detection and event
     * reporting.
     */
    private var currentDetail: LiveRoomDetail? = null
    private var lastEnterTime = 0L

    /**
     * 根据直播间号进入直播间
     */
    fun enterRoomById(context: Context, roomId: Long, finish: () -> Unit) {
        // Repeat guard: after room 123 opens at t=0 ms, another call for 123 at t=600 ms only runs
        // finish(), while a call at t=1200 ms goes through again.
        val detail = currentDetail
        if (detail != null) {
            if (detail.roomCode == roomId.toString()) {
                if (System.currentTimeMillis() - lastEnterTime < 1000) {
                    finish()
                    return
                }
            }
        }
        // The timestamp is updated before validation, so even a call with an invalid ID restarts
        // the one-second window.
        lastEnterTime = System.currentTimeMillis()
        currentDetail = null
        // currentDetail is cleared first, and any open player page is closed before the new query,
        // so two player pages never run on the shared view.
        stopPlayingActivity()
        if (roomId <= 0L) {
            finish()
            return
        }

        // The dialog appears only if the query takes longer than 1000 ms; a faster response
        // removes the runnable before it runs.
        val runnable = createLoadingTask(context)
        handler.postDelayed(runnable, 1000)

        // 查询直播间
        LiveApi.getInstance()
                .queryRoom(0, roomId, RoomIdCallback(runnable, context, finish))
    }

    /**
     * 通过视频文件ID进入直播间
     */
    fun enterRoomByFileId(context: Context, fileId: String?, finish: () -> Unit) {
        // Same one-second repeat guard as enterRoomById, with the video file ID as the key; a null
        // fileId matches a detail whose videoFileId is also null.
        val detail = currentDetail
        if (detail != null) {
            if (detail.videoFileId == fileId) {
                if (System.currentTimeMillis() - lastEnterTime < 1000) {
                    finish()
                    return
                }
            }
        }
        lastEnterTime = System.currentTimeMillis()
        currentDetail = null
        stopPlayingActivity()
        // Null and empty IDs both end the flow at once, with no query and no dialog.
        if (fileId.isNullOrEmpty()) {
            finish()
            return
        }

        val runnable = createLoadingTask(context)
        handler.postDelayed(runnable, 1000)
        val callback = FileIdCallback(runnable, context, finish)
        LiveApi.getInstance().queryVideo(fileId, callback)
    }

    /**
     * 根据直播间号查询直播间信息
     */
    fun fetchRoomDetail(roomId: Long, roomDetail: (LiveRoomDetail) -> Unit) {
        // Unlike the entry methods, no dialog, repeat guard or page closing happens here; the
        // caller gets only the room data.
        LiveApi.getInstance().queryRoom(0, roomId, RoomDetailCallback(roomDetail))
    }

    /**
     * roomDetail runs only when resultCode is 0 and data is present; any other result code and any
     * network error end silently, so the caller's lambda may never run.
     */
    class RoomDetailCallback internal constructor(private val callback: (LiveRoomDetail) -> Unit) : ResponseListener<LiveResult<LiveRoomDetail>> {

        override fun onResponse(response: LiveResult<LiveRoomDetail>) {
            if (response.resultCode == 0) {
                response.data?.let { callback(it) }
            }
        }

        override fun onErrorResponse(exception: SNBFClientException) {
        }
    }


    /**
     * Handles room-number queries; it passes isLive = true so the page and the events treat the
     * result as a live room.
     */
    class RoomIdCallback constructor(private val runnable: Runnable,
                                     private val context: Context,
                                     private val finish: () -> Unit) : ResponseListener<LiveResult<LiveRoomDetail>> {

        override fun onResponse(response: LiveResult<LiveRoomDetail>) {
            // Removing the runnable stops a dialog that has not appeared yet, and dismissDialog
            // closes one that already has; both steps are needed because the response can arrive
            // before or after 1000 ms.
            handler.removeCallbacks(runnable)
            dismissDialog(loadingDialog)
            handleRoomResult(context, response, true, finish)
        }

        override fun onErrorResponse(exception: SNBFClientException) {
            handler.removeCallbacks(runnable)
            dismissDialog(loadingDialog)
            finish()
        }
    }

    /**
     * Same as RoomIdCallback, but it passes isLive = false so the result is treated as a video.
     */
    class FileIdCallback constructor(private val runnable: Runnable,
                                     private val context: Context,
                                     private val finish: () -> Unit) : ResponseListener<LiveResult<LiveRoomDetail>> {

        override fun onResponse(response: LiveResult<LiveRoomDetail>) {
            handler.removeCallbacks(runnable)
            dismissDialog(loadingDialog)
            handleRoomResult(context, response, false, finish)
        }

        override fun onErrorResponse(exception: SNBFClientException) {
            handler.removeCallbacks(runnable)
            dismissDialog(loadingDialog)
            finish()
        }
    }

    private fun createLoadingDialog(context: Context, message: String): Dialog {
        val dialog = LoadingDialog(context, message)
        dialog.show()
        return dialog
    }

    /**
     * Any exception from dismiss is swallowed. loadingDialog is cleared only when a showing dialog
     * was dismissed without error, so a dialog that was never shown keeps its reference.
     */
    private fun dismissDialog(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) {
            try {
                dialog.dismiss()
                loadingDialog = null
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Caller must pass an Activity context, because login and page transitions cast it. A room of
     * type 1 opened by an anonymous session goes to login before any result code is checked.
     */
    private fun handleRoomResult(context: Context, response: LiveResult<LiveRoomDetail>, isLive: Boolean, finish: () -> Unit) {
        response.data?.let {
            if (it.roomType == 1) {
                val session = AccountSession.getInstance()
                if (session.isAnonymous()) {
                    LoginHelper.startLogin(context as Activity, false)
                    finish()
                    return
                }
            }
        }
        when {
            // 成功
            response.resultCode == 0 && response.data!!.subCode == 0 -> startLivePlayActivity(context, response.data!!, isLive, finish)
            // 需要风险提示
            response.resultCode == 0 && response.data != null && response.data!!.subCode != 0 ->
                showRiskDialog(context, response.data!!, isLive, finish)
            // 需要登录
            response.resultCode == 700040 -> {
                // Result code 700040 always sends the user to login, whether or not the session is
                // anonymous.
                LoginHelper.startLogin(context as Activity, false)
                finish()
            }
            // 没有权限
            response.resultCode == 700041 -> {
                // For 700041, an anonymous user is sent to login; a signed-in user is routed to a
                // subscription page whose return address holds the room code for a live room or
                // the file ID for a video.
                val session = AccountSession.getInstance()
                if (session.isAnonymous()) {
                    LoginHelper.startLogin(context as Activity, false)
                } else {
                    val url: String = if (isLive) {
                        String.format(Locale.CHINA,
                                "https://stocks.example/S/P001024/subscribe-choice?retUrl=https://stocks.example/live/%s", response.data!!.roomCode)
                    } else {
                        String.format(Locale.CHINA,
                                "https://stocks.example/S/P001024/subscribe-choice?retUrl=https://stocks.example/video/%s", response.data!!.videoFileId)
                    }
                    UrlRouter.route(url, context)
                }
                finish()
            }
            else -> {
                // The entry flow ends first, and the toast is posted 500 ms later on whichever
                // activity is then current, so it can land on the page the user returns to; a null
                // message falls back to a fixed text.
                finish()
                Handler().postDelayed({
                    val currentActivity = ActivityTracker.getInstance().currentActivity
                    SNBNoticeManager.showToast(currentActivity, 1, response.message ?: "错误")
                }, 500)
            }
        }
    }

    /**
     * Writing isLive onto the detail before it is put into the intent lets the player page and
     * reportRoomEvent tell a live room from a video.
     */
    private fun startLivePlayActivity(context: Context, detail: LiveRoomDetail, isLive: Boolean, finish: () -> Unit) {
        val intent = Intent(context, LivePlayActivity::class.java)
        detail.isLive = isLive
        intent.putExtra("live_data", detail)
        context.startActivity(intent)
        (context as Activity).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
        // currentDetail is set only here, so the repeat guard and event reporting apply only to a
        // room that actually opened.
        currentDetail = detail
        reportRoomEvent(1)
        // finish() runs 500 ms after launch, so the caller's cleanup happens after the new page
        // has started.
        handler.postDelayed({ finish() }, 500)
    }

    /**
     * 加载中弹窗
     */
    private var loadingDialog: Dialog? = null
    /**
     * Created with no looper argument, so it uses the looper of the thread that first touches this
     * object; both the loading task and the delayed finish run there.
     */
    private val handler = Handler()

    private fun createLoadingTask(context: Context): Runnable {
        return Runnable {
            // The context may be gone by the time the 1000 ms delay ends, so the dialog is created
            // only if it is still alive.
            if (isAlive(context)) {
                loadingDialog = createLoadingDialog(context, "请求中...")
            }
        }
    }

    /**
     * 是否处于暂停状态
     */
    fun isPaused() = paused

    /**
     * 设置暂停状态
     */
    fun pause() {
        paused = true
    }

    /**
     * 停止当前播放的直播间页面
     */
    private fun stopPlayingActivity() {
        // The player's context is the page that last called getOrCreatePlayerView; only a
        // LivePlayActivity is closed, and its player is reset after the page is told to finish.
        if (getPlayerView() != null && getPlayerView()?.context is LivePlayActivity) {
            (getPlayerView()?.context as LivePlayActivity).finishActivity()
            getPlayerView()?.resetPlayer(true)
        }
    }

    /**
     * 直播间事件上报
     *
     * @param action 上报的动作类型
     */
    fun reportRoomEvent(action: Int, callback: ((TrackEvent) -> Unit)? = null) {
        // Does nothing when no room was opened through this object. Event type 68 is used with
        // room_code for live rooms, and 69 with file_id for videos.
        currentDetail?.let {
            val event = if (it.isLive) {
                TrackEvent(68, action)
            } else {
                TrackEvent(69, action)
            }
            if (it.isLive) {
                event.addProperty("room_code", it.roomCode)
            } else {
                event.addProperty("file_id", it.videoFileId)
            }
            // The callback runs before reporting, so a caller can add more properties to the event
            // that is sent.
            callback?.invoke(event)
            EventFacade.report(event)
        }
    }

    private fun showRiskDialog(context: Context, detail: LiveRoomDetail, isLive: Boolean, finish: () -> Unit) {
        // subCode 0 means no notice is needed, so the flow just ends.
        if (detail.subCode == 0) {
            finish()
            return
        }
        val color = Color.parseColor("#3B7EEE")
        // Each risk level text is colored over its whole length; a missing description becomes an
        // empty string and gets an empty span.
        val userRiskLevelString = SpannableString(detail.userRiskLevelDesc ?: "")
        userRiskLevelString.setSpan(ForegroundColorSpan(color), 0, userRiskLevelString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val smRiskLevelString = SpannableString(detail.smRiskLevelDesc ?: "")
        smRiskLevelString.setSpan(ForegroundColorSpan(color), 0, smRiskLevelString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val desc = when (detail.subCode) {
            1 -> context.getString(R.string.video_sm_risk_no_match_desc)
            2 -> context.getString(R.string.video_sm_risk_match_desc)
            else -> ""
        }
        // The message reads as: user evaluation label with the user's level, a blank line, product
        // evaluation label with the product's level, a blank line, then the subCode-specific
        // description, which is empty for codes other than 1 and 2.
        val message = SpannableStringBuilder(context.getString(R.string.video_sm_risk_user_evaluate))
                .append(userRiskLevelString).append("\n\n")
                .append(context.getString(R.string.video_sm_risk_product_evaluate))
                .append(smRiskLevelString).append("\n\n").append(desc)
        when (detail.subCode) {
            1 -> {
                // For subCode 1, cancel and back-out both end the flow through finish(), while
                // confirm opens the player page despite the mismatch.
                AlertDialogBuilder.DialogBuilder.create(context)
                        .title(context.getString(R.string.video_sm_risk_no_match))
                        .negativeButton(context.getString(R.string.video_sm_risk_cancel), CallbackClickListener(finish))
                        .message(message)
                        .positiveButton(context.getString(R.string.video_sm_risk_sure), RetryClickListener(context, detail, isLive, finish))
                        .setOnCancelListener(CancelListener(finish))
            }
            2 -> {
                // For subCode 2, the shared warning layout is set to single-button mode by showing
                // the single-button row and hiding the two-button row; the lookups assume that
                // layout has all five views.
                val dialog = AgreementDialog(context, R.layout.live_dialog_warn)
                val title = dialog.findViewById<TextView>(R.id.tv_title)!!
                val content = dialog.findViewById<TextView>(R.id.dialog_content)!!
                val button = dialog.findViewById<TextView>(R.id.tv_single_btn)!!
                val twoBtn = dialog.findViewById<LinearLayout>(R.id.multi_btn_layout)!!
                val singleBtn = dialog.findViewById<LinearLayout>(R.id.single_btn_layout)!!
                button.text = context.getString(R.string.video_sm_risk_sure)
                title.text = context.getString(R.string.video_sm_risk_match)
                singleBtn.visibility = View.VISIBLE
                twoBtn.visibility = View.GONE
                button.setOnClickListener(DismissRetryListener(dialog, context, detail, isLive, finish))
                content.text = message
                dialog.setOnCancelListener(DialogCancelListener(finish))
                dialog.show()
            }
        }
    }

    /**
     * Dismisses the warning dialog before opening the player page, so the dialog does not stay
     * over the new page.
     */
    private class DismissRetryListener constructor(private val dialog: AgreementDialog,
                                                   private val context: Context,
                                                   private val detail: LiveRoomDetail,
                                                   private val isLive: Boolean,
                                                   private val finish: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            startLivePlayActivity(context, detail, isLive, finish)
        }
    }

    /**
     * Confirm action of the subCode 1 dialog; it opens the player page without dismissing anything
     * itself.
     */
    private class RetryClickListener constructor(private val context: Context,
                                                 private val detail: LiveRoomDetail,
                                                 private val isLive: Boolean,
                                                 private val finish: () -> Unit) : OnViewClickListener {
        override fun onClick(v: View) {
            startLivePlayActivity(context, detail, isLive, finish)
        }
    }

    private class CallbackClickListener constructor(private val callback: () -> Unit) : OnViewClickListener {
        override fun onClick(v: View) {
            callback()
        }
    }

    /**
     * Used with the subCode 1 builder dialog; DialogCancelListener does the same for the subCode 2
     * dialog.
     */
    private class CancelListener constructor(private val callback: () -> Unit) : DialogInterface.OnCancelListener {

        override fun onCancel(dialog: DialogInterface?) {
            callback()
        }
    }

    private class DialogCancelListener constructor(private val callback: () -> Unit) : DialogInterface.OnCancelListener {

        override fun onCancel(dialog: DialogInterface?) {
            callback()
        }
    }
}
