/*
 * Builds the bank-card binding form: card number, phone and verification code inputs, an agreement
 * checkbox with four linked documents, and a collapsible row that shows either a bank's limits or
 * a warning. User actions go out through the BindBankPage.BindBankListener given to
 * setBindBankListener (send code, submit, card number typed, open a page). The page drives the
 * view back through BankBindView methods such as fillForm, setBankLimit, showValidateError and the
 * countdown calls. createContentView must run first, since it finds the views and creates the
 * animators the other methods use. The two ValueAnimators are shared, so each caller replaces
 * their listeners before starting one.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.text.span.SpannableBuilder;
import com.sollenex.fund.account.opentrade.widget.FormatNameTextView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.ExPageView;
import com.sollenex.fund.commonlib.model.SupportBank;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.List;

public class BindBankView extends ExPageView
    implements BindBankPage.BankBindView {
  InputItem inputCard;
  PayKeyboardView keyboard;
  InputItem inputTel;
  InputItem inputVericode;
  TextView agreementText;
  Button nextButton;
  TextView bindCardIssueText;
  ViewGroup agreementGroup;
  TextView limitText;
  private CheckBox confirmCheckBox;
  /**
   * Null until setBindBankListener runs; most callbacks check for null, but showBankList calls it
   * directly, so the listener must be set before a bank list arrives.
   */
  private BindBankPage.BindBankListener bindBankListener;
  private FormatNameTextView userBankCardText;
  private RecyclerView recommendBankList;
  private SupportBankAdapter recommendBankAdapter;
  private SimpleDraweeView sdBankIcon;
  private LinearLayout limitInfoLayout;
  /**
   * Shared by setBankLimit and the warning branch of showValidateError; both clear its listeners
   * before starting, so only the most recent caller's end action runs.
   */
  private ValueAnimator showAnimator;
  private ValueAnimator hideAnimator;
  private TextWatcher cardNoWatcher;
  /**
   * Set true in beforeTextChanged and back to false in afterTextChanged of each card-number edit.
   */
  private boolean editing  = false;

  public BindBankView(Context context) {
    super(context);
  }

  @Override
  public View createContentView() {
    View root = LayoutInflater.from(getContext()).inflate(R.layout.page_bind_bank, this, false);
    bindViews(root);
    // Focus moves to the code field before the request goes out, so the user can type the code as
    // soon as it arrives.
    inputTel.getRightButton().setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        inputVericode.getContentEditText().requestFocus();
        requestVericode();
      }
    });
    nextButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        submitBind();
      }
    });
    bindCardIssueText.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (bindBankListener!=null){
          bindBankListener.onFundAction();
        }
      }
    });
    // These helpers must run after bindViews because each one uses fields it assigns;
    // setupButtonEnableWatchers also starts the next button disabled.
    setupAgreementText();
    setupKeyboardScrolling();
    setupTextWatcher();
    setupButtonEnableWatchers();
    initAnimators();
    return root;
  }
  /**
   * The adapter receives the window controller from the listener on every call, so the listener
   * has to be set by then.
   */
  @Override public void showBankList(List<SupportBank> bankNameList) {
    recommendBankAdapter.setBanks(bankNameList);
    recommendBankAdapter.setWindowController(bindBankListener.getWindowController());
    recommendBankAdapter.notifyDataSetChanged();
  }

  private void setupTextWatcher() {
    // Watches the card field: it regroups the digits into blocks of four and reports each change
    // to the listener as onCardNoInput.
    cardNoWatcher = new TextWatcher() {
      Runnable formatRunnable = new Runnable() {
        @Override
        public void run() {
          inputCard.getContentEditText().removeTextChangedListener(cardNoWatcher);
          EditText editText = inputCard.getContentEditText();
          int currentPos = editText.getSelectionStart();
          String currentText  = editText.getText().toString();
          String inputText = currentText.substring(0,currentPos);
          String formatInputText = formatCardNo(inputText);

          String formatText = formatCardNo(currentText);
          if (formatText.equals(currentText)){return ;}
          editText.setText(formatText);
          editText.setSelection(formatInputText.length());
          inputCard.getContentEditText().addTextChangedListener(cardNoWatcher);
        }
      };

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        editing = true;
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The next button never depends on the card number; a non-empty card edit only
        // re-evaluates the phone, code and checkbox rule.
        if (s!=null&&s.length()>0){
          updateNextButtonState();
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // regroupCardNumberInput may call setText, which re-enters this watcher. The nested pass finds
        // the text already grouped and returns early, so recursion stops after one level, but
        // onCardNoInput can be reached more than once for a single edit.
        editing = false;
        regroupCardNumberInput();
        if (bindBankListener!=null) {
          bindBankListener.onCardNoInput(editable.toString());
        }
      }
    };
    inputCard.getContentEditText().addTextChangedListener(cardNoWatcher);
  }

  /**
   * Regroups the whole text and keeps the caret after the same digits by regrouping only the text
   * before it. Example: "12345" with the caret at 5 gives prefix "1234 5" (length 6) and full text
   * "1234 5", so the caret goes to 6. When the text is already grouped, it returns without calling
   * setText.
   */
  private void regroupCardNumberInput() {
    EditText editText = inputCard.getContentEditText();
    int currentPos = editText.getSelectionStart();
    String currentText  = editText.getText().toString();
    String inputText = currentText.substring(0,currentPos);
    String formatInputText = formatCardNo(inputText);

    String formatText = formatCardNo(currentText);
    if (formatText.equals(currentText)){return ;}
    editText.setText(formatText);
    try {
      // Caps the caret at the new text length so setSelection stays in range.
      if (formatInputText.length()>formatText.length()) {
        editText.setSelection(formatText.length());
      } else {
        editText.setSelection(formatInputText.length());
      }
    }catch (Exception e){

    }

  }

  /**
   * Strips spaces and inserts one after every full group of four digits. Example: a 19-digit
   * number becomes 4+4+4+4+3 in five groups, and 16 digits become four groups with no trailing
   * space. Empty input returns "".
   */
  private String formatCardNo(String currentText) {
    String noblankStr = currentText.replace(" ","");
    StringBuilder sb = new StringBuilder();
    int count = noblankStr.length()/4;
    // plus1 is true when a partial last group follows, and only then does the last full group get
    // a trailing space ("12345" becomes "1234 5", while "1234" stays "1234").
    boolean plus1 = noblankStr.length()%4 == 0 ? false : true;
    for (int i=0;i<count;i++) {
      sb.append(noblankStr.substring(i*4,i*4+4));
      if (i!=(count-1)||plus1){
        sb.append(" ");
      }
    }
    // Appends the 0 to 3 leftover digits; substring(count*4) is empty when the length is a
    // multiple of four.
    sb.append(noblankStr.substring(count*4));
    return sb.toString();
  }

  private void initAnimators() {
    showAnimator  = (ValueAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.card_info_show);
    hideAnimator  = (ValueAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.card_info_hide);
  }

  private void bindViews(View root) {
    inputCard       = root.findViewById(R.id.input_card);
    keyboard        = root.findViewById(R.id.keyboard);
    inputTel        = root.findViewById(R.id.input_tel);
    inputVericode   = root.findViewById(R.id.input_vericode);
    agreementText   = root.findViewById(R.id.tv_agreement);
    nextButton      = root.findViewById(R.id.btn_next);
    bindCardIssueText = root.findViewById(R.id.tv_bindcard_issue);
    agreementGroup  = root.findViewById(R.id.vg_agreement);
    limitText       = root.findViewById(R.id.tv_limit);

    confirmCheckBox = root.findViewById(R.id.cb_confirm);
    confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateNextButtonState();
      }
    });
    userBankCardText = root.findViewById(R.id.tv_bind_user_bank_card);
    recommendBankList = root.findViewById(R.id.rv_recommend_bank_list);
    sdBankIcon = root.findViewById(R.id.sd_bank_icon);
    limitInfoLayout = root.findViewById(R.id.ll_bank_limit_info);

    // The adapter is created here but stays empty until showBankList supplies banks.
    recommendBankList.setHasFixedSize(true);
    recommendBankAdapter = new SupportBankAdapter();
    recommendBankList.setAdapter(recommendBankAdapter);
    recommendBankList.scrollToPosition(5);
  }
  private void setupButtonEnableWatchers() {
    nextButton.setEnabled(false);
    TextWatcher listener = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        updateNextButtonState();
      }
    };
    inputTel.getContentEditText().addTextChangedListener(listener);
    inputVericode.getContentEditText().addTextChangedListener(listener);
  }

  /**
   * Enabled only when the phone and code fields are both non-empty and the agreement box is
   * checked.
   */
  private void updateNextButtonState() {
    if (TextUtils.isEmpty(inputTel.getText())||
        TextUtils.isEmpty(inputVericode.getText())
        ||!confirmCheckBox.isChecked()
    ){
      nextButton.setEnabled(false);
    }else {
      nextButton.setEnabled(true);
    }
  }

  private void setupAgreementText() {
    // LinkMovementMethod makes the ClickableSpans in this TextView receive taps.
    agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    // Builds the agreement line as a lead-in sentence followed by four linked document titles;
    // each title forwards a fixed page address to onOpenPage when the listener is set.
    SpannableBuilder spb  = new SpannableBuilder("点击按钮代表您已阅读并同意");
    spb.appendSpanned("《投资人权益须知》",  new ClickableSpan() {
      @Override
      public void onClick(View view) {
        Logger.log("click url");
        if (bindBankListener!=null){
          bindBankListener.onOpenPage("https://www.company.example/app/article-detail/113.html");
        }
      }

      // The empty override skips ClickableSpan's default underline and link colour, so the paired
      // ForegroundColorSpan alone sets the colour.
      @Override public void updateDrawState(TextPaint ds) {
      }
    }, new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_blue)));
    spb.appendSpanned("《销售服务协议》",  new ClickableSpan() {
      @Override
      public void onClick(View view) {
        Logger.log("click url");
        if (bindBankListener!=null){
          bindBankListener.onOpenPage("https://www.company.example/app/article-detail/646.html");
        }
      }

      @Override public void updateDrawState(TextPaint ds) {
      }
    }, new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_blue)));
    spb.appendSpanned("《快捷支付协议》",  new ClickableSpan() {
      @Override
      public void onClick(@NonNull View view) {
        Logger.log("click url");
        if (bindBankListener!=null){
          bindBankListener.onOpenPage("https://www.company.example/app/article-detail/881.html");
        }
      }

      @Override public void updateDrawState(TextPaint ds) {
      }
    }, new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_blue)));
    spb.appendSpanned("《示例公司隐私政策》",  new ClickableSpan() {
      @Override
      public void onClick(View view) {
        Logger.log("click url");
        if (bindBankListener!=null){
          bindBankListener.onOpenPage("https://www.company.example/app/article-detail/976.html");
        }
      }

      @Override public void updateDrawState(TextPaint ds) {
      }
    }, new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_blue)));
    agreementText.setText(spb);
  }

  /**
   * With sendVericode true, both phone and code must be filled; with false, only the phone is
   * checked. Each failure shows a toast and returns false.
   */
  private boolean validateInputs(boolean sendVericode) {
    if (TextUtils.isEmpty(inputTel.getText())) {
      Toast.makeText(getContext(), "请填写你的手机号", Toast.LENGTH_SHORT).show();
      return false;

    }
    if (sendVericode && TextUtils.isEmpty(inputVericode.getText())) {
      Toast.makeText(getContext(), "请填写手机验证码", Toast.LENGTH_SHORT).show();
      return false;

    }
    return true;
  }

  private void submitBind() {
    String tel = inputTel.getText();
    String verifyCode = inputVericode.getText();
    if (!validateInputs(true)) return;
    if (bindBankListener!=null){
      bindBankListener.onSubmit(tel, verifyCode);
    }
  }

  @Override
  public void setBindBankListener(BindBankPage.BindBankListener bindBankListener  ) {
    this.bindBankListener = bindBankListener;
  }

  public void setBankCardIcon(String url) {
    if (TextUtils.isEmpty(url)) {

    } else {
    }
  }

  @Override
  public void onVeriCodeSent() {
    Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();

  }

  @Override
  public void showError(int code, String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void updateCountdown(long leftSec) {
    inputTel.getRightButton().setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
    inputTel.getRightButton().setClickable(false);
    // leftSec is divided by 1000 before display, so 59000 shows 59; the button stays unclickable
    // until resetVeriCodeButton runs.
    inputTel.getRightButton().setText(String.format("重新获取(%1$d)", leftSec / 1000));
  }
  @Override
  public void resetVeriCodeButton() {
    inputTel.getRightButton().setTextColor(ResourceUtil.getColor(R.color.common_support_color));
    inputTel.getRightButton().setClickable(true);
    inputTel.getRightButton().setText(R.string.get_vericode);
  }

  /**
   * Empty tel or cardNo values leave the current field contents as they are, while the name is
   * always passed to userBankCardText.
   */
  @Override public void fillForm(String tel, String cardNo, String name) {
    if (!TextUtils.isEmpty(tel)){
      inputTel.setText(tel);
    }
    // Only the length of the card number is logged, or 0 for null.
    Logger.log("cardNo  : "+(cardNo==null?0:cardNo.length()));
    if (cardNo!=null&& !TextUtils.isEmpty(cardNo)) {
      // Setting the card text fires cardNoWatcher, so the number is regrouped and onCardNoInput is
      // called just as when the user types it.
      inputCard.setText(cardNo);
    }
    userBankCardText.setName(name);
  }

  @Override
  public String getTel() {
    return inputTel.getText();
  }

  @Override
  public String getCardNo() {
    return inputCard.getText();
  }

  /**
   * Switches the limit row by message and current visibility. An empty message while the row is
   * visible collapses it. A non-empty message while the row is gone expands it and shows the
   * warning. Every other combination, such as a new message while the row is already visible,
   * changes nothing.
   */
  @Override public void showValidateError(int icon, String message) {
    if (TextUtils.isEmpty(message)&&(limitText.getVisibility()== View.VISIBLE)){
      hideAnimator.removeAllUpdateListeners();
      hideAnimator.addUpdateListener(this::onHideAnimUpdate);
      // The text and icon are hidden before the collapse starts, so only the container height
      // animates.
      limitText.setVisibility(View.GONE);
      sdBankIcon.setVisibility(View.GONE);
      hideAnimator.start();
    }else if (!TextUtils.isEmpty(message)&&(limitText.getVisibility()== View.GONE)){
      showAnimator.removeAllUpdateListeners();
      // Removing every listener drops the end action left by setBankLimit, so a bank limit cannot
      // overwrite the warning when this run ends.
      showAnimator.removeAllListeners();
      showAnimator.addUpdateListener(this::onShowAnimUpdate);
      showAnimator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animator) {
        }

        // The warning text appears only after the height animation ends, in the warning colour
        // with the bank icon hidden.
        @Override public void onAnimationEnd(Animator animator) {
          limitText.setVisibility(View.VISIBLE);
          sdBankIcon.setVisibility(View.GONE);
          limitText.setTextColor(ResourceUtil.getColor(R.color.warning));
          limitText.setText(message);
        }

        @Override public void onAnimationCancel(Animator animator) {
        }

        @Override public void onAnimationRepeat(Animator animator) {
        }
      });
      showAnimator.start();
    }
  }

  private void onHideAnimUpdate(ValueAnimator animator) {
    setGroupHeight(limitInfoLayout,(int)animator.getAnimatedValue());
  }

  private void onShowAnimUpdate(ValueAnimator animator) {
    setGroupHeight(limitInfoLayout,(int)animator.getAnimatedValue());
  }


  private void requestVericode() {
    String tel = inputTel.getText();
    if (!validateInputs(false)) return;
    if (bindBankListener!=null){
      bindBankListener.onSendCode(tel);
    }
  }

  @Override public void onKeyboardVisibilityChanged(boolean visible) {
    super.onKeyboardVisibilityChanged(visible);
    Logger.log("keyboard height="+getKeyboardHeight());
    if (!visible){
      resetScroll();
    }
  }

  @Override
  public boolean useStatusBarPadding() {
    return false;
  }

  /**
   * Each of the three inputs scrolls agreementGroup into view when it gains focus and again 300 ms
   * after any touch, which covers touches on a field that already has focus.
   */
  public void setupKeyboardScrolling(){
    // setXKeyEnabled(true) switches on the X key of the custom pay keyboard.
    keyboard.setXKeyEnabled(true);
    inputCard.getContentEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
          scrollWithKeyboard(agreementGroup);
        }
      }
    });
    inputTel.getContentEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
          scrollWithKeyboard(agreementGroup);
        }
      }
    });

    inputVericode.getContentEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
          scrollWithKeyboard(agreementGroup);
        }
      }
    });
    inputTel.getContentEditText().setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        postDelayed(new Runnable() {
          @Override public void run() {
            scrollWithKeyboard(agreementGroup);
          }
        }, 300);
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        return false;
      }
    });
    inputCard.getContentEditText().setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        postDelayed(new Runnable() {
          @Override public void run() {
            scrollWithKeyboard(agreementGroup);
          }
        }, 300);
        return false;
      }
    });
    inputVericode.getContentEditText().setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        postDelayed(new Runnable() {
          @Override public void run() {
            scrollWithKeyboard(agreementGroup);
          }
        }, 300);
        return false;
      }
    });
  }

  /**
   * Expands the limit row through the shared show animator and fills in the bank's limits when the
   * animation ends.
   */
  @Override
  public void setBankLimit(final SupportBank bank) {
    showAnimator.removeAllUpdateListeners();
    showAnimator.removeAllListeners();
    showAnimator.addUpdateListener(this::onBankLimitAnimUpdate);
    showAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {
      }

      @Override public void onAnimationEnd(Animator animator) {
        showBankLimit(bank);
      }

      @Override public void onAnimationCancel(Animator animator) {
      }

      @Override public void onAnimationRepeat(Animator animator) {
      }
    });
    showAnimator.start();
  }

  private void onBankLimitAnimUpdate(ValueAnimator animator) {
    setGroupHeight(limitInfoLayout,(int)animator.getAnimatedValue());
  }

  /**
   * Height changes only take effect through setLayoutParams, which requests a new layout on every
   * animation frame.
   */
  private void setGroupHeight(ViewGroup viewGroup,int height) {
    ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
    lp.height   = height;
    viewGroup.setLayoutParams(lp);
  }

  private void showBankLimit(SupportBank supportBank) {
    try {

        limitText.setVisibility(View.VISIBLE);
        sdBankIcon.setVisibility(View.VISIBLE);
        limitText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        // A limit of 0 selects the no-limit wording; any other value is formatted as a yuan
        // amount. A value that fails to parse throws to the outer catch, which only logs, after
        // limitText has already been made visible.
        String dayLimit = Double.parseDouble(supportBank.dayLimit)==0?"单日无限额":String.format("单日限额%s", NumberFormatUtils.formatYuanAmount(Double.parseDouble(supportBank.dayLimit)));
        String onceLimit = Double.parseDouble(supportBank.onceLimit)==0?"单笔无限额":String.format("单笔限额%s", NumberFormatUtils.formatYuanAmount(Double.parseDouble(supportBank.onceLimit)));
        String limitDes = String.format("%s %s %s",supportBank.name,onceLimit,dayLimit);
        limitText.setText(limitDes);
        // If parsing the icon address fails, the image is cleared and the icon hidden, while the
        // limit text stays shown.
        try {
          Uri uri =  Uri.parse(supportBank.icon);
          sdBankIcon.setImageURI(uri);
        } catch (Exception e) {
          sdBankIcon.setImageURI("");
          sdBankIcon.setVisibility(View.GONE);
        }
    } catch (Exception e) {
      Logger.error(e);
    }
  }
}
