/*
 * Runs audio playback as a started service. onCreate takes the shared AudioPlayManager and
 * registers a listener, and each start intent is turned into an integer command that is sent to
 * handleCommand inside a Bundle. Play-state changes reported through the listener rebuild the
 * notification and keep the service in the foreground. onDestroy unregisters and releases the
 * manager, cancels the notification and clears AudioQueue.
 */
package com.sollenex.general.audio.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.general.audio.AudioNotifications
import com.sollenex.general.audio.AudioQueue
import com.sollenex.general.audio.controller.AudioPlayManager
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.ui.AudioPlayActivity

class AudioService : Service() {
    private var audioManager: AudioPlayManager? = null

    override fun onCreate() {
        super.onCreate()
        // playStateListener is a property set during construction, so it already exists here even
        // though it is declared lower in the class.
        audioManager = AudioPlayManager.getInstance(baseContext)
        audioManager?.addListener(playStateListener)
        LogManager.instance.debug("audio trace ,AudioService -> onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            val extras = intent.extras
            // 将动作映射为播放命令
            val cmd = when {
                "com.sollenex.android.AUDIO_STOP" == action -> 0
                "com.sollenex.android.AUDIO_PLAY" == action -> 4
                "com.sollenex.android.AUDIO_PAUSE" == action -> 1
                "com.sollenex.android.AUDIO_PLAY_NEXT" == action -> 6
                // A known action always wins over extras. Only an unknown action, with both a
                // manager and extras present, reads the command from "param_commend", and
                // Bundle.getInt yields 0 when that key is absent.
                audioManager != null && extras != null -> extras.getInt("param_commend")
                else -> 0
            }

            // Only commands 1 to 6 are handled. The stop action maps to 0, so it stops the service
            // here without reaching the manager, and an extras value of 7 does the same.
            if (cmd <= 0 || cmd > 6) {
                stopSelf()
            } else {
                // If the intent carries extras, they are passed on with cmd set in them. A fresh
                // bundle holding cmd is built only when there are none.
                val cmdBundle = (extras ?: Bundle()).apply {
                    putInt("param_commend", cmd)
                }
                // 使用player处理命令
                if (audioManager != null) {
                    audioManager!!.handleCommand(cmdBundle)
                } else {
                    stopSelf()
                }
            }
            LogManager.instance.debug("audio trace ,AudioService -> onStartCommand :$cmd")
        }
        // The restart mode is Service's default. When a restart delivers a null intent, the block
        // above is skipped and no command runs.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before release, so the manager no longer calls back into this
        // service.
        audioManager?.apply {
            removeListener(playStateListener)
            release()
            audioManager = null
        }
        AudioNotifications.cancelNotification()
        AudioQueue.clear()
        LogManager.instance.debug("audio trace ,AudioService -> onDestroy")
    }

    /**
     * Only the notification is removed here; the manager and the queue are left as they are.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        AudioNotifications.cancelNotification()
        LogManager.instance.debug("audio trace ,AudioService -> onTaskRemoved")
    }

    private val playStateListener = object : AudioPlayManager.PlayerListener {
        override fun onPreviousCourse(course: AudioInfo.Course) {
        }

        override fun onNextCourse(course: AudioInfo.Course) {
        }

        override fun onBufferUpdate(status: String?, progress: Int, total: Int, bundle: Bundle?) {
        }

        override fun onProgress(status: String?, progress: Int, total: Int, bundle: Bundle?) {
        }

        override fun onPlayStateChanged(status: String?, cmd: Int, bundle: Bundle?) {
            val intent = Intent(this@AudioService.baseContext, AudioPlayActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT means every state change reuses one
            // PendingIntent that opens AudioPlayActivity.
            val pendingIntent = PendingIntent.getActivity(this@AudioService.baseContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification = AudioNotifications.buildNotification(this@AudioService.baseContext, cmd, pendingIntent,
                    AudioQueue.getCurrentCourse()?.title)
            // Each state change calls startForeground again with the same id, so the shown
            // notification is replaced rather than added. Its title comes from AudioQueue's
            // current course and may be null.
            startForeground(100001, notification)
            LogManager.instance.debug("audio trace ,AudioService -> onPlayStateChanged startForeground")
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
