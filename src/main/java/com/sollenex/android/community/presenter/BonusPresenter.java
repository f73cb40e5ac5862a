/*
 * Drives a bonus screen: start loads a user and a bonus record together and shows them at once,
 * and requestBonus posts a bonus claim. When the claim fails with API error code 20237, the
 * presenter runs a Geetest captcha: it fetches the captcha parameters from the server when the
 * user taps the captcha button, then resubmits the claim with the three values the captcha dialog
 * returns. The Geetest helper and its config are created in start and shared by every later call,
 * so start must run before the captcha path or destroy is reached. Every view cast requires the
 * view to be a BonusActivity.
 */
package com.sollenex.android.community.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.BonusActivity;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.BonusCallbacks;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class BonusPresenter implements BonusCallbacks.BonusBaseCallback {

    /**
     * Receives results; also cast to BonusActivity for the listeners, the Geetest helper and the
     * network check.
     */
    private BonusCallbacks.BonusCallback view;
    /**
     * sourceId is passed to fetchUser in start; ownerId is used for fetchBonus and postBonus.
     */
    private long sourceId;
    private long ownerId;

    //极验验证相关
    private GT3ConfigBean geetestConfig;
    /**
     * Created by setupGeetest, so it is null until start has run.
     */
    private GT3GeetestUtils geetestUtils;

    public BonusPresenter(BonusCallbacks.BonusCallback view,  long ownerId, long sourceId) {
        this.view = view;
        this.ownerId = ownerId;
        this.sourceId = sourceId;
    }

    @Override
    public void start() {
        // Each callback exposes an Observable of its request's result; the two are zipped below.
        ObservableCallback<User> userCallback = new ObservableCallback<>((BonusActivity)view);
        ObservableCallback<Bonus> bonusCallback = new ObservableCallback<>((BonusActivity)view);

        // zip waits for one item from each stream, then always shows the bonus and shows the user
        // only when it is non-null. An error from either request goes to view.showError instead.
        Observable.zip(userCallback.observe(), bonusCallback.observe(), new Func2<User, Bonus, Void>() {
            @Override
            public Void call(User user, Bonus bonus) {
                view.showBonus(bonus);
                if(user != null){
                    view.showUser(user);
                }
                return null;
            }
        }).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(throwable);
            }
        });

        // The result of getInstance is discarded; the client comes from the static getHttpClient.
        ApiManager.getInstance();
        ApiClient httpClient = ApiManager.getHttpClient();
        httpClient.fetchUser(sourceId, userCallback);
        httpClient.fetchBonus(ownerId, bonusCallback);

        // Prepares the Geetest helper now so that verifyGeetest and destroy can use it later.
        setupGeetest();
    }

    private void setupGeetest(){
        geetestUtils =  new GT3GeetestUtils((BonusActivity)view);

        geetestConfig = new GT3ConfigBean();

        // Captcha dialog settings: pattern 1, not dismissable by touching outside, no explicit
        // language, and the values 9000 and 6000 as the SDK's two timeouts.
        geetestConfig.setPattern(1);
        geetestConfig.setCanceledOnTouchOutside(false);
        geetestConfig.setLang((String)null);
        geetestConfig.setTimeout(9000);
        geetestConfig.setWebviewTimeout(6000);

    }


    /**
     * The first attempt carries no captcha values; they are filled only after the server asks for
     * verification.
     */
    public void requestBonus() {
        submitBonus(null, null, null);
    }

    private void submitBonus(String gt, String challenge, String validate){
        // postBonus always sends false for its flag. A success shows the returned bonus with the
        // view's flag set to true; errors are split below.
        ApiManager.getHttpClient().postBonus(ownerId, false, gt, challenge, validate, new HostBoundListener<Bonus>((BonusActivity) view) {
            @Override
            public void onResponse(Bonus response) {
                handleBonus(response);
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
                // Only an SNBFApiError with code 20237 starts the captcha flow; any other failure
                // shows an error toast and ends the attempt.
                if(error instanceof SNBFApiError && "20237".equals(((SNBFApiError)error).getErrorCode())){
                    verifyGeetest();
                }else{
                    ToastUtils.showErrorMessage(error, true);
                }
            }

            private void handleBonus(Bonus bonus){
                view.showBonusWithFlag(bonus, true);
            }
        });
    }
    @Override
    public void destroy() {
        // Releases the Geetest helper created in start.
        geetestUtils.destory();
    }

    //验证极验

    private void verifyGeetest(){
        // Without a network a message dialog is shown and no listener is installed, so the captcha
        // does not start.
        if(!NetworkUtil.isNetworkAvailable((BonusActivity)view)){
            DialogHelper.showMessageDialog("网络不可用，请检查网络连接是否正常", ((BonusActivity) view));
            return;
        }
        // The listener is replaced on each verification, so only the latest attempt reacts to
        // dialog results.
        geetestConfig.setListener(new GT3Listener() {

            @Override
            public void onButtonClick() {
                // Tapping the captcha button triggers the request for the captcha's first-step
                // parameters.
                fetchGeetestConfig();
            }


            @Override
            public void onDialogResult(String result) {
                // An empty result leaves nothing to submit.
                if(TextUtils.isEmpty(result)){
                    return;
                }
                try {
                    JSONObject res_json = new JSONObject(result);
                    // JSONObject.get throws JSONException when a key is missing; that is caught
                    // below and only logged, so no resubmission happens.
                    String challenge = res_json.get("geetest_challenge").toString();
                    String validate = res_json.get("geetest_validate").toString();
                    String seccode = res_json.get("geetest_seccode").toString();
                    geetestUtils.dismissGeetestDialog();
                    geetestUtils.dismissGeetestDialog();
                    // Resubmits only when all three values are non-empty; otherwise the dialog is
                    // closed and the claim is dropped.
                    if(!TextUtils.isEmpty(challenge) && !TextUtils.isEmpty(validate) && !TextUtils.isEmpty(seccode)){
                        //提交本地服务器二次验证
                        submitBonus(challenge,validate,seccode);
                    }
                } catch (JSONException e) {
                    LogManager.instance.printStackTrace(e);
                }
            }


            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                // Logs the SDK's error description and closes the dialog; the claim is not
                // retried.
                Log.e("onFailed", "onFailed: "+errorBean.errorDesc );
                geetestUtils.dismissGeetestDialog();
            }

            @Override
            public void onDialogReady(String message) {
                if(!TextUtils.isEmpty(message)){
                    Log.e("onDialogReady ", message);
                }
            }

            @Override
            public void onReceiveCaptchaCode(int status) {
            }

            @Override
            public void onClosed(int percent) {
            }

            @Override
            public void onStatistics(String result) {
            }

            @Override
            public void onSuccess(String result) {
            }

        });
        // The config is handed to the helper only after the listener is attached, then the custom
        // flow starts.
        geetestUtils.init(geetestConfig);
        geetestUtils.startCustomFlow();

    }


    private void fetchGeetestConfig(){
        // Credentials for the parameter request: an open id taken from the foundation token and
        // the account session's access token.
        String openId = FoundationConfig.getInstance().getToken();
        String accessToken = AccountSession.getInstance().getAccessToken();

        ApiManager.getHttpClient().fetchGeetestParams(openId, accessToken, new HostBoundListener<JsonObject>((BonusActivity) view) {
            @Override
            public void onResponse(JsonObject response) {
                handleConfig(response);
            }

            private void handleConfig(JsonObject response){
                JSONObject res_json = null;
                try {
                    // Converts the Gson object to an org.json object through its JSON text; if
                    // that fails res_json stays null, giving the same null config as the error
                    // path.
                    res_json = new JSONObject(response.toString());
                } catch (Exception e) {
                    LogManager.instance.printStackTrace(e);
                }
                // getGeetest continues the captcha with whatever API1 JSON was set.
                geetestConfig.setApi1Json(res_json);
                geetestUtils.getGeetest();
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
                // On request failure the SDK is still called, with a null API1 JSON, so the flow
                // proceeds on both paths.
                geetestConfig.setApi1Json((JSONObject) null);
                geetestUtils.getGeetest();
            }
        });
    }

}
