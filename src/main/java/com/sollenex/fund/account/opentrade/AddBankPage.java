/*
 * Runs the add-bank-card page: as the user types a card number it is regrouped into four-digit
 * blocks, and once ten or more digits are present the card BIN is checked, the bank is matched
 * against the supported-bank list and its limits are animated into view. The phone field's button
 * sends an SMS code, starts a 60-second lockout and keeps the returned serials in sendAuth. The
 * next button sends those serials with the typed code to bind the card, and the bound account is
 * reported to the result listener when the page is removed.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.text.span.SpannableBuilder;
import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.fund.account.opentrade.widget.FormatNameTextView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.CardValidate;
import com.sollenex.fund.commonlib.model.OpenAccount;
import com.sollenex.fund.commonlib.model.SupportBank;
import com.sollenex.fund.commonlib.model.bankcard.BankCardSendAuth;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a routable page; the pageId here must stay equal to the value returned by
 * getPageID.
 */
@DJRouteNode(path = "/add/bank", pageId = 104, desc = "添加银行卡页面")
public class AddBankPage extends FunctionPage {


    /**
     * Inflated once in setupViews and returned by getView; loadAnimators takes its context from
     * getView, so it must be set before the animators load.
     */
    View rootView;
    private TextView agreementText;
    private InputItem bankInput;
    private TextView limitText;
    private InputItem telInput;
    private InputItem vericodeInput;
    private Button nextButton;
    private TextView issueText;
    private FormatNameTextView userBankNameText;
    private SimpleDraweeView bankIcon;
    private RecyclerView recommendBankList;
    private SupportBankAdapter bankAdapter;
    private LinearLayout limitInfoLayout;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Digits-only card number from the previous text change, compared with the current one to
     * decide whether the bank lookup must run again.
     */
    private String lastCardNumber;
    private TextWatcher cardNumberWatcher;
    /**
     * Result of the most recent successful SMS send; its two serials are what submitBindCard
     * sends, and it stays null until a send succeeds.
     */
    BankCardSendAuth sendAuth;

    /**
     * Set when binding succeeds and read by onRemoved to build the result bundle.
     */
    OpenAccount openAccount;

    /**
     * The running 60-second resend lockout; tryStartCountdown refuses to send while it is
     * unfinished.
     */
    VericodeCountdown countdown;

