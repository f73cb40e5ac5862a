package com.android.dazhihui.yunconfig;

/**
 * One request parameter that OAuthSigner.buildSignature signs.
 */
public class OAuthParam {
}
