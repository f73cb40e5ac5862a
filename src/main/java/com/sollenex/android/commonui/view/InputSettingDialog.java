/*
 * Shows a dialog with a title, an optional subtitle, one text input with a unit label, and left
 * and right buttons. Checks on the input are left to the listener: after each edit, isValid
 * decides whether the right button is clickable and blue or unclickable and gray, and a failing
 * isWithinLimit makes the watcher cut characters off the end. The right button passes the trimmed
 * input to onRightClick, and nothing here dismisses the dialog. Set the listener before text is
 * entered, since without one the right button becomes disabled as soon as there is text.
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
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class InputSettingDialog extends Dialog {


    private TextView titleView;
    private TextView subTitleView;
    private EditText inputEditText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView unitView;

    private InputSettingDialogListener listener;

    public InputSettingDialog(Context context) {
        super(context);

        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content is added; the transparent background lets the layout draw its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.common_ui_input_setting_dialog);

        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputEditText = (EditText) findViewById(R.id.dialog_input_text);
        unitView = (TextView) findViewById(R.id.dialog_unit);
        // Button clicks only forward to the listener; with no listener set they do nothing.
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
                    String text = inputEditText.getText().toString().trim();
                    listener.onRightClick(text);
                }
            }
        });
        // The watcher runs only on changes, so until the text first changes the right button keeps
        // the state it got from the layout and from its click listener.
        inputEditText.addTextChangedListener(textWatcher);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(InputSettingDialogListener listener) {
        this.listener = listener;
    }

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
            } else {
                // isValid gets the trimmed text while isWithinLimit below gets it untrimmed; for "
                // 7 ", isValid sees "7".
                if (listener != null && listener.isValid(s.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtil.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtil.getColor(R.color.gray));
                }
                // The length cut runs only for valid input, so text that isValid rejects is never
                // cut here.
                if (listener != null && listener.isValid(s.toString().trim())) {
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

    public void setSubTitle(String subTitle) {
        // The subtitle is made visible only when one is set.
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(subTitle);
    }

    public void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setInputText(String text) {
        // setText runs the watcher, so the button state and cutting follow the new text; the
        // cursor then moves to the end, which null or empty text skips.
        inputEditText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setSelection(text.length());
        }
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

    public void hideUnit() {
        unitView.setVisibility(View.GONE);
    }

    public void setMaxLines(int maxLines) {
        inputEditText.setMaxLines(maxLines);
    }

    /** Focuses the input so the soft keyboard comes up with it. */
    public void showKeyboard() {
        inputEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Replaces any filters already on the field.
     */
    public void setInputFilters(InputFilter[] filters) {
        inputEditText.setFilters(filters);
    }

    public interface InputSettingDialogListener {
        void onLeftClick();

        void onRightClick(String inputText);

        boolean isValid(String inputText);

        /**
         * Checked only for non-empty valid text, so the cutting loop ends at the latest when the
         * field is empty or the text stops passing isValid.
         */
        boolean isWithinLimit(String inputText);
    }
}
