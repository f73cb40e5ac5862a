/*
 * Lock screen that unlocks with a fingerprint through a FingerprintPresenterImpl, which calls back
 * into this view to show or close the sensor dialog and to leave the page on success. Listening
 * starts when the page is first shown and again on each tap of the fingerprint icon. The result
 * field starts at 1 and becomes 0 only after a fingerprint success or a fresh login, and onRemoved
 * reports it under the key "result". Back closes the whole host activity, and the logout link
 * sends the user to the login window.
 */
package com.sollenex.fund.account.password.lock;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;

/**
 * 指纹解锁锁屏
 */
@DJRouteNode(desc = "指纹解锁页", path = "/finger/lock", pageId = 66)
public class FingerprintLockPage extends MVPPage implements FingerprintContract.FingerprintView {
	
	private ImageView fingerprintView;
	private AlertDialog fingerprintDialog;
	/**
	 * Unlock outcome reported in onRemoved: 1 until the user gets through, then 0.
	 */
	private int result = 1;
	
	public FingerprintLockPage(WindowController windowController, Bundle bundle) {
		super(windowController, bundle);
	}
	
	@Override
	protected BasePresenter getPresenter() {
		return createPresenter();
	}
	
	/**
	 * Presenter built on the host activity, whose context it uses for the sensor manager and its
	 * toasts.
	 */
	protected FingerprintContract.FingerprintPresenter createPresenter() {
		return new FingerprintPresenterImpl(getHostActivity());
	}
	
	@Override
	public View getView() {
		View root = ViewInflater.inflate(R.layout.page_fingerprint_lock, null);
		fingerprintView = root.findViewById(R.id.iv_fp);
		fingerprintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//可以重复点击指纹图标
				((FingerprintContract.FingerprintPresenter) presenter).startAuthentication();
			}
		});
		SimpleDraweeView avatar = root.findViewById(R.id.iv_avatar);
		avatar.setImageURI(Uri.parse("res:///" + R.drawable.account_avatar_login));
		root.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		return root;
	}
	
	@Override
	public void firstVisible() {
		super.firstVisible();

		//页面首次显示，开启监听
		((FingerprintContract.FingerprintPresenter) presenter).startAuthentication();
	}
	
	/**
	 * Builds a fresh dialog on each call and keeps it in fingerprintDialog so
	 * dismissFingerprintDialog can close it. The Cancel button and a back or outside cancel both
	 * stop the sensor first, so it is not left listening behind a closed dialog.
	 */
	@Override
	public void showFingerprintDialog() {
		fingerprintDialog = new AlertDialog.Builder(getHostActivity())
				.setTitle("解锁橙子")
				.setView(R.layout.dialog_fingerprint)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((FingerprintContract.FingerprintPresenter) presenter).cancelAuthentication();
						dialog.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						((FingerprintContract.FingerprintPresenter) presenter).cancelAuthentication();
						dialog.dismiss();
					}
				})
				.create();
		fingerprintDialog.show();
	}
	
	@Override
	public void dismissFingerprintDialog() {
		// The null check and reset make a second call a no-op, for example when onRemoved runs
		// after a presenter callback has already closed the dialog.
		if (fingerprintDialog != null) {
			fingerprintDialog.dismiss();
			fingerprintDialog = null;
		}
	}
	
	@Override
	public void onPasswordFallback() {
		// Setting 0 before leaving matters: showPrevious takes this page away, and onRemoved then
		// reports this value.
		result = 0;
		mWindowController.showPrevious(false);
	}
	
	@Override
	public void onRemoved() {
		dismissFingerprintDialog();
		//关闭界面，返回验证结果
		if (mResultListener != null) {
			// The local bundle shadows the field, hence this.result.
			Bundle result = new Bundle();
			result.putInt("result", this.result);
			mResultListener.onResult(result);
		}
	}
	
	/**
	 * Signs the user out and opens the login window; a successful login counts as unlocking
	 * (result 0) and leaves the page, while cancelling closes the host activity.
	 */
	private void logout() {
		LoginManager.getInstance().logout();
		LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
			@Override
			public boolean onLoginSuccess() {
				result = 0;
				mWindowController.showPrevious(false);
				return false;
			}
			
			@Override
			public boolean onLoginCancel() {
				getHostActivity().finish();
				return false;
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		getHostActivity().finish();//直接关闭应用
		// Returning true consumes back, since the activity is already finishing.
		return true;
	}
	
	@Override
	public int getPageID() {
		return 66;
	}
	
	@Override
	public TitleBar.TitleBarConfig getTitlebarParams() {
		return null;
	}
}
