/*
 * Numeric keypad shown instead of the system soft keyboard for an EditText. Digit keys, an X key,
 * a delete key and a hide area each forward to one OnKeyboardClickListener. bindEditText installs
 * a listener that edits the field's text at the cursor, and it hooks focus and clicks so the
 * system keyboard is dismissed and this view slides up. show and hide move translationY by the
 * current height, and keyboardShown stops repeated show calls from stacking slides.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;

/**
 * desc 数字付款键盘
 */

public class PayKeyboardView extends FrameLayout {
    FrameLayout hideLayer;
    TextView key1;
    TextView key2;
    TextView key3;
    TextView key4;
    TextView key5;
    TextView key6;
    TextView key7;
    TextView key8;
    TextView key9;
    TextView key0;
    TextView keyX;
    FrameLayout deleteKey;

    private OnKeyboardClickListener keyboardListener;
    private boolean keyboardShown = false;

    public PayKeyboardView(Context context) {
        super(context);
        initViews();
    }

    public PayKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PayKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Disabling blanks the label and turns off clicks; enabling restores the X label, so presses
     * send "X" to the listener.
     */
    public void setXKeyEnabled(boolean enabled) {
        if (enabled) {
            keyX.setText("X");
        } else {
            keyX.setText("");
        }

        keyX.setClickable(enabled);
    }
    private void initViews() {
        // Inflating with this view as root attaches the keypad layout directly as its children, so
        // the findViewById calls below can find the keys.
        LayoutInflater.from(getContext())
                .inflate(R.layout.v_pay_keyboard, this);
        hideLayer = (FrameLayout) findViewById(R.id.v_hide);
        deleteKey = (FrameLayout) findViewById(R.id.tv_key_delete);
        key1 = (TextView) findViewById(R.id.tv_key_1);
        key2 = (TextView) findViewById(R.id.tv_key_2);
        key3 = (TextView) findViewById(R.id.tv_key_3);
        key4 = (TextView) findViewById(R.id.tv_key_4);
        key5 = (TextView) findViewById(R.id.tv_key_5);
        key6 = (TextView) findViewById(R.id.tv_key_6);
        key7 = (TextView) findViewById(R.id.tv_key_7);
        key8 = (TextView) findViewById(R.id.tv_key_8);
        key9 = (TextView) findViewById(R.id.tv_key_9);
        key0 = (TextView) findViewById(R.id.tv_key_0);
        keyX = (TextView) findViewById(R.id.tv_key_x);
        keyX.setClickable(false);
        setKeyListeners();
    }

    public void setHideVisibility(int visibility) {
        hideLayer.setVisibility(visibility);
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Each key's listener carries its own character; presses are dropped while no keyboard
     * listener is set.
     */
    private void setKeyListeners() {
        key0.setOnClickListener(new KeyClickListener("0"));
        key1.setOnClickListener(new KeyClickListener("1"));
        key2.setOnClickListener(new KeyClickListener("2"));
        key3.setOnClickListener(new KeyClickListener("3"));
        key4.setOnClickListener(new KeyClickListener("4"));
        key5.setOnClickListener(new KeyClickListener("5"));
        key6.setOnClickListener(new KeyClickListener("6"));
        key7.setOnClickListener(new KeyClickListener("7"));
        key8.setOnClickListener(new KeyClickListener("8"));
        key9.setOnClickListener(new KeyClickListener("9"));
        keyX.setOnClickListener(new KeyClickListener("X"));

        deleteKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListener != null) {
                    keyboardListener.onDelete();
                }
            }
        });
        hideLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListener != null) {
                    keyboardListener.onHide();
                }
            }
        });
    }

    private class KeyClickListener implements OnClickListener {

        private String key;

        public KeyClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            if (keyboardListener != null) {
                keyboardListener.onKeyPress(key);
            }
        }
    }

    /**
     * Starts one full height below its resting spot and slides back up over 500 ms; before layout
     * getHeight is 0, so the view appears without sliding.
     */
    public void show() {
        if (keyboardShown) {
            return;
        }

        keyboardShown = true;
        setVisibility(VISIBLE);
        setTranslationY(getHeight());
        animate().translationYBy(-getHeight()).setDuration(500).start();
    }

    public void hide() {
        keyboardShown = false;
        // Slides down by the current height from wherever it is; visibility and the EditText's
        // focus are left unchanged.
        animate().translationYBy(getHeight()).setDuration(500).start();
    }

    /**
     * Replaces the EditText's focus and click listeners and this view's keyboard listener;
     * focusListener, if given, still sees every focus change first.
     */
    public void bindEditText(final EditText editText, final View.OnFocusChangeListener focusListener) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }

                if (hasFocus) {
                    hideSoftInput(getContext(), editText);
                    show();
                } else {
                    hide();
                }

            }
        });

        // A click on an already focused field causes no focus change, so this reopens the keypad.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(getContext(), editText);
                show();
            }
        });

        bindKeyboard(editText);
    }

    private void hideSoftInput(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void bindKeyboard(final EditText editText) {
        setOnKeyboardClickListener(new OnKeyboardClickListener() {

            @Override
            public void onKeyPress(String key) {
                // Inserts at the selection start without replacing a selected range, e.g. "12"
                // with the cursor at 1 and key 5 gives "152" with the cursor at 2; a selection
                // start of -1 ignores the key.
                String text = editText.getText().toString();
                int selectBegin =  editText.getSelectionStart();
                if (selectBegin >= 0) {
                    text = text.substring(0, selectBegin) + key + text.substring(selectBegin, text.length());
                    editText.setText(text);
                    // The cursor is clamped to the length read back after setText, so it never
                    // goes past the end.
                    editText.setSelection(selectBegin + 1 > editText.getText().length() ? editText.getText().length() : (selectBegin + 1));
                }
            }

            @Override
            public void onDelete() {
                // Removes the character before the cursor, e.g. "152" with the cursor at 2 gives
                // "12" with the cursor at 1; at position 0 or on empty text nothing changes.
                String text = editText.getText().toString();
                int selectBegin =  editText.getSelectionStart();
                if (selectBegin > 0 && !TextUtils.isEmpty(text)) {
                    if (selectBegin < text.length()) {
                        text = text.substring(0, selectBegin - 1) + text.substring(selectBegin, text.length());
                    } else {
                        text = text.substring(0, selectBegin - 1);
                    }
                    editText.setText(text);
                    editText.setSelection(selectBegin - 1);
                }
            }

            @Override
            public void onHide() {
                hide();
            }
        });
    }

    public interface OnKeyboardClickListener {
        void onDelete();
        void onKeyPress(String key);
        void onHide();
    }
}
