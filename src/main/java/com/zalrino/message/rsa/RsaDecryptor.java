/*
 * Decrypts RSA data with PKCS#1 padding one ciphertext block at a time and concatenates the
 * plaintext pieces. An empty input skips the loop and yields an empty array.
 */
package com.zalrino.message.rsa;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

public class RsaDecryptor {

    public static byte[] decrypt(byte[] data, Key key, int keyLen) throws GeneralSecurityException{
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Each ciphertext block is the key size in bytes: a 2048-bit key gives 256-byte blocks, so
        // 512 input bytes take two doFinal calls.
        int maxBlock = keyLen/8;
        int offSet = 0;
        byte[] buf;
        int i = 0;
        while (data.length - offSet > 0) {
            if (data.length - offSet > maxBlock) {
                buf = cipher.doFinal(data, offSet, maxBlock);
            } else {
                buf = cipher.doFinal(data, offSet, data.length - offSet);
            }
            bos.write(buf, 0, buf.length);
            i++;
            // The offset is recomputed from the block count rather than added to, giving 0, 256,
            // 512 for a 2048-bit key.
            offSet = i * maxBlock;
        }
        return bos.toByteArray();
    }
}
