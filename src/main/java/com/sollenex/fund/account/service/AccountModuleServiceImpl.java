/*
 * Supplies account pages to other modules through HoldingWindowProvider. Window-based entries
 * build a page from the controller and params, attach the caller's callback and push it with
 * showNext. Activity-based entries start XQFundActivity for a result, passing the target under the
 * "key_open_url" extra. The last members create and bind the index valuation holding view and
 * report the provider type.
 */
package com.sollenex.fund.account.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.sollenex.fund.account.bankcard.SyncPhoneNOPage;
import com.sollenex.fund.account.holding.view.HoldingIndexValuationView;
import com.sollenex.fund.account.login.ChooseLoginPage;
import com.sollenex.fund.account.login.LoginPage;
import com.sollenex.fund.account.login.XueqiuLoginPage;
import com.sollenex.fund.account.opentrade.OpenTradeLoginPage;
import com.sollenex.fund.account.setting.SetRiskWebviewPage;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.moduleService.entry.HoldingWindowProvider;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class AccountModuleServiceImpl implements HoldingWindowProvider {
	@Override
	public void showBuyPage(WindowController controller, Bundle params, TradeOrderManager.OrderCallback resultListener) {
		SetRiskWebviewPage setRiskWebviewPage = new SetRiskWebviewPage(controller, params);
		// The listener is set before showNext so the page has it once shown; every window method
		// below keeps the same set-then-show order.
		setRiskWebviewPage.resultListener = resultListener;
		controller.showNext(setRiskWebviewPage);
	}

	@Override
	public void openAccountLogin(WindowController controller, Bundle params, LoginManager.LoginWindowCallback callback) {
		OpenTradeLoginPage page = new OpenTradeLoginPage(controller, params);
		page.setLoginCallback(callback);
		controller.showNext(page);
	}

	@Override
	public void showPage(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, XQFundActivity.class);
		intent.putExtra("key_open_url", "/open/account/login");
		// The result comes back to the calling activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void hidePage(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, XQFundActivity.class);
		// Unlike the other two activity entries, this passes a full URL rather than a path.
		intent.putExtra("key_open_url", "https://app.example/open/account");
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void openLogin(WindowController controller, Bundle params, LoginManager.LoginWindowCallback callback) {
		LoginPage loginPage = new LoginPage(controller, params);
		loginPage.setLoginCallback(callback);
		controller.showNext(loginPage);
	}

	@Override
	public void startLogin(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, XQFundActivity.class);
		intent.putExtra("key_open_url", "/login");
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void updateBankPhone(WindowController controller, Bundle params, LoginManager.LoginWindowCallback callback) {
		SyncPhoneNOPage syncPhoneNOPage = new SyncPhoneNOPage(controller, params);
		syncPhoneNOPage.setLoginCallback(callback);
		controller.showNext(syncPhoneNOPage);
	}

	@Override
	public void openWindow(WindowController controller, Bundle params, LoginManager2.LoginCallback loginCallback) {
		ChooseLoginPage chooseLoginPage = new ChooseLoginPage(controller, params);
		chooseLoginPage.setLoginCallback(loginCallback);
		controller.showNext(chooseLoginPage);
	}

	@Override
	public void showLoginPage(WindowController controller, LoginManager2.LoginCallback callback) {
		// This page is built with null params, and its callback goes into a public field instead
		// of a setter.
		XueqiuLoginPage xueqiuLoginPage = new XueqiuLoginPage(controller, null);
		xueqiuLoginPage.listener = callback;
		controller.showNext(xueqiuLoginPage);
	}

	@Override
	public View createEvaHoldingView(Context context) {
		// This returns a new view on each call; bindEvaHoldingView only acts on views of this
		// type.
		return new HoldingIndexValuationView(context);
	}

	@Override
	public void bindEvaHoldingView(final EvaHoldingRsp holding, final WindowController controller, View view) {
		// A null holding, a null view or any other View type is ignored without error; instanceof
		// already excludes null.
		if (holding != null && view != null && view instanceof HoldingIndexValuationView) {
			HoldingIndexValuationView.HoldingIndexValuationBuilder builder = new HoldingIndexValuationView.HoldingIndexValuationBuilder()
					.setToDetailListener(new HoldingIndexValuationView.ToDetailListener() {
						@Override
						public void toDetailClick() {
							// At click time the handler reads indexCode from the captured holding,
							// logs a tracking event with it, then opens the numbered route with it
							// under "id".
							EventUtils.trackEventWithProperties(14101, 1, new Pair<>("code", holding.indexCode));
							Bundle bundle = new Bundle();
							bundle.putString("id", holding.indexCode);
							RouteManager.getInstance().openPage(controller, 191, bundle);
						}
					});
			HoldingIndexValuationView holdingView = (HoldingIndexValuationView) view;
			// This applies the detail listener to the view before bindEvaluation fills it with
			// data.
			builder.build(holdingView);
			holdingView.bindEvaluation(holding);
		}
	}

	@Override
	public byte getType() {
		// Constant type code this provider reports.
		return 1;
	}
}
