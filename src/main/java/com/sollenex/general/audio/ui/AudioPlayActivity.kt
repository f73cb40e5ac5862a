/*
 * Shows a bottom-sheet player page for one audio album and its current course, and forwards play,
 * pause, seek, previous and next taps to the AudioPlayManager singleton as numbered commands. The
 * activity takes its album from the launch extras or from AudioQueue, registers itself as a
 * PlayerListener, and redraws the seek bar, time labels and play button from the progress and
 * state callbacks it receives. The sheet is expanded once the first layout pass has run, and any
 * collapse ends in closing the page. So the back key, the close icon and taps on the coordinator
 * all route through the sheet's collapse before the activity finishes.
 */
package com.sollenex.general.audio.ui

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rensara.framework.base.mvp.MVPActivity
import com.rensara.framework.base.mvp.resolveContext
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.utils.ext.bindView
import com.sollenex.general.AppComponent
import com.sollenex.general.R
import com.sollenex.general.audio.AudioQueue
import com.sollenex.general.audio.SystemUiUtils
import com.sollenex.general.audio.controller.AudioPlayManager
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.model.AudioPlayList

class AudioPlayActivity : MVPActivity<AudioPlayContract.AudioPlayPresenterBase, AudioPlayContract.View2>(), SeekBar.OnSeekBarChangeListener, AudioPlayManager.PlayerListener, AudioPlayContract.View2 {

    companion object {
        /**
         * Opens only when album, playlist and a non-empty course list are all present and the
         * playlist has fewer items than the album has courses; for example 3 items against 10
         * courses opens the page, while 10 against 10 returns without doing anything. If a course
         * is already current, command 0 is sent to the manager before the new page starts. The
         * context must be an Activity, because it is cast in order to turn off the transition.
         */
        fun startWithPlaylist(context: Context, audioInfo: AudioInfo?, list: AudioPlayList?) {
            val courseList = audioInfo?.courses
            if (list == null || audioInfo == null || courseList == null || courseList.size == 0 || list.getItemCount() >= courseList.size) {
                return
            }
            val currentCourse = AudioQueue.getCurrentCourse();
            if (currentCourse != null) {
                AudioPlayManager.getInstance(context).sendCommand(context, 0, null)
            }
            var intent = Intent(context, AudioPlayActivity::class.java);
            intent.putExtra("data", audioInfo)
            intent.putExtra("playlist", list)
            intent.putExtra("autoPlay", true)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(0, 0)
        }

        /**
         * Starts the page with no extras, so bindPresenter reads the album from AudioQueue and
         * autoPlay stays false.
         */
        fun start(context: Context) {
            var intent = Intent(context, AudioPlayActivity::class.java);
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(0, 0)
        }
    }

