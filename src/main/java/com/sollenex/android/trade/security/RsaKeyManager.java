/*
 * Wraps an RSA key pair kept in the Android KeyStore under an alias, and turns text into Base64
 * ciphertext and back. getInstance returns one shared instance. initKeyStore loads the store and
 * creates the key pair the first time an alias is used. On API 18 and up, encryptText and
 * decryptText call it themselves, so no separate init is needed before them. Encryption uses the
 * certificate's public key and decryption the private key, both with RSA/ECB/PKCS1Padding.
 */
package com.sollenex.android.trade.security;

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

public class RsaKeyManager {
    /**
     * FingerprintHelper2.initSoter sets this false when key store setup fails; nothing in this
     * class reads it.
     */
    public static Boolean enabled = true;
    static RsaKeyManager instance = null;
    KeyStore keyStore;
    /**
     * Holds the alias from the latest initKeyStore call; encryptText and decryptText use their own
     * myAlias argument instead.
     */
    public String alias = "";

    /**
     * 获取单例
     * @return 单例
     */
    public static RsaKeyManager getInstance(){
        if(instance == null) {
            synchronized (RsaKeyManager.class) {
                if(instance == null) {
                    instance = new RsaKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 keyStore
     * @param aliasStr 密钥别名
     * @param mContext 上下文
     * @throws Exception 所有异常抛出
     */
    public void initKeyStore(String aliasStr,Context mContext) throws Exception{
        alias = aliasStr;
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createKeyPair(aliasStr, mContext);
        }
    }

    /**
     * 生成key
     * @param myAlias 密钥别名
     * @param context 上下文
     * @throws Exception 所有异常抛出
     */
    private void createKeyPair(String myAlias,Context context) throws Exception {
        // An empty alias is skipped, and an alias already in the store is left alone, so an
        // existing pair is reused as is.
        if(!"".equals(myAlias) && !keyStore.containsAlias(myAlias)) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // The self-signed certificate runs from now to one year later, with serial number 1.
            endDate.add(Calendar.YEAR,1);

            KeyPairGeneratorSpec spec = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(myAlias)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(startDate.getTime()).setEndDate(endDate.getTime())
                        .build();
            }
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // The same check as above, so spec is non-null whenever it is used here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                keyPairGenerator.initialize(spec);
            }
            keyPairGenerator.generateKeyPair();
        }
    }

    /**
     * 加密
     * @param text 明文
     * @param myAlias 密钥别名
     * @param context 上下文
     * @return 密文
     * @throws Exception 所有异常抛出
     */
    public String encryptText(final String text,String myAlias,Context context) throws Exception{
        // An empty alias or text returns "" before the key store is touched.
        if("".equals(myAlias) || "".equals(text)){
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Calling initKeyStore again reloads the store and creates the pair if this alias is
            // new; it also overwrites the alias field.
            initKeyStore(myAlias,context);
        }
        byte[] encryptedBytes = null;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry;
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(myAlias,null);

            if(text.isEmpty()){
                return "";
            }

            Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream,inCipher);
            cipherOutputStream.write(text.getBytes("UTF-8"));
            // RSA emits output only in the cipher's final step, which close() triggers. Reading
            // the buffer before close would give no ciphertext. The input must fit in one PKCS#1
            // block (key bytes minus 11), or the error is rethrown.
            cipherOutputStream.close();

            encryptedBytes = outputStream.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        // Base64.DEFAULT inserts line breaks in longer output, and decryptText decodes with the
        // same flag.
        return Base64.encodeToString(encryptedBytes,Base64.DEFAULT);
    }

    /**
     *  解密
     * @param encryptText 密文
     * @param myAlias 密钥别名
     * @param context 上下文
     * @return 明文
     * @throws Exception 所有异常抛出
     */
    public String decryptText(String encryptText, String myAlias,Context context) throws Exception {
        String plainText =  "";
        // An empty alias or ciphertext returns "" at once.
        if("".equals(myAlias) || "".equals(encryptText)){
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initKeyStore(myAlias,context);
        }
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry;
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(myAlias,null);

            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptText, Base64.DEFAULT)), output);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads one byte at a time into a list until end of stream, then copies the bytes into
            // an array for UTF-8 decoding.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            plainText = new String(bytes, 0, bytes.length, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        return plainText;
    }
}
