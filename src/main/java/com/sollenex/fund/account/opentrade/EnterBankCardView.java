/*
 * Shows the card-number entry screen: an InputItem for the number, a next button, an error line, a
 * hidden tip line for a bank name, and a link to the supported-bank list. The constructor inflates
 * the layout and wires the listeners. While the user types, a TextWatcher enables the next button
 * once the field holds at least 19 characters and regroups the digits into space-separated blocks
 * of four. Clicks on the button and the link go to the EnterBankCardListener set by
 * setOnEnterBankCardListener, which receives cardInput.getText() as is. The page updates the view
 * through showError, setBankInfo and setBankcardId.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ui.widget.InputItem;

/**
 * 输入银行卡号View
 */
public class EnterBankCardView extends FrameLayout implements EnterBankCardPage.EnterBankCardUi {

    InputItem cardInput;
    Button nextButton;
    TextView errorText;
    TextView supportBankText;
    TextView tipsText;
    private EnterBankCardPage.EnterBankCardListener listener;


    public EnterBankCardView(Context context) {
        super(context);
        initView();

    }
    private void initView() {
        View rootView = ViewInflater.inflate(R.layout.page_bind_bank_enter_card_id, this);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        cardInput = rootView.findViewById(R.id.input_card);
        nextButton = rootView.findViewById(R.id.btn_next);
        errorText = rootView.findViewById(R.id.tv_error);
        supportBankText = rootView.findViewById(R.id.tv_support_bank);
        tipsText = rootView.findViewById(R.id.tv_tips);
        // The tip line stays hidden until setBankInfo gets a non-empty name, and the button stays
        // disabled until updateNextButtonState finds enough characters.
        tipsText.setVisibility(GONE);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so clicks made before
                // setOnEnterBankCardListener has been called do nothing.
                if (listener != null) {
                    String cardNo = cardInput.getText();
                    listener.onCardNoEntered(cardNo);
                }
            }
        });
        supportBankText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBankListRequested();
                }
            }
        });
        // Kept in a field, not a local, so code outside this block can refer to the same watcher
        // instance.
        cardWatcher = new TextWatcher() {
            private boolean editing = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editing = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the length on every change, so the button follows the text as typed and
                // is checked again when the formatting pass rewrites the field.
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                editing = false;
                // Formatting calls setText while this watcher is still attached, so the watcher
                // runs again; on that second pass the text is already formatted and
                // formatCardInput returns at its equality check, which ends the loop.
                formatCardInput();

            }

            Runnable formatter = new Runnable() {
                @Override
                public void run() {
                    cardInput.getContentEditText().removeTextChangedListener(cardWatcher);
                    EditText editText = cardInput.getContentEditText();
                    int selectionStart = editText.getSelectionStart();
                    String text = editText.getText().toString();
                    String etPhoneS = formatCardNumber(text.substring(0, selectionStart));
                    String etPhoneS2 = formatCardNumber(text);

                    if (etPhoneS2.equals(text)) {
                        return;
                    }
                    editText.setText(etPhoneS2);
                    editText.setSelection(etPhoneS.length());
                    cardInput.getContentEditText().addTextChangedListener(cardWatcher);
                }
            };
        };
        cardInput.getContentEditText().addTextChangedListener(cardWatcher);
    }

    private TextWatcher cardWatcher;

    /**
     * Reformats the whole field and keeps the cursor on the same digit by formatting only the text
     * before the cursor and using its length as the new cursor position. Example: typing a fifth
     * digit after "1234" gives "12345", which formats to "1234 5"; the prefix also formats to
     * "1234 5", so the cursor goes to 6, after the 5.
     */
    private void formatCardInput() {
        EditText editText = cardInput.getContentEditText();
        int selectionStart = editText.getSelectionStart();
        String oldText = editText.getText().toString();
        String oldFormatText = formatCardNumber(oldText.substring(0, selectionStart));
        String newFormatText = formatCardNumber(oldText);
        // Returning early when the text is already formatted avoids a needless setText and stops
        // the re-entrant watcher call.
        if (newFormatText.equals(oldText)) {
            return;
        }
        editText.setText(newFormatText);
        // Limits the cursor to the end of the new text, so setSelection never gets an index past
        // it.
        if (oldFormatText.length() > newFormatText.length()) {
            editText.setSelection(newFormatText.length());
        }else {
            editText.setSelection(oldFormatText.length());
        }
    }

    private void updateNextButtonState() {
        String cardNumber = cardInput.getContentEditText().getText().toString();
        // The count includes spaces: 19 characters is 16 digits in four groups, as in "1234 5678
        // 9012 3456".
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 19) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Removes spaces, adds a space after each full group of four except the last group when no
     * digits follow it, then appends the leftover digits. Examples: "123456789" becomes "1234 5678
     * 9"; "12345678" becomes "1234 5678" with no trailing space; an empty input stays empty.
     */
    private String formatCardNumber(String input) {
        // 去掉原有空格
        String text = input.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        int chunkCount = text.length() / 4;
        boolean hasRemainder = text.length() % 4 != 0;

        for (int i = 0; i < chunkCount; i++) {
            sb.append(text.substring(i * 4, i * 4 + 4));
            if (i != chunkCount - 1 || hasRemainder) {
                sb.append(" ");
            }
        }
        sb.append(text.substring(chunkCount * 4));
        return sb.toString();
    }

    public void setOnEnterBankCardListener(EnterBankCardPage.EnterBankCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void showError(int errorCode, String message) {
        // A null or empty message clears the error line instead of showing stale text.
        if (TextUtils.isEmpty(message)){
            errorText.setText("");
        }else {
            errorText.setText(message);
        }
    }

    public void setBankcardId(String bankcardId) {
        // A null or empty id leaves the field as it is; otherwise the formatted number is set and
        // the cursor is moved to its end.
        if (!TextUtils.isEmpty(bankcardId)){
            String formatCardNumber = formatCardNumber(bankcardId);
            cardInput.setText(formatCardNumber);
            cardInput.getContentEditText().setSelection(formatCardNumber.length());
        }
    }

    @Override
    public void setBankInfo(String bankName) {
        // An empty name hides the tip line; otherwise the line is shown with the name.
        if (TextUtils.isEmpty(bankName)){
            tipsText.setVisibility(GONE);
        }else {
            tipsText.setVisibility(VISIBLE);
            tipsText.setText(bankName);
        }
    }
}