    /**
     * Views are built in the constructor, so every field is bound before the page is first shown.
     */
    public AddBankPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        setupViews();
    }

    /**
     * Order matters: views are inflated and bound before any listener is attached, and the
     * animators load last because they read the context from getView.
     */
    void setupViews() {
        rootView = ViewInflater.inflate(R.layout.add_bank_page, null);
        bindViews(rootView);

        // Fills the cardholder-name label from the logged-in account; the rate argument is not
        // used here.
        LoginManager.getInstance().showAccountMask(new LoginManager.MaskCallback() {
            @Override
            public void showName(String name, int rate) {
                userBankNameText.setName(name);
            }
        }, this);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vericode = vericodeInput.getText();
                submitBindCard(vericode);

            }
        });

        // Focus moves to the code field before validation, so it moves even when the check fails;
        // false means the code field is not checked, since no code exists yet.
        telInput.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vericodeInput.getContentEditText().requestFocus();
                String tel = telInput.getText();
                if (!checkInputs(false)) {
                    return;
                }
                sendVericode(tel);
            }
        });

        issueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves the plugin registered as "Fund" and initializes it only when one is
                // registered.
                AppService facade = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (facade != null) {
                    facade.initialize();
                }
            }
        });

        // Without LinkMovementMethod the ClickableSpan below would not receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableBuilder strBuilder = new SpannableBuilder("点击按钮代表您已阅读并同意");

        strBuilder.append("《快捷支付服务协议》", new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/app/article-detail/881.html");
            }

            // The empty override replaces ClickableSpan's default link styling, so no underline is
            // drawn and the colour comes only from the ForegroundColorSpan.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_blue)));

        agreementText.setText(strBuilder);
        addCardNumberWatcher();
        addPhoneAndCodeWatchers();

        loadAnimators();
    }

    @Override
    public void visible() {
        super.visible();
        // The supported-bank list is requested again each time the page becomes visible.
        loadSupportBanks();
    }

    /**
     * The subscriber is registered with the page via addSubscription, and its result is cast to
     * ArrayList<SupportBank> before being shown in the recommended list.
     */
    private void loadSupportBanks() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onBanksLoaded((ArrayList<SupportBank>) o);
            }

            public void onBanksLoaded(ArrayList<SupportBank> banks) {
                showSupportBanks(banks);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getSupportBanks(subscriber);
    }

    /**
     * Hands the adapter the window controller on every load and refreshes the whole list rather
     * than individual rows.
     */
    public void showSupportBanks(List<SupportBank> banks) {
        bankAdapter.setBanks(banks);
        bankAdapter.setWindowController(mWindowController);
        bankAdapter.notifyDataSetChanged();
    }

    /**
     * True only between a card-number watcher's beforeTextChanged and afterTextChanged calls.
     */
    private boolean editing = false;

    private void addCardNumberWatcher() {

        // onTextChanged refreshes the next button for non-empty text; afterTextChanged regroups
        // the digits and then decides whether the bank must be looked up.
        cardNumberWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editing = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() <= 0) {
                    return;
                }
                updateNextButton();
            }

            public void afterTextChanged(Editable editable) {
                editing = false;
                // formatCardNumberInput calls setText, which fires this watcher again; the nested
                // pass ends because the text is then already grouped and formatting returns early.
                formatCardNumberInput();
                // Spaces are stripped in onCardNumberChanged, so it does not matter whether this
                // text is grouped.
                onCardNumberChanged(editable.toString());
            }
        };

        bankInput.getContentEditText().addTextChangedListener(cardNumberWatcher);
    }

    private void addPhoneAndCodeWatchers() {
        // One watcher is shared by the phone and code fields; both only affect whether the next
        // button is enabled.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        };
        telInput.getContentEditText().addTextChangedListener(watcher);
        vericodeInput.getContentEditText().addTextChangedListener(watcher);
    }

    private void loadAnimators() {
        // The animators are cast to ValueAnimator because their int values are applied directly as
        // the height of limitInfoLayout.
        showAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getView().getContext(), R.animator.card_info_show);
        hideAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(getView().getContext(), com.sollenex.fund.account.R.animator.card_info_hide);
    }

    /**
     * Under ten digits the limit area is hidden. At ten or more, the lookup runs when the previous
     * number was short or its first ten digits changed; for example, going from 6222021234 to
     * 62220212345 keeps the prefix and makes no request, while changing the fifth digit does.
     */
    private void onCardNumberChanged(String text) {
        String cardNumber = text.replace(" ", "");
        if (StringFormatter.isEmpty(cardNumber) || cardNumber.length() < 10) {
            //卡号不足10位时，隐藏限额信息
            showLimitMessage("");
        } else {
            if (StringFormatter.isEmpty(lastCardNumber) || lastCardNumber.length() < 10) {
                queryBankCard(cardNumber);
            } else if (!cardNumber.startsWith(lastCardNumber.substring(0, 10))) {
                queryBankCard(cardNumber);
            }
        }
        // Updated on every call, including short numbers, so growing back past ten digits triggers
        // a fresh lookup.
        this.lastCardNumber = cardNumber;
    }


    /**
     * Acts only on a state change: an empty message collapses a visible limit area, and a
     * non-empty one expands a GONE area. A non-empty message while already visible leaves the old
     * text in place.
     */
    void showLimitMessage(String message) {
        if (TextUtils.isEmpty(message) && limitText.getVisibility() == View.VISIBLE) {
            hideAnimator.addUpdateListener(animator -> onHideUpdate(animator));
            // The text and icon disappear at once while the container height shrinks.
            limitText.setVisibility(View.GONE);
            bankIcon.setVisibility(View.GONE);
            hideAnimator.start();
        } else if (!TextUtils.isEmpty(message) && limitText.getVisibility() == View.GONE) {
            showAnimator.addUpdateListener(animator -> onShowUpdate(animator));
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The message appears only when the expand animation ends, in warning colour
                    // and without the bank icon.
                    limitText.setVisibility(View.VISIBLE);
                    bankIcon.setVisibility(View.GONE);
                    limitText.setTextColor(ResourceUtil.getColor(R.color.warning));
                    limitText.setText(message);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            showAnimator.start();
        }
    }

    /**
     * Applies each animated int as the container height, collapsing limitInfoLayout frame by
     * frame.
     */
    private void onHideUpdate(ValueAnimator animator) {
        int height = (int) animator.getAnimatedValue();
        setLayoutHeight(limitInfoLayout, height);
    }

    private void onShowUpdate(ValueAnimator animator) {
        int height = (int) animator.getAnimatedValue();
        setLayoutHeight(limitInfoLayout, height);
    }

    /**
     * Server errors appear as a warning under the card field; success clears any warning first,
     * then either shows a network-error toast for a missing result or card BIN, or resolves the
     * bank by its serial.
     */
    void queryBankCard(String cardNumber) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onCardValidated((CardValidate) o);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                showLimitMessage(msg);
            }

            public void onCardValidated(CardValidate cardValidate) {
                showLimitMessage("");
                if (cardValidate == null || cardValidate.cardBin == null) {
                    Toast.makeText(getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
                } else {
                    loadBankBySerial(cardValidate.cardBin.bankserial);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkCardBin(cardNumber, subscriber);
    }

    /**
     * Fetches the full supported-bank list again and lets selectBank pick the entry matching the
     * serial returned by the BIN check.
     */
    void loadBankBySerial(String bankSerial) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onBanksLoaded((ArrayList<SupportBank>) o);
            }

            public void onBanksLoaded(ArrayList<SupportBank> banks) {
                selectBank(banks, bankSerial);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getSupportBanks(subscriber);
    }

    /**
     * Picks the first bank whose serial equals bankSerial; a null list or no match leaves the
     * limit area unchanged.
     */
    void selectBank(ArrayList<SupportBank> banks, String bankSerial) {
        if (banks == null) {
            return;
        }
        for (SupportBank bank : banks) {
            if (bank.serial != null && bank.serial.equals(bankSerial)) {
                animateBankInfo(bank);
                break;
            }
        }
    }

    /**
     * Expands the limit area and fills in the bank's name, limits and icon only once the animation
     * has ended.
     */
    private void animateBankInfo(SupportBank bank) {
        showAnimator.addUpdateListener(
                animator -> onBankShowUpdate(animator)
        );
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showBankLimit(bank);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();
    }

    private void onBankShowUpdate(ValueAnimator animator) {
        int height = (int) animator.getAnimatedValue();
        setLayoutHeight(limitInfoLayout, height);
    }

    /**
     * The cursor is kept after the same digits that preceded it: the text before the cursor is
     * grouped separately and its length becomes the new cursor position, clamped to the new text
     * length. For example, typing a fifth digit in 12345 gives 1234 5 with the cursor at 6.
     */
    void formatCardNumberInput() {
        EditText editText = bankInput.getContentEditText();
        int cursorIndex = editText.getSelectionStart();

        String textWithoutCursor = editText.getText().toString().substring(0, cursorIndex);
        String before = groupCardNumber(textWithoutCursor);

        String after = groupCardNumber(editText.getText().toString());
        // Returning when nothing changes is what stops the setText below from re-entering this
        // method endlessly.
        if (after.equals(editText.getText().toString())) {
            return;
        }

        editText.setText(after);

        if (before.length() > after.length()) {
            //减少长度
            editText.setSelection(after.length());
        } else {
            editText.setSelection(before.length());
        }
    }

    /**
     * 对银行卡号进行分组，以空格隔开
     */
    private String groupCardNumber(String text) {
        // For example, 16 digits give four groups with no trailing space (19 characters), and 19
        // digits give 6222 0212 3456 7890 123 (23 characters). A 20th digit would make 24
        // characters and is cut off by the 23-character cap. Empty input yields an empty string.
        String number = text.replace(" ", "");
        StringBuilder outputBuilder = new StringBuilder();

        //银行卡号每4位一组
        int count = number.length() / 4;
        boolean noRemainder = number.length() % 4 == 0;
        for (int i = 0; i < count; i++) {
            outputBuilder.append(number.substring(i * 4, i * 4 + 4));
            // A space follows every full group except the last one when no leftover digits come
            // after it.
            if (i != count - 1 || !noRemainder) {
                outputBuilder.append(" ");
            }
        }

        //填写剩余几位
        outputBuilder.append(number.substring(count * 4));
        String output = outputBuilder.toString();

        if (output.length() > 23) {
            return output.substring(0, 23);
        }

        return output;
    }


    private void updateNextButton() {
        // Only the phone and code fields decide this; the card number is validated separately in
        // checkInputs.
        if (TextUtils.isEmpty(telInput.getText()) || TextUtils.isEmpty(vericodeInput.getText())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: card present, card length
     * between 16 and 19 digits after removing spaces, phone present, and the code only when
     * hasCode is true.
     */
    private boolean checkInputs(boolean hasCode) {
        String cardNumber = bankInput.getText().replace(" ", "");

        if (StringFormatter.isEmpty(cardNumber)) {
            Toast.makeText(getHostActivity(), "银行卡不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (cardNumber.length() < 16 || cardNumber.length() > 19) {
            Toast.makeText(getHostActivity(), "银行卡位数不正确", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(telInput.getText())) {
            Toast.makeText(getHostActivity(), "请填写你的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (hasCode) {
            if (TextUtils.isEmpty(vericodeInput.getText())) {
                Toast.makeText(getHostActivity(), "请填写手机验证码", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public void updateCountdownText(long millisUntilFinished) {
        telInput.getRightButton().setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        telInput.getRightButton().setClickable(false);
        // Remaining seconds come from integer division, so 59500 ms shows as 59.
        telInput.getRightButton().setText(String.format("重新获取(%1$d)", millisUntilFinished / 1000));
    }

    private void bindViews(View rootView) {
        this.agreementText = rootView.findViewById(R.id.tv_agreement);
        this.bankInput = (InputItem) rootView.findViewById(R.id.input_bank);
        this.limitText = (TextView) rootView.findViewById(R.id.tv_limit);
        this.telInput = (InputItem) rootView.findViewById(R.id.input_tel);
        this.vericodeInput = (InputItem) rootView.findViewById(R.id.input_vericode);
        this.nextButton = (Button) rootView.findViewById(R.id.btn_next);
        this.issueText = (TextView) rootView.findViewById(R.id.tv_bindcard_issue);
        this.userBankNameText = (FormatNameTextView) rootView.findViewById(R.id.tv_bind_user_bank_card);
        this.bankIcon = rootView.findViewById(R.id.sd_bank_icon);
        this.recommendBankList = rootView.findViewById(R.id.rv_recommend_bank_list);
        limitInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_bank_limit_info);

        recommendBankList.setHasFixedSize(true);
        bankAdapter = new SupportBankAdapter();
        recommendBankList.setAdapter(bankAdapter);
    }

    /**
     * The constructor shows the full duration straight away, so the button reads 60 before the
     * first tick; finishing and cancelling both restore the clickable get-code button.
     */
    class VericodeCountdown extends CountdownTimer {
        public VericodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            updateCountdownText(millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdownText(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            telInput.getRightButton().setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            telInput.getRightButton().setClickable(true);
            telInput.getRightButton().setText(R.string.get_vericode);
        }

        @Override
        public void onCancel() {
            telInput.getRightButton().setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            telInput.getRightButton().setClickable(true);
            telInput.getRightButton().setText(R.string.get_vericode);
        }
    }

    /**
     * Returns false while a timer is still running, so repeated taps within the 60 seconds send no
     * further codes; a new timer replaces a finished one.
     */
    boolean tryStartCountdown() {
        if (this.countdown != null && !this.countdown.isFinished()) {
            return false;
        }
        this.countdown = new VericodeCountdown(1000 * 60, 1000);
        this.countdown.start();
        return true;
    }


    /**
     * The countdown starts before the request is made; the card number is sent without spaces, and
     * the two empty strings are passed as they stand.
     */
    private void sendVericode(String tel) {
        if (!tryStartCountdown()) {
            return;
        }

        String cardNumber = bankInput.getText().replace(" ", "");
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onAuthSent((BankCardSendAuth) o);
            }

            public void onAuthSent(BankCardSendAuth result) {
                Logger.info(result.accoreqserial + " " + result.otherserial);
                // Each success replaces sendAuth, so submitting always uses the serials of the
                // latest code sent.
                sendAuth = result;
                Toast.makeText(getHostActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                // Counts successful sends; the third one shows the too-many-codes dialog.
                sendCount++;
                if (sendCount >= 3) {
                    showTooManyCodesDialog();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().sendSmsCode(cardNumber, "", "", tel, subscriber);
    }

    /**
     * 提示获取过多验证码
     */
    private void showTooManyCodesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage("示例理财发现你获取验证码次数过多。有可能是你的银行卡预留手机号不正确，或者手机上软件有拦截，请仔细检查哦。");
        builder.setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Pushing the counter far below the threshold keeps the dialog from reappearing on later
        // sends.
        sendCount = -99999;
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Number of successful code sends on this page, checked against 3 in sendVericode.
     */
    int sendCount = 0;

    void submitBindCard(String vericode) {

        // Without a successful send there are no serials to bind with, so the user is asked to
        // request a code again.
        if (sendAuth == null) {
            Toast.makeText(getHostActivity(), "验证码发送失败,请重新获取", Toast.LENGTH_SHORT).show();
            Logger.info("fail");
            return;
        }


        // The loading dialog opens when the request starts and is closed on a server error, an
        // HTTP error or completion.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onOpenAccount((OpenAccount) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            public void onOpenAccount(OpenAccount result) {
                // Stored before leaving the page so that onRemoved, which reports the bound
                // account, can read it.
                openAccount = result;
                mWindowController.showPrevious();
            }
        };
        addSubscription(subscriber);

        FundHttpManager.getInstance().getSearchApi().bindCard(sendAuth.accoreqserial,
                sendAuth.otherserial,
                vericode,
                subscriber);
    }


    @Override
    public void onRemoved() {
        // Cancelling the countdown keeps its ticks from updating views after removal.
        super.onRemoved();
        if (countdown != null) {
            countdown.cancel();
        }

        if (openAccount != null && mResultListener != null) {
            // The result is posted to the main thread 300 ms later; both fields are checked again
            // inside because they may change before it runs. An account id of 42 is sent as "b_42"
            // under the key "id".
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mResultListener != null) {
                        if (openAccount != null) {

                            Bundle bundle = new Bundle();
                            bundle.putString("id", "b_" + openAccount.id);
                            mResultListener.onResult(bundle);
                        }
                    }
                }
            }, 300);
        }
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("添加银行卡");
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public int getPageID() {
        // Must equal the pageId declared in the route annotation.
        return 104;
    }

    /**
     * Reassigning the layout params is what makes the new height take effect.
     */
    private void setLayoutHeight(ViewGroup viewGroup, int height) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = height;
        viewGroup.setLayoutParams(layoutParams);
    }

    /**
     * A limit of 0 means unlimited; the single-transaction limit is shown before the daily one.
     * For example, an onceLimit of "50000" and a dayLimit of "0" give the bank name, then 单笔限额
     * with the formatted amount, then 单日无限额. A limit that fails to parse is logged by the outer
     * catch after the views have already been made visible.
     */
    private void showBankLimit(SupportBank bank) {
        try {
            limitText.setVisibility(View.VISIBLE);
            bankIcon.setVisibility(View.VISIBLE);
            limitText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            String info;

            String dayStr;
            String onceStr;
            if (Double.parseDouble(bank.dayLimit) == 0) {
                dayStr = "单日无限额";
            } else {
                dayStr = String.format("单日限额%s", NumberFormatUtils.formatYuanAmount(Double.parseDouble((bank.dayLimit))));
            }
            if (Double.parseDouble(bank.onceLimit) == 0) {
                onceStr = "单笔无限额";
            } else {
                onceStr = String.format("单笔限额%s", NumberFormatUtils.formatYuanAmount(Double.parseDouble((bank.onceLimit))));
            }
            info = String.format("%s %s %s", bank.name, onceStr, dayStr);
            limitText.setText(info);

            // A bad icon URI hides only the icon and keeps the limit text shown.
            try {
                Uri uri = Uri.parse(bank.icon);
                bankIcon.setImageURI(uri);
            } catch (Exception e) {
                bankIcon.setImageURI("");
                bankIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
