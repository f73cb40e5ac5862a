/*
 * Encrypts and decrypts short strings with an RSA key pair that the Android KeyStore holds under a
 * caller-chosen alias. One shared instance holds the loaded KeyStore. init loads it and, from API
 * 18, createKeyIfAbsent generates the pair the first time an alias is seen. On API 18 and later,
 * encrypt and decrypt call init themselves before each use; encryption uses the public key from
 * the alias's certificate, and decryption uses its private key. Ciphertext travels as Base64 text,
 * and decrypt expects encrypt's output for the same alias.
 */
package com.sollenex.xueying.trade.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class RsaKeyStoreHelper {

    static RsaKeyStoreHelper instance;
    KeyStore keyStore;

    public static Boolean keyStoreEnabled = true;

    /**
     * Holds the alias from the most recent init; encrypt and decrypt use their own argument
     * instead.
     */
    public String alias = "";

    /**
     * 单例
     *
     * @return 本类
     */
    public static RsaKeyStoreHelper getInstance() {

        // Double-checked creation: the lock is taken only while no instance exists, and the inner
        // check stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (RsaKeyStoreHelper.class) {
                if (instance == null) {
                    instance = new RsaKeyStoreHelper();
                }
            }
        }

        return instance;
    }

    public void init(String _alias, Context context) throws Exception {
        this.alias = _alias;

        // load(null) is needed before the AndroidKeyStore can be queried. It takes no stream
        // because the keys live in the system keystore.
        keyStore = KeyStore.getInstance("AndroidKeyStore");

        keyStore.load(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createKeyIfAbsent(_alias, context);
        }
    }


    private void createKeyIfAbsent(String _alias, Context context) throws Exception {

        // An empty alias creates nothing, so later lookups for it find no entry.
        if ("".equals(_alias)) {
            return;
        }

        // Check if Private and Public already keys exist under "alias" key name
        if (!keyStore.containsAlias(_alias)) {
            // The self-signed certificate is valid for one year from now and has serial number 1.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            KeyPairGeneratorSpec spec = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(_alias)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
            }

            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                generator.initialize(spec);
            }
            // Generating through the AndroidKeyStore provider stores the pair under the alias, so
            // the returned KeyPair is not needed.
            generator.generateKeyPair();
        }
    }

    /**
     * 用android ks加密, algorithm=RSA,transform=ECB
     */
    public String encrypt(String input, String _alias, Context context) throws Exception {
        // An empty alias or input returns an empty string without touching the keystore.
        if ("".equals(_alias) || "".equals(input)) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Runs init on every call, so the keystore is reloaded and a key is created if this
            // alias is new.
            init(_alias, context);
        }

        byte[] encrypted = null;

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(_alias, null);

            if (input.isEmpty()) {
                return "";
            }
            // PKCS#1 v1.5 with ECB encrypts a single block, so the UTF-8 input must be at most the
            // key's modulus length minus 11 bytes.
            Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inCipher);
            cipherOutputStream.write(input.getBytes("UTF-8"));
            // Closing the stream runs doFinal, which produces the ciphertext; before close the
            // output stays empty.
            cipherOutputStream.close();

            encrypted = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged and then rethrown to the caller.
            throw e;
        }

        // Base64.DEFAULT output contains line breaks, and decrypt decodes with the same flag.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * 用android ks解密, algorithm=RSA,transform=ECB
     */
    public String decrypt(String cipherText, String _alias, Context context) throws Exception {
        if ("".equals(_alias) || "".equals(cipherText)) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            init(_alias, context);
        }

        String text = "";
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(_alias, null);

            Cipher outCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            outCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            // Reads the plaintext one byte at a time into a list, then copies it into an array for
            // UTF-8 decoding.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), outCipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            text = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            // Here failures are logged and yield an empty string instead of an exception, so an
            // empty result can mean empty input or a failed decryption.
            e.printStackTrace();
        }
        return text;
    }
}
