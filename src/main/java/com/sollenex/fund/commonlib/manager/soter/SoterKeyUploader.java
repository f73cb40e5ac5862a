/*
 * Carries the key json and its signature from Soter key preparation to the trade API upload, and
 * reports the outcome back through the net callback. setRequest and setCallback must run before
 * execute, since execute reads the stored fields and each response path reports through
 * mNetCallback.
 */
package com.sollenex.fund.commonlib.manager.soter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.tencent.soter.wrapper.wrap_net.ISoterNetCallback;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadKeyNet;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;

public class SoterKeyUploader implements IWrapUploadKeyNet
{
    private ISoterNetCallback<UploadResult> mNetCallback = null;
    /**
     * Set by storeRequest; while either is empty, execute sends nothing.
     */
    String mAskInfo = null,mAskSign = null;

    @Override
    public void setRequest(@NonNull final UploadRequest parameterIn) {
      storeRequest(parameterIn);
    }

    /**
     * Uploads the stored key json and its signature; any HTTP or response error
     * is reported to the callback as a failed upload.
     */
    @Override
    public void execute() {

        Logger.debug("mAskInfo :  "+ mAskInfo +"   mAskSign :  "+mAskSign);
        // ensure uploaded is not null or empty
        if (TextUtils.isEmpty(mAskInfo) || TextUtils.isEmpty(mAskSign)) {
            Logger.info("mAskInfo :  "+ mAskInfo +"   mAskSign :  "+mAskSign);
            return;
        } else {

            HttpSubscriber httpSubscriber = new HttpSubscriber() {

                @Override
                public void onNext(Object o) {
                    handleResponse((JsonObject) o);
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    // super runs first, so the base subscriber's own error handling happens before
                    // the failed result is reported.
                    mNetCallback.onNetEnd(new UploadResult(false));
                }

                @Override
                public void onRspError(int code, String message) {
                    super.onRspError(code, message);
                    mNetCallback.onNetEnd(new UploadResult(false));
                }

                public void handleResponse(JsonObject jObj) {
                    handleResult(jObj);
                }
            };
            FundHttpManager.getInstance().getTradeApi().uploadSoterKey(mAskInfo, mAskSign ,httpSubscriber);
        }
    }

    void handleResult(JsonObject jObj) {

        if(mNetCallback!=null){
            if(jObj==null){
                // A null response body is passed on as a null result rather than as
                // UploadResult(false).
                mNetCallback.onNetEnd(null);
            }else{
                // A missing upload_result counts as false, so a response of {} gives
                // UploadResult(false), and {"upload_result":true} gives UploadResult(true).
                boolean result = jObj.has("upload_result") ? jObj.get("upload_result").getAsBoolean() : false;
                mNetCallback.onNetEnd(new UploadResult(result));
            }
        }
    }

    /**
     * Keeps the key json and its signature for the upload in {@link #execute()}.
     *
     * @param parameterIn the uploaded request wrapper bean
     */
    public void storeRequest(@NonNull UploadRequest parameterIn) {
        mAskInfo = parameterIn.mKeyJson;
        mAskSign = parameterIn.mKeyJsonSignature;
        Logger.debug("upload ask set req");
    }

    @Override
    public void setCallback(ISoterNetCallback<UploadResult> callback) {
        this.mNetCallback = callback;
    }
}
