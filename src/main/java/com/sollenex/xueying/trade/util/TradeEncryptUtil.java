/*
 * Encrypts a plaintext string with an RSA public key and returns the ciphertext as URL-safe
 * Base64. The key comes from account storage under "trade_key"; when that yields nothing, the
 * bundled default key is used.
 */
package com.sollenex.xueying.trade.util;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrino.message.rsa.RsaEncryptor;
import com.zalrino.message.rsa.RsaKeys;
import com.sollenex.gear.common.util.StringByteConverter;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;

public class TradeEncryptUtil {

    /**
     * 默认公钥
     */
    final static String TRADE_RSA_PUB_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgXhQP/OpFzyf5bduIHcG2dLol\n" +
                    "Lu6h75feTqI1U9oPrKx85R9Wb4LBlpo183rmJnrt2vAyo7+QK5iwke9Ii/CBfIG/\n" +
                    "8GSgTNwzLHM0voaZygmJi66JoaZ1jlsO5CZSEzoXkF1Zxq62KcO40zE4yPFExvjR\n" +
                    "O3uCTSNCS11h7gEISQIDAQAB\n";

    /**
     * 密码加密公钥最大长度
     */
    final static int TRADE_RSA_PUB_KEY_MAXLEN = 1024;

    public static String encrypt(String plainText) throws GeneralSecurityException, UnsupportedEncodingException {
        String savedKeyStr = XYTradeStorageHelp.getAccountStorage().getString("trade_key", "");
        String cryptKey = "";
        // The stored value is Base64 text, and once decoded StringByteConverter turns it back into
        // key text.
        cryptKey = StringByteConverter.getInstance().decode(Base64.decode(savedKeyStr, Base64.DEFAULT));
        if (TextUtils.isEmpty(cryptKey)) {
            cryptKey = TRADE_RSA_PUB_KEY;
        }
        // The key text, stored or default, is itself Base64, and it is decoded into the bytes from
        // which RsaKeys builds the public key.
        byte[] yourKeyBytes = Base64.decode(cryptKey, Base64.DEFAULT);

        Key key = RsaKeys.publicKeyFromBytes(yourKeyBytes);
        byte[] encoded = RsaEncryptor.encrypt(plainText.getBytes("UTF-8"), key, TRADE_RSA_PUB_KEY_MAXLEN);

        // URL_SAFE uses - and _ in place of + and /. Line breaks are still added, because NO_WRAP
        // is not set.
        return Base64.encodeToString(encoded, Base64.URL_SAFE);
    }
}