    private var audioInfo: AudioInfo? = null
    private val audioTitleTv: TextView by bindView(R.id.audio_title)
    private val authorImage: NetImageView by bindView(R.id.author_image)
    private val authorDescTv: TextView by bindView(R.id.author_desc_tv)
    private val audioSourceImage: NetImageView by bindView(R.id.audio_source_image)
    private val audioSourceNameTv: TextView by bindView(R.id.audio_source_name_tv)
    private val audioSourceDescTv: TextView by bindView(R.id.audio_source_desc_tv)
    private val audioSourceAll: ImageView by bindView(R.id.audio_source_all)
    private var audioCourse: AudioInfo.Course? = null
    private val audioPlayingTimeTv: TextView by bindView(R.id.audio_playing_time_tv)
    private val playSeekBar: SeekBar by bindView(R.id.play_seek_bar)
    private val audioAllTimeTv: TextView by bindView(R.id.audio_all_time_tv)
    private val closeIv: ImageView by bindView(R.id.close_iv)
    private val audioPlayBtn: ImageView by bindView(R.id.audio_play_btn)
    private val audioPlayLeftBtn: ImageView by bindView(R.id.audio_play_left_btn)
    private val audioPlayRightBtn: ImageView by bindView(R.id.audio_play_right_btn)
    private val audioLoadingView: LottieAnimationView by bindView(R.id.audio_loading_view)
    private val designBottomSheet: LinearLayout by bindView(R.id.design_bottom_sheet)
    private val rootView: LinearLayout by bindView(R.id.root_view)
    private val detailWebBtn: TextView by bindView(R.id.detail_web_btn)
    private val audioPlayCourseLayout: RelativeLayout by bindView(R.id.audio_play_course_layout)
    private val coordinator: CoordinatorLayout by bindView(R.id.coordinator)
    private val authorLayout: LinearLayout by bindView(R.id.author_layout)
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    var appService: AppComponent? = null
        private set
    private var autoPlay = false
    private var seeking = false
    /**
     * Last state passed to onPlayStateChanged; onProgress replays it to take down the loading
     * animation.
     */
    private var playState: Int = 0
    private val argbEvaluator = ArgbEvaluator()
    /**
     * Last clamped sheet offset from onSlide, always between 0 and 1 once the sheet has moved.
     */
    private var slideOffset = Float.MIN_VALUE
    /**
     * Calls the superclass back handling directly, because this class overrides onBackPressed to
     * collapse the sheet instead; the collapse callback posts this runnable to actually leave the
     * page.
     */
    private val hideRunnable: Runnable = object : Runnable {
        override fun run() {
            super@AudioPlayActivity.onBackPressed()
        }
    }

    protected fun createAudioPresenter(): AudioPlayContract.AudioPlayPresenterBase {
        return AudioPlayPresenter()
    }

    override fun createPresenter(): AudioPlayContract.AudioPlayPresenterBase {
        return createAudioPresenter()
    }

    override fun getViewerContext(): Context? {
        return resolveContext()
    }

    protected override fun bindPresenter() {
        super.bindPresenter()
        // When opened through start() there are no extras, and the page falls back to
        // AudioQueue.getCurrentAudio(). A "data" extra requires a "playlist" extra as well, because the
        // playlist is dereferenced with !!.
        var audioInfo = intent.getParcelableExtra<AudioInfo>("data")
        // The playlist is read whether or not it was sent, and autoPlay defaults to false when the
        // extra is missing.
        val playList = intent.getParcelableExtra<AudioPlayList>("playlist")
        this.autoPlay = intent.getBooleanExtra("autoPlay", false)
        if (audioInfo == null) {
            audioInfo = AudioQueue.getCurrentAudio()
        } else {
            // Stores the passed album and playlist in AudioQueue before the current course is read
            // on the next lines, so that the course matches the new album.
            AudioQueue.setPlayingAudio(audioInfo, playList!!)
        }
        if (audioInfo == null) {
            finish()
        }
        this.audioInfo = audioInfo
        // The course comes from AudioQueue rather than from the extras; the next and previous
        // callbacks replace it later.
        audioCourse = AudioQueue.getCurrentCourse()
        val map = HashMap<String, String>()
        map["album_id"] = "" + this.audioInfo?.audioId
        // The report is skipped silently when appService has not been resolved, since every call
        // on it is a safe call.
        this.appService?.getAudioPlayer()?.reportEvent(39008, map)
    }

