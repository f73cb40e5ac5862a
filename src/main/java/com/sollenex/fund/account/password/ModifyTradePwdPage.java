/*
 * Lets the user reset a six-digit trade password by entering an ID card number, a phone number, an
 * SMS code and the new password, with the ID field typed on an in-page keyboard. Requesting a code
 * starts a 60-second countdown that locks the phone field's button. Submitting checks the four
 * fields locally, then chains two requests: validateTradePassword checks the new password, and
 * only if it is reported valid does resetTradePassword send it encoded along with the other
 * fields. On success the stored account is marked as having a trade password, resultBundle is set
 * and the page goes back. onRemoved cancels any running timer and passes resultBundle to the
 * result listener.
 */
package com.sollenex.fund.account.password;

import com.sollenex.fund.account.R;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.CheckPwdRsp;
import com.sollenex.fund.commonlib.model.VeriCode;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;
import com.sollenex.fund.djbasiclib.utils.SoftInputUtils;
import com.sollenex.gear.common.util.StringByteConverter;

@DJRouteNode(desc = "修改交易密码页", pageId = 24,
  path = "/modifypwd")
public class ModifyTradePwdPage extends ExFunctionPage {
  InputItem idCardInput;
  InputItem telInput;
  InputItem vericodeInput;
  InputItem pwdInput;
  Button confirmButton;
  PayKeyboardView keyboard;


  private boolean pwdVisible = false;

  /**
   * Null until the first code request; it is then checked with isFinished so a new code is not
   * requested while the countdown runs.
   */
  private VeriCodeTimer veriCodeTimer;
  /**
   * Stays null unless the reset succeeds, so the result listener receives null when the user
   * leaves without changing the password.
   */
  private Bundle resultBundle;
  /**
   * Read from the "key_pwd_for_gesture" argument; when true, removing this page also removes pages
   * with id 174.
   */
  private boolean pwdForGesture;

  public ModifyTradePwdPage(WindowController windowController, Bundle args) {
    super(windowController, args);
    if (args != null) {
      pwdForGesture = args.getBoolean("key_pwd_for_gesture", false);
    }
  }

  @Override
  public View getView() {
    View view = ViewInflater.inflate(R.layout.page_modify_trade_pwd, null);
    idCardInput = view.findViewById(R.id.input_idcard);
    telInput = view.findViewById(R.id.input_tel);
    vericodeInput = view.findViewById(R.id.input_vericode);
    pwdInput = view.findViewById(R.id.input_pwd);
    confirmButton = view.findViewById(R.id.btn_confirm);
    keyboard = view.findViewById(R.id.keyboard);
    keyboard.setXKeyEnabled(true);
    initListeners();


    return view;
  }

