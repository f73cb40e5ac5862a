package com.android.dazhihui.yunconfig;

import com.pribevik.supportlib.SdkConfig;
import com.zalnolia.tools.crypto.Base64Codec;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 signing (HMAC-SHA1) of the requests of the cloud config.
 */
public class OAuthSigner {

    /**
     * The Base64 HMAC-SHA1 of input under the UTF-8 bytes of key; null for an empty key.
     */
    public static String signWithKey(final String key, final String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64Codec.encode(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * s percent-encoded as OAuth asks (RFC 3986): all but letters, digits and "-._~".
     */
    public static String escape(final String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * The signature of a POST to url with these parameters: their escaped names and values, sorted,
     * make the base string with the url, signed with the app's key (SdkConfig.apiKey) as the
     * consumer secret.
     */
    public static String buildSignature(final ArrayList<OAuthParam> paramArrayList, final String url) {
        List<String[]> pairs = new ArrayList<>();
        for (OAuthParam param : paramArrayList) {
            pairs.add(new String[]{escape(param.name), escape(param.value)});
        }
        Collections.sort(pairs, Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        StringBuilder form = new StringBuilder();
        for (String[] pair : pairs) {
            form.append(form.length() == 0 ? "" : "&").append(pair[0]).append('=').append(pair[1]);
        }
        return signWithKey(escape(SdkConfig.apiKey) + "&", "POST&" + escape(url) + "&" + escape(form.toString()));
    }

    /**
     * The bytes of key given as Base64 (a signature that signWithKey made, for one).
     */
    public static byte[] decodeBytes(String key) {
        return Base64Codec.decode(key);
    }
}
