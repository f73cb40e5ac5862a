/*
 * Plays one video URI onto this TextureView's surface with a MediaPlayer, handing the player the
 * URL that the video cache's proxy server returns for that URI. Public start and pause calls queue
 * messages to a background HandlerThread, whose handleMessage resets, opens, pauses or releases
 * the player while holding a class-wide lock. MediaPlayer listener events update playState and
 * targetState and re-post each event to the optional callback through the main handler. Playback
 * needs both a URI and a surface: onSurfaceTextureAvailable resumes when targetState is 3, and
 * onSurfaceTextureDestroyed releases the player and quits the worker thread. While playing, a
 * main-handler runnable reports progress every second, and each playState change is posted to the
 * callback's onSeekComplete.
 */
package com.sollenex.android.community.timeline.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.sollenex.android.R;
import com.sollenex.general.cache.VideoCacheManager;

import java.io.IOException;
import java.util.UUID;

@TargetApi(14)
public class TextureVideoView extends TextureView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        Handler.Callback,
        TextureView.SurfaceTextureListener {

    /**
     * Message codes handled by handleMessage on the worker thread.
     */
    private static final int MSG_OPEN = 1;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_RESET = 6;
    private static final int MSG_RELEASE = 7;

    private Context context;
    private Surface surface;
    private Uri videoUri;
    private MediaPlayer mediaPlayer;

    /**
     * Created lazily by sendMessage on a new HandlerThread, and replaced when its looper has quit
     * and a send fails.
     */
    private Handler workHandler;
    /**
     * Bound to the looper of the thread that runs init; every callback delivery, off-thread
     * transform update and progress tick runs through it.
     */
    private Handler mainHandler;

    /** Playback state:
     * 0 - Init, 1 - initializing data source, 2 - prepared, can start playback
     * 3 - playing, 4 - paused, 5 - playback complete, -1 - error
     */
    private volatile int playState = 0;

    /** State the player is asked to reach */
    private volatile int targetState = 0;

    /**
     * Stays NONE unless the XML attribute or setScaleType changes it.
     */
    private ScaleType scaleType = ScaleType.NONE;
    private boolean muted;
    /**
     * Optional; each posted runnable checks it again because it may be cleared between posting and
     * delivery.
     */
    private MediaPlayerCallback callback;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without XML attributes the default NONE scale type is kept.
        if (attrs == null) {
            init();
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);

        if (array == null) {
            return;
        }

        // The attribute value is used as a ScaleType ordinal, e.g. 1 selects
        // ScaleType.values()[1].
        int scaleTypeIndex = array.getInt(0, ScaleType.NONE.ordinal());
        array.recycle();
        scaleType = ScaleType.values()[scaleTypeIndex];

        init();
    }

    /**
     * Callbacks for player events, delivered on the main thread
     */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mediaPlayer);
        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);
        void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
        void onCompletion(MediaPlayer mediaPlayer);
        void onSeekComplete(MediaPlayer mediaPlayer, int rc);
        boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);

        boolean onError(MediaPlayer mediaPlayer, int what, int extra);

        /**
         * Callback on progress updated
         * @param currentPosition video progress
         * @param duration video duration
         */
        void onProgress(MediaPlayer mediaPlayer, int currentPosition, int duration);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;

        // Clearing the callback also drops every pending runnable and message on the main handler,
        // including queued events and the progress tick.
        if (callback == null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startHandlerThread() {
        // Each call starts a new, uniquely named thread; this is how a worker whose looper has
        // quit gets replaced.
        HandlerThread thread = new HandlerThread("handler_thread" + UUID.randomUUID());
        thread.start();
        workHandler = new Handler(thread.getLooper(), this);
    }

    public int getCurrentPosition() {
        // Returns 0 unless a player exists and is neither idle (0) nor in error (-1).
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        // State 1 is excluded as well, because the player is still preparing; -1 means the
        // duration is unknown.
        if (isInPlaybackState() && playState != 1) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getVideoHeight() {
        // Zero with no player, which updateVideoTransform treats as no size yet.
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // Reapplies the transform at once with the current video size; with no player the size is
        // 0, so nothing changes until onVideoSizeChanged.
        updateVideoTransform(getVideoWidth(), getVideoHeight());
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    private void updateVideoTransform(int videoWidth, int videoHeight) {

        // A zero dimension means the video size is not known yet, so the current transform is left
        // as it is.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        Size screen = new Size(getWidth(), getHeight());
        Size video = new Size(videoWidth, videoHeight);

        // ScaleManager turns the view size and video size into a Matrix for the scale type; a null
        // result also leaves the transform unchanged.
        final Matrix matrix = new ScaleManager(screen, video).getScaleMatrix(scaleType);

        if (matrix == null) {
            return;
        }

        // setTransform must run on the UI thread; off the main thread, for example from a player
        // listener, the matrix is posted ahead of everything already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTransform(matrix);
        } else {
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    setTransform(matrix);
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Locking on the class serializes player work across all TextureVideoView instances, not
        // only this one.
        synchronized (TextureVideoView.class) {
            switch (msg.what) {
                case MSG_RESET:
                    resetPlayer(true);
                    break;

                case MSG_OPEN:
                    // The target is set to playing before openVideo, whose guard requires target
                    // 3.
                    targetState = 3;
                    openVideo();
                    break;

                case MSG_PAUSE:
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    playState = 4;
                    notifyStateChanged();
                    break;

                case MSG_RELEASE:
                    // Resetting first returns the state to 0, clears the target and stops progress
                    // ticks before the player is handed off.
                    resetPlayer(true);
                    if (mediaPlayer != null) {
                        // Released on the main thread, after the callbacks already posted there
                        // with this player (onPrepared seeks it).
                        final MediaPlayer released = mediaPlayer;
                        mediaPlayer = null;
                        mainHandler.post(released::release);
                    }
                    break;
            }
        }

        // Every message is reported as handled, including unknown codes.
        return true;
    }

    private void init() {
        // In the layout editor no handler or surface listener is set up.
        if (isInEditMode()) {
            return;
        }

        context = getContext();

        playState = 0;
        notifyStateChanged();
        targetState = 0;

        mainHandler = new Handler();
        // Surface lifecycle events create and release the Surface the player draws into and
        // trigger resume or release.
        setSurfaceTextureListener(this);
    }

    /**
     * Returns the player to idle (state 0) and stops progress ticks; true also clears the target,
     * while openVideo passes false so its target of 3 survives the reset.
     */
    private void resetPlayer(boolean isPlaying) {

        if (mediaPlayer == null) {
            return;
        }

        playState = 0;
        notifyStateChanged();
        // reset puts the same MediaPlayer back in the idle state so openVideo can give it a new
        // data source.
        mediaPlayer.reset();

        if (isPlaying) {
            targetState = 0;
        }

        mainHandler.removeCallbacks(progressUpdater);
    }

    private void openVideo() {
        // The surface can be cleared by onSurfaceTextureDestroyed between sending MSG_OPEN and
        // handling it, so both inputs are checked again here.
        if (videoUri == null || surface == null || targetState != 3) {
            return;
        }

        resetPlayer(false);

        try {
            // The player is created once and reused across opens; listeners, audio stream and
            // looping are set only at creation.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(false);
            }

            // The player reads from the proxy URL returned for this URI, not from the URI itself.
            String proxyUrl = VideoCacheManager.Companion.getInstance().getProxyServer(getContext()).getProxyUrl(videoUri.toString());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(context, Uri.parse(proxyUrl));
            // prepareAsync returns at once; onPrepared continues the start when preparation
            // finishes.
            mediaPlayer.prepareAsync();
            mute();

            // State 1 together with target 1 is the exact pair onPrepared requires before it
            // starts playback.
            playState = 1;
            notifyStateChanged();
            targetState = 1;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {

            // Any setup failure puts both states at -1 and reports MEDIA_ERROR_UNKNOWN with extra
            // 0 to the callback on the main thread.
            playState = -1;
            notifyStateChanged();
            targetState = -1;

            if (callback != null) {
                mainHandler.post(() -> notifyError());
            }

        }
    }

    private void notifyError() {
        if (callback != null) {
            callback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the new texture in a Surface for the player; onSurfaceTextureDestroyed releases
        // it.
        this.surface = new Surface(surface);

        // Resumes only when the target is still playing, e.g. after an open was handled while no
        // surface existed.
        if (targetState == 3) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Surface oldSurface = this.surface;
        // Cleared first, so any queued open finds no surface and does nothing.
        this.surface = null;
        pause();
        if (workHandler != null) {
            // quitSafely lets messages already queued, including this release, run before the
            // looper stops; the next sendMessage then starts a new thread.
            sendMessage(MSG_RELEASE);
            workHandler.getLooper().quitSafely();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setVideoPath(String videoPath) {
        setVideoURI(Uri.parse(videoPath));
    }

    public void setVideoURI(Uri videoUri) {
        // Only stores the URI; playback needs a following start().
        this.videoUri = videoUri;
    }

    private void sendMessage(int message) {

        if (workHandler == null) {
            startHandlerThread();
        }

        // sendMessage returns false once the looper has quit, so a new thread is started and the
        // message is sent again.
        if (!workHandler.sendMessage(workHandler.obtainMessage(message))) {
            startHandlerThread();
            workHandler.sendMessage(workHandler.obtainMessage(message));
        }
    }

    public void start() {
        // An active player is reset first; both messages run in order on the same worker, so the
        // open always follows the reset.
        if (isInPlaybackState()) {
            sendMessage(MSG_RESET);
        }

        // With no URI or surface nothing is queued and no target is recorded.
        if (videoUri != null && surface != null) {
            sendMessage(MSG_OPEN);
        }
    }

    public void pause() {
        // Playback is stopped by resetting the player instead of pausing it, so a later start
        // reopens the video from the beginning.
        targetState = 5;

        if (isInPlaybackState()) {
            sendMessage(MSG_RESET);
        }
    }

    public boolean isPlaying() {
        // Preparing (1) and prepared (2) also count as playing, not only state 3.
        return this.playState == 1 || this.playState == 2 || this.playState == 3;
    }

    public void mute() {
        // Has effect only once a player exists; openVideo calls it after every prepareAsync, so
        // opened videos play muted.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
            muted = true;
        }
    }

    private boolean isInPlaybackState() {
        // States 1 through 5 count; idle (0) and error (-1) do not.
        return mediaPlayer != null
                && playState != -1
                && playState != 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playState = 5;
        notifyStateChanged();
        targetState = 5;
        // Rewinds to the beginning; looping is off, so playback stops here with state 5.
        mp.seekTo(0);

        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCompletion(mp);
                    }
                }
            });
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {

        playState = -1;
        notifyStateChanged();
        // Progress ticks stop before the error is reported.
        mainHandler.removeCallbacks(progressUpdater);
        targetState = -1;

        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(mp, what, extra);
                    }
                }
            });
        }

        // True marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Ignores a preparation that no longer matches the open in progress, e.g. one finishing
        // after a reset moved the states away from 1.
        if (targetState != 1 || playState != 1) {
            return;
        }

        playState = 2;
        notifyStateChanged();

        // With state now 2, this holds whenever the player field is set, so preparation leads
        // straight to playback and state 3.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = 3;
            notifyStateChanged();
            targetState = 3;

            scheduleProgressUpdate();
        }

        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPrepared(mp);
                    }
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        // The transform is refitted to the new size before the callback hears of it.
        updateVideoTransform(width, height);

        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onVideoSizeChanged(mp, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBufferingUpdate(mp, percent);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onInfo(mp, what, extra);
                    }
                }
            });
        }
        // Returns true whatever the callback returns, since that result is only produced later on
        // the main thread.
        return true;
    }

    /**
     * Reports progress every second on the main handler while the player is playing; once playback
     * stops it does not reschedule, and only onPrepared starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }

            updateProgress();
            scheduleProgressUpdate();
        }
    };

    private void scheduleProgressUpdate() {
        // Removing first keeps at most one tick pending, so repeated calls never stack timers.
        mainHandler.removeCallbacks(progressUpdater);
        mainHandler.postDelayed(progressUpdater, 1000);
    }

    private void updateProgress() {
        // Position and duration are read at tick time, then delivered in a later main-thread
        // message.
        final int currentPosition = getCurrentPosition();
        final int duration = getDuration();
        if (callback != null && isInPlaybackState()) {
            mainHandler.post(() -> notifyProgress(currentPosition, duration));
        }
    }

    private void notifyProgress(final int currentPosition, final int duration) {
        if (callback != null) {
            callback.onProgress(mediaPlayer, currentPosition, duration);
        }
    }

    private void notifyStateChanged() {
        if (callback != null) {
            mainHandler.post(() -> dispatchStateChanged());
        }
    }

    private void dispatchStateChanged() {
        if (callback != null) {
            // Sends playState in onSeekComplete's rc argument, read at delivery rather than at
            // posting; onPrepared's quick 2-then-3 change can therefore report 3 twice.
            callback.onSeekComplete(mediaPlayer, playState);
        }
    }

    public String getVideoUrl() {
        // Returns the URI as given, not the proxy URL used for playback.
        return videoUri != null ? videoUri.toString() : null;
    }
}
