/*
 * Runs a Geetest GT3 second verification before an SMS login code is requested. init must run
 * first to build the SDK config and instance, since verify and the server callbacks use both.
 * verify throttles repeated taps, checks the network, stores the listener and asks the server for
 * a verification session. Depending on the response, the listener's onSkipped is called or the SDK
 * dialog starts. The SDK reports back through geetestListener, which parses the result and calls
 * onVerified or onFailed; cancel releases the SDK.
 */
package com.sollenex.xueying.trade.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3Listener;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.xueying.trade.account.api.AccountApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极验二次验证管理器
 */
public class GeetestVerifier {

    /**
     * 二次验证监听类
     */
    public interface VerifyListener {
        /**
         * 验证通过回调
         */
        void onVerified(String challenge, String validate, String seccode, String processNum);

        /**
         * 验证跳过回调
         */
        void onSkipped();

        /**
         * 验证失败回调
         */
        void onFailed(Throwable error);
    }

    /**
     * Static, so the two-second tap throttle is shared by every instance.
     */
    private static long lastClickTime;

    private GT3GeetestUtils geetestUtils;

    private GT3ConfigBean geetestConfig;

    /**
     * Hold the values from the most recent successful dialog result.
     */
    private String processNum;
    private String challenge;
    private String validate;
    private String secCode;

    /**
     * Replaced on each accepted verify call, so SDK callbacks report to the listener passed most
     * recently.
     */
    private VerifyListener listener;

    public void init(Context context) {
        geetestConfig = new GT3ConfigBean();

        //配置极验参数
        geetestConfig.setPattern(1);
        geetestConfig.setCanceledOnTouchOutside(false);
        geetestConfig.setLang((String) null);
        // Both timeouts are in milliseconds, 10 seconds each.
        geetestConfig.setTimeout(10000);
        geetestConfig.setWebviewTimeout(10000);
        //设置监听器
        geetestConfig.setListener(geetestListener);

        //实例化Geetest
        geetestUtils = new GT3GeetestUtils(context);
        geetestUtils.init(geetestConfig);
    }

    /**
     * 点击触发二次验证，请求完成回调VerifyListener监听
     */
    public void verify(Activity activity, VerifyListener listener) {
        // 防止重复点击
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            // A tap within 2000 ms of the last accepted one returns silently and does not call the
            // listener. Taps at t and t+1500 start one verification; a tap at t+2000 is accepted.
            return;
        }
        // The time is recorded before the network check, so a tap made without a network still
        // starts a new two-second window.
        lastClickTime = System.currentTimeMillis();

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // With no network only a toast is shown; the listener is not called.
            ErrorNotifier.showToast("网络不可用，请检查网络连接是否正常");
            return;
        }

        this.listener = listener;
        requestChallenge();
    }

    /**
     * 请求后台获取验证码challenge
     */
    private void requestChallenge() {
        AccountApi.Companion.getInstance().requestSensebotSession("LOGIN_SMS_CODE", new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A missing switch counts as false, so verification is skipped unless the server
                // enables it.
                if (!JsonFieldReader.getBoolean(response, "sense_bot_android_switch", false)) {
                    // 未开启二次验证跳过验证
                    listener.onSkipped();
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    // The SDK config takes an org.json JSONObject, so the Gson object is converted
                    // through its string form; if that fails, jsonObject stays null.
                    jsonObject = new JSONObject(response.toString());
                } catch (Throwable t) {
                    LogManager.instance.error(t);
                }

                // startCustomFlow comes first, then the first-step JSON is set on the config
                // before getGeetest starts the flow.
                geetestUtils.startCustomFlow();
                geetestConfig.setApi1Json(jsonObject);
                geetestUtils.getGeetest();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                LogManager.instance.error(exception);
                // On a request error the SDK is still started with a null first-step JSON; the
                // listener is not called here.
                geetestConfig.setApi1Json((JSONObject) null);
                geetestUtils.getGeetest();
            }
        });
    }

    public void cancel() {
        // Does nothing if init was never called.
        if (geetestUtils != null) {
            geetestUtils.destory();
        }
    }

    private GT3Listener geetestListener = new GT3Listener() {
        @Override
        public void onButtonClick() {
        }

        @Override
        public void onReceiveCaptchaCode(int status) {
        }

        /**
         * 验证结果返回
         */
        @Override
        public void onDialogResult(String result) {
            // The dialog is dismissed before the result is checked, on every path.
            geetestUtils.dismissGeetestDialog();

            if (TextUtils.isEmpty(result)) {
                if (listener != null) {
                    // An empty result is reported as a failure with a new Throwable.
                    listener.onFailed(new Throwable("onDialogResult is '' "));
                }
                return;
            }

            try {
                JSONObject object = new JSONObject(result);

                // JSONObject.get throws JSONException for a missing key, so if any of the four
                // fields is absent the catch reports onFailed.
                challenge = object.get("geetest_challenge").toString();
                validate = object.get("geetest_validate").toString();
                secCode = object.get("geetest_seccode").toString();
                processNum = object.get("process_num").toString();
                if (listener != null) {
                    // The listener is called before the debug logging.
                    listener.onVerified(challenge, validate, secCode, processNum);
                }

                LogManager.instance.debug("processNum=" + processNum);
                LogManager.instance.debug("challenge=" + challenge);
                LogManager.instance.debug("validate=" + validate);
                LogManager.instance.debug("secCode=" + secCode);
            } catch (JSONException e) {
                LogManager.instance.error(e);
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        }

        @Override
        public void onDialogReady(String result) {
            LogManager.instance.info("onDialogReady:" + result);
        }

        @Override
        public void onStatistics(String result) {
            LogManager.instance.info("onStatistics:" + result);
        }

        @Override
        public void onClosed(final int status) {
            LogManager.instance.info("onClosed:" + status);
        }

        @Override
        public void onSuccess(String result) {
            LogManager.instance.info("onSuccess:" + result);
        }

        @Override
        public void onFailed(GT3ErrorBean result) {
            geetestUtils.dismissGeetestDialog();

            LogManager.instance.info("onFailed:" + result);
            if (listener != null) {
                // Wraps the SDK's error description in a Throwable for the listener.
                listener.onFailed(new Throwable(result.errorDesc));
            }
        }
    };
}
