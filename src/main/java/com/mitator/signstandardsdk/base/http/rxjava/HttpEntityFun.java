/*
 * Turns an encrypted response body into one typed object. The AES key is looked up in
 * Base.getToken() by request URL, the IV comes from Base.APPID, and the decrypted JSON is parsed
 * into mType.
 */
package com.mitator.signstandardsdk.base.http.rxjava;

import com.alibaba.fastjson.JSON;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.base.http.exception.ResultException;
import com.mitator.signstandardsdk.base.http.retrofit.HttpResult;
import com.mitator.signstandardsdk.utils.AESUtils;
import com.mitator.signstandardsdk.utils.LogUtil;

import java.lang.reflect.Type;

import rx.functions.Func1;

public class HttpEntityFun<T> implements Func1<String, T> {

    private Type mType;
    private String mUrl;

    public HttpEntityFun(String url, Type type) {
        this.mUrl = url;
        this.mType = type;
    }

    @Override
    public T call(String formatParams) {

        String keyType = (String) Base.getToken().get(mUrl);
        String iv = Base.APPID;
        HttpResult result;

        // Any decrypt or parse failure becomes a ResultException with code -1, so callers see a
        // single error path for unreadable bodies.
        try {
            String json = AESUtils.decryptString(
                    AESUtils.getKey(keyType),
                    AESUtils.getIv(iv),
                    formatParams);
            LogUtil.loge("", json);
            result = JSON.parseObject(json, mType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ResultException(-1, "");
        }

        // A parsed body with a nonzero code throws with the server's own code and message; only
        // code 0 reaches the bean.
        if (result.getCode() != 0) {
            throw new ResultException(
                    result.getCode(), result.getMsg());
        }

        return (T) result.getData().getBean();
    }
}
