/*
 * Stores fingerprint credentials for each account in SnowballPrefs and detects changes to the
 * device's enrolled fingerprints. initSoter starts the Soter wrapper, whose callback sets
 * soterReady, and then prepares the RSA key store. Saving an account's credentials also records a
 * snapshot of the enrolled fingerprint ids, once. hasFingerprintChanged compares that snapshot
 * with a fresh one, and clearStaleFingerprints drops the snapshot and each trade account's stored
 * credentials.
 */
package com.sollenex.android.trade.security;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 帐户指纹信息的保存、读取, 以及系统指纹变化的检测
 */

public class FingerprintHelper2 {
	/**
	 * It becomes true only when the init callback reports errCode 0, and initSoter registers that
	 * callback only if Soter is not yet initialized.
	 */
	public static Boolean soterReady = false;

	public static void initSoter() {
		if (!SoterWrapperApi.isInitialized()) {
			InitializeParam param = new InitializeParam.InitializeParamBuilder()
					.setScenes(10001)
					.build();
			SoterWrapperApi.init(AppContext.AppContextHolder, processNoExtResult -> {
				onSoterResult(processNoExtResult);
			}, param);
		}

		// 标准只能用api 18及以上
		try {
			// This runs on every call, even when Soter was already initialized; a failure is
			// caught and never rethrown.
			RsaKeyManager.getInstance().initKeyStore("key_rsa_alias_xueqiu", AppContext.AppContextHolder);
		}catch (Exception e){
			e.printStackTrace();
			RsaKeyManager.enabled = false; //关闭外层开关 不再采用rsa加密
		}
	}

	private static void onSoterResult(SoterProcessNoExtResult processNoExtResult) {
		soterReady = processNoExtResult.errCode == 0;
	}

	public static void saveFingerprintInfo(Context context, SecurityCredentials info, String aid) {
		String key = "finger_prefix_" + aid;
		String value = GsonHolder.getGson().toJson(info);
		SnowballPrefs.setString(context, key, value);
		// The snapshot is taken after the credentials are written.
		saveFingerprintSnapshot(context);
	}

	public static boolean hasFingerprintChanged(Context context) {
		String fingerStr = PreferenceHelper.getString("key_system_finger_info", "");
		// With no stored snapshot, as after a reset, below API 23, or with nothing enrolled at
		// save time, nothing counts as a change.
		if (TextUtils.isEmpty(fingerStr)) {
			return false;
		}

		// Example: stored "12" against a fresh "123" after a new finger is enrolled gives true,
		// and removing every finger gives "" and also true.
		return !computeFingerprintSnapshot(context).equals(fingerStr);
	}

	public static void clearStaleFingerprints(Context context) {
		// The snapshot is reset first, so the next saveFingerprintInfo records the enrollment as
		// it is then.
		PreferenceHelper.putString("key_system_finger_info", "");

		ArrayList<TradeAccount> tradeAccounts = TradeUtils.getTradeAccounts();
		for (int i = 0; i < tradeAccounts.size(); i++) {
			TradeAccount tradeAccount = tradeAccounts.get(i);
			SecurityCredentials info = FingerprintHelper2.loadFingerprintInfo(context,tradeAccount.getAid());
			if (info != null) {
				FingerprintHelper2.clearFingerprintInfo(context,tradeAccount.getAid());
			}
		}
	}

	private static void saveFingerprintSnapshot(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		String fingerStr = PreferenceHelper.getString("key_system_finger_info", "");
		// Only the first save after a reset writes the snapshot, and later saves keep it, so a
		// change in enrollment stays detectable.
		if (TextUtils.isEmpty(fingerStr)) {
			String newValue = computeFingerprintSnapshot(context);
			PreferenceHelper.putString("key_system_finger_info", newValue);
		}
	}

	// 通过反射读取系统已录入指纹的 id 并拼接成一个字符串
	private static String computeFingerprintSnapshot(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return "";
		}

		try {
			FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			// Any exception on this path, such as a missing method or a null manager, is logged
			// and yields "".
			Method getEnroll = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
			List list = (List) getEnroll.invoke(fingerprintManager);
			if (list != null) {
				Class fingerPrintClass = Class.forName("android.hardware.fingerprint.Fingerprint");
				Method method = fingerPrintClass.getDeclaredMethod("getFingerId");
				if (method == null) {
					return "";
				}

				StringBuilder strid = new StringBuilder();
				for (int level1Index = 0; level1Index < list.size(); level1Index++) {
					Object fingerItem = list.get(level1Index);
					if (fingerItem == null) {
						continue;
					}
					// Ids are joined in list order with no separator, so ids 1 and 23 give "123";
					// null entries are skipped.
					strid.append(method.invoke(fingerItem));
				}

				if ("".equals(strid.toString())) {
					return "";
				}
				return strid.toString();
			}
		} catch (Exception e) {
			LogManager.instance.error(e);
		}

		return "";
	}


	/**
	 * 清空一个帐户的指纹信息
	 */
	public static void clearFingerprintInfo(Context context, String accoutAid) {
		try {
			String key = "finger_prefix_" + accoutAid;
			// Clearing writes "" instead of removing the key, and loadFingerprintInfo treats "" as
			// no credentials.
			SnowballPrefs.setString(context, key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取一个帐户的指纹信息
	 */
	public static SecurityCredentials loadFingerprintInfo(Context context, String accountAid) {
		try {
			String key = "finger_prefix_" + accountAid;
			String json = SnowballPrefs.getString(context, key, "");

			if (!"".equals(json)) {
				// The exception is caught, so unparsable JSON also returns null.
				return GsonHolder.getGson().fromJson(json, SecurityCredentials.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
