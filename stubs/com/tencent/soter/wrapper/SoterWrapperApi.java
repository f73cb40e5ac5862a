// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper;

import android.content.Context;

import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadKeyNet;
import com.tencent.soter.wrapper.wrap_task.AuthenticationParam;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;

public class SoterWrapperApi {
    /** Error code of the SDK for a device without Soter support. */
    public static final int ERR_SOTER_NOT_SUPPORTED = 2;
    static final String NOT_SUPPORTED = "soter not supported on this device";

    /**
     * This stub never initializes anything: any callback gets code 2 and the fixed message
     * straight away, without the device check the SDK runs.
     */
    public static void init(Context context, SoterProcessCallback<SoterProcessNoExtResult> callback, InitializeParam param) {
        if (callback != null) {
            callback.onResult(new SoterProcessNoExtResult(ERR_SOTER_NOT_SUPPORTED, NOT_SUPPORTED));
        }
    }

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isSupportSoter() {
        return false;
    }

    public static void release() {
    }

    public static void prepareAuthKey(SoterProcessCallback<SoterProcessKeyPreparationResult> callback, boolean isAutoDeleteIfAlreadyExists,
                                      boolean isAutoPrepareAsk, int scene, IWrapUploadKeyNet authKeyNetWrapper, IWrapUploadKeyNet askNetWrapper) {
        if (callback != null) {
            callback.onResult(new SoterProcessKeyPreparationResult(ERR_SOTER_NOT_SUPPORTED, NOT_SUPPORTED));
        }
    }

    /**
     * The param is ignored and no authentication starts; the callback gets the same not-supported
     * result.
     */
    public static void requestAuthorizeAndSign(SoterProcessCallback<SoterProcessAuthenticationResult> callback, AuthenticationParam param) {
        if (callback != null) {
            callback.onResult(new SoterProcessAuthenticationResult(ERR_SOTER_NOT_SUPPORTED, NOT_SUPPORTED));
        }
    }
}
