/*
 * Shows short toasts from any thread, turns errors into text for the user, and runs one microphone
 * recording at a time. Every toast ends in show(String), which posts to the main looper when
 * called from another thread. All the error aliases end in showError(error, withTiming), which
 * logs first and then toasts the text from getErrorMessage. Recording state is the static recorder
 * and recordingFile pair, used only by the synchronized start and stop methods: a second start
 * fails until a stop has run.
 */
package com.sollenex.android.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Toasts for messages and errors (an error becomes the text the user should read), and the short
 * audio recording the web pages ask for.
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";
    /**
     * Bound to the main looper, so toasts from worker threads and delayed stops run on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Id of the last message notification posted; the chat screen cancels it when it shows that talk. */
    public static final AtomicInteger lastNotificationId = new AtomicInteger();

    /**
     * Non-null exactly while a recording runs: it is set only after start succeeds and cleared in
     * stopRecording's finally.
     */
    private static MediaRecorder recorder;
    /**
     * File of the current or last recording; stopRecording returns it, or deletes it when stopping
     * fails.
     */
    private static File recordingFile;

    protected ToastUtils() {
    }

    private static Context context() {
        return AppEngine.getInstance().getContext();
    }

    // ---- plain messages ----

    public static void show(int resId) {
        show(context().getString(resId));
    }

    public static void show(String message) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A toast is made on the main thread; from any other thread it is posted to MAIN instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context(), message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(context(), message, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(Throwable error) {
        showError(error);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    // ---- errors ----

    /**
     * The text for an error: the server's description for an API error, a fixed text for a
     * network, timeout or SSL failure, and a general text otherwise.
     */
    public static String getErrorMessage(Throwable error) {
        Context c = context();
        if (error instanceof SNBFApiError) {
            String description = ((SNBFApiError) error).getErrorDescription();
            // An API error without a description gets the general unknown-error text rather than
            // an empty toast.
            return TextUtils.isEmpty(description) ? c.getString(R.string.base_error_unknown) : description;
        }
        if (error instanceof SNBFSSLHandshakeException) {
            return c.getString(R.string.base_error_ssl);
        }
        if (error instanceof SNBFTimeoutException) {
            return c.getString(R.string.base_error_timeout);
        }
        if (error instanceof SNBFNetworkException) {
            return c.getString(R.string.base_error_network);
        }
        return c.getString(R.string.base_error_unknown);
    }

    public static void showError(Throwable error) {
        showError(error, false);
    }

    /**
     * withTiming: also toast timeouts and network failures; without it they are only logged.
     */
    public static void showError(Throwable error, boolean withTiming) {
        logError(error);
        // Example: showError(timeout) only logs, while showError(timeout, true) also toasts the
        // timeout text. SSL failures and API errors are toasted either way.
        if (!withTiming && (error instanceof SNBFTimeoutException || error instanceof SNBFNetworkException)) {
            return;
        }
        show(getErrorMessage(error));
    }

    public static void showErrorMessage(Throwable error, boolean withTiming) {
        showError(error, withTiming);
    }

    public static void showErrorTip(Throwable error, boolean withTiming) {
        showError(error, withTiming);
    }

    public static void showErrorToast(Throwable error) {
        showError(error);
    }

    public static void showException(Throwable error) {
        showError(error);
    }

    public static void handleError(Throwable error) {
        showError(error);
    }

    public static void handleException(Throwable error) {
        showError(error);
    }

    public static void reportError(Throwable error) {
        showError(error);
    }

    public static void logError(Throwable error) {
        Logger.error(TAG, String.valueOf(error), error);
    }

    public static void logException(Throwable error) {
        logError(error);
    }

    // ---- recording ----

    public static void requestRecordingPermission(Activity activity, int requestCode) {
        // Asks only when the permission is missing; Android reports the answer to the activity
        // with requestCode.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        }
    }

    /**
     * Records from the microphone into outputPath, or into the cache as "<bid>.m4a" when it is
     * null. Nothing is recorded without the RECORD_AUDIO permission or while a recording runs.
     */
    public static synchronized boolean startRecording(Activity activity, String outputPath, String bid, String logo,
                                                      int requestCode, boolean withAudio, boolean withVideo) {
        // A running recording is never replaced; stopRecording must run first.
        if (recorder != null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The request does not wait for the user's answer, so the caller must call
            // startRecording again once it is granted.
            requestRecordingPermission(activity, requestCode);
            return false;
        }
        // Example: with outputPath null and bid "42" the file is cacheDir/42.m4a; with an empty
        // bid it is record.m4a.
        recordingFile = outputPath != null ? new File(outputPath)
                : new File(activity.getCacheDir(), (TextUtils.isEmpty(bid) ? "record" : bid) + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            // MediaRecorder needs this order (source, format, encoder, file, prepare, start); a
            // wrong state throws a RuntimeException, which is caught below.
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(recordingFile.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "startRecording", e);
            // The failed recorder is released and recorder stays null, so a later start can try
            // again.
            r.release();
            return false;
        }
        recorder = r;
        return true;
    }

    public static void stopRecordingAfter(Activity activity, int requestCode, long delayMillis) {
        // Runs stopRecording on the main thread after delayMillis; if no recording runs by then,
        // it does nothing.
        MAIN.postDelayed(ToastUtils::stopRecording, delayMillis);
    }

    /**
     * Stops the running recording; returns its file, or null when none ran or it could not be stopped.
     */
    public static synchronized File stopRecording() {
        if (recorder == null) {
            return null;
        }
        try {
            // stop throws a RuntimeException when no valid data was recorded, for example when it
            // is called right after start; the partial file is then deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            Logger.error(TAG, "stopRecording", e);
            recordingFile.delete();
            return null;
        } finally {
            // Runs on both paths, so the recorder is released and a new recording can start.
            recorder.release();
            recorder = null;
        }
        return recordingFile;
    }
}
