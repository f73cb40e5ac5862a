/*
 * Defines the MVP pair for fingerprint unlocking: the view shows and hides the sensor dialog and
 * leaves the lock on success, while the presenter starts and cancels sensor listening.
 */
package com.sollenex.fund.account.password.lock;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;

public interface FingerprintContract {
	interface FingerprintView extends BaseView2 {
		void showFingerprintDialog();
		void dismissFingerprintDialog();
		void onPasswordFallback();
	}
	abstract class FingerprintPresenter extends BasePresenter<FingerprintView> {
		abstract void startAuthentication();
		abstract void cancelAuthentication();
	}
}
