/*
 * Follows the same decrypt, parse and check path as HttpEntityFun, but returns the data's list
 * instead of its bean. It also logs the ciphertext before decrypting.
 */
package com.mitator.signstandardsdk.base.http.rxjava;

import com.alibaba.fastjson.JSON;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.base.http.exception.ResultException;
import com.mitator.signstandardsdk.base.http.retrofit.HttpResult;
import com.mitator.signstandardsdk.utils.AESUtils;
import com.mitator.signstandardsdk.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.List;

import rx.functions.Func1;

public class HttpListFun<A> implements Func1<String, List<A>> {

    private Type mType;
    private String mUrl;

    public HttpListFun(String url, Type type) {
        this.mUrl = url;
        this.mType = type;
    }

    @Override
    public List<A> call(String formatParams) {
        String keyType = (String) Base.getToken().get(mUrl);
        String iv = Base.APPID;
        HttpResult result;
        try {
            LogUtil.loge("", formatParams);
            String json = AESUtils.decryptString(
                    AESUtils.getKey(keyType),
                    AESUtils.getIv(iv),
                    formatParams);
            LogUtil.loge("", json);
            // mType must describe an HttpResult. Otherwise the assignment's cast fails inside the
            // try and surfaces as code -1, like any decrypt error.
            result = JSON.parseObject(json, mType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ResultException(-1, "");
        }
        // Only code 0 returns the list. Any other code throws a ResultException that carries the
        // server's code and message.
        if (result.getCode() != 0) {
            throw new ResultException(
                    result.getCode(), result.getMsg());
        }

        return result.getData().getList();
    }
}
