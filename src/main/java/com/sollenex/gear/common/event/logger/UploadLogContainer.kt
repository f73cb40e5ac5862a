/*
 * Pairs a source log file with the gzip archive built from it by getUploadContainers.
 */
package com.sollenex.gear.common.event.logger

import java.io.File

data class UploadLogContainer(var srcFile: File, var gzipFile: File) {

    override fun toString(): String {
        return "UploadLogContainer(srcFile=$srcFile, gzipFile=$gzipFile)"
    }

}
