/*
 * Writes a small gzip-compressed tar into a JUnit temporary folder with Commons Compress, laid out
 * like a bundle packed from its own directory. AssetReader.extract then unpacks it into a
 * directory that does not exist yet, and the page is read back from there.
 */
package com.sollenex.android.common.format;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A downloaded .tar.gz bundle is unpacked into its directory. */
public class AssetReaderTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unpacksABundlePackedFromItsOwnDirectory() throws Exception {
        // "tar czf bundle.tgz ." names the directory itself first: "./", then "./index.html"
        File bundle = folder.newFile("bundle.tgz");
        // setSize below must equal these bytes, or Commons Compress refuses to close the entry.
        byte[] page = "<html/>".getBytes(StandardCharsets.UTF_8);
        // try-with-resources closes the tar and gzip streams, writing their trailers before
        // extract reads the file.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(bundle)))) {
            // The directory entry comes first and has no data, as tar writes it.
            tar.putArchiveEntry(new TarArchiveEntry("./"));
            tar.closeArchiveEntry();
            TarArchiveEntry entry = new TarArchiveEntry("./index.html");
            entry.setSize(page.length);
            tar.putArchiveEntry(entry);
            tar.write(page);
            tar.closeArchiveEntry();
        }
        File dest = new File(folder.getRoot(), "module");

        AssetReader.extract(bundle.getPath(), dest.getPath());

        // The "./" prefix resolves inside dest, so the page lands at dest/index.html with its text
        // unchanged.
        assertEquals("<html/>", new String(Files.readAllBytes(new File(dest, "index.html").toPath()), StandardCharsets.UTF_8));
    }
}
