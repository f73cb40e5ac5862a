/*
 * Encrypts data with RSA and PKCS#1 padding by splitting it into blocks that fit one key-sized
 * operation, then concatenates the ciphertext blocks. An empty input yields an empty array.
 */
package com.zalrino.message.rsa;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

public class RsaEncryptor {
    public static byte[] encrypt(byte[] data, Key publicKey, final int keySize)throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // PKCS#1 v1.5 padding needs 11 bytes per block, so a 2048-bit key carries 245 plaintext
        // bytes. For example, 500 bytes become chunks of 245, 245 and 10, giving three 256-byte
        // ciphertext blocks.
        int block = keySize / 8 - 11;
        int offset = 0;
        int index = 0;
        while (data.length - offset > 0) {
            byte[] outBytes;

            if (data.length - offset > block) {
                outBytes = cipher.doFinal(data, offset, block);
            } else {
                outBytes = cipher.doFinal(data, offset, data.length - offset);
            }
            bout.write(outBytes, 0, outBytes.length);
            index++;
            // Chunks are contiguous, so the decryptor can split the output back on key-size
            // boundaries.
            offset = index * block;
        }
        return bout.toByteArray();
    }
}
