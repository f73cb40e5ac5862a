/*
 * Gzips one file into another through text streams and returns true on success. Any exception is
 * logged and gives false.
 */
package com.sollenex.android.event

import com.rensara.framework.log.debug.LogManager
import java.io.File
import java.io.FileOutputStream
import java.util.zip.GZIPOutputStream

object LogGzipper {
    @JvmStatic
    fun compress(srcFile: File, zipFile: File): Boolean {
        return try {
            GZIPOutputStream(
                FileOutputStream(zipFile)
            ).bufferedWriter().use { out ->
                out.write(srcFile.inputStream().bufferedReader().use { input ->
                    input.readText()
                })
            }
            true
        } catch (e: Exception) {
            LogManager.error(e)
            false
        }
    }
}
