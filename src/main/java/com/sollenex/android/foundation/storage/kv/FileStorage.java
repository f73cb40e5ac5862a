package com.sollenex.android.foundation.storage.kv;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sollenex.android.foundation.util.AppSchedulers;
import com.sollenex.android.foundation.util.FileUtils;

import java.io.File;

/**
 * 基于文件的key value存储实现
 * <p>
 * stores key - value data in files, one file per key
 */
public class FileStorage implements KeyValueStore {

    private final File file;

    /**
     * @param context         context
     * @param fileDirPathName name of the folder under the app's files directory; each key maps to a file in it
     */
    public FileStorage(@NonNull Context context, @NonNull String fileDirPathName) {
        file = new File(context.getFilesDir(), fileDirPathName);
    }

    /**
     * 在主线程调用时放入异步线程写文件,在其他线程调用时直接写文件,故主线程put后立即get可能读不到新值
     */
    @Override
    public void put(@NonNull String key, String value) {
        writeAsync(key, value);
    }

    @Override
    public String get(@NonNull String key, String defaultValue) {
        checkNotMainThread();
        String stringMap = FileUtils.readString(resolveFile(key));
        return stringMap != null ? stringMap : defaultValue;
    }

    private void writeAsync(String key, String value) {
        if (isMainThread()) {
            AppSchedulers.ioWorker.schedule(() -> writeFile(key, value));
        } else {
            FileUtils.writeString(resolveFile(key), value);
        }
    }


    private void writeFile(String key, String value) {
        FileUtils.writeString(resolveFile(key), value);
    }

    private File resolveFile(String key) {
        return new File(file, key);
    }


    private void checkNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("you must read file in non-ui thread!");
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
