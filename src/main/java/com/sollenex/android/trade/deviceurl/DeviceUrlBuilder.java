package com.sollenex.android.trade.deviceurl;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.sollenex.android.trade.TradeUtils;

/**
 * Appends a mac parameter of semicolon-separated device fields to a url. Any phone parameter is
 * moved into its MPN field.
 */
public class DeviceUrlBuilder {
    public static String buildUrl(Context context, String str) {
        String phoneParam = getPhoneParam(str);
        if (TextUtils.isEmpty(phoneParam)) {
            phoneParam = "13800000000";
        }
        // Example: "a?phone=1" becomes "a", then gains
        // "?mac=D4;MA;IMEI:...;MPN:1;GW:h50001;VER:1.0".
        String removePhoneParam = removePhoneParam(str);
        StringBuilder sb = new StringBuilder();
        sb.append(removePhoneParam);
        sb.append(removePhoneParam.contains("?") ? "&" : "?");
        sb.append("mac=");
        sb.append("D4;");
        sb.append("MA;");
        sb.append("IMEI:" + TradeUtils.getImei(context) + ";");
        sb.append("MPN:" + phoneParam + ";");
        sb.append("GW:h50001;");
        sb.append("VER:1.0");
        return sb.toString();
    }

    private static String getPhoneParam(String str) {
        UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(str);
        if (!urlQuerySanitizer.hasParameter("phone")) {
            return null;
        }
        return urlQuerySanitizer.getValue("phone");
    }

    // Cuts the "phone" parameter together with its leading separator out of the url.
    private static String removePhoneParam(String str) {
        StringBuilder sb = new StringBuilder(str);
        int indexOf = sb.indexOf("phone=");
        while (indexOf > 0 && sb.charAt(indexOf - 1) != '?' && sb.charAt(indexOf - 1) != '&') {
            indexOf = sb.indexOf("phone=", indexOf + 1);
        }
        if (indexOf < 0) {
            return str;
        }
        // When more parameters follow, the span up to and including the next "&" is deleted along
        // with the separator before "phone", and that separator is put back. "a?phone=1&x=2" gives
        // "a?x=2"; "a?x=2&phone=1" gives "a?x=2".
        boolean z = sb.indexOf("&", indexOf) > 0;
        int length = z ? sb.indexOf("&", indexOf) + 1 : str.length();
        int i = indexOf - 1;
        sb.delete(i, length);
        if (!z) {
            return sb.toString();
        }
        sb.insert(i, str.charAt(i));
        return sb.toString();
    }
}
