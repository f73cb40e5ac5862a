/*
 * Lets the user turn on quick pay for a bank card by requesting an SMS verification code and then
 * confirming it. The constructor reads the card, the selected capital mode and an optional channel
 * from the bundle, builds the view and wires the send-code and confirm buttons. sendVerifyCode
 * starts a 60-second countdown that locks the send button and asks the server for a code; the
 * reply stores two serial numbers in shared fields. The confirm handler needs both serials before
 * requestOpenQuickPay submits them with the typed code, so a code must be requested first.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.text.span.SpannableBuilder;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.bankcard.BankCardSendAuth;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;

@DJRouteNode(desc = "开启快捷支付页", pageId = 135, path = "/open/quick/pay")
public class OpenQuickPayPage extends FunctionPage {

    protected TextView tipsView;
    protected InputItem verifyCodeInput;
    protected Button confirmButton;
    protected TextView agreementView;

    WindowController controller;

    /**
     * The card, capital mode and channel come from bundle keys key_data, key_select_channel and
     * key_channel; when channel is null the page reads bankInfo and selectedCapitalMode instead,
     * so those two must then be present.
     */
    BankListRsp.BankInfo bankInfo;
    PayChannel.Channel channel;
    BankListRsp.BankInfo.PayCapitalMode selectedCapitalMode;
    View contentView;

    /**
     * Null until the first send; while it is running, further sends are ignored, and it is
     * cancelled once quick pay opens.
     */
    private VerifyCodeCountDown countDownTimer;
    /**
     * Both are filled by the send-code reply and sent back with the code when opening; the confirm
     * button refuses to submit while either is empty.
     */
    private String accoReqSerial, otherSerial;


    public OpenQuickPayPage(WindowController wc, Bundle bundle) {
        super(wc, bundle);
        controller = wc;
        bankInfo = bundle.getParcelable("key_data");
        selectedCapitalMode = bundle.getParcelable("key_select_channel");
        channel = bundle.getParcelable("key_channel");
        // setupContent must run after the bundle fields are assigned, because it reads them to
        // build the tip text.
        setupContent();
        initData();
    }

    private void setupContent() {
        contentView = ViewInflater.inflate(R.layout.page_open_quick_pay, null);
        bindViews(contentView);

        // With a channel, the tip shows the channel's name and phone; otherwise it shows the bank
        // name with the last four digits, so a card ending 1234 appears as name(1234), plus the
        // phone of the selected capital mode.
        tipsView.setText(String.format("您的银行卡%s正在开通快捷支付功能，请通过" +
                        "预留手机号%s获取验证码进行确认：",
                channel == null ? bankInfo.bank_name + "(" + bankInfo.last4_card_no + ")" : channel.name,
                channel == null ? selectedCapitalMode.telephone : channel.telephone
        ));

        verifyCodeInput.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = verifyCodeInput.getContentEditText().getText().toString();
                // isVerifyCodeValid shows its own toast, so an empty code simply returns here.
                if(!isVerifyCodeValid(verifyCode)) {
                    return;
                }

                // The serials come only from a successful send-code reply, so this stops a submit
                // made before any code was requested.
                if(FundStringUtil.isEmpty(accoReqSerial) || FundStringUtil.isEmpty(otherSerial)) {
                    Toast.makeText(getHostActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                requestOpenQuickPay(verifyCode);
            }
        });

        // LinkMovementMethod is needed so the ClickableSpan below receives taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableBuilder spannableBuilder = new SpannableBuilder("点击按钮代表您已阅读并同意");
        // The agreement title gets both a click handler that opens the agreement article and a
        // blue foreground color span.
        spannableBuilder.append("《快捷支付服务协议》", new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // keep the text free of the default link underline and color
            }

            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://www.fund-host.example/app/article-detail/881.html");
            }
        },  new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_blue)));

        agreementView.setText(spannableBuilder);
    }

    /**
     * The loading dialog is shown when the subscriber starts and dismissed on completion or on
     * either error callback.
     */
    private void requestOpenQuickPay(String verifyCode) {

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object resultData) {
                handleResult((String) resultData);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                dismissLoadingDialog();
            }

            public void handleResult(String resultData) {
                // The reply is read as a string and only a case-insensitive "true" counts as
                // success; cancelling the countdown resets the send button before the page returns
                // to the previous one.
                if("true".equalsIgnoreCase(resultData)) {
                    Toast.makeText(getHostActivity(), "开通成功", Toast.LENGTH_LONG).show();
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    controller.showPrevious(true);
                } else {
                    Toast.makeText(getHostActivity(), "开通失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().openQuickPay(accoReqSerial, otherSerial, verifyCode, subscriber);
    }

    /**
     * The request uses the channel's card id when a channel was given, and otherwise the card id
     * with the selected capital mode.
     */
    private void sendVerifyCode() {
        // Focus moves to the code input even when the send is skipped below.
        verifyCodeInput.getContentEditText().requestFocus();
        //短时间内不重复发送验证码
        if(countDownTimer != null && !countDownTimer.isFinished()) { //countDown中
            return;
        }
        // 60 * 1000 with a 1000 interval gives a 60-second countdown ticking once a second; it
        // starts before the request is sent, so the button is already locked while the request is
        // in flight.
        countDownTimer = new VerifyCodeCountDown(60 * 1000, 1000);
        countDownTimer.start();


        if(channel != null) {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object resultData) {
                    handleSendAuth((BankCardSendAuth) resultData);
                }

                public void handleSendAuth(BankCardSendAuth resultData) {
                    // Each successful send overwrites both serials, so the confirm step uses the
                    // pair from the latest code.
                    accoReqSerial = resultData.accoreqserial;
                    otherSerial = resultData.otherserial;
                    Toast.makeText(getHostActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            };
            addSubscription(subscriber);
            // card_id becomes a string by concatenation with an empty string; the other two
            // arguments are passed empty.
            FundHttpManager.getInstance().getSearchApi().sendBankCardAuth(channel.card_id + "", "", "", subscriber);
        } else {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object resultData) {
                    handleSendAuth((BankCardSendAuth) resultData);
                }

                public void handleSendAuth(BankCardSendAuth resultData) {
                    accoReqSerial = resultData.accoreqserial;
                    otherSerial = resultData.otherserial;
                    Toast.makeText(getHostActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            };
            addSubscription(subscriber);
            // Without a channel, the capital mode of the selected pay mode is passed as the third
            // argument.
            FundHttpManager.getInstance().getSearchApi().sendBankCardAuth(bankInfo.id, "", selectedCapitalMode.capital_mode, subscriber);
        }
    }

    /**
     * Only emptiness is checked; any non-empty code, of any length, is sent to the server.
     */
    private boolean isVerifyCodeValid(String verifyCode) {
        if(TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(getHostActivity(), "请填写验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.open_quick_pay));
    }

    @Override
    public View getView() {
        return contentView;
    }

    private void bindViews(View contentView) {
        tipsView = (TextView) contentView.findViewById(R.id.tv_pwd_tips);
        verifyCodeInput = (InputItem) contentView.findViewById(R.id.input_vericode);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        agreementView = (TextView) contentView.findViewById(R.id.tv_agreement);
    }

    private void initData() {
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 135;
    }


    /**
     * Drives the send button's label, color and clickability through the enclosing page's
     * verifyCodeInput.
     */
    class VerifyCodeCountDown extends CountdownTimer {

        public VerifyCodeCountDown(long duration, long tickInterval) {
            super(duration, tickInterval);
        }

        @Override
        public void onTick(long second) {
            TextView button = verifyCodeInput.getRightButton();
            button.setClickable(false);
            button.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            // The tick value is divided by 1000 for display, so a value of 45000 shows 45 in the
            // brackets.
            button.setText(String.format("重新获取(%s)", second / 1000));
        }

        @Override
        public void onFinish() {
            resetButton();
        }

        @Override
        public void onCancel() {
            resetButton();
        }

        /**
         * Restores the clickable state, the support color and the original get-code label.
         */
        private void resetButton() {
            TextView button = verifyCodeInput.getRightButton();
            button.setClickable(true);
            button.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            button.setText(ResourceUtil.getString(R.string.get_vericode));
        }
    }
}
