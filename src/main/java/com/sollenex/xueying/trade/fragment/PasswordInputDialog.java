/*
 * Collects a six-character trade password on a custom on-screen keyboard, logs in with it through
 * AccountApi, and reports the outcome to an OrderViewListener. The constructor inflates the themed
 * layout, wires the input, button and close listeners, and opens the keyboard. Finishing the input
 * or pressing the IME done action calls submitPassword. submitPassword shows a loading dialog and
 * sends the login request. Its callbacks either store the session or hand the same password to
 * TokenPasswordDialog, or they pass the error to the listener. Closing or cancelling the dialog
 * sends the listener onLoaded, so the caller gets one end signal however the dialog goes away.
 */
package com.sollenex.xueying.trade.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.xueying.trade.OrderViewListener;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.token.TokenPasswordDialog;
import com.sollenex.xueying.trade.view.PasswordInputView;
import com.sollenex.xueying.trade.view.RectInputView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class PasswordInputDialog extends CommonDialog {

  private Activity activity;
  private PasswordInputView passwordInput;
  private ImageView closeButton;
  private TextView titleView22;
  /**
   * Created at the end of the constructor; cancel and finishInput still null-check it before
   * hiding the keyboard.
   */
  private CustomKeyboardHelper keyboardPopup;
  /**
   * Stays null until setListener is called, so every callback below checks it before notifying.
   */
  private OrderViewListener listener4 = null;

  public String getPassword() {
    return password;
  }

  /**
   * Filled in submitPassword from the input just before the request, so the success and error
   * callbacks both pass this same value to showTokenDialog.
   */
  public String password = "";
  /**
   * Holds at most one live loading dialog: showLoadingDialog dismisses the previous one before
   * creating a new one.
   */
  private Dialog loadingDialog = null;

  /**
   * A value of 2 sends a successful login on to the token dialog; the value is also passed to
   * TokenPasswordDialog.
   */
  private int businessType;
  /**
   * Only forwarded to TokenPasswordDialog.createDefault.
   */
  private boolean needVerify;

  public void setBusinessType(int type) {
    businessType = type;
  }

  public void setBusinessTypeAndVerify(int type, boolean isVerified) {
    businessType = type;
    needVerify = isVerified;
  }

  public static PasswordInputDialog create(Activity activity) {
    return new PasswordInputDialog(activity);
  }

  public PasswordInputDialog(Activity activity) {
    super(activity);
    this.activity = activity;
    // The inflater is cloned into a ContextThemeWrapper so the layout takes the theme resource
    // that ThemeManager currently reports instead of the activity's own theme.
    int cur = ThemeManager.getInstance().getCurrentThemeRes();
    Context themedContext = new ContextThemeWrapper(activity, cur);
    LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(themedContext);
    View v = inflater.inflate(R.layout.xy_trade_dialog_password_input, null);
    this.passwordInput = v.findViewById(R.id.password);
    this.passwordInput.setShowFixedLengthInput(true);
    // With fixed-length display and a length of 6, the completion listener registered below fires
    // once the input is full.
    this.passwordInput.setPasswordLength(6);
    this.passwordInput.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The done action submits only when some text has been typed; returning false
            // otherwise leaves the event to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                submitPassword();
                return true;
              }
            }
            return false;
          }
        });
    this.titleView22 = v.findViewById(R.id.title);
    this.closeButton = v.findViewById(R.id.close_dialog);
    this.setupTitle();
    // The dialog layout is styled only when getDialogLayout returns a layout, which makes the
    // styling step optional.
    if (this.getDialogLayout() != null) {
      this.getDialogLayout().setBackgroundResource(R.color.transparent);
      this.setTitleLine2Visible(false);
      this.setTitleLineVisible(false);
    }
    this.addContentView(v);
    this.setCanceledOnTouchOutside(false);
    this.setCancelable(true);
    // The right button starts disabled; the text watcher below enables it once the input holds at
    // least one character.
    this.getRightButton().setEnabled(false);
    this.setListener(
        new OnItemClickListener() {
          @Override
          public void click(CommonDialog dialog, int position) {
            // Only item position 3 notifies the listener with onLoaded; other positions are
            // ignored here.
            if (position == 3) {
              if (listener4 != null) {
                listener4.onLoaded();
              }
            }
          }
        });
    this.closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
            if (listener4 != null) {
              listener4.onLoaded();
            }
          }
        });
    this.passwordInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextView rightButton = getRightButton();
            // The button follows the text length on every change, so clearing the field disables
            // it again.
            if (s.length() > 0) {
              rightButton.setEnabled(true);
            } else {
              rightButton.setEnabled(false);
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    this.passwordInput.setPasswordInputListener(
        new RectInputView.OnPasswordCompleteListener() {
          @Override
          public void onComplete() {
            // Dismissing and submitting run 200 ms after completion on ThreadPools.mainWorker
            // rather than directly inside the completion callback.
            ThreadPools.mainWorker.schedule(
                new Action0() {
                  @Override
                  public void call() {
                    dismiss();
                    PasswordInputDialog.this.finishInput();
                  }
                },
                200,
                TimeUnit.MILLISECONDS);
          }
        });
    this.setupKeyboardPopup();
  }

  /**
   * Covers back-press cancellation (the dialog is cancelable but not on outside touch): the
   * listener gets onLoaded and the custom keyboard is hidden.
   */
  @Override
  public void cancel() {
    super.cancel();
    if (this.listener4 != null) {
      this.listener4.onLoaded();
    }
    if (this.keyboardPopup != null) {
      this.keyboardPopup.hide();
    }
  }

  /**
   * Submits first and then hides the keyboard; it is reached only from the delayed completion
   * task.
   */
  private void finishInput() {
    this.submitPassword();
    if (this.keyboardPopup != null) {
      this.keyboardPopup.hide();
    }
  }

  /**
   * Runs last in the constructor, after the content view and passwordInput exist, because it looks
   * up the dialog background container and attaches the keyboard to the input.
   */
  private void setupKeyboardPopup() {
    this.keyboardPopup = new CustomKeyboardHelper(this.activity, this.passwordInput);
    this.keyboardPopup.setParentContainer(
        (FrameLayout) this.findViewById(R.id.common_dialog_background));
    this.keyboardPopup.setVisibilityListener(
        new CustomKeyboardHelper.OnVisibilityChangeListener() {

          @Override
          public void onVisibilityChanged(boolean visible) {
            // Each visibility change runs the same upward slide by half the keyboard's measured
            // height over 200 ms; for a keyboard measured at 600 px the layout moves by -300 px.
            TranslateAnimation trans1 =
                new TranslateAnimation(
                    0,
                    0,
                    0,
                    -keyboardPopup.getView().getMeasuredHeight() / 2);
            trans1.setDuration(200);
            getDialogLayout().startAnimation(trans1);
            trans1.setAnimationListener(
                new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {}

                  @Override
                  public void onAnimationRepeat(Animation animation) {}

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    // After the slide, the dialog position is updated using the full keyboard
                    // height, and a zero-distance animation replaces trans1 on the layout.
                    updateDialogPosition(keyboardPopup.getView().getMeasuredHeight());
                    TranslateAnimation trans2 = new TranslateAnimation(0, 0, 0, 0);
                    getDialogLayout().setAnimation(trans2);
                  }
                });
          }
        });
    this.passwordInput.setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // Each touch refocuses the input and reopens the keyboard; returning false lets the
            // EditText still handle the touch itself.
            showKeyboard(passwordInput);
            return false;
          }
        });
    showKeyboard(this.passwordInput);
  }

  /**
   * Focus is requested before show so the keyboard attaches to this input; typed keys get a no-op
   * listener here.
   */
  private void showKeyboard(EditText edit) {
    edit.requestFocus();
    this.keyboardPopup.show(
        5,
        edit,
        new CustomKeyboardHelper.OnKeyInputListener() {
          @Override
          public void onKeyInput(EditText focusingEditText, int character) {}
        });
  }

  private void setupTitle() {
    // One string serves as both the input hint and the dialog title.
    String title = this.activity.getString(R.string.common_broker_password_title);
    this.passwordInput.setHint(title);
    this.titleView22.setText(title);
  }

  /**
   * The loading dialog is shown before the request starts. The callbacks dismiss it on both
   * success and error.
   */
  private void submitPassword() {
    showRequestingDialog();
    this.password = this.passwordInput.getText().toString();
    try {
      AccountApi.Companion.getInstance()
          .loginWithTradePassword(
              this.password,
              null,
              true,
              new ResponseListener<XidSession>() {
                @Override
                public void onResponse(XidSession session) {
                  handleLoginSuccess(session);
                }

                public void handleLoginSuccess(XidSession session) {
                  dismissLoadingDialog();
                  AccountManager.getInstance().setSession(session);
                  // With businessType 2, login success opens the token dialog; with any other
                  // value, the listener gets onLoading.
                  if (businessType == 2) {
                    showTokenDialog(password);
                  } else {
                    if (listener4 != null) {
                      listener4.onLoading();
                    }
                  }
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                  dismissLoadingDialog();
                  // API errors that carry a reset code open the token dialog. Other API errors go
                  // to onError with the retryable flag. Non-API failures are reported, shown as a
                  // toast, and end with onLoaded.
                  if (exception instanceof SNBFApiError) {
                    SNBFApiError error = (SNBFApiError) exception;
                    if (TradeAuthHelper.isPasswordResetCode(error.getErrorCode())) {
                      showTokenDialog(password);
                    } else {
                      boolean loginMeans =
                          TradeAuthHelper.isRetryableErrorCode(error.getErrorCode());
                      if (listener4 != null) {
                        listener4.onError(error, loginMeans);
                      }
                    }
                  } else {
                    ErrorNotifier.reportError(exception, true);
                    ErrorNotifier.showToast(R.string.common_no_connection_later);
                    if (listener4 != null) {
                      listener4.onLoaded();
                    }
                  }
                }
              });
    } catch (Exception e) {
      ErrorNotifier.reportError(e);
    }
  }

  /**
   * The new dialog's events are relayed: onLoading and onLoaded go straight to listener4, while
   * onError opens this class's error dialog with the same password.
   */
  private void showTokenDialog(final String password) {
    TokenPasswordDialog dialog =
        TokenPasswordDialog.createDefault(this.activity, password, this.businessType, this.needVerify);
    dialog.setListener(
        new OrderViewListener() {
          @Override
          public void onError(SNBFApiError e, boolean isOnline) {
            showErrorDialog(password, e, isOnline);
          }

          @Override
          public void onLoading() {
            if (listener4 != null) {
              listener4.onLoading();
            }
          }

          @Override
          public void onLoaded() {
            if (listener4 != null) {
              listener4.onLoaded();
            }
          }
        });
    dialog.show();
  }

  /**
   * Button position 2 reopens the token dialog with the same password; position 0 and every other
   * position end with onLoaded. A retry button appears only when the error code is one that
   * TokenPasswordDialog accepts for re-entry.
   */
  private void showErrorDialog(final String password, SNBFApiError error, boolean loginMeans) {
    OnItemClickListener listener =
        new OnItemClickListener() {
          @Override
          public void click(CommonDialog dialog, int position) {
            switch (position) {
              case 0:
                if (listener4 != null) {
                  listener4.onLoaded();
                }
                break;
              case 2:
                showTokenDialog(password);
                break;
              default:
                if (listener4 != null) {
                  listener4.onLoaded();
                }
                break;
            }
          }
        };

    CommonDialog dialog = CommonDialog.createWithListener(this.activity, listener);
    dialog.setContent(error.getErrorDescription());
    if (TokenPasswordDialog.isNeedTokenCode(error.getErrorCode())) {
      // 可重新输入口令时显示“重试”
      dialog.setRightButton(ResourceUtil.getString(R.string.try_again));
    }
    dialog.setLeftButton(ResourceUtil.getString(R.string.cancel));
    dialog.show();
  }

  public void setListener(OrderViewListener listener4) {
    this.listener4 = listener4;
  }

  public Dialog showRequestingDialog() {

    // 弹出提示框表示正在请求
    String loadingStr = activity.getString(R.string.requesting);
    return showLoadingDialog(loadingStr);
  }

  /**
   * Replaces any loading dialog that is already showing, so repeated submissions never stack two
   * of them.
   */
  public Dialog showLoadingDialog(String msg) {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }

    loadingDialog = new LoadingDialog(activity, msg);
    loadingDialog.show();

    return loadingDialog;
  }

  /**
   * The field is cleared only after a successful dismiss of a showing dialog; an
   * IllegalArgumentException from dismiss is swallowed, leaving the field set.
   */
  public void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      try {
        loadingDialog.dismiss();
        loadingDialog = null;
      } catch (IllegalArgumentException e) {
      }
    }
  }

  /**
   * show and dismiss are skipped while the activity is null or finishing, so no window operation
   * runs against a closing activity.
   */
  @Override
  public void show() {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    super.show();
  }

  @Override
  public void dismiss() {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    super.dismiss();
  }
}
