/*
 * Declares native encrypt and decrypt routines backed by the fundcipher library, which is loaded
 * at class initialization; a load failure is only printed.
 */
package com.sollenex.fund.djbasiclib.utils.cypher;

public class Cipher {
    static {
        try {
            System.loadLibrary("fundcipher");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public native int encrypt(Object context, byte[] key, byte[] block, int offset, int len);

    public native int decrypt(Object context, byte[] key, byte[] salt, int offset, int len);

}
