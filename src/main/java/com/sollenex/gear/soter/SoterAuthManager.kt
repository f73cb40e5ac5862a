/*
 * Wraps the Soter SDK for fingerprint support checks, auth key preparation and signing.
 * authenticate keeps one SoterBiometricCanceller in the canceller field. Each new call first
 * cancels the previous authentication and then creates a fresh canceller, and cancelAuthentication
 * uses whichever canceller is current. Because this is a singleton object, the field is shared by
 * every caller.
 */
package com.sollenex.gear.soter

import android.content.Context
import com.tencent.soter.core.SoterCore
import com.tencent.soter.wrapper.SoterWrapperApi
import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricCanceller
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult
import com.tencent.soter.wrapper.wrap_task.AuthenticationParam

object SoterAuthManager {

    /**
     * Null until the first authenticate call. After that it refers to the most recent request,
     * since cancelAuthentication does not clear it.
     */
    private var canceller: SoterBiometricCanceller? = null

    /**
     * 检查手机是否支持指纹识别
     *
     * @param context
     * @return **true** 手机支持指纹识别 **false**手机不支持指纹识别
     */
    @JvmStatic
    fun isFingerprintSupported(context: Context): Boolean {
        return SoterCore.isSupportFingerprint(context)
    }

    /**
     * 检查指纹认证，是否对底层可用，如果没有可用指纹或未开启系统指纹解锁，则不可用
     *
     * @param context
     * @return  true：可用，false：不可用
     */
    @JvmStatic
    fun isFingerprintAvailable(context: Context): Boolean {
        return SoterCore.isSystemHasFingerprint(context)
    }

    /**
     * 检查当前指纹是否可用。如果空则自动创建
     *
     * @param scene 业务场景号
     * @param callback 业务侧结果回调
     */
    @JvmStatic
    fun prepareAuthKey(scene: Int, callback: SoterProcessCallback<SoterProcessKeyPreparationResult>?) {
        SoterWrapperApi.prepareAuthKey(
                callback,
                false,
                true,
                scene,
                null,
                null)
    }

    /**
     * 触发指纹认证，验证指纹
     *
     * @param context Activity和Fragment 的ActivityContext
     * @param scene 业务场景号
     * @param challenge 和业务交互的证明数据
     * @param failureCallback 业务侧指纹认证结果回调
     * @param callback 业务侧认证结果回调
     */
    @JvmStatic
    fun authenticate(context: Context, scene: Int, challenge: String, failureCallback: FingerprintFailureCallback?, callback: SoterProcessCallback<SoterProcessAuthenticationResult>?) {
        // The old request is cancelled before a new canceller is stored, so cancelAuthentication
        // never targets a superseded request. Its cancel is asynchronous and may complete after
        // the new request starts.
        canceller?.let {
            it.asyncCancelBiometricAuthentication()
            canceller = null
        }

        canceller = SoterBiometricCanceller()
        // The final result goes to callback, and per-attempt state goes to failureCallback, which
        // drives the retry count. The caller's challenge is prefilled into the request.
        SoterWrapperApi.requestAuthorizeAndSign(
                callback,
                AuthenticationParam.AuthenticationParamBuilder()
                        .setScene(scene)
                        .setBiometricType(1)
                        .setContext(context)
                        .setSoterBiometricCanceller(canceller)
                        .setPrefilledChallenge(challenge)
                        .setSoterBiometricStateCallback(failureCallback)
                        .build())
    }

    /**
     * 取消正在进行的指纹认证
     */
    @JvmStatic
    fun cancelAuthentication() {
        canceller?.let { it.asyncCancelBiometricAuthentication() }
    }

}
