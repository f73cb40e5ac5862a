/*
 * Exercises CacheDirectories on the Robolectric application's storage. A named directory is
 * created, and a text file written into it reads back unchanged, then reads as null once the
 * directory is deleted. Zips built by the zip helper are unpacked into an "h5module" directory,
 * including entries in subdirectories and entries prefixed with "./". An entry starting with "../"
 * makes unzip return false, and nothing is written beside the directory. A missing asset reads as
 * null.
 */
package com.sollenex.fund.djbasiclib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The fund module's cache directories: text files kept there and zips unpacked into them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheDirectoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate entry name and content, so ("index.html", "<html/>") makes one entry;
     * content is written as UTF-8, and the archive is always module.zip in the cache dir.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File zip = new File(context.getCacheDir(), "module.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void writesReadsAndDeletesATextFileInANamedDirectory() {
        File dir = CacheDirectories.getDir(context, "dj_productinfo");
        assertTrue(dir.isDirectory());
        File file = new File(dir, "1500000000");
        assertTrue(CacheDirectories.writeFile(file, "{\"timestamp\":1500000000}"));
        assertEquals("{\"timestamp\":1500000000}", CacheDirectories.readFile(file));

        // Deleting the directory takes the file with it, so the later read returns null instead of
        // the old text.
        assertTrue(CacheDirectories.deleteFile(dir));
        assertFalse(dir.exists());
        assertNull(CacheDirectories.readFile(file));
    }

    @Test
    public void unpacksAZipWithItsSubdirectories() throws Exception {
        File dest = CacheDirectories.getDirectory(context, "h5module");
        // The "js/app.js" entry requires the js subdirectory to be created during unpacking.
        assertTrue(CacheDirectories.unzip(zip("index.html", "<html/>", "js/app.js", "var a;"), dest.getAbsolutePath()));
        assertEquals("<html/>", CacheDirectories.readFile(new File(dest, "index.html")));
        assertEquals("var a;", CacheDirectories.readFile(new File(dest, "js/app.js")));
    }

    @Test
    public void unpacksAZipPackedFromItsOwnDirectory() throws Exception {
        File dest = CacheDirectories.getDirectory(context, "h5module");
        // "./" with empty content is a directory entry, and "./index.html" lands directly in dest.
        assertTrue(CacheDirectories.unzip(zip("./", "", "./index.html", "<html/>"), dest.getAbsolutePath()));
        assertEquals("<html/>", CacheDirectories.readFile(new File(dest, "index.html")));
    }

    @Test
    public void refusesAZipEntryThatWouldLeaveTheDirectory() throws Exception {
        File dest = CacheDirectories.getDirectory(context, "h5module");
        assertFalse(CacheDirectories.unzip(zip("../outside.txt", "x"), dest.getAbsolutePath()));
        // That entry would resolve into dest's parent, and no file may appear there after unzip
        // refuses it.
        assertFalse(new File(dest.getParentFile(), "outside.txt").exists());
    }

    @Test
    public void aMissingAssetReadsAsNull() {
        assertNull(CacheDirectories.readAsset(context, "no_such_asset.json"));
    }
}
