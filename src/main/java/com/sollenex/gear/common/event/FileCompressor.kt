/*
 * Gzips a text file into another file and can delete the source afterwards. Any failure is logged
 * and swallowed, so callers never see an exception.
 */
package com.sollenex.gear.common.event

import com.rensara.framework.log.debug.LogManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.GZIPOutputStream

object FileCompressor {
    @JvmStatic
    fun compressFile(srcFile: File, zipFile: File, delete: Boolean) {
        try {
            GZIPOutputStream(FileOutputStream(zipFile)).bufferedWriter(Charsets.UTF_8)
                .use { out ->
                    val data = FileInputStream(srcFile).bufferedReader(Charsets.UTF_8).use { it.readText() }
                    out.write(data)
                }
            // Deletion is reached only after the gzip writer has closed without error.
            if (delete) {
                srcFile.delete()
            }
        } catch (e: Exception) {
            LogManager.instance.error(e)
        }
    }
}