  @Override
  public TitleBar.TitleBarConfig getTitlebarParams() {
    return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.user_account_change_trade_pwd));
  }

  @Override
  public void onRemoved() {
    super.onRemoved();
    // Stops any countdown still running once the page is removed.
    if (veriCodeTimer != null) {
      veriCodeTimer.cancel();
    }

    // Receives null unless the reset request succeeded.
    if (mResultListener != null) {
      mResultListener.onResult(resultBundle);
    }

    if (pwdForGesture) {
      mWindowController.removePagesById(174);
    }

  }

  private void initListeners() {
    // The ID field is entered through the page's keyboard, so the system soft input is disabled
    // whenever that field gains focus.
    keyboard.bindEditText(idCardInput.getContentEditText(), new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          SoftInputUtils.disableSoftInput(getHostActivity(), idCardInput.getContentEditText());
        }
      }
    });

    // A numeric password input type plus PasswordTransformationMethod keeps the digits masked
    // until the eye icon is tapped.
    pwdInput.getContentEditText().setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
    pwdInput.getContentEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
    telInput.getContentEditText().setInputType(InputType.TYPE_CLASS_PHONE);
    telInput.getContentEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    pwdInput.setRightImageVisible(true);
    pwdInput.getRightImageView().setImageURI(Uri.parse("res:///" + R.drawable.pwd_eye_close));
    pwdInput.getRightImageView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pwdVisible = !pwdVisible;
        // The caret position is saved before the transformation method is swapped and restored
        // afterwards, so toggling visibility keeps the caret where the user left it.
        int selection = pwdInput.getContentEditText().getSelectionStart();
        if (pwdVisible) {
          pwdInput.getRightImageView().setImageURI(Uri.parse("res:///" + R.drawable.pwd_eye_open));
          pwdInput.getContentEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          pwdInput.getRightImageView().setImageURI(Uri.parse("res:///" + R.drawable.pwd_eye_close));
          pwdInput.getContentEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        pwdInput.getContentEditText().setSelection(selection);
      }
    });
    vericodeInput.getContentEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    vericodeInput.getContentEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

    // This single 6-character limit matches the exact length that validateTradePwd requires.
    pwdInput.getContentEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitTradePwdChange();
      }
    });

    telInput.getRightButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestVeriCode();
      }
    });
  }

  private void requestVeriCode() {
    String tel = telInput.getContentEditText().getText().toString();
    // Only emptiness is checked here; the 11-character cap comes from the field's input filter.
    if (!validatePhone(tel)) {
      return;
    }
    // Focus moves to the code field even when a countdown is still running and no new request is
    // sent.
    vericodeInput.getContentEditText().requestFocus();
    // A tap while a countdown is active sends nothing, so at most one code request goes out per
    // 60-second window. The timer ticks once a second.
    if (veriCodeTimer == null || veriCodeTimer.isFinished()) {
      veriCodeTimer = new VeriCodeTimer(60 * 1000, 1000);
      veriCodeTimer.start();
      HttpSubscriber<VeriCode> subscriber = new HttpSubscriber<VeriCode>() {
        @Override
        public void onNext(VeriCode veriCode) {
          handleVeriCodeResult(veriCode);
        }

        public void handleVeriCodeResult(VeriCode veriCode) {
          Toast.makeText(getHostActivity(), "验证码已发送", Toast.LENGTH_LONG).show();
        }
      };
      addSubscription(subscriber);
      FundHttpManager.getInstance().getSearchApi().sendVeriCode(tel, subscriber);
    }
  }

  private void submitTradePwdChange() {
    String idcard = idCardInput.getContentEditText().getText().toString();
    String tel = telInput.getContentEditText().getText().toString();
    String vericode = vericodeInput.getContentEditText().getText().toString();
    String pwd = pwdInput.getContentEditText().getText().toString();
    // Checks stop at the first failing field, each with its own toast, in the order ID card,
    // phone, code, password.
    if (!validateIdCard(idcard)) {
      return;
    }

    if (!validatePhone(tel)) {
      return;
    }

    if (!validateVeriCode(vericode)) {
      return;
    }

    if (!validateTradePwd(pwd)) {
      return;
    }


    // The loading dialog is shown when this first request starts and dismissed on an HTTP error, a
    // response error or completion.
    HttpSubscriber<CheckPwdRsp> subscriber = new HttpSubscriber<CheckPwdRsp>() {
      @Override
      public void onNext(CheckPwdRsp checkPwdRsp) {
        handleCheckResult(checkPwdRsp);
      }

      @Override
      public void onStart() {
        super.onStart();
        showLoadingDialog();
      }

      @Override
      public void onHttpError(VolleyError e) {
        super.onHttpError(e);
        dismissLoadingDialog();
      }

      @Override
      public void onRspError(int errorCode, String errorMsg) {
        super.onRspError(errorCode, errorMsg);
        dismissLoadingDialog();
      }

      @Override
      public void onCompleted() {
        super.onCompleted();
        dismissLoadingDialog();
      }

      public void handleCheckResult(CheckPwdRsp checkPwdRsp) {
        // Only a password the server marks valid goes on to the reset call. Otherwise the dialog
        // is closed and the server's message is shown.
        if (checkPwdRsp.trade_password_valid) {
          // The reset call receives the password after StringByteConverter; the validation request
          // above receives it unconverted.
          String encodePwd = StringByteConverter.convert(pwd);
          HttpSubscriber<Object> setPwdSubscriber = new HttpSubscriber<Object>() {
            @Override
            public void onRspError(int errorCode, String errorMsg) {
              super.onRspError(errorCode, errorMsg);
              dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
              super.onHttpError(e);
              dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
              super.onCompleted();
              dismissLoadingDialog();
            }

            @Override
            public void onNext(Object o) {
              Toast.makeText(getHostActivity(), "修改成功", Toast.LENGTH_SHORT).show();
              // A result_code of 0 marks success for the listener that onRemoved calls.
              resultBundle = new Bundle();
              resultBundle.putInt("result_code", 0);

              // Updates the locally saved account for the current uid so it records that a trade
              // password is now set.
              Account account = AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid());
              account.setSetTradePwd(true);
              AccountDaoHelper.getInstance().saveAccount(account);
              mWindowController.showPrevious();
            }
          };
          addSubscription(setPwdSubscriber);
          FundHttpManager.getInstance().getPortfolioApi().resetTradePassword(
            idcard, tel, vericode, encodePwd, setPwdSubscriber);
        } else {
          dismissLoadingDialog();
          Toast.makeText(getHostActivity(), checkPwdRsp.message, Toast.LENGTH_SHORT).show();
        }
      }
    };
    addSubscription(subscriber);
    FundHttpManager.getInstance().getPortfolioApi().validateTradePassword(pwd, subscriber);

  }


  private boolean validateTradePwd(String pwd) {
    if (TextUtils.isEmpty(pwd)) {
      Toast.makeText(getHostActivity(), "请填写交易密码", Toast.LENGTH_SHORT).show();
      return false;
    }
    // Exactly six characters are required; the input filter already caps entry at six, so this
    // check rejects shorter entries.
    if (pwd.length() != 6) {
      Toast.makeText(getHostActivity(), "交易密码位数不正确,应在6位字符", Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  private boolean validateIdCard(String idcard) {
    if (TextUtils.isEmpty(idcard)) {
      Toast.makeText(getHostActivity(), "请填写你的身份证号码", Toast.LENGTH_SHORT).show();
      return false;
    }
    // Only emptiness and a length of exactly 18 characters are checked.
    if (idcard.length() != 18) {
      Toast.makeText(getHostActivity(), "你的身份证号码格式有错误,请重新填写", Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }


  private boolean validatePhone(String tel) {
    if (TextUtils.isEmpty(tel)) {
      Toast.makeText(getHostActivity(), "请填写手机号", Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  private boolean validateVeriCode(String vericode) {
    if (TextUtils.isEmpty(vericode)) {
      Toast.makeText(getHostActivity(), "请填写验证码", Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  /**
   * Drives the phone field's code button. Each tick makes it unclickable, greys it and shows the
   * seconds left; finishing or cancelling makes it clickable again and restores the color and the
   * "get code" label.
   */
  class VeriCodeTimer extends CountdownTimer {

    public VeriCodeTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      TextView rightButton = telInput.getRightButton();
      rightButton.setClickable(false);
      rightButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
      // Integer division truncates, so 59500 ms remaining displays 59.
      rightButton.setText(String.format("重新获取(%s)", millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
      resetVeriCodeButton();
    }

    @Override
    public void onCancel() {
      resetVeriCodeButton();
    }

    private void resetVeriCodeButton() {
      TextView rightButton = telInput.getRightButton();
      rightButton.setClickable(true);
      rightButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
      rightButton.setText(ResourceUtil.getString(R.string.get_vericode));
    }
  }

  @Override
  public int getPageID() {
    return 24;
  }
}
