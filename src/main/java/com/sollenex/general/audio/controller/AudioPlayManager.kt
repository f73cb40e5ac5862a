/*
 * Wraps one MediaPlayer in a process-wide singleton that is driven by integer commands.
 * sendCommand packs a command into a Bundle and starts AudioService with it, and handleCommand
 * reads such Bundles and routes them to play, pause, seek, reset or a course switch through
 * AudioQueue. Every state change goes through updateState, which also manages the wifi lock,
 * updates the mini player and notifies listeners and the App plugin. MediaPlayer callbacks feed
 * the same state machine, and a main-thread Handler reports progress every 800 ms while playing.
 * playParams holds the current item: startPlayback replaces it and reset clears it.
 */
package com.sollenex.general.audio.controller

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.RouterFacade
import com.sollenex.general.AppComponent
import com.sollenex.general.R
import com.sollenex.general.audio.AudioQueue
import com.sollenex.general.audio.miniview.MiniPlayerController
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.service.AudioService
import com.sollenex.general.cache.VideoCacheManager
import java.io.IOException
import java.util.WeakHashMap

class AudioPlayManager(context: Context) : MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioFocusManager.FocusChangeCallback {
    private val appContext: Context = context.applicationContext
    /**
     * Created once for each manager. After release() it cannot be reused, and getInstance then
     * builds a new manager with a new player.
     */
    private val mediaPlayer: MediaPlayer = MediaPlayer()

    init {
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnPreparedListener(this)
    }

    /**
     * create may return null. Every use is guarded, so playback still runs without focus handling.
     */
    private val audioFocusController: AudioFocusManager? = AudioFocusManager.create(appContext, this)
    /**
     * Bound to the main looper, so progress ticks run on the main thread whatever thread started
     * playback.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * A copy of the Bundle for the current item. It is null after reset or release, so getPlayKey
     * and playExtra then return null.
     */
    private var playParams: Bundle? = null
    /**
     * Holds one of the MEDIA_PLAYER_STATE_* values and is written only by updateState.
     */
    var state = MEDIA_PLAYER_STATE_IDLE
        private set
    private var wifiLock: WifiManager.WifiLock? = null
    private var bufferPercent = 0
    /**
     * The last position in ms that dispatchProgress sent out. Any dispatch in a state with no
     * media overwrites it with 0.
     */
    var savedPosition = 0
        private set
    private var released = false
    /**
     * Re-posts itself only while the state is STARTED and the player reports isPlaying. After a
     * pause or stop the chain ends, and play() or seekTo must start it again.
     */
    private val progressRunnable = Runnable {
        if (mediaPlayer != null && state == MEDIA_PLAYER_STATE_STARTED) {
            if (mediaPlayer.isPlaying) {
                dispatchProgress(null)
                scheduleProgressTick()
            }
        }
    }

    /**
     * The key is the current play key, and params is the PARAM_PLAY_EXTRA Bundle of the current
     * item.
     */
    interface PlayerListener {
        fun onNextCourse(param: AudioInfo.Course)
        fun onBufferUpdate(key: String?, duration: Int, buffered: Int, params: Bundle?)
        fun onPlayStateChanged(key: String?, state: Int, params: Bundle?)
        fun onPreviousCourse(param: AudioInfo.Course)
        fun onProgress(key: String?, duration: Int, currentPosition: Int, params: Bundle?)
    }

