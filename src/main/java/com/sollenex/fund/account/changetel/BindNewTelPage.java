/*
 * Final step of the phone-change flow: takes a new number and an SMS code, then submits them with
 * the identity and old-number results carried in ChangeTelData. The send-code button starts a
 * 40-second NewTelCountDown and requests a code for the typed number. The timer greys out and
 * disables that button while it ticks, and restores it on finish or cancel. The next button calls
 * submitNewTel, which on a "true" response drops page 97 and returns to the previous page. The
 * countdown is cancelled when the page is removed.
 */
package com.sollenex.fund.account.changetel;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.VeriCode;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;

@DJRouteNode(pageId = 100, path = "/bind/tel", desc = "绑定新手机号")
public class BindNewTelPage extends FunctionPage{

    View rootView;
    TextView sendCodeButton;
    EditText newTelInput;
    EditText codeInput;
    Button nextButton;
    /**
     * Read from the "key_order" argument in the constructor. By the time this page opens, the
     * earlier steps have filled in the old-tel signature, ID signature, ID card number and bank
     * card number.
     */
    ChangeTelData data;
    NewTelCountDown countDownTimer;

    public BindNewTelPage(WindowController windowController, Bundle pageArguments) {
        super(windowController, pageArguments);
        data = (ChangeTelData) pageArguments.getParcelable("key_order");
        initViews();
    }

    void initViews(){
        // Views are built in the constructor, so getView can return rootView at any time after
        // construction.
        rootView = ViewInflater.inflate(R.layout.bind_new_tel, null);
        sendCodeButton = rootView.findViewById(R.id.btn_get_vericode);
        newTelInput = rootView.findViewById(R.id.new_tel);
        codeInput = rootView.findViewById(R.id.code);
        nextButton = rootView.findViewById(R.id.next);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = newTelInput.getText().toString();
                // Only emptiness is checked here; the number is sent as typed, with no length or
                // format check.
                if (!TextUtils.isEmpty(tel)){
                    requestVeriCode(tel);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = newTelInput.getText().toString();
                String code = codeInput.getText().toString();
                // The code must be exactly six characters, so "12345" does nothing, and the phone
                // number only has to be non-empty. Input that fails is ignored with no toast.
                if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(code) && code.length() == 6){
                    submitNewTel(tel, code);
                }

            }
        });

    }

    /**
     * The constructor shows the full duration at once, so the button is disabled before the first
     * tick. Each tick shows the time left, and both finish and cancel make the button clickable
     * again.
     */
    class NewTelCountDown extends CountdownTimer {

        public NewTelCountDown(long millisInFuture, long countDownInterval) {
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


    private void startCountDown(){
        // A running timer is cancelled before it is replaced, so only one timer updates the
        // button. The new timer's constructor then disables the button again.
        if (countDownTimer != null && !countDownTimer.isCancelled()){
            countDownTimer.cancel();
        }
        // 40 000 ms, counted down in 1 000 ms steps.
        countDownTimer = new NewTelCountDown(40 * 1000, 1000);
        countDownTimer.start();
    }

    void submitNewTel(String newTel, String vericode){
        HttpSubscriber httpSubscriber = new HttpSubscriber(){

            @Override
            public void onNext(Object o) {
                handleResult((String) o);
            }

            public void handleResult(String result){
                Logger.log(""+ result);
                // Success needs the response to equal "true" ignoring case, so "TRUE" counts.
                // Null, empty or any other value shows the failure toast.
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("true")){
                    Toast.makeText(getHostActivity(), "手机号修改成功", Toast.LENGTH_LONG).show();
                    // Drops the page with ID 97, the ID ChooseChangeTelPage reports, from the
                    // window controller before showing the previous page.
                    mWindowController.removePage(97);
                    mWindowController.showPrevious();
                }else {
                    Toast.makeText(getHostActivity(), "手机号修改失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        addSubscription(httpSubscriber);
        // All four account values come from the ChangeTelData filled in by earlier pages, so data
        // must be present here.
        FundHttpManager.getInstance().getSearchApi().modifyTelephone(data.bankCardNo, data.idCardNo, data.idSignature, data.oldTelSignature,
                newTel, vericode, httpSubscriber);
    }

    void requestVeriCode(String newTel){
        // The countdown starts before the request is sent, so the button stays locked for the full
        // 40 seconds even when sending fails; the error callbacks only add a toast.
        startCountDown();
        HttpSubscriber httpSubscriber = new HttpSubscriber(){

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

            public void onCodeSent(VeriCode code){

                Toast.makeText(getHostActivity(), "验证码已发送", Toast.LENGTH_LONG).show();
            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().sendVeriCode(newTel, httpSubscriber);

    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("绑定新手机号");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    public void showCountDown(long remainTime){
        // Integer division turns milliseconds into whole seconds, so 39 500 ms gives 39.
        sendCodeButton.setText(String.format("", remainTime/1000));
        sendCodeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        sendCodeButton.setClickable(false);
    }
    /**
     * Called from onFinish and onCancel; restores the label, colour and clickability.
     */
    public void resetSendCodeButton(){
        sendCodeButton.setText(R.string.get_vericode);
        sendCodeButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        sendCodeButton.setClickable(true);
    }

    @Override
    public int getPageID() {
        return 100;
    }
}
