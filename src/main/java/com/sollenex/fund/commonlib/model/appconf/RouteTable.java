/*
 * Route list plus a deployTime string; each Route's id is read from the JSON key "android" and
 * sits with a uri and a regex Pattern from the com.google.code.regexp library.
 */
package com.sollenex.fund.commonlib.model.appconf;

import com.google.code.regexp.Pattern;
import com.google.gson.annotations.SerializedName;

public class RouteTable {
    public Route[] routes;
    public String deployTime;
    public static class Route {
        @SerializedName("android")
        public int id;
        public String uri;
        public Pattern pattern;
    }
}
