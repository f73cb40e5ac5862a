package com.android.dazhihui.yunconfig;

/**
 * One request parameter that OAuthSigner.buildSignature signs.
 */
public class OAuthParam {
    public final String name;
    public final String value;

    public OAuthParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
