/*
 * First verification step: proves control of the currently bound number with an SMS code before
 * the ID step. When first shown it loads the account, puts the masked number's last four digits in
 * the title and requests a code at once. That request starts a 30-second OldTelCountDown, which
 * keeps the send button disabled. The next button is enabled only at exactly six characters, and a
 * valid check records the signature in ChangeTelData and opens page 99. After that, the page
 * cancels its timer and removes itself when it becomes invisible.
 */
package com.sollenex.fund.account.changetel;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.VeriCode;
import com.sollenex.fund.commonlib.model.Verifydata;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;

@DJRouteNode(pageId = 98, path = "/verify/tel", desc = "")
public class VerifyOldTelPage extends FunctionPage {

    View rootView;
    TextView sendCodeButton;
    EditText codeInput;
    Button nextButton;
    TextView titleText;
    ChangeTelData data; //cache data between pages
    OldTelCountDown countDownTimer;

    public VerifyOldTelPage(WindowController windowController, Bundle pageArguments) {
        super(windowController, pageArguments);
        data = (ChangeTelData) pageArguments.getParcelable("key_order");
        initViews();
    }

    void initViews() {
        rootView = ViewInflater.inflate(R.layout.verify_old_tel, null);
        sendCodeButton = rootView.findViewById(R.id.btn_get_vericode);
        codeInput = rootView.findViewById(R.id.verify_code);
        // The watcher reads nextButton only when the text changes, which happens after initViews
        // has assigned it further down.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables next only at exactly six characters, so 5 or 7 disable it again; the
                // click handler repeats the same check.
                if (!TextUtils.isEmpty(s) && s.length() == 6) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton = rootView.findViewById(R.id.next);
        titleText = rootView.findViewById(R.id.verify_title);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVeriCode();
            }
        });
        // The button starts disabled and first becomes clickable when a countdown finishes or is
        // cancelled. The first countdown comes from the automatic request after the account loads.
        sendCodeButton.setClickable(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                if (!TextUtils.isEmpty(code) && code.length() == 6) {
                    verifyOldTel(code);
                }
            }
        });

    }

    void loadAccountInfo() {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onAccountLoaded((Account) o);
            }

            public void onAccountLoaded(Account account) {
                String phoneNumer = account.getMask_telephone();
                // A masked number of four characters or fewer leaves the title as inflated.
                // "138****5678" gives "5678" for the title format.
                if (!TextUtils.isEmpty(phoneNumer) && phoneNumer.length() > 4) {
                    String postFix = phoneNumer.subSequence(phoneNumer.length() - 4, phoneNumer.length()).toString();
                    titleText.setText(String.format(ResourceUtil.getString(R.string.old_tel_title), postFix));
                }
                // The code is requested right after the account loads, even if the title was not
                // updated, so the first code and countdown start without a tap.
                requestVeriCode();


            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().getAccount(httpSubscriber);
    }

    private void startCountDown(){
        // Replacing a running timer keeps two timers from updating the same button; the new timer
        // disables the button again in its constructor.
        if (countDownTimer != null && !countDownTimer.isCancelled()){
            countDownTimer.cancel();
        }
        // 30 seconds in 1-second steps, shorter than the 40 seconds on the new-number page.
        countDownTimer = new OldTelCountDown(30 * 1000, 1000);
        countDownTimer.start();
    }

    void requestVeriCode() {
        // The countdown starts before the request, so a failed send still locks the button until
        // the timer ends; only a toast reports the failure.
        startCountDown();
        HttpSubscriber httpSubscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                onCodeSent((VeriCode) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                Toast.makeText(getHostActivity(), "短信发送失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                Toast.makeText(getHostActivity(), "短信发送失败", Toast.LENGTH_LONG).show();
            }

            public void onCodeSent(VeriCode code) {
                Toast.makeText(getHostActivity(), "验证码已发送", Toast.LENGTH_LONG).show();
            }

        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().sendVeriCode("", httpSubscriber);

    }

    void verifyOldTel(String code) {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onVerified((Verifydata) o);
            }

            public void onVerified(Verifydata verifydata) {
                // On success only the old-tel flag and signature are set; the ID fields are filled
                // in by the next page.
                if (verifydata.valid) {
                    data.oldTelVerified = true;
                    data.oldTelSignature = verifydata.signature;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_order", data);
                    RouteManager.getInstance().openPage(mWindowController, 99, bundle);
                } else {
                    Toast.makeText(getHostActivity(), "", Toast.LENGTH_SHORT).show();
                }
            }

        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().verifyVeriCode("", code, httpSubscriber);
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("");
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        loadAccountInfo();
    }

    @Override
    public void invisible() {
        super.invisible();
        // Before a successful check, hiding the page leaves both the page and its timer in place.
        // After success, the timer is cancelled first so no callback touches the button, then the
        // page removes itself.
        if(data.oldTelVerified) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            mWindowController.removePage(this);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // onRemoved also cancels the timer, which covers removal by other paths before
        // verification.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    public void showCountDown(long remainTime){
        // Whole seconds by integer division: 30 000 ms gives 30 and 29 400 ms gives 29.
        sendCodeButton.setText(String.format("", remainTime/1000));
        sendCodeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        sendCodeButton.setClickable(false);
    }

    public void resetSendCodeButton(){
        sendCodeButton.setText(R.string.get_vericode);
        sendCodeButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        sendCodeButton.setClickable(true);
    }

    @Override
    public int getPageID() {
        return 98;
    }

    /**
     * The constructor shows the starting time, so the button is disabled before the first tick.
     * Ticks update the display, and finish or cancel make the button clickable again.
     */
    class OldTelCountDown extends CountdownTimer {

        public OldTelCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            showCountDown(millisInFuture);
        }

        @Override
        public void onTick(long l) {
            showCountDown(l);
        }

        @Override
        public void onFinish() {
            resetSendCodeButton();
        }

        @Override
        public void onCancel() {
            resetSendCodeButton();
        }
    }
}
