package com.sollenex.gear.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the H5 module store: make, delete, copy and list files and folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its folders when missing; true when the file exists afterwards.
     */
    public static boolean createFile(File file) {
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !mkdirs(parent)) {
            return false;
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies what the folder from holds into the folder to, replacing files of the same name.
     */
    public static boolean copyDirectory(File from, File to) {
        File[] children = from.listFiles();
        if (children == null || !mkdirs(to)) {
            return false;
        }
        boolean result = true;
        for (File child : children) {
            File target = new File(to, child.getName());
            result &= child.isDirectory() ? copyDirectory(child, target) : copyFile(child, target);
        }
        return result;
    }

    static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Offers each entry under dir to the filter; a folder the filter does not take is walked into
     * when recursive is set. The filter does the work of the entries it takes.
     */
    public static void copyFiltered(File dir, FileFilter filter, boolean recursive) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!filter.accept(child) && recursive && child.isDirectory()) {
                copyFiltered(child, filter, true);
            }
        }
    }

    /**
     * The files under dir (with those of its sub-folders when recursive is set); null when dir
     * cannot be listed.
     */
    public static List<File> listAllFiles(File dir, boolean recursive) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) {
                    files.addAll(listAllFiles(child, true));
                }
            } else {
                files.add(child);
            }
        }
        return files;
    }
}
