package com.rensara.framework.utils.ext

import java.io.File
// Imported explicitly so that calls with a single argument reach kotlin.io's writeBytes
// instead of the overload declared in this file.
import kotlin.io.writeBytes

/**
 * Sums file lengths recursively. A null file counts as 0, and directory entries add nothing
 * themselves.
 */
fun File?.getFileSize(): Long {
    if (this == null) return 0
    var size = 0L
    if (this.isDirectory) {
        for (f in this.listFiles()!!) {
            size += f.getFileSize()
        }
    } else {
        size += this.length()
    }
    return size
}

/**
 * @param data 需要被写的数据
 * @param append  追加还是覆盖写
 */
fun File?.writeBytes(data: ByteArray, append: Boolean = false): Boolean {
    // Returns false only for a null file. I/O errors from writing propagate as exceptions.
    if (this == null) {
        return false
    }
    if (append) {
        appendBytes(data)
    } else {
        writeBytes(data)
    }
    return true
}

/**
 * @param data 需要被写的数据
 * @param append  追加还是覆盖写
 * @return 返回是否写成功
 */
fun File?.writeText(data: String, append: Boolean): Boolean {
    if (this == null) {
        return false
    }
    // Always encoded as UTF-8, whatever the platform default charset is.
    val newBytesText = data.toByteArray(Charsets.UTF_8)
    return writeBytes(newBytesText, append)
}

fun File?.deleteRecursively() {
    if (this == null || !this.exists()) return
    // Children go first because deleting a non-empty directory fails.
    if (this.isDirectory) {
        for (child in this.listFiles()!!) child.deleteRecursively()
    }
    this.delete()
}
