/*
 * Formats one byte as two lowercase hex digits; -1 gives "ff".
 */
package com.rensara.framework.utils.ext

object ByteHexFormat : (Byte) -> String {

    override fun invoke(byte: Byte): String {
        return String.format("%02x", byte);
    }
}
