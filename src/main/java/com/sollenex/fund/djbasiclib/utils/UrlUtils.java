/*
 * Helpers for URL strings built on plain index searches: percent-encoding a value, splitting a
 * query into a map, extracting the host, path segment or root domain, and appending one query
 * parameter. getRootDomain builds on getHost, and the others stand alone. Scheme detection in
 * getHost and getHostPathSegment looks only for "://".
 */
package com.sollenex.fund.djbasiclib.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * URLEncoder does form encoding, so a space becomes "+" while a literal "+" becomes "%2B".
     * Replacing "+" afterwards therefore turns only spaces into "%20", and the other replacements
     * undo the escaping of ( ) ' ! ~. Example: "a b(c)" gives "a+b%28c%29" and then "a%20b(c)".
     */
    public static String urlEncode(String cont) throws UnsupportedEncodingException {
        String ret;
        ret = URLEncoder.encode(cont, "UTF-8");
        ret = ret.replaceAll("\\%28", "(");
        ret = ret.replaceAll("\\%29", ")");
        ret = ret.replaceAll("\\+", "%20");
        ret = ret.replaceAll("\\%27", "'");
        ret = ret.replaceAll("\\%21", "!");
        ret = ret.replaceAll("\\%7E", "~");
        return ret;
    }

    /**
     * 将URL Query字符串转成参数map<br />
     * (获取map之后的参数使用方式：String access_token = proMap.get("access_token"))
     *
     * @param query 输入的query字符串
     * @return 返回转换后的参数Map
     */
    public static Map<String, String> parseQueryParams(String query) {
        // Keeps the text after the first "?" only if something follows it; otherwise the whole
        // string is parsed. Only pieces that split into exactly two parts on "=" become entries,
        // so "x=1&y=&z&k=a=b" yields just {x=1}. Values are not decoded, and a repeated key keeps
        // its last value.
        String paramUrl = query;
        if (query.contains("?") && query.length() > query.indexOf("?")+1) {
            paramUrl = query.substring(query.indexOf("?") + 1);
        }

        String[] temp = paramUrl.split("&");
        Map<String, String> params = new HashMap<String, String>();

        for (int i = 0; i < temp.length; i++) {
            String[] ts = temp[i].split("=");
            if (ts.length == 2) {
                params.put(ts[0], ts[1]);
            }
        }
        return params;
    }

    /**
     * Returns the part of the URL after the first slash following the host, without the query,
     * or null if there is no such slash.
     */
    @Deprecated
    public static String getHostPathSegment(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // start searching after the URL scheme and ":"
        final int afterSchemeIndex = url.indexOf("://");
        final int startIndex = afterSchemeIndex == -1 ? 0 : afterSchemeIndex + 3;
        final int firstSlashIndex = url.indexOf('/', startIndex);
        if (firstSlashIndex == -1) {
            return null;
        }
        final int secondSlashIndex = url.indexOf('?', firstSlashIndex);
        if (secondSlashIndex != -1) {
            return url.substring(firstSlashIndex + 1, secondSlashIndex);
        }else {
            return url.substring(firstSlashIndex + 1);
        }
    }

    public static String getHost(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        // start searching after the URL scheme and ":"
        final int afterSchemeIndex = url.indexOf("://");
        final int startIndex = afterSchemeIndex == -1 ? 0 : afterSchemeIndex + 3;
        final int firstSlashIndex = url.indexOf('/', startIndex);
        String hostAndPort;
        if (firstSlashIndex != -1) {
            hostAndPort = url.substring(startIndex, firstSlashIndex);
        }else {
        //NOTE: 这里考虑到需要处理可能的label队形：
        // 例如"baidu.com?a=b","baidu.com","http://baidu.com"....
            int firstQmIndex = url.indexOf('?', startIndex);
            if (firstQmIndex != -1) {
                hostAndPort = url.substring(startIndex, firstQmIndex);
            } else {
                hostAndPort = url.substring(startIndex);
            }
        }
        int portIndex = hostAndPort.indexOf(":");
        return portIndex >= 0 ? hostAndPort.substring(0, portIndex) : hostAndPort;
    }

    /**
     * 根据URL获得根域名。
     * 该方法不处理IP地址形式的host。
     */
    public static String getRootDomain(String url) {
        // Splits the host into labels at character code 46, and the last label is the extension.
        // When that extension is cn or hk in any case, and the label before it is com, edu or gov,
        // both labels form the extension. Of what remains, only the last label is kept and joined
        // back to the extension with the same character. A missing host, no separator or an empty
        // remaining label gives null.
        String domain = UrlUtils.getHost(url);
        //没有题取到domain，所以也没有domain的进一步处理
        if (domain == null || "".equals(domain)) {
            return null;
        }
        String cn = "cn", hk = "hk";
        int dotIndex = domain.lastIndexOf(46);
        String extName = null;
        String rootName = null;
        if (dotIndex != -1) {
            extName  = domain.substring(dotIndex + 1);
            rootName = domain.substring(0, dotIndex);
        } else {
            //没有再分割的标记，无法得到根域名
            return null;
        }

        if (!TextUtils.isEmpty(extName) && (extName.equalsIgnoreCase(cn) || extName.equalsIgnoreCase(hk))) {
            dotIndex = rootName.lastIndexOf(46);
            if (dotIndex != -1) {
                String com = rootName.substring(dotIndex + 1);
                if (!TextUtils.isEmpty(extName) && (com.equalsIgnoreCase("com") || com.equalsIgnoreCase("edu") || com.equalsIgnoreCase("gov"))) {
                    extName  = com + (char)46 + extName;
                    rootName = rootName.substring(0, dotIndex);
                }
            }
        }
        dotIndex = rootName.lastIndexOf(46);
        if (dotIndex != -1) {
            rootName = rootName.substring(dotIndex + 1);
        }
        return rootName != null && rootName.length() > 0 ? rootName + (char)46 + extName : null;
    }


    /**
     * 获取包含追加参数后的完整URL地址
     * @param url url地址
     * @param paramName 参数名
     * @param paramValue 参数值
     * @return 增加参数后的url地址
     * @throws URISyntaxException
     */
    public static String appendQueryParam(String url, String paramName, String paramValue) throws URISyntaxException {
        //query string参数
        String appendedParam = paramName + "=" + paramValue;

        //获取原URI的各部分
        URI uri = new URI(url);
        // getQuery returns the decoded query. The new pair is appended with "&", or becomes the
        // whole query when none existed, and paramName and paramValue are not encoded first.
        String query = uri.getQuery();
        if (query == null) {
            query = appendedParam;
        } else {
            query += "&" + appendedParam;
        }

        //组合成新的URI
        uri = new URI(
                uri.getScheme(), uri.getAuthority(),
                uri.getPath(), query, uri.getFragment()
        );
        return uri.toString();
    }


}
