/*
 * Collects a real name and an ID card number as route page 85 and passes them on to route page 8.
 * The constructor inflates the layout, attaches watchers that enable the next button only when
 * both fields are non-empty, and sets up the keyboard view and the name focus listener. Submitting
 * checks the input, then opens page 8 with the name, the ID number, phone and bankBin, and waits
 * for its result. A result_code of 0 closes this page, and onRemoved then passes a success bundle
 * to this page's own result listener. Any other result keeps the page open and stores the returned
 * phone and bankBin for the next submission.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.methodProvider.AppService;
import com.rensara.framework.router.RouterFacade;

@DJRouteNode(pageId = 85, desc = "实名认证页", path = "/set/realname")
public class SetRealNamePage extends ExFunctionPage {

    /**
     * Stays null until page 8 reports success, so onRemoved passes null to the listener if the
     * page closes any other way.
     */
    private Bundle resultBundle;  //返回值
    /**
     * phone and bankBin start null and are filled only from a non-success result of page 8; they
     * are then sent with each later submission.
     */
    private String phone;
    private String bankBin;

    public SetRealNamePage(WindowController windowController, Bundle paramsBundle) {
        super(windowController, paramsBundle);
        initViews();
        setupNameFocus();
    }

    public void setupNameFocus() {
        keyboard.setXKeyEnabled(true);
        nameInput.getContentEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Logger.log("focus name");
                    // Reacts only when the field gains focus and isNameFocused returns true;
                    // resetTranslation then animates rootView back to translationY 0, undoing any
                    // vertical shift of the page.
                    if (isNameFocused()) {
                        resetTranslation();
                    }
                }
            }
        });
    }

    public void resetTranslation() {
        rootView.animate().translationY(0);
    }

    public boolean isNameFocused() {
                return nameFocused;
    }

    private boolean nameFocused = false;

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 85;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("基金交易安全开户");
    }

    private void initViews() {
        // Inflated without a parent; getView returns this same view each time it is called.
        rootView = ViewInflater.inflate(R.layout.set_real_name_page, null);
        nameInput = rootView.findViewById(R.id.input_name);
        idCardInput = rootView.findViewById(R.id.input_idcard);
        keyboard = rootView.findViewById(R.id.keyboard);
        nextButton = rootView.findViewById(R.id.btn_next);
        tipsText = rootView.findViewById(R.id.tv_tips);
        loginIssueText = rootView.findViewById(R.id.tv_login_issue);
        loginIssueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the plugin registered under "Fund" and calls initialize only when the
                // lookup returns one.
                AppService fund = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (fund != null) {
                    fund.initialize();
                }
            }
        });
        TextWatcher nameFocusWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Name changes recheck the button in afterTextChanged, the same way the ID field
                // does.
                updateNextButton();
            }
        };
        bindIdCardWatcher();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
                // The event is reported on every click, including clicks where validation fails
                // and nothing is submitted.
                EventManager.getInstance().report(new DJEvent(10800, 3));
            }
        });
        nameInput.getContentEditText().addTextChangedListener(nameFocusWatcher);
    }

    private boolean idCardEditing = false;

    private void bindIdCardWatcher() {
        idCardWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                idCardEditing = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                idCardEditing = false;
                updateNextButton();

            }
        };
        idCardInput.getContentEditText().addTextChangedListener(idCardWatcher);
    }

    private void submitRealName() {
        String realName = nameInput.getText();
        // Spaces are removed from the ID number before it is sent; the name is sent as entered.
        // Both are read before validation, but nothing is sent unless validateInput passes.
        String idCardNo = idCardInput.getText().replace(" ", "");
        if (!validateInput()) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("key_name", realName);
        params.putString("key_idcard", idCardNo);
        params.putString("key_tel", phone);
        params.putString("key_bank_bin", bankBin);
        FunctionPage.ResultListener listener = new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle resultBundle) {
                // getInt defaults to 1, so a bundle without result_code counts as a failure; only
                // an explicit 0 is success. A null bundle changes nothing.
                if (resultBundle != null && resultBundle.getInt("result_code", 1) == 0) {
                    // The success bundle is built before removePage, so onRemoved finds it ready
                    // to forward.
                    SetRealNamePage.this.resultBundle = new Bundle();
                    SetRealNamePage.this.resultBundle.putInt("result_code", 0);
                    mWindowController.removePage(SetRealNamePage.this);
                } else if (resultBundle != null) {
                    phone = resultBundle.getString("key_tel");
                    bankBin = resultBundle.getString("key_bank_bin");
                    Logger.log("mBankNo    :  " + bankBin);
                }
            }
        };

        RouteManager.getInstance().openPageWithCallback(mWindowController, 8, params, listener);
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            Toast.makeText(getHostActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Null or empty text becomes "" before replace is called. The length is counted after
        // spaces are removed, so a 20-character entry containing two spaces counts as 18 and
        // passes.
        String idCard = TextUtils.isEmpty(idCardInput.getText()) ? "" : idCardInput.getText().replace(" ", "");
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(getHostActivity(), "请填写你的身份证号码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (idCard.length() != 18) {
            Toast.makeText(getHostActivity(), "你的身份证号码格式有错误,请重新填写", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The listener receives resultBundle, which is null unless page 8 reported success.
        if (mResultListener != null) {
            mResultListener.onResult(resultBundle);
        }
    }

    private void updateNextButton() {
        // Checks only that both fields are non-empty; the ID length is checked in validateInput
        // when the user submits.
        if (TextUtils.isEmpty(nameInput.getText()) || TextUtils.isEmpty(idCardInput.getText())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    View rootView;
    Button nextButton;
    PayKeyboardView keyboard;
    InputItem nameInput;
    InputItem idCardInput;
    TextView tipsText;
    private TextWatcher idCardWatcher;
    TextView loginIssueText;



}
