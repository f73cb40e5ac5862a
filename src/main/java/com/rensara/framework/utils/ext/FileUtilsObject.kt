package com.rensara.framework.utils.ext

import java.io.File

/**
 * File helpers of the log and cache code, called as FileUtils.x(file); the size, write and
 * delete ones hand on to the File extensions of FileUtils.kt. None of them throws: a failure
 * gives false, 0 or an empty list.
 */
object FileUtils {

    /** Makes dir (and its parents) unless it is already a directory. */
    @JvmStatic
    fun createOrExistsDir(dir: File?): Boolean {
        if (dir == null) return false
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }

    @JvmStatic
    fun deleteFile(file: File?): Boolean {
        if (file == null) return false
        return !file.exists() || (file.isFile && file.delete())
    }

    /** Deletes a directory with everything in it. */
    @JvmStatic
    fun deleteDir(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return deleteRecursively(File(path))
    }

    @JvmStatic
    fun deleteRecursively(file: File?): Boolean {
        file.deleteRecursively()
        return file != null && !file.exists()
    }

    @JvmStatic
    fun getFileLength(file: File?): Long {
        return if (file != null && file.isFile) file.length() else 0L
    }

    /** Bytes of a file, or of all files under a directory. */
    @JvmStatic
    fun getFileSize(file: File?): Long = file.getFileSize()

    /** "a.b" of "/x/a.b.c". */
    @JvmStatic
    fun getFileNameNoExtension(file: File?): String {
        if (file == null) return ""
        val name = file.name
        val dot = name.lastIndexOf('.')
        return if (dot > 0) name.substring(0, dot) else name
    }

    /** The files directly in dir, oldest name first. */
    @JvmStatic
    fun listFilesInDir(dir: File?): MutableList<File> {
        val files = dir?.listFiles()?.filter { it.isFile } ?: return mutableListOf()
        return files.sortedBy { it.name }.toMutableList()
    }

    @JvmStatic
    fun writeText(file: File?, text: String?, append: Boolean): Boolean {
        if (file == null || text == null) return false
        return try {
            file.parentFile?.let { createOrExistsDir(it) }
            file.writeText(text, append)
        } catch (e: java.io.IOException) {
            false
        }
    }
}
