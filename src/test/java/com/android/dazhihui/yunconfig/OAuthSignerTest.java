/*
 * Checks OAuthSigner in four ways: the signature over the URL and the parameters sorted by name
 * then value, keyed by SdkConfig.apiKey; the byte length of a decoded signature; escaping; and a
 * null result for an empty key. apiKey is static, so it is reset after the test.
 */
package com.android.dazhihui.yunconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pribevik.supportlib.SdkConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class OAuthSignerTest {

    @After
    public void clearKey() {
        SdkConfig.apiKey = "";
    }

    @Test
    public void signsTheSortedEscapedParametersAndTheUrlWithTheAppKey() {
        SdkConfig.apiKey = "k*";

        // The list holds a duplicate name "a", whose entries sort by value: 1 before "x y".
        String signature = OAuthSigner.buildSignature(new ArrayList<>(Arrays.asList(new OAuthParam("b", "2"),
                new OAuthParam("a", "x y"), new OAuthParam("a", "1"))), "https://api.service.example/config");

        // HMAC-SHA1 under "k%2A&" of POST&https%3A%2F%2Fapi.service.example%2Fconfig&a%3D1%26a%3Dx%2520y%26b%3D2
        assertEquals("koZyJLnUZ33AYSG6jC70BEnyIAQ=", signature);
        // A decoded signature is 20 bytes long, the size of an HMAC-SHA1 digest.
        assertEquals(20, OAuthSigner.decodeBytes(signature).length);
        // '~' stays as it is, '*' becomes %2A, a space becomes %20 rather than '+', and non-ASCII
        // text goes out as UTF-8 bytes.
        assertEquals("a%2Ab~%20%E4%B8%AD", OAuthSigner.escape("a*b~ 中"));
        // An empty key yields null instead of a signature.
        assertNull(OAuthSigner.signWithKey("", "text"));
    }
}
