/*
 * Rewrites a URL so that it carries a device description in one mac query parameter. buildUrl
 * reads any phone value and removes that parameter. It then appends mac= with fixed fields, the
 * IMEI from TradeUtils and the phone number, falling back to a fixed number when the URL had none.
 */
package com.sollenex.android.trade.deviceurl;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.sollenex.android.trade.TradeUtils;

public class DeviceUrlBuilder {
    public static String buildUrl(Context context, String url) {
        String phoneParam = getPhoneParam(url);
        if (TextUtils.isEmpty(phoneParam)) {
            phoneParam = "13800000000";
        }
        String removePhoneParam = removePhoneParam(url);
        StringBuilder sb = new StringBuilder();
        sb.append(removePhoneParam);
        // The separator depends on whether a query string remains after the phone parameter is
        // removed.
        sb.append(removePhoneParam.contains("?") ? "&" : "?");
        // The fields are joined with ';' and appended without URL encoding.
        sb.append("mac=");
        sb.append("D4;");
        sb.append("MA;");
        sb.append("IMEI:" + TradeUtils.getImei(context) + ";");
        sb.append("MPN:" + phoneParam + ";");
        sb.append("GW:h50001;");
        sb.append("VER:1.0");
        return sb.toString();
    }

    private static String getPhoneParam(String url) {
        UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(url);
        if (!urlQuerySanitizer.hasParameter("phone")) {
            return null;
        }
        return urlQuerySanitizer.getValue("phone");
    }

    // Cuts the "phone" parameter together with its leading separator out of the url.
    private static String removePhoneParam(String url) {
        StringBuilder sb = new StringBuilder(url);
        int phoneIndex = sb.indexOf("phone=");
        // Skips matches such as "telephone=" that do not begin a parameter.
        while (phoneIndex > 0 && sb.charAt(phoneIndex - 1) != '?' && sb.charAt(phoneIndex - 1) != '&') {
            phoneIndex = sb.indexOf("phone=", phoneIndex + 1);
        }
        if (phoneIndex < 0) {
            return url;
        }
        // Example: "a?phone=1&b=2" deletes "?phone=1&" and then reinserts "?", giving "a?b=2";
        // "a?x=1&phone=1" deletes "&phone=1", giving "a?x=1".
        boolean hasMoreParams = sb.indexOf("&", phoneIndex) > 0;
        int length = hasMoreParams ? sb.indexOf("&", phoneIndex) + 1 : url.length();
        int separatorIndex = phoneIndex - 1;
        sb.delete(separatorIndex, length);
        if (!hasMoreParams) {
            return sb.toString();
        }
        sb.insert(separatorIndex, url.charAt(separatorIndex));
        return sb.toString();
    }
}
