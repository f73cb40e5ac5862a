/*
 * Runs fingerprint key setup and signing through the Soter wrapper. authenticate, when the data
 * has no key info, prepares and uploads an auth key, authenticates once, then calls itself again
 * with the filled data. requestSignature only authenticates and hands the signed json and its
 * signature to the caller. Both call initSoter first and share requestAuthorization, which passes
 * a SoterChallengeFetcher to the wrapper and relays fingerprint events. One static loading dialog
 * is shared by every flow, and Soter result codes are turned into the small integer codes passed
 * to AuthCallback.onError.
 */
package com.sollenex.fund.commonlib.manager.soter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.logging.core.Logger;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessResultBase;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintStateCallback;
import com.tencent.soter.wrapper.wrap_task.AuthenticationParam;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DialogUtils;

public class SoterAuthHelper
{

    public interface AuthCallback
    {
        void onSuccess(String keyInfo, String sign);

        /**
         * Codes seen in this class: 1 from onAuthenticationCancelled, 2 from
         * onAuthenticationFailed, 3 when key preparation fails, and 0, 4, 5, 6 or 7 mapped from
         * Soter error codes; 5 also comes from cancelling the first loading dialog in
         * authenticate.
         */
        void onError(int erroCode);


    }

    private interface KeyPreparationCallback
    {
        void onKeyPrepared(SoterData data, boolean success);
    }

    public interface FingerprintStateListener
    {
        void onStart();
        void onSucceed();
    }

    /**
     * Shared by all flows; dismissLoading sets it to null, so the next showLoading builds a new
     * dialog bound to the activity and title it is given.
     */
    static Dialog loadingDialog;

    /**
     * Frees the wrapper; both entry points call initSoter, which initializes again only when the
     * wrapper reports it is not initialized.
     */
    public static void releaseSoter(){
        Logger.infoWithTag("jsmith","soter release");
        SoterWrapperApi.release();
    }

