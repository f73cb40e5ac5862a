package com.android.dazhihui.yunconfig;

import java.util.ArrayList;

public class OAuthSigner {

    public static String signWithKey(final String key, final String input) {

        return null;
    }

    public static String escape(final String s) {

        return null;
    }

    public static String buildSignature(final ArrayList<OAuthParam> paramArrayList, final String url) {

        return null;
    }

    public static byte[] decodeBytes(String key) {
        return null;
    }
}
