/*
 * Builds RSA keys for the encryptor and decryptor. It parses an X.509 SubjectPublicKeyInfo
 * encoding into a public key, or generates a fresh key pair of a given bit length.
 */
package com.zalrino.message.rsa;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public abstract class RsaKeys {

    public static Key publicKeyFromBytes(byte[] bytes)  throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Throws InvalidKeySpecException if the bytes are not a valid X.509 public key encoding.
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
        return publicKey;
    }

    public static KeyPair generateKeyPair(int keyLength) throws GeneralSecurityException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // keyLength is in bits and must match the keySize or keyLen later passed to the encryptor
        // and decryptor.
        keyGen.initialize(keyLength);
        return keyGen.generateKeyPair();
    }
}
