/*
 * Three mutable static strings for app id, secret and key, all starting empty.
 */
package com.pribevik.junhong.stats;

public class AppConfig {

    public static String appId = "";
    public static String appSecret = "";
    public static String appKey = "";
}
