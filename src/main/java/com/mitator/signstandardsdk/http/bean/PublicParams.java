/*
 * Holds the common request parameters and serializes them to JSON. convert fills the device, time
 * and app-identity fields and leaves the login and token fields unset.
 */
package com.mitator.signstandardsdk.http.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.utils.DeviceUtils;

import org.apache.commons.codec.digest.DigestUtils;

public class PublicParams {

    private String appToken;// 由 AppKey+AppSecret 生成
    private String ip;// 当前客户端的ip地址
    private String mac;// 设备的物理地址
    private long timestamp;// 时间戳
    private String loginUserNo;
    private String os;// 操作系统
    private String sysCode;
    private String loginUserMobile;
    private String loginUserOrg;
    private String token;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLoginUserNo() {
        return loginUserNo;
    }

    public void setLoginUserNo(String loginUserNo) {
        this.loginUserNo = loginUserNo;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getLoginUserMobile() {
        return loginUserMobile;
    }

    public void setLoginUserMobile(String loginUserMobile) {
        this.loginUserMobile = loginUserMobile;
    }

    public String getLoginUserOrg() {
        return loginUserOrg;
    }

    public void setLoginUserOrg(String loginUserOrg) {
        this.loginUserOrg = loginUserOrg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Each call builds a new instance, so nothing carries over between calls. date goes into
     * timestamp unchanged, in whatever unit the caller uses.
     */
    public static String convert(long date) {
        PublicParams params = new PublicParams();
        // The MAC and IP are read from the device at call time, using Base's context.
        params.setMac(DeviceUtils.getMacAddress(Base.getContext()));
        params.setIp(DeviceUtils.getIPAddress());
        params.setTimestamp(date);
        params.setOs("android");
        params.setSysCode("");
        String keySecret = "" + Base.APPKEY + Base.APPSECRET;
        // appToken is the 32-character lowercase hex MD5 of the key and secret joined in that
        // order, so swapping them changes the token.
        params.setAppToken(DigestUtils.md5Hex(keySecret.getBytes()));
        // WriteMapNullValue keeps unset fields in the output as null instead of dropping them, so
        // loginUserNo, loginUserMobile, loginUserOrg and token always appear here as null keys.
        String jsonString = JSON.toJSONString(params, SerializerFeature.WriteMapNullValue);

        return jsonString;
    }
}