    /**
     * Without key info, prepares and uploads an auth key, then authenticates once and
     * retries with the prepared data; with key info but no password, opens the bind page.
     */
    public static void authenticate(SoterData data, final WindowController controller, final FingerprintStateListener stateListener, final
    SoterFingerprintCanceller canceller, final AuthCallback callback)
    {
        // A null argument becomes empty data, which has no info and so takes the key preparation
        // path.
        if (data == null)
            data = new SoterData();
        initSoter(controller.getHostActivity().getApplicationContext());

        final Bundle bundle = new Bundle();
        // The bundle is built here but only used when the bind page is opened.
        bundle.putParcelable("key_data", data);

        if (TextUtils.isEmpty(data.info)) {
            showLoading(controller.getHostActivity(), "正在开启指纹，请耐心等待…", new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {

                    // Cancelling this dialog reports 5, the same code that Soter error 11 maps to.
                    callback.onError(5);
                }
            });
            // On success data.info and data.signature are filled in place. The dialog is still
            // showing, so the showLoading inside requestAuthorization returns early and this
            // cancel listener stays attached.
            prepareAuthKey(data, new KeyPreparationCallback() {
                @Override
                public void onKeyPrepared(final SoterData data, boolean success) {

                    if (success) {

                        requestAuthorization(controller.getHostActivity(), new SoterProcessCallback() {
                            @Override
                            public void onResult(@NonNull SoterProcessResultBase result) {

                                // The wrapper is trusted to deliver an authentication result here;
                                // any other result type would fail this cast.
                                handleResult((SoterProcessAuthenticationResult)result);
                            }

                            public void handleResult(@NonNull SoterProcessAuthenticationResult result) {

                                // The dialog is closed before any outcome is reported, so a
                                // callback that opens its own UI never sees it.
                                dismissLoading();
                                if (result.isSuccess()) {
                                    Logger.debug(" open succ");
                                    Logger.debug(" auth key : "+data.signature+"     "+"auth info  :  "+ data.info);

                                    // data.info is now set, so this second call skips key
                                    // preparation and, if data.password is empty, opens the bind
                                    // page; when a password is present it does nothing further.
                                    authenticate(data,controller,stateListener,canceller,callback);

                                } else {

                                    // Unlike requestSignature, codes 12, 30 and 3 only show a
                                    // toast; codes not listed here are reported as 7.
                                    if(result.errCode == 18){

                                        if (callback != null)
                                            callback.onError(4);
                                    }else if(result.errCode == 11){
                                        if (callback != null)
                                            callback.onError(5);
                                    }else if (result.errCode == 12 || result.errCode == 30  ||result
                                            .errCode == 3) {

                                        Toast.makeText(controller.getHostActivity(), "指纹证书出错，请使用数字密码", Toast.LENGTH_SHORT).show();
                                    } else if (result.errCode == 25) {

                                        if (callback != null)
                                            callback.onError(6);
                                    } else {

                                        if (callback != null)
                                            callback.onError(7);
                                    }
                                }
                            }
                        }, stateListener, canceller, callback);
                    } else {
                        // A failed key preparation never reaches requestAuthorization, so no
                        // fingerprint prompt is shown.
                        Logger.error("soterdemo: generate auth key failed!");
                        if (callback != null)
                            callback.onError(3);
                        dismissLoading();
                    }
                }
            });

        } else {
            if (TextUtils.isEmpty(data.password)) {

                dismissLoading();
                // Page 127 receives the data under key_data. This branch is reached either by a
                // caller passing data with info, or by the recursive call after a successful first
                // authentication.
                RouteManager.getInstance().openPage(controller, 127, bundle);
            }
        }

    }

    /**
     * Shows an untitled loading dialog, then starts Soter authorize-and-sign for scene 1, the
     * scene initSoter registers. The final result goes to callback, while fingerprint events go to
     * stateListener and authCallback.
     */
    static void requestAuthorization(final Activity context, final SoterProcessCallback<SoterProcessAuthenticationResult> callback, final
    FingerprintStateListener stateListener, final SoterFingerprintCanceller
                                             canceller, final AuthCallback authCallback)
    {
        // The listener does nothing, so cancelling a dialog opened here reports nothing; when a
        // dialog is already showing, this call leaves it as it is.
        showLoading(context, null, new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });

        SoterWrapperApi.requestAuthorizeAndSign(callback,
                new AuthenticationParam.AuthenticationParamBuilder()
                        .setScene(1).setContext(context.getApplicationContext())
                        .setFingerprintCanceller(canceller).setIWrapGetChallengeStr(new SoterChallengeFetcher())
                        .setSoterFingerprintStateCallback(new SoterFingerprintStateCallback()
                        {
                            @Override
                            public void onStartAuthentication()
                            {

                                // The dialog is closed while the sensor waits for a finger, and
                                // dismissLoading drops it, so the next showLoading creates a new
                                // one.
                                dismissLoading();
                                if (stateListener != null)
                                    stateListener.onStart();
                            }

                            @Override
                            public void onAuthenticationSucceed()
                            {

                                // A new dialog with no title and no cancel listener covers the
                                // signing step until the result handler dismisses it.
                                showLoading(context , null, null);
                                if (stateListener != null)
                                    stateListener.onSucceed();
                            }

                            @Override
                            public void onAuthenticationFailed()
                            {

                                Logger.debug("onAuthenticationFailed");
                                // Reports 2 through authCallback directly, apart from the error
                                // mapping done in the process callback.
                                if (authCallback != null)
                                    authCallback.onError(2);
                            }

                            @Override
                            public void onAuthenticationError(int errMsgId, CharSequence errString)
                            {

                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
                            {

                            }

                            @Override
                            public void onAuthenticationCancelled()
                            {

                                if (authCallback != null)
                                    authCallback.onError(1);
                            }
                        }).build());
    }

    /**
     * Asks Soter to prepare the auth key for scene 1 and upload it through SoterKeyUploader. The
     * passed data object is changed in place before the callback sees it.
     */
    static void prepareAuthKey(final SoterData data, final KeyPreparationCallback callback)
    {
        SoterWrapperApi.prepareAuthKey(new SoterProcessCallback()
                                       {
                                           @Override
                                           public void onResult(@NonNull SoterProcessResultBase result)
                                           {

                                               handleResult((SoterProcessKeyPreparationResult) result);
                                           }

                                           public void handleResult(@NonNull SoterProcessKeyPreparationResult result)
                                           {

                                               // Only errCode 0 counts as success; on failure data
                                               // is handed back unchanged and the caller reports 3.
                                               if (result.errCode == 0) {
                                                   data.info = result.getExtData().getRawJson();
                                                   data.signature = result.getExtData().getSignature();
                                                   if (callback != null)
                                                       callback.onKeyPrepared(data, true);
                                               } else {
                                                   if (callback != null)
                                                       callback.onKeyPrepared(data, false);
                                               }

                                           }
                                       }, false,
                true,
                1, null, new SoterKeyUploader());

    }

    /**
     * Runs the setup only when the wrapper is not yet initialized, so repeated calls skip it. The
     * uid of the logged-in user is the distinguishing salt, and the result is only logged, so
     * callers go on without checking it.
     */
    public static void initSoter(Context context)
    {

        Logger.infoWithTag("jsmith","soter init?"+ SoterWrapperApi.isInitialized());
        if (!SoterWrapperApi.isInitialized()) {
            InitializeParam param = new InitializeParam.InitializeParamBuilder()
            .setGetSupportNetWrapper(null).setScenes(1)
            .setDistinguishSalt(LoginManager.getInstance().getUid())
                                             .build();

            Logger.infoWithTag("jsmith","soter do init");
            SoterWrapperApi.init(context.getApplicationContext(), new SoterProcessCallback(){

                @Override
                public void onResult(@NonNull SoterProcessResultBase result) {

                    handleResult((SoterProcessNoExtResult)result);
                }

                public void handleResult(@NonNull SoterProcessNoExtResult result) {

                    Logger.debug(" init soter :  "+result.isSuccess( ) +"   msg :"+result.getErrMsg()
                    +"  code : "+result.getErrCode() + " data : "+result.getExtData());
                }
            }, param);
        }
    }

    /**
     * Creates the dialog only when none exists, so the context and title of an existing one are
     * kept. It returns without showing when the dialog is already visible or the activity is
     * finishing, and a null cancelListener keeps whatever listener the dialog already had.
     */
    static void showLoading(Activity context, String title, final DialogInterface.OnCancelListener cancelListener)
    {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(context, title);
        }

        if (loadingDialog.isShowing() || context.isFinishing()) {
                  return;
              }else
        loadingDialog.setCanceledOnTouchOutside(false);

        if(cancelListener!=null)
        loadingDialog.setOnCancelListener(cancelListener);
        Logger.debug("  showLoading ");
        loadingDialog.show();
    }

    /**
     * Signs with an existing key. On success the json value is passed as keyInfo and the signature
     * as sign.
     */
    public static void requestSignature(final WindowController controller, final AuthCallback callback, final FingerprintStateListener
            stateListener, final SoterFingerprintCanceller canceller)
    {

        initSoter(controller.getHostActivity().getApplicationContext());

        requestAuthorization(controller.getHostActivity(), new SoterProcessCallback() {
            @Override
            public void onResult(@NonNull SoterProcessResultBase result) {

                handleResult((SoterProcessAuthenticationResult)result);
            }

            public void handleResult(@NonNull SoterProcessAuthenticationResult result) {

                // Dismissed before any branch, so every outcome below reaches the callback with no
                // dialog showing.
                dismissLoading();
                if (result.isSuccess()) {
                    Logger.debug(" req succ");
                    String sign = result.getExtData().getSignature();
                    String data = result.getExtData().getJsonValue();

                    Logger.debug(" sign : "+sign +"    "+"data.authkey_info  :  "+ data);
                    if (callback != null)
                        callback.onSuccess(data, sign);
                } else {

                    Logger.debug(" errcode : "+result.errCode +"   erromsg : "+result.errMsg);
                    if(result.errCode == 18){

                        if (callback != null)
                            callback.onError(4);
                    }else if(result.errCode == 11){

                        if (callback != null)
                            callback.onError(5);

                    }else if (result.errCode == 12 || result.errCode == 30 || result
                            .errCode == 3) {

                        // Unlike authenticate, codes 12, 30 and 3 are reported as 0 instead of
                        // showing a toast.
                        if (callback != null)
                            callback.onError(0);
                    } else if (result.errCode == 25) {
                        if (callback != null)
                            callback.onError(6);
                    }else{

                        if (callback != null)
                            callback.onError(7);
                    }
                }
            }
        }, stateListener, canceller, callback);
    }

    static void dismissLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Cleared even when the dialog was not showing, so the next showLoading always starts a
        // new dialog.
        loadingDialog = null;
    }

}