    override fun initData() {

        // Colours and icons are applied before any listener is attached, and handlePlayState later
        // picks the play or pause icon using the same SystemUiUtils flag.
        applyThemeColors()
        SystemUiUtils.setStatusBarStyle(this, true)
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.findViewById<View>(R.id.design_bottom_sheet)!!)
        // Expanding is posted to the view queue so it happens after the first layout; setting the
        // state earlier could run before the sheet has a measured height.
        audioTitleTv.post(object : Runnable {
            override fun run() {
                bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_EXPANDED }
            }

        })

        // A peek height of 0 together with hideable means a collapsed sheet takes up no space, and
        // the callback treats that collapse as the signal to close.
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.peekHeight = 0
        bottomSheetBehavior?.setBottomSheetCallback(this.bottomSheetCallback)

        playSeekBar.setOnSeekBarChangeListener(this)
        closeIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_COLLAPSED }
            }
        })

        coordinator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_COLLAPSED }
            }

        })
        audioPlayBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles on the manager's isActive flag rather than on the last known state, so
                // the button follows the player even when state callbacks were missed.
                if (AudioPlayManager.getInstance(this@AudioPlayActivity).isActive) {
                    pausePlayback()
                } else {
                    startPlayback()
                }
            }

        })
        audioPlayRightBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AudioPlayManager.getInstance(this@AudioPlayActivity).sendCommand(this@AudioPlayActivity, 6, null)
            }

        })

        authorLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val course = audioCourse
                // Resumes at the course's duration value, and only when it is positive; a course
                // with duration 0 ignores the tap.
                if (course != null && course.duration > 0) {
                    appService?.getAudioPlayer()?.resumeAt(this@AudioPlayActivity, course.duration)
                }
            }
        })
        audioPlayLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AudioPlayManager.getInstance(this@AudioPlayActivity).sendCommand(this@AudioPlayActivity, 5, null)
            }

        })
        audioPlayCourseLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Plays the whole album by its id; audioInfo is dereferenced with !!, so this
                // relies on bindPresenter having found an album.
                appService?.getAudioPlayer()?.playAudio(this@AudioPlayActivity, audioInfo!!.audioId)
                val map = HashMap<String, String>()
                map["album_id"] = "" + audioInfo?.audioId
                map["audio_id"] = "" + audioCourse?.courseId
                appService?.getAudioPlayer()?.reportEvent(39009, map)

            }

        })
        detailWebBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Does nothing without a course or with an empty summary; refreshPlayerUi also
                // hides this button in that case.
                if (this@AudioPlayActivity.audioCourse == null || audioCourse?.summary.isNullOrEmpty()) return
                // When SystemUiUtils.isAudioPlaying() is true the query "?theme=night" is
                // appended, so a summary "page" becomes "page?theme=night"; otherwise the summary
                // is used unchanged.
                var url: String = audioCourse?.summary + (if (SystemUiUtils.isAudioPlaying()) "?theme=night" else "")
                // The page is finished first, then the summary page is opened using this activity
                // as the context, and the event is reported last.
                finish()
                appService?.getAudioPlayer()?.openAudioPage(url, this@AudioPlayActivity)
                val map = HashMap<String, String>()
                map["album_id"] = "" + audioInfo?.audioId
                map["audio_id"] = "" + audioCourse?.courseId
                appService?.getAudioPlayer()?.reportEvent(390010, map)
            }

        })

        // Auto-start only when the player is not already running
        val state = AudioPlayManager.getInstance(this).state;
        if (state == -2 || state == 0) {
            // The 200 ms delay runs after the listener has been registered below; autoPlay is
            // checked inside the runnable, so the delay is still scheduled when autoPlay is false
            // but does nothing.
            audioPlayBtn.postDelayed(object : Runnable {
                override fun run() {
                    if (autoPlay) {
                        startPlayback()
                        appService?.getAudioPlayer()?.bindPlayerService(this@AudioPlayActivity)
                    }
                }
            }, 200)
        }

        // Registers before the first refresh so no progress or state callback is lost between
        // drawing and listening.
        AudioPlayManager.getInstance(this).addListener(this)
        refreshPlayerUi()
        // Syncs the button with the player's current state; a state of -2 here closes the page at
        // once.
        handlePlayState(AudioPlayManager.getInstance(baseContext).state)

    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun initViews() {
        setContentView(R.layout.general_activity_audio_play_detail)
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
    }

    override fun beforeInit() {
        super.beforeInit()
        // Resolves the app plugin before initialisation; when no plugin is registered under "App",
        // the cast yields null and every appService call in this class is skipped.
        this.appService = RouterFacade.getPlugin("App") as AppComponent?
    }

    @SuppressLint("SetTextI18n")
    fun refreshPlayerUi() {

        // Everything shown comes from audioCourse and audioInfo, so this is re-run whenever the
        // course changes through onNextCourse or onPreviousCourse.
        audioTitleTv.text = this.audioCourse?.title
        if (audioCourse?.imageUrl.isNullOrEmpty()) {
            authorDescTv.text = this.audioCourse?.audioUrl
        } else {
            // The description line joins audioUrl and imageUrl with " · ", or shows audioUrl alone
            // when imageUrl is empty.
            authorDescTv.text = this.audioCourse?.audioUrl + " · " + this.audioCourse?.imageUrl
        }
        audioSourceNameTv.text = this.audioInfo?.title
        audioSourceDescTv.text = this.audioInfo?.description
        authorImage.loadImage(this.audioCourse?.subject);
        audioSourceImage.loadImage(this.audioInfo?.coverUrl)
        if (this.audioCourse?.summary.isNullOrEmpty()) {
            detailWebBtn.visibility = View.GONE
        } else {
            detailWebBtn.visibility = View.VISIBLE
        }

        // In state 7 the elapsed label shows the full duration, for example 05:00 of 05:00,
        // instead of the saved position.
        if (AudioPlayManager.getInstance(this).state == 7) {
            audioPlayingTimeTv.text = SystemUiUtils.formatTime(AudioPlayManager.getInstance(this).duration)
        } else {
            audioPlayingTimeTv.text = SystemUiUtils.formatTime(AudioPlayManager.getInstance(this).savedPosition)
        }
        audioAllTimeTv.text = SystemUiUtils.formatTime(AudioPlayManager.getInstance(this).duration)


        // The maximum is set before the progress so that the saved position is not limited by an
        // older, smaller maximum.
        playSeekBar.max = AudioPlayManager.getInstance(this).duration
        playSeekBar.progress = (AudioPlayManager.getInstance(this).savedPosition);


    }

    private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            // Any drag is answered by forcing the sheet back to expanded, so the user cannot swipe
            // it away; only the close icon, a coordinator tap or the back key collapse it.
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Posting with zero delay runs the close after the current callback returns, not
                // inside the behaviour's state change.
                audioTitleTv.postDelayed(hideRunnable, 0)
            }
        }

        override fun onSlide(view: View, slideOffset: Float) {
            this@AudioPlayActivity.slideOffset = slideOffset
            // Clamps the offset into 0 to 1 before colouring; for example 1.2 becomes 1 and -0.3
            // becomes 0.
            if (slideOffset > 1) {
                this@AudioPlayActivity.slideOffset = 1f
            } else if (slideOffset < 0) {
                this@AudioPlayActivity.slideOffset = 0f
            }
            updateBackgroundColor(this@AudioPlayActivity.slideOffset)
        }
    }

    /**
     * Chooses between two fixed sets of colours and drawables based on
     * SystemUiUtils.isAudioPlaying(); the true branch uses the resources ending in _night and
     * lighter text colours.
     */
    fun applyThemeColors() {

        if (!SystemUiUtils.isAudioPlaying()) {
            audioTitleTv.setTextColor(resources.getColor(R.color.design_blk_51))
            authorDescTv.setTextColor(resources.getColor(R.color.design_blk_170))
            audioSourceNameTv.setTextColor(resources.getColor(R.color.design_blk_51))
            audioSourceDescTv.setTextColor(resources.getColor(R.color.design_blk_170))
            audioPlayingTimeTv.setTextColor(resources.getColor(R.color.design_blk_170))
            audioAllTimeTv.setTextColor(resources.getColor(R.color.design_blk_170))

            designBottomSheet.setBackground(resources.getDrawable(R.drawable.audio_play_detail_top_corner_bg))

            closeIv.setImageResource(R.drawable.general_audio_play_detail_down)

            val draw: Drawable = getDrawable(R.drawable.general_audio_detail_content)!!
            // setCompoundDrawables needs explicit bounds; 18 dp is converted to pixels for both
            // width and height.
            draw.setBounds(0, 0, SystemUiUtils.dpToPx(18f), SystemUiUtils.dpToPx(18f))
            detailWebBtn.setCompoundDrawables(null, draw, null, null)
            detailWebBtn.setTextColor(resources.getColor(R.color.design_blk_136))

            audioPlayBtn.setImageResource(R.drawable.general_audio_play_detail_play)

            audioPlayCourseLayout.setBackground(getDrawable(R.drawable.audio_play_course_bg))
            audioPlayLeftBtn.setImageResource(R.drawable.general_audio_play_detail_left)
            audioPlayRightBtn.setImageResource(R.drawable.general_audio_play_detail_right)
            audioSourceAll.setImageResource(R.drawable.general_audio_arrow_right)
            playSeekBar.setProgressDrawable(getDrawable(R.drawable.general_seek_bar_bg))
        } else {
            audioTitleTv.setTextColor(resources.getColor(R.color.design_blk_194))
            authorDescTv.setTextColor(resources.getColor(R.color.design_blk_102))
            audioSourceNameTv.setTextColor(resources.getColor(R.color.design_blk_194))
            audioSourceDescTv.setTextColor(resources.getColor(R.color.design_blk_102))
            audioPlayingTimeTv.setTextColor(resources.getColor(R.color.design_blk_102))
            audioAllTimeTv.setTextColor(resources.getColor(R.color.design_blk_102))

            designBottomSheet.setBackground(resources.getDrawable(R.drawable.audio_play_detail_top_corner_bg_night))

            closeIv.setImageResource(R.drawable.general_audio_play_detail_down)

            val draw: Drawable = getDrawable(R.drawable.general_audio_detail_content_night)!!
            draw.setBounds(0, 0, SystemUiUtils.dpToPx(18f), SystemUiUtils.dpToPx(18f))
            detailWebBtn.setCompoundDrawables(null, draw, null, null)
            detailWebBtn.setTextColor(resources.getColor(R.color.design_blk_136))

            audioPlayBtn.setImageResource(R.drawable.general_audio_play_detail_play_night)

            audioPlayCourseLayout.setBackground(getDrawable(R.drawable.audio_play_course_bg_night))

            audioPlayLeftBtn.setImageResource(R.drawable.general_audio_play_detail_left_night)
            audioPlayRightBtn.setImageResource(R.drawable.general_audio_play_detail_right_night)
            closeIv.setImageResource(R.drawable.general_audio_play_detail_down_night)

            audioSourceAll.setImageResource(R.drawable.general_audio_arrow_right_night)

            playSeekBar.setProgressDrawable(getDrawable(R.drawable.general_seek_bar_bg_night))
        }
    }

    private fun startPlayback() {
        val params: Bundle = Bundle()
        // The course fields go into a Bundle under param_play_* keys and are sent as command 4; a
        // null course gives the string "null" as the key and null values for the rest.
        params.putString("param_play_key", audioCourse?.courseId.toString())
        params.putString("param_play_source", audioCourse?.teacher)
        params.putString("param_play_title", audioCourse?.title)
        params.putString("param_play_desc", audioCourse?.description)
        AudioPlayManager.getInstance(this).sendCommand(this, 4, params)
        // Adds this activity as a listener again after starting playback.
        AudioPlayManager.getInstance(this).addListener(this)
    }

    private fun pausePlayback() {
        AudioPlayManager.getInstance(this).sendCommand(this, 1, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener so the manager's callbacks no longer reach this destroyed activity,
        // and stops the loading animation.
        AudioPlayManager.getInstance(this).removeListener(this);
        audioLoadingView.cancelAnimation()
    }

    override fun onProgress(key: String?, duration: Int, position: Int, ext: Bundle?) {
        LogManager.debug(" audio trace -> onUpdatePlayProgress->" + position)
        // Only moves the bar and labels while the player is active, so progress events that arrive
        // when it is not active leave the display as it was.
        if (AudioPlayManager.getInstance(this).isActive) {
            playSeekBar.max = duration
            playSeekBar.progress = position
            audioPlayingTimeTv.text = SystemUiUtils.formatTime(position)
            audioAllTimeTv.text = SystemUiUtils.formatTime(duration)
        }
        // A running loading animation, for example one started by a seek, is cleared by replaying
        // the last reported state on the next progress event.
        if (audioLoadingView.isAnimating) {
            handlePlayState(playState)
        }
    }

    override fun onBufferUpdate(key: String?, duration: Int, bufferPercent: Int, ext: Bundle?) {
        LogManager.debug(" audio trace -> onUpdateBufferedProgress->" + bufferPercent)
    }

    override fun onPlayStateChanged(key: String?, state: Int, ext: Bundle?) {
        LogManager.debug("audio trace -> onPlayStateChanged->" + state)
        handlePlayState(state)
        // State 7 sets the elapsed label to the full duration, which matches refreshPlayerUi.
        if (state == 7) {
            audioPlayingTimeTv.text = SystemUiUtils.formatTime(AudioPlayManager.getInstance(this).duration)
        }
        // Saved after handling so that onProgress can later restore this state.
        playState = state
    }

    // -2 closes the page, 2 shows the loading animation instead of the play button
    private fun handlePlayState(state: Int) {
        if (state == -2) {
            finish()
        } else if (state == 2) {
            audioPlayBtn.visibility = View.INVISIBLE
            audioLoadingView.visibility = View.VISIBLE
            audioLoadingView.playAnimation();
        } else {
            audioPlayBtn.visibility = View.VISIBLE
            audioLoadingView.visibility = View.GONE
            audioLoadingView.cancelAnimation()

            if (AudioPlayManager.getInstance(this).isActive) {
                // The icon shows pause while the player is active and play otherwise, and each has
                // a _night variant chosen by the SystemUiUtils flag.
                audioPlayBtn.setImageResource(if (SystemUiUtils.isAudioPlaying()) R.drawable.general_audio_play_detail_pause_night else R.drawable.general_audio_play_detail_pause)
            } else {
                audioPlayBtn.setImageResource(if (SystemUiUtils.isAudioPlaying()) R.drawable.general_audio_play_detail_play_night else R.drawable.general_audio_play_detail_play)
            }
        }
    }

    override fun onNextCourse(course: AudioInfo.Course) {
        audioCourse = course
        refreshPlayerUi()
    }

    override fun onPreviousCourse(course: AudioInfo.Course) {
        audioCourse = course
        refreshPlayerUi()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // While the thumb is being dragged, the elapsed label follows it without sending a seek;
        // the seek is sent only on release.
        if (seeking) {
            audioPlayingTimeTv.setText(SystemUiUtils.formatTime(progress));
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        seeking = true
    }

    /**
     * The back key never leaves the page directly; it collapses the sheet, and the collapse
     * callback then posts hideRunnable.
     */
    override fun onBackPressed() {
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        seeking = false
        val params = Bundle()
        // Sends the released position as command 2, then shows the loading animation at once; the
        // next progress event clears it.
        params.putInt("param_seek_to_progress", seekBar.progress)
        AudioPlayManager.getInstance(this).sendCommand(this, 2, params)
        handlePlayState(2);
    }

    override fun finish() {
        super.finish()
        // Removes the exit animation for every call to finish, matching the zero transitions used
        // when the page is started.
        overridePendingTransition(0, 0)
    }

    private fun updateBackgroundColor(slideOffset: Float) {
        // Blends from transparent to the gray status bar colour by the offset; at 0 the root is
        // fully transparent, at 1 fully gray, and at 0.5 each ARGB channel lies halfway between
        // the two.
        val setColorAlpha = argbEvaluator.evaluate(slideOffset, resources.getColor(android.R.color.transparent), resources.getColor(R.color.gray_status_bar_color)) as Int
        rootView.setBackgroundColor(setColorAlpha)

    }
}
