package com.sollenex.android.base.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image file helpers of the compose screen.
 */
public class ImageUtils {

    /** The bytes of the image file at path; null when it cannot be read. */
    public static ByteArrayOutputStream toByteStream(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }
}
