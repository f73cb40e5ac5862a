/*
 * Reads an asset's text as UTF-8, with several method names that all end in readAsset, and unpacks
 * tar archives from files. extract checks the first two bytes for gzip and wraps the stream to
 * match. It then writes each entry under the target directory after a canonical-path check.
 * deleteDirectory removes a tree depth-first. Reading text turns IO errors into an empty string,
 * while unpacking passes them on to the caller.
 */
package com.sollenex.android.common.format;

import android.content.Context;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text files shipped in the app's assets (configs, pages), and unpacks the .tar.gz
 * bundles the app downloads (H5 and RN modules).
 */
public class AssetReader {

    /** The asset's text as UTF-8, or "" when the asset is missing or unreadable. */
    public static String readAsset(Context context, String fileName) {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // To callers, a missing asset and a read error look the same: both give an empty
            // string.
            return "";
        }
    }

    public static String read(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public static String readText(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public static String readAsString(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    /**
     * Reads to the end of the stream in 8 KB steps; a zero-length asset gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Unpacks a tar archive (gzip-compressed or not) into the directory, which is made when
     * missing. An entry that would land outside the directory fails the whole unpacking.
     */
    public static void extract(String archivePath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator makes the prefix test exact. With root /data/h5/, an entry
        // ../h5x/a resolves to /data/h5x/a/ and fails the test, where a bare prefix /data/h5 would
        // let it pass.
        String destRoot = dest.getCanonicalPath() + File.separator;
        try (InputStream file = new BufferedInputStream(new FileInputStream(archivePath));
             TarArchiveInputStream tar = new TarArchiveInputStream(maybeGzip(file))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                File target = new File(dest, entry.getName());
                // Canonical paths resolve .. and symbolic links first. Entries written before a
                // rejected one stay on disk.
                if (!(target.getCanonicalPath() + File.separator).startsWith(destRoot)) {
                    throw new IOException("entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // The result of mkdirs is not checked; a failure shows up when a file is later
                    // opened in that directory.
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // tar.read returns only the current entry's bytes and -1 at its end, so this loop
                // copies exactly one entry.
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = tar.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    public static void extractTar(String archivePath, String destDir) throws IOException {
        extract(archivePath, destDir);
    }

    private static InputStream maybeGzip(InputStream in) throws IOException {
        // mark/reset needs a stream that supports marks, which the BufferedInputStream from
        // extract does; reset puts the two peeked bytes back so the tar reader still sees them.
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        // 0x1f 0x8b is the gzip magic number. Anything else, including a file shorter than two
        // bytes (read gives -1), is read as plain tar.
        return b1 == 0x1f && b2 == 0x8b ? new GzipCompressorInputStream(in) : in;
    }

    /** Deletes the directory with everything in it; returns whether it is gone. */
    public static boolean deleteDirectory(File dir) {
        // listFiles gives null when dir isn't a directory or can't be listed; then only dir itself
        // is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Failed child deletes are ignored here; a leftover child makes the final
                    // delete fail.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // Also true when dir did not exist to begin with.
        return dir.delete() || !dir.exists();
    }
}
