/*
 * Shows a dialog with a title, one text input with a clear button, and left and right buttons, and
 * checks the input through the listener. After each edit, the watcher hides the clear button when
 * the field is empty, lets isValid decide whether the right button is clickable and blue or
 * unclickable and gray, and cuts characters off the end while isWithinLimit fails. The right
 * button passes the trimmed text to onRightClick, and nothing here dismisses the dialog.
 */
package com.sollenex.android.commonui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class InputTextDialog extends Dialog {


    private TextView titleView;
    private EditText inputEditText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView subTitleView;
    private ImageView deleteButton;

    private InputTextDialogListener listener;

    public InputTextDialog(Context context) {
        super(context);

        // Feature requests must come before setContentView; the transparent window background
        // leaves the drawing to the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.common_ui_input_text_dialog);

        findViewById(R.id.dialog_input_container);
        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputEditText = (EditText) findViewById(R.id.dialog_input_text);
        deleteButton = (ImageView) findViewById(R.id.dialog_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs the watcher, which hides this button and disables the right one.
                inputEditText.setText("");
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Trimmed, so "  name " is passed as "name".
                    String text = inputEditText.getText().toString().trim();
                    listener.onRightClick(text);
                }
            }
        });
        inputEditText.addTextChangedListener(textWatcher);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(InputTextDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this watcher exists when the
     * constructor registers it, even though it is declared later.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtil.getColor(R.color.gray));
                // The clear button is shown only while there is text to clear.
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                // isValid gets the trimmed text, isWithinLimit the raw text.
                if (listener != null && listener.isValid(s.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtil.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtil.getColor(R.color.gray));
                }
                // Unlike InputSettingDialog, the length cut runs whenever a listener is set, even
                // for text that isValid rejects.
                if (listener != null) {
                    if (!listener.isWithinLimit(s.toString())) {
                        // This removes the last character; for example, "12345" becomes
                        // "1234". The delete fires afterTextChanged again, so it repeats until
                        // isWithinLimit passes.
                        inputEditText.getText().delete(s.length() - 1, s.length());
                    }
                }
            }
        }
    };

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setInputText(String text) {
        // setText runs the watcher, so the buttons follow the new text; text must not be null,
        // since its length is read for the cursor position.
        inputEditText.setText(text);
        inputEditText.setSelection(text.length());
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setInputType(int type) {
        inputEditText.setInputType(type);
    }

    /**
     * Replaces any filters already on the field, for example a length filter.
     */
    public void setInputFilters(InputFilter[] filters) {
        inputEditText.setFilters(filters);
    }

    public interface InputTextDialogListener {
        void onLeftClick();

        void onRightClick(String inputText);

        boolean isValid(String inputText);

        /**
         * Checked only for non-empty text, so the cutting loop ends at the latest when the field
         * is empty.
         */
        boolean isWithinLimit(String inputText);
    }
}
