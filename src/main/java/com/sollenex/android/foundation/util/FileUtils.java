/*
 * Static helpers that read and write whole files as strings or bytes, and that create, delete and
 * list files. Writes first go through ensureFile, which makes any missing parent directories and
 * then the file itself. Reads go through readBytes and readStream, which pull the whole file into
 * memory in 512 KiB chunks. Failures are printed as stack traces and come back as false, null or
 * an empty string instead of being thrown.
 */
package com.sollenex.android.foundation.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class FileUtils {


    /**
     * Chunk size for readStream: 512 × 1024 = 524288 bytes, with one buffer of that size allocated
     * on each read.
     */
    private static int bufferSize = 512 * 1024;

    /**
     * 写文件
     *
     * @param f 文件对象
     * @param content  文件内容
     */
    public static boolean writeString(File f, String content) {
        // Passing false for append replaces any existing content.
        return writeString(f, content, false);
    }

    /**
     * 写文件
     *
     * @param f 文件对象
     * @param content  文件内容
     * @param append  续写标志
     */
    public static boolean writeString(File f, String content, boolean append) {
        // Only null is refused here, so empty content still creates the file or cuts it to zero
        // length.
        if (f == null || content == null) {
            return false;
        }

        // Fails when the path is an existing directory or when its parent directories cannot be
        // made.
        if (!ensureFile(f)) {
            return false;
        }

        boolean success = true;
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(f, append));
            writer.write(content);
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } finally {
            // The writer is closed whether or not write succeeded, and closing it also flushes the
            // buffered text to the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * 读文件
     *
     * @param f 文件对象
     * @return 文件内容字符串
     */
    public static String readString(File f) {
        return readString(f, null);
    }

    /**
     * 读文件
     *
     * @param f    文件对象
     * @param encoding 字符集
     * @return 文件内容字符串
     */
    public static String readString(File f, String encoding) {
        byte[] data = readBytes(f);
        if (data == null) {
            return null;
        }

        // A null or whitespace-only name selects the platform default charset.
        if (isBlank(encoding)) {
            return new String(data);
        }

        // An unknown charset name gives an empty string rather than null, so a caller can tell it
        // apart from a missing file, which gives null.
        try {
            return new String(data, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读文件
     *
     * @param file 文件对象
     * @return 文件内容字符数组
     */
    public static byte[] readBytes(File file) {
        // A null or missing file gives null. A directory passes this check, but then
        // FileInputStream throws and null is still returned.
        if (!fileExists(file)) {
            return null;
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }







    /**
     * Creates the file and any missing parent directories; true when the file exists afterwards.
     */
    public static boolean createFile(File f) {
        return ensureFile(f);
    }

    /**
     * Deletes a file, or a directory with everything in it; true when nothing is left.
     */
    public static boolean deleteFile(File f) {
        // Nothing to delete counts as success, so deleting the same path twice returns true both
        // times.
        if (f == null || !f.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so only directories recurse. The results for
        // each child are ignored, and the final delete fails if any child is left.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return f.delete();
    }

    public static boolean delete(File f) {
        return deleteFile(f);
    }

    /**
     * The entries of a directory, or null when it is not a readable directory.
     */
    public static File[] listFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        return dir.listFiles();
    }

    /**
     * An existing path succeeds only if it is a regular file. Otherwise the parents are made
     * first. Example: for a/b/c.txt with no a, mkdirs makes a/b and then createNewFile makes
     * c.txt.
     */
    private static boolean ensureFile(File f) {
        if (f == null) {
            return false;
        }

        if (f.exists()) {
            return f.isFile();
        }

        // A bare relative name such as new File("x.txt") has a null parent, so it fails here.
        if (!ensureDirectory(f.getParentFile())) {
            return false;
        }

        try {
            return f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }

        // mkdirs creates every missing level, while an existing non-directory at this path fails.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    private static boolean isBlank(String cs) {
        if (cs == null) {
            return true;
        }
        int strLen = cs.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads until read returns -1, copying only bytesRead bytes each time so that a short last
     * chunk adds no stale data. The stream is closed here, so the caller gives up ownership of it.
     */
    private static byte[] readStream(InputStream is) {
        if (is == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] b = new byte[bufferSize];
            int bytesRead;
            while ((bytesRead = is.read(b, 0, bufferSize)) != -1) {
                baos.write(b, 0, bytesRead);
            }

            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
