package com.sollenex.android.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.Observable;

/**
 * Keeps fetched resources on disk; observers hear when one arrives. Its folder is on the shared
 * storage, or in the app's cache folder.
 */
public class RemoteResourceManager extends Observable {
    private final File dir;

    /**
     * A folder of that name on the shared storage; IllegalStateException when the storage is not
     * mounted or the folder cannot be made.
     */
    public RemoteResourceManager(String cacheName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IllegalStateException("external storage not mounted");
        }
        this.dir = new File(Environment.getExternalStorageDirectory(), "snowball/" + cacheName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
    }

    public RemoteResourceManager(ContextCacheDir cacheDir) {
        this.dir = cacheDir.getDir();
    }

    private final ExecutorService fetcher = Executors.newFixedThreadPool(2);
    private final Set<String> fetching = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The file a resource is kept in: its url, encoded, is the file name.
     */
    private File file(String encodedUrl) {
        return new File(dir, encodedUrl);
    }

    /**
     * The kept copy of the resource of this encoded url; FileNotFoundException when there is none.
     */
    public InputStream getInputStream(String encodedUrl) throws IOException {
        return new FileInputStream(file(encodedUrl));
    }

    public InputStream getInputStream(Uri uri) throws IOException {
        return getInputStream(Uri.encode(uri.toString()));
    }

    public boolean exists(Uri uri) {
        return file(Uri.encode(uri.toString())).isFile();
    }

    /**
     * Drops the kept copy, so the next fetch downloads it again.
     */
    public void evict(Uri uri) {
        file(Uri.encode(uri.toString())).delete();
    }

    /**
     * Downloads the resource in the background and keeps it; the observers are told (with the
     * uri) once it is there. A resource already being fetched is not fetched twice.
     */
    public void fetch(final Uri uri) {
        final String key = Uri.encode(uri.toString());
        if (!fetching.add(key)) {
            return;
        }
        fetcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(uri.toString(), file(key));
                    setChanged();
                    notifyObservers(uri);
                } catch (IOException e) {
                    ErrorHandler.handleException(null, e);
                } finally {
                    fetching.remove(key);
                }
            }
        });
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20 * 1000);
        connection.setReadTimeout(20 * 1000);
        File part = new File(target.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot keep " + target);
        }
    }
}
