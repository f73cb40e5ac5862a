/*
 * Hosts the card-number entry step of binding a bank card and handles the calls made by
 * EnterBankCardView. When the page first becomes visible, it fetches the bank card remark and
 * shows it. When a card number is entered, spaces are removed and the length is checked against 16
 * to 19 digits. A card-bin check then runs, and on success the identity page is opened with the
 * stored user details. That child page either finishes the flow, which removes this page with
 * result_code 0, or returns edited details for the next attempt. onRemoved hands resultBundle to
 * this page's own result listener.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.CardValidate;
import com.sollenex.fund.commonlib.model.bankcard.BankCardInfosResp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.manager.FundHttpManager;

/** <pre>
 *
 * 输入银行卡号的界面
 *
 *
 *  输入：输入了16到19位的银行卡号时，进入到确认身份信息
 *
 *
 * </pre>
 */
@DJRouteNode(path = "/enter/bank/card", pageId = 13, desc = "绑定银行卡页")
public class EnterBankCardPage extends ExFunctionPage {

  public interface EnterBankCardListener {

    void onBankListRequested();

    void onCardNoEntered(String cardNo);
  }

  public interface EnterBankCardUi {

    void showError(int error, String message);

    void setBankInfo(String bankcardRemark);
  }

  /**
   * The view created in getView; the HTTP callbacks use it, so getView must have run before any
   * request completes.
   */
  private EnterBankCardUi view;
  /**
   * All three user fields start null and are filled only from the identity page's result, so the
   * first openNextStep passes nulls.
   */
  private String userName;
  private String userTel;
  private String userIdCard;
  private Bundle resultBundle;

  public EnterBankCardPage(WindowController controller,
      Bundle args) {
    super(controller, args);
  }

  @Override
  public View getView() {
    EnterBankCardView view = new EnterBankCardView(getHostActivity());
    bindView(view);
    return view;
  }

  @Override
  public TitleBar.TitleBarConfig getTitlebarParams() {
    return TitleBar.createTitleConfig("绑定银行卡");
  }

  private void bindView(EnterBankCardView view) {
    this.view = view;
    view.setOnEnterBankCardListener(new EnterBankCardListener() {
      @Override public void onCardNoEntered(final String cardNo) {
        EnterBankCardPage.this.requestCardBin(cardNo);
      }

      @Override public void onBankListRequested() {
        // Page id 40 is opened without arguments or a result callback.
        RouteManager.getInstance().openPageSimple(mWindowController, 40);
      }
    });
  }

  private void requestCardBin(String cardNo) {
    String formatCardNo = cardNo.replace(" ", "");
    // Example: "6222 0202 0000 1234 567" has 19 digits without spaces and passes, while a 15-digit
    // number only shows a toast and sends no request.
    if (formatCardNo.length() < 16 || formatCardNo.length() > 19) {
      Toast.makeText(getHostActivity(), "银行卡位数不正确", Toast.LENGTH_SHORT).show();
      return;
    }
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override public void onNext(Object result) {

        handleValidate((CardValidate) result);
      }

      @Override public void onRspError(int code, String msg) {
        super.onRspError(code, msg);
        EnterBankCardPage.this.view.showError(code, msg);
      }

      public void handleValidate(CardValidate validate) {
        // Clears any earlier error before acting on the result.
        view.showError(0, null);
        // A response without a cardBin shows the network error toast and stays on this page.
        if (validate != null && validate.cardBin != null) {
          openNextStep(validate.cardBin);
        } else {
          Toast.makeText(getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
        }
      }
    };
    // addSubscription registers the subscriber with the page before the request is sent.
    addSubscription(subscriber);
    FundHttpManager.getInstance().getSearchApi().checkCardBin(formatCardNo, subscriber);
  }

  private void openNextStep(CardValidate.CardBin bankBin) {
    Bundle identityArgs = new Bundle();
    identityArgs.putString("key_name", this.userName);
    identityArgs.putString("key_idcard", this.userIdCard);
    identityArgs.putString("key_tel", this.userTel);
    identityArgs.putParcelable("key_bank_bin", bankBin);

    // requestCode 0 finishes the flow: it records result_code 0 and removes this page, which then
    // triggers onRemoved. Any other code keeps this page and stores the returned name, phone and
    // ID card for the next openNextStep.
    OnPageResultListener childListener = new OnPageResultListener() {
      @Override public void onResult(int requestCode, Bundle result) {

        if (requestCode == 0) {
          int result_code = 0;
          resultBundle = new Bundle();
          resultBundle.putInt("result_code", result_code);
          mWindowController.removePage(EnterBankCardPage.this);
        } else {
          if (result != null) {
            userName = result.getString("key_name");
            userTel = result.getString("key_tel");
            userIdCard = result.getString("key_idcard");
          }
        }
      }

      @Override public void onResult(Bundle result) {

      }
    };

    // Page id 8 is the identity step that receives identityArgs.
    RouteManager.getInstance()
        .openPageWithCallback(mWindowController, Integer.valueOf(8),
            identityArgs, childListener);
  }

  @Override public void firstVisible() {
    super.firstVisible();
    loadBankCardInfo();
  }

  private void loadBankCardInfo() {
    HttpSubscriber subscriber = new HttpSubscriber() {
      @Override public void onNext(Object result) {
        handleBankInfo((BankCardInfosResp) result);
      }

      public void handleBankInfo(BankCardInfosResp result) {
        view.setBankInfo(result.bankcardRemark);
      }
    };

    addSubscription(subscriber);
    FundHttpManager.getInstance().getFeedApi().fetchBankCards(subscriber);
  }

  @Override
  public void onRemoved() {
    super.onRemoved();
    // resultBundle is still null here unless the child page reported requestCode 0, so the
    // listener can receive null.
    if (mResultListener != null) {
      mResultListener.onResult(resultBundle);
    }
  }

  @Override
  public int getPageID() {
    // Matches the pageId in the route annotation.
    return 13;
  }
}