    /**
     * Gaining focus restores full volume and a short duck lowers it to 0.1. A loss calls pause(),
     * which resets the player when it is not STARTED, so losing focus while preparing or paused
     * drops the current item.
     */
    override fun onFocusChanged(type: Int) {
        val setVolume = 1.0f
        when (type) {
            AudioManager.AUDIOFOCUS_GAIN -> mediaPlayer.setVolume(setVolume, setVolume)
            AudioManager.AUDIOFOCUS_LOSS -> pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.setVolume(0.1f, 0.1f)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Repeated percentages are skipped, so listeners hear only real changes.
     */
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        if (percent == bufferPercent) {
            return
        }
        bufferPercent = percent
        dispatchBufferUpdate(null)
    }

    /**
     * Reached after prepareAsync for streamed sources. A pending PARAM_SEEK_TO_PROGRESS is applied
     * once and then removed. For example, a stored value of 30000 seeks to 30 s if the duration is
     * longer, because the state is already PREPARED and duration is valid.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        updateState(MEDIA_PLAYER_STATE_PREPARED)
        val progress = playParams?.getInt(PARAM_SEEK_TO_PROGRESS)
        if (progress != null && progress > 0) {
            seekTo(progress)
            playParams?.remove(PARAM_SEEK_TO_PROGRESS)
        }
        play()
        LogManager.debug("$TAG -> onPrepared")
    }

    /**
     * Advances through the service command path instead of calling playNext directly.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        updateState(MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED)
        if (AudioQueue.hasNext()) {
            sendCommand(appContext, AUDIO_PLAY_COMMEND_PLAY_NEXT, null)
        }
        LogManager.debug("$TAG -> onCompletion")
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        LogManager.debug("$TAG -> onError")
        updateState(MEDIA_PLAYER_STATE_ERROR)
        return true
    }

    /**
     * Returns 0 in states with no prepared media, so the player is never asked for a duration
     * while idle, preparing or in error.
     */
    val duration: Int
        get() = if (state == MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED || state == MEDIA_PLAYER_STATE_PAUSED || state == MEDIA_PLAYER_STATE_STARTED || state == MEDIA_PLAYER_STATE_PREPARED) mediaPlayer.duration else 0

    private fun getCurrentPosition(): Int {
        return if (state == MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED || state == MEDIA_PLAYER_STATE_PAUSED || state == MEDIA_PLAYER_STATE_STARTED || state == MEDIA_PLAYER_STATE_PREPARED) mediaPlayer.currentPosition else 0
    }

    /**
     * Paused and completed count as inactive.
     */
    val isActive: Boolean
        get() = state == MEDIA_PLAYER_STATE_PREPARING || state == MEDIA_PLAYER_STATE_PREPARED || state == MEDIA_PLAYER_STATE_STARTED

    /**
     * Reports END to listeners before the player is released and before the singleton is cleared.
     * Listeners live in the companion object, so they stay registered for the next instance.
     */
    fun release() {
        released = true
        releaseWifiLock()
        updateState(MEDIA_PLAYER_STATE_END)
        if (audioFocusController != null) {
            audioFocusController.abandonFocus()
        }
        if (mediaPlayer != null) {
            mediaPlayer.release()
        }
        bufferPercent = 0
        playParams = null
        instance = null
        LogManager.debug("$TAG -> release ")
    }

    fun handleCommand(params: Bundle?) {
        if (params == null) {
            return
        }
        // If the key is missing, Bundle.getInt returns 0, which is
        // AUDIO_PLAY_COMMEND_STOP_SERVICE.
        val commend = params.getInt(PARAM_COMMEND)
        LogManager.debug("$TAG -> handleCommand:$commend")
        when (commend) {
            AUDIO_PLAY_COMMEND_STOP_SERVICE -> stopAudioService(appContext)
            AUDIO_PLAY_COMMEND_PAUSE -> pause()
            AUDIO_PLAY_COMMEND_SEEK_TO -> seekTo(params.getInt(PARAM_SEEK_TO_PROGRESS))
            AUDIO_PLAY_COMMEND_RESET -> reset()
            AUDIO_PLAY_COMMEND_PLAY -> {
                val playKey = params.getString(PARAM_PLAY_KEY)
                LogManager.debug("$TAG -> AUDIO_PLAY_COMMEND_PLAY ->key:$playKey mMediaPlayerState：$state")
                // The literal -1 is MEDIA_PLAYER_STATE_ERROR, so an errored player with the same
                // or no key restarts from the queue. A different key goes to startPlayback. The
                // same key while STARTED or PREPARING also falls through to startPlayback, which
                // returns at once because the key matches.
                if (-1 == state && (TextUtils.isEmpty(playKey) || playKey == getPlayKey())) {
                    playCurrent()
                } else if ((TextUtils.isEmpty(playKey) || playKey == getPlayKey()) && (state == MEDIA_PLAYER_STATE_PAUSED || state == MEDIA_PLAYER_STATE_PREPARED || state == MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED)) {
                    LogManager.debug("$TAG -> AUDIO_PLAY_COMMEND_PLAY -> play()")
                    play()
                } else if (TextUtils.isEmpty(playKey)) {
                    playCurrent()
                } else {
                    LogManager.debug("$TAG -> AUDIO_PLAY_COMMEND_PLAY -> reset() and prepare()")
                    startPlayback(playKey, params, 0)
                }
                // Runs after every PLAY command, whichever branch was taken.
                recordPlayHistory(playKey)
            }
            // With no earlier course, the App plugin's player gets a rejection string resource
            // instead.
            AUDIO_PLAY_COMMEND_PLAY_PRE -> if (AudioQueue.hasPrevious()) {
                playPrevious()
            } else {
                val app = RouterFacade.getPlugin("App") as AppComponent?
                app?.getAudioPlayer()?.setPlaybackMode(R.string.general_audio_play_prev_reject)
            }
            AUDIO_PLAY_COMMEND_PLAY_NEXT -> if (AudioQueue.hasNext()) {
                playNext()
            } else {
                val app = RouterFacade.getPlugin("App") as AppComponent?
                app?.getAudioPlayer()?.setPlaybackMode(R.string.general_audio_play_next_reject)
            }
        }
    }

    fun sendCommand(context: Context, commend: Int, bundle: Bundle?) {
        // Only codes 0 to 6 are accepted, which relies on STOP_SERVICE and PLAY_NEXT being the
        // lowest and highest codes.
        if (commend < AUDIO_PLAY_COMMEND_STOP_SERVICE || commend > AUDIO_PLAY_COMMEND_PLAY_NEXT) {
            return
        }
        val params = bundle ?: Bundle()
        // The caller's own Bundle gets PARAM_COMMEND, because the value is written into it
        // directly.
        params.putInt(PARAM_COMMEND, commend)
        startAudioService(context, params)
    }

    fun addListener(listener: PlayerListener?) {
        // The map is used as a weak set, and a listener that is already registered is ignored.
        if (listener == null || listeners.containsKey(listener)) {
            return
        }
        listeners[listener] = null
        if (mediaPlayer != null) {
            // A new listener at once gets the current progress, buffer and state. This also
            // refreshes savedPosition.
            dispatchProgress(listener)
            dispatchBufferUpdate(listener)
            dispatchStateUpdate(listener)
        }
    }

    fun removeListener(listener: PlayerListener?) {
        if (listener == null) {
            return
        }
        listeners.remove(listener)
    }

    /**
     * Rebuilds a PLAY Bundle from the queue's current course. Because reset clears playParams, the
     * course id no longer matches getPlayKey, so handleCommand sends it to startPlayback.
     */
    private fun playCurrent() {
        val currentCourse = AudioQueue.getCurrentCourse() ?: return
        val info = Bundle()
        info.putString(PARAM_PLAY_KEY, currentCourse.courseId.toString())
        info.putString(PARAM_PLAY_SOURCE, currentCourse.teacher)
        info.putString(PARAM_PLAY_TITLE, currentCourse.title)
        info.putString(PARAM_PLAY_DESC, currentCourse.description)
        // Must be read before reset(), which dispatches progress at IDLE and so sets
        // savedPosition to 0.
        info.putInt(PARAM_SEEK_TO_PROGRESS, savedPosition)
        reset()
        sendCommand(appContext, AUDIO_PLAY_COMMEND_PLAY, info)
    }

    /**
     * Listeners learn of the new course when the command is sent, before the service delivers PLAY
     * and preparation begins.
     */
    private fun playNext() {
        val nextCourse = AudioQueue.nextCourse() ?: return
        reset()
        val info = Bundle()
        info.putString(PARAM_PLAY_KEY, nextCourse.courseId.toString())
        info.putString(PARAM_PLAY_SOURCE, nextCourse.teacher)
        info.putString(PARAM_PLAY_TITLE, nextCourse.title)
        info.putString(PARAM_PLAY_DESC, nextCourse.description)
        sendCommand(appContext, AUDIO_PLAY_COMMEND_PLAY, info)
        for (listener in listeners.keys) {
            listener.onNextCourse(nextCourse)
        }
    }

    /**
     * Mirrors playNext, moving the queue backward.
     */
    private fun playPrevious() {
        val previous = AudioQueue.previousCourse() ?: return
        reset()
        val info = Bundle()
        info.putString(PARAM_PLAY_KEY, previous.courseId.toString())
        info.putString(PARAM_PLAY_SOURCE, previous.teacher)
        info.putString(PARAM_PLAY_TITLE, previous.title)
        info.putString(PARAM_PLAY_DESC, previous.description)
        sendCommand(appContext, AUDIO_PLAY_COMMEND_PLAY, info)
        for (listener in listeners.keys) {
            listener.onPreviousCourse(previous)
        }
    }

    private fun updateState(newState: Int) {
        // Setting the same state again does nothing, so listeners and the mini player never get
        // duplicate notices.
        if (state == newState) {
            return
        }
        // Read before playParams is cleared; reset relies on this order.
        val playLocalSource = playParams?.getString(PARAM_PLAY_LOCAL_SOURCE)
        // Streamed sources keep the wifi lock only while preparing or playing
        if (TextUtils.isEmpty(playLocalSource)) {
            // Streamed sources acquire the lock in the preparing, prepared and started states.
            if (newState == MEDIA_PLAYER_STATE_STARTED
                || newState == MEDIA_PLAYER_STATE_PREPARING
                || newState == MEDIA_PLAYER_STATE_PREPARED
            ) {
                acquireWifiLock(appContext)
            } else {
                acquireWifiLock(appContext)
                releaseWifiLock()
            }
        } else {
            // Local files never need the network, so any lock is dropped.
            releaseWifiLock()
        }
        state = newState
        // The mini player gets the state mapped by its own actions before listeners are told.
        var layoutInfo = MiniPlayerController.getInstance().getPlayerActions().mapState(state)
        MiniPlayerController.getInstance().updateState(appContext, layoutInfo)
        dispatchStateUpdate(null)
        LogManager.debug("$TAG -> updateState:$newState")
    }

    private fun startAudioService(context: Context, bundle: Bundle) {
        val intent = Intent(context, AudioService::class.java)
        intent.putExtras(bundle)
        // ServiceLauncher discards start failures, so a command can be lost without any error
        // here.
        ServiceLauncher.startService(context, intent)
    }

    private fun stopAudioService(context: Context) {
        val intent = Intent(context, AudioService::class.java)
        ServiceLauncher.stopService(context, intent)
    }

    private fun acquireWifiLock(context: Context) {
        // A lock is created and acquired only when none is held, so at most one exists at a time.
        if (wifiLock == null) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, PLAYER_WIFI_LOCK)
            wifiLock?.acquire()
            LogManager.debug("$TAG -> WifiLock acquireWifiLock")
        }
    }

    private fun releaseWifiLock() {
        if (wifiLock != null) {
            // The field is cleared after release so that a later acquire creates a fresh lock.
            wifiLock!!.release()
            wifiLock = null
            LogManager.debug("$TAG -> WifiLock releaseWifiLock")
        }
    }

    private fun dispatchProgress(listener: PlayerListener?) {
        val key = getPlayKey()
        val extra = playExtra
        // Both values are clamped to at least 0, and positions outside prepared states come back
        // as 0.
        val currentPosition = Math.max(getCurrentPosition(), 0)
        val duration = Math.max(this.duration, 0)
        savedPosition = currentPosition
        val buffered = (duration * (bufferPercent / 100.0f)).toInt()
        LogManager.debug("$TAG buffered:$buffered , currentPosition:$savedPosition ,mWifiLock:" + wifiLock?.isHeld)
        // A null listener means broadcast to every registered listener. A non-null listener means
        // only that one is told, as addListener does.
        if (listener == null) {
            for (mutableKey in listeners.keys) {
                if (null != mutableKey) {
                    run {
                        mutableKey.onProgress(key, duration, currentPosition, extra)
                    }
                }
            }
        } else {
            listener.onProgress(key, duration, currentPosition, extra)
        }
    }

    private fun dispatchBufferUpdate(listener: PlayerListener?) {
        val key = getPlayKey()
        val extra = playExtra
        val duration = Math.max(this.duration, 0)
        var buffered = 0
        val playLocalSource = playParams?.getString(PARAM_PLAY_LOCAL_SOURCE)
        // A local source counts as fully buffered. For a stream, a duration of 200000 ms at 45
        // percent gives 90000.
        if (!TextUtils.isEmpty(playLocalSource)) {
            buffered = duration
        } else if (duration > 0) {
            buffered = (duration * (bufferPercent / 100.0f)).toInt()
        }
        LogManager.debug("$TAG buffered:$buffered , currentPosition:${getCurrentPosition()}")
        if (listener == null) {
            for (mutableKey in listeners.keys) {
                if (null != mutableKey) {
                    run {
                        mutableKey.onBufferUpdate(key, duration, buffered, extra)
                    }
                }
            }
        } else {
            listener.onBufferUpdate(key, duration, buffered, extra)
        }
    }

    private fun dispatchStateUpdate(listener: PlayerListener?) {
        val key = getPlayKey()
        val extra = playExtra
        if (listener == null) {
            for (mutableKey in listeners.keys) {
                if (null != mutableKey) {
                    run {
                        mutableKey.onPlayStateChanged(key, state, extra)
                    }
                }
            }
        } else {
            listener.onPlayStateChanged(key, state, extra)
        }
        var stateText: String? = null
        when (state) {
            MEDIA_PLAYER_STATE_IDLE -> stateText = "MEDIA_PLAYER_STATE_IDLE"
            MEDIA_PLAYER_STATE_STARTED -> stateText = "MEDIA_PLAYER_STATE_STARTED"
            MEDIA_PLAYER_STATE_PAUSED -> stateText = "MEDIA_PLAYER_STATE_PAUSED"
            MEDIA_PLAYER_STATE_END -> stateText = "MEDIA_PLAYER_STATE_END"
            MEDIA_PLAYER_STATE_ERROR -> stateText = "MEDIA_PLAYER_STATE_ERROR"
            MEDIA_PLAYER_STATE_PREPARING -> stateText = "MEDIA_PLAYER_STATE_PREPARING"
            MEDIA_PLAYER_STATE_PREPARED -> stateText = "MEDIA_PLAYER_STATE_PREPARED"
            MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED -> {
                stateText = "MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED"
            }
        }
        LogManager.debug("$TAG -> notifyPlayStateChanged:$stateText")
        // Also pushes the key and state to the App plugin, so it gets the same notice as the
        // listeners.
        val app = RouterFacade.getPlugin("App") as AppComponent?
        app?.getAudioPlayer()?.setCourseState(key, state)
    }

    private fun scheduleProgressTick() {
        // Removing first keeps at most one pending tick, even when play and seekTo both schedule
        // one.
        handler.removeCallbacks(progressRunnable)
        val delayMillis = 800L
        handler.postDelayed(progressRunnable, delayMillis)
    }

    private fun play() {
        // Only a paused, prepared or completed player can start, so calls in other states do
        // nothing.
        if (state != MEDIA_PLAYER_STATE_PAUSED && state != MEDIA_PLAYER_STATE_PREPARED && state != MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED) {
            return
        }
        if (mediaPlayer != null) {
            mediaPlayer.start()
        }
        if (audioFocusController != null) {
            audioFocusController.requestFocus()
        }
        updateState(MEDIA_PLAYER_STATE_STARTED)
        scheduleProgressTick()
        // Sends the position right away instead of waiting for the first 800 ms tick.
        dispatchProgress(null)
    }

    private fun pause() {
        // Any state other than STARTED leads to a full reset, so pausing while preparing cancels
        // the load and clears the current item.
        if (state != MEDIA_PLAYER_STATE_STARTED) {
            reset()
            return
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause()
        }
        updateState(MEDIA_PLAYER_STATE_PAUSED)
    }

    private fun seekTo(progress: Int) {
        if (progress < 0) {
            return
        }
        val duration = this.duration
        // Ignores seeks with no known duration, which includes IDLE and PREPARING, and seeks past
        // the end. With a duration of 180000, a seek to 200000 is dropped.
        if (duration <= 0 || progress > duration) {
            return
        }
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress)
        }
        // A seek after completion also restarts playback.
        if (state == MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED) {
            if (mediaPlayer != null) {
                mediaPlayer.start()
            }
            updateState(MEDIA_PLAYER_STATE_STARTED)
        }
        scheduleProgressTick()
    }

    private fun reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset()
        }
        bufferPercent = 0
        // IDLE is dispatched while playParams still holds the old key. The buffer and progress
        // updates that follow carry a null key and zero values.
        updateState(MEDIA_PLAYER_STATE_IDLE)
        playParams = null
        dispatchBufferUpdate(null)
        dispatchProgress(null)
        LogManager.debug("$TAG -> reset ")
    }

    private fun startPlayback(key: String?, params: Bundle?, savedPosition: Int) {
        // Empty keys and the key already loaded are ignored. The savedPosition parameter shadows
        // the property of the same name.
        if (TextUtils.isEmpty(key) || key == getPlayKey()) {
            return
        }
        reset()
        if (params == null) {
            updateState(MEDIA_PLAYER_STATE_ERROR)
            return
        }
        // If PARAM_PLAY_SOURCE is empty, the method returns here and leaves the player IDLE with
        // the new key stored.
        updatePlayParams(key, params)
        val uri = params.getString(PARAM_PLAY_SOURCE)
        if (TextUtils.isEmpty(uri)) {
            return
        }
        val localUri = params.getString(PARAM_PLAY_LOCAL_SOURCE)
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK)
            }
            if (mediaPlayer != null) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            // A local file is prepared synchronously and starts at once, seeking to savedPosition
            // first. A stream takes the asynchronous path and continues in onPrepared.
            if (!TextUtils.isEmpty(localUri)) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDataSource(localUri)
                }
                if (mediaPlayer != null) {
                    mediaPlayer.prepare()
                }
                updateState(MEDIA_PLAYER_STATE_PREPARED)
                if (savedPosition >= 0) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(savedPosition)
                    }
                }
                dispatchBufferUpdate(null)
                play()
            } else {
                // Streamed audio is loaded through the proxy URL of VideoCacheManager instead of
                // the raw source.
                val cachePath =
                    VideoCacheManager.getInstance().getProxyServer(appContext).getProxyUrl(uri)
                if (mediaPlayer != null) {
                    mediaPlayer.setDataSource(cachePath)
                }
                updateState(MEDIA_PLAYER_STATE_PREPARING)
                if (mediaPlayer != null) {
                    mediaPlayer.prepareAsync()
                }
            }
        } catch (e: IOException) {
            // A failed setDataSource or prepare moves state to ERROR while the new key stays in
            // playParams.
            e.printStackTrace()
            updateState(MEDIA_PLAYER_STATE_ERROR)
        }
    }

    private fun updatePlayParams(key: String?, params: Bundle?) {
        // A fresh Bundle receives every entry of params, and a non-empty key replaces any
        // PARAM_PLAY_KEY it held.
        playParams = Bundle()
        if (params != null) {
            playParams!!.putAll(params)
        }
        if (!TextUtils.isEmpty(key)) {
            playParams!!.putString(PARAM_PLAY_KEY, key)
        }
    }

    fun getPlayKey(): String? = playParams?.getString(PARAM_PLAY_KEY)

    private val playExtra: Bundle?
        get() = playParams?.getBundle(PARAM_PLAY_EXTRA)

    private fun recordPlayHistory(key: String?) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        // The App plugin is told the key and the current time only when markPlayed returns true.
        if (AudioQueue.markPlayed(key!!)) {
            val app = RouterFacade.getPlugin("App") as AppComponent?
            app?.getAudioPlayer()?.seekCourse(key, System.currentTimeMillis())
        }
    }

    companion object {
        const val PARAM_COMMEND = "param_commend"
        const val PARAM_SEEK_TO_PROGRESS = "param_seek_to_progress"
        const val PARAM_PLAY_KEY = "param_play_key"
        const val PARAM_PLAY_SOURCE = "param_play_source"
        const val PARAM_PLAY_TITLE = "param_play_title"
        const val PARAM_PLAY_DESC = "param_play_desc"
        const val PARAM_PLAY_EXTRA = "param_play_extra"
        const val PARAM_PLAY_LOCAL_SOURCE = "param_play_local_source"

        /**
         * Command codes run from 0 to 6 in a row, and sendCommand's range check depends on that.
         */
        const val AUDIO_PLAY_COMMEND_STOP_SERVICE = 0
        const val AUDIO_PLAY_COMMEND_PAUSE = 1
        const val AUDIO_PLAY_COMMEND_SEEK_TO = 2
        const val AUDIO_PLAY_COMMEND_RESET = 3
        const val AUDIO_PLAY_COMMEND_PLAY = 4
        const val AUDIO_PLAY_COMMEND_PLAY_PRE = 5
        const val AUDIO_PLAY_COMMEND_PLAY_NEXT = 6
        const val MEDIA_PLAYER_STATE_IDLE = 0
        const val MEDIA_PLAYER_STATE_STARTED = 4
        const val MEDIA_PLAYER_STATE_PAUSED = 5
        /**
         * Only END and ERROR are negative.
         */
        const val MEDIA_PLAYER_STATE_END = -2
        const val MEDIA_PLAYER_STATE_ERROR = -1
        const val MEDIA_PLAYER_STATE_PREPARING = 2
        const val MEDIA_PLAYER_STATE_PREPARED = 3
        const val MEDIA_PLAYER_STATE_PLAY_BACK_COMPLETED = 7
        private const val PLAYER_WIFI_LOCK = "player_audio_lock"
        private const val TAG = "audio trace"

        /**
         * Volatile so that the double-checked locking in getInstance sees a fully built instance.
         * The manager keeps only the application context.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AudioPlayManager? = null

        /**
         * Lives in the companion object, so every instance shares it. Its keys are weak, so a
         * listener can be collected without calling removeListener.
         */
        private val listeners = WeakHashMap<PlayerListener, Any?>()
        /**
         * The context is used only when an instance is created, and later calls ignore it.
         */
        fun getInstance(context: Context): AudioPlayManager {
            if (instance == null) {
                var playMgr: AudioPlayManager
                synchronized(AudioPlayManager::class) {
                    if (instance == null) {
                        playMgr = AudioPlayManager(context)
                        instance = playMgr
                        LogManager.debug("$TAG ,getInstance -> create")
                    }
                }
            }
            return instance!!
        }
    }
}
