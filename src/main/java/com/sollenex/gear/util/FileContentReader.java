/*
 * Reads a whole file into memory as bytes or as text, returning null instead of throwing when the
 * file is missing or reading fails. The string readers all go through readBytes. readBytes checks
 * existence with FileSystemHelper.fileExists and copies the stream in chunks into a growing byte
 * buffer. When given a listener, it reports the fraction read after each chunk. Errors are printed
 * and swallowed, so callers see only null, or an empty string for an unsupported encoding.
 */
package com.sollenex.gear.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class FileContentReader {
    /**
     * Serves as both the BufferedInputStream's internal buffer size and the chunk size for each
     * read: 512 * 1024 = 524,288 bytes.
     */
    private static int bufferSize = 512 * 1024;

    /**
     * A blank path makes toFile return null, and readBytes turns that into a null result, so a
     * blank path and a missing file look the same to callers.
     */
    public static String readStringFromPath(String path) {
        File file = FileSystemHelper.toFile(path);
        return readString(file, null);
    }

    public static String readString(File file) {
        return readString(file, null);
    }

    public static String readString(File file, String encoding) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }

        // A null or blank encoding decodes the bytes with the platform default charset.
        if (TextFormatter.isBlank(encoding)) {
            return new String(bytes);
        }
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after an unsupported encoding name; the result is empty text, unlike the
        // null returned for a missing or unreadable file.
        return "";
    }

    public static byte[] readBytes(File file) {
        return readBytes(file, null);
    }

    public interface ProgressListener {
        void onProgress(double progress);
    }

    public static byte[] readBytes(File file, ProgressListener progressListener) {
        if (!FileSystemHelper.fileExists(file)) {
            return null;
        }

        try {
            // fileExists can also succeed through a content-resolver probe, but FileInputStream
            // needs a real filesystem path, so such a file throws FileNotFoundException here and
            // the method returns null.
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file), bufferSize);
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                int byteReads;
                byte[] buf = new byte[bufferSize];

                if (progressListener == null) {
                    while ((byteReads = inputStream.read(buf, 0, bufferSize)) != -1) {
                        outputStream.write(buf, 0, byteReads);
                    }

                } else {
                    // available() is sampled once, before reading, and used as the denominator.
                    // For a 1,048,576-byte file read in two full chunks, the listener sees 0, 0.5
                    // and 1.0. An empty file never enters the loop, so only 0 is reported.
                    double available = inputStream.available();
                    progressListener.onProgress(0);
                    int fileLength = 0;
                    while ((byteReads = inputStream.read(buf, 0, bufferSize)) != -1) {
                        outputStream.write(buf, 0, byteReads);
                        fileLength += byteReads;
                        progressListener.onProgress(fileLength / available);
                    }
                }

                // The finally block still closes both streams before this array reaches the
                // caller.
                return outputStream.toByteArray();
            } catch (IOException e) {
                // An I/O error mid-read is printed; after the finally block closes the streams,
                // control falls through to the final return null.
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
