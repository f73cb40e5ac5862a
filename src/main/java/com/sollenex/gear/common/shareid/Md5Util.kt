/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex. A null or empty input gives
 * "", and a logged failure also gives "".
 */
package com.sollenex.gear.common.shareid

import android.text.TextUtils

import com.rensara.framework.log.debug.LogManager

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Util {

    @JvmStatic
    fun md5(s: String?): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        var result = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            // A fixed charset makes the same text produce the same hash on every device.
            digest.update(s!!.toByteArray(Charset.forName("UTF-8")))
            val messageDigest = digest.digest()
            result = toHex(messageDigest)
        } catch (e: NoSuchAlgorithmException) {
            LogManager.error("MD5 NoSuchAlgorithmException", e)
        } catch (e: UnsupportedEncodingException) {
            LogManager.error("to md5 string not support UTF-8 to bytes", e)
        }
        return result
    }

    private fun toHex(bytes: ByteArray?): String {
        val sb = StringBuilder("")
        if (bytes != null && bytes.isNotEmpty()) {
            for (b in bytes) {
                // Masking with 0xFF maps a signed byte to 0..255. For example, byte -16 gives
                // "f0", and byte 10 gives "a", which is padded to "0a" below. The 16-byte digest
                // therefore always becomes 32 characters.
                var tmp = Integer.toHexString(b.toInt() and 0xFF)
                if (tmp.length < 2) {
                    sb.append(0)
                }
                sb.append(tmp)
            }
            return sb.toString()
        }
        return ""
    }
}
