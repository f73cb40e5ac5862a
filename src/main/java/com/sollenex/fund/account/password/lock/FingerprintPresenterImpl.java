/*
 * Drives the fingerprint sensor through FingerprintManagerCompat for the lock page's view.
 * startAuthentication first checks API level, hardware and enrolled prints, toasting the reason
 * when one is missing, then shows the view's dialog and starts listening with a new
 * CancellationSignal. The callbacks close the dialog on an error or a match, and a match also
 * makes the view leave the lock; cancelAuthentication stops listening through the stored signal.
 */
package com.sollenex.fund.account.password.lock;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintPresenterImpl extends FingerprintContract.FingerprintPresenter {
	/**
	 * Context for the sensor manager and every toast.
	 */
	private Context context;
	private FingerprintManagerCompat fingerprintManager;
	private CancellationSignal cancellationSignal;
	
	@TargetApi(Build.VERSION_CODES.M)
    public FingerprintPresenterImpl(Context context) {
		this.context = context;
		fingerprintManager = FingerprintManagerCompat.from(context);
	}
	
    private boolean isFingerprintAvailable() {
		// Below API 23 it returns false without a toast, so tapping the icon then does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
		if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
			Toast.makeText(context, "您的设备不支持指纹识别", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!fingerprintManager.hasEnrolledFingerprints()) {
			Toast.makeText(context, "您的设备没有录制指纹，请先录制指纹", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	@Override
	void startAuthentication() {
		if (!isFingerprintAvailable()) return;
		if (getView() != null) {
			getView().showFingerprintDialog();
		}
		cancellationSignal = new CancellationSignal();
		// No crypto object, no flags and a null handler are passed; the signal lets
		// cancelAuthentication stop this request.
		fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				super.onAuthenticationError(errMsgId, errString);
				//5：验证被取消，不提示
				if (errMsgId != 5) {
					Toast.makeText(context, "验证失败:" + errString, Toast.LENGTH_SHORT).show();
				}
				if (getView() != null) {
					getView().dismissFingerprintDialog();
				}
			}
			
			@Override
			public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				//回调onAuthenticationSucceeded表示已经验证指纹成功
				if (getView() != null) {
					getView().onPasswordFallback();
					getView().dismissFingerprintDialog();
				}
			}
			
			@Override
			public void onAuthenticationFailed() {
				// A print that does not match only shows a toast; the dialog stays up and the
				// sensor keeps listening for another try.
				super.onAuthenticationFailed();
				Toast.makeText(context, "验证失败", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	
	@Override
	void cancelAuthentication() {
		// Only a live signal is cancelled; clearing it makes a later call a no-op until
		// startAuthentication creates a new one.
		if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}
}
