/*
 * Builds File objects under the cache directory of App.INSTANCE, making sure a named folder is a
 * directory and a named file is a regular file before returning it.
 */
package com.rensara.framework.storage

import com.rensara.framework.AppContext as App
import java.io.File
import java.io.IOException

class Storage {
    companion object {
        @JvmStatic
        fun getCacheDir() = App.INSTANCE.cacheDir

        @JvmStatic
        fun getFolder(folderName: String): File =
                File(getCacheDir(), folderName).apply {
                    // A plain file with the folder's name is deleted so mkdirs can create the
                    // directory; a missing path is left alone.
                    if (!isDirectory) delete()
                    if (!exists()) mkdirs()
                }

        @JvmStatic
        fun getCacheFile(folderName: String): File = getFolder(folderName)

        @JvmStatic
        fun fileOf(path: String): File = File(path)

        @JvmStatic
        @Throws(IOException::class)
        fun createFile(folderName: String, fileName: String, ext: String = ".cache"): File =
                File(getFolder(folderName).path, fileName + ext).apply {
                    // A directory at this path is deleted first; delete only succeeds when it is
                    // empty.
                    if (!isFile) delete()
                    if (!exists()) createNewFile()
                }
    }
}
