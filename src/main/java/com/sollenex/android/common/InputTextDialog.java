/*
 * Builds a borderless dialog with a text field, a clear button and two buttons, and leaves each
 * decision to a Listener. The watcher asks isValid whether confirm may be tapped and asks
 * isAllowed whether the last character stays. Cancel and confirm only forward to the listener. The
 * dialog code never calls dismiss, so closing it is the listener's job.
 */
package com.sollenex.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
public class InputTextDialog extends Dialog {

    private TextView title;
    private TextView subTitle;
    private TextView leftButton;
    private TextView rightButton;
    private EditText inputText;
    private ImageView deleteButton;

    /**
     * While null, any non-empty text leaves confirm greyed and unclickable, and taps on either
     * button do nothing.
     */
    private Listener listener;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text, as after the clear button, greys confirm and hides the clear button
            // without asking the listener.
            if (TextUtils.isEmpty(editable)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtil.getColor(R.color.gray));
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);

                // isValid sees the trimmed text: "  ab " is checked as "ab", the same string
                // onConfirm later receives.
                if(listener != null && listener.isValid(editable.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtil.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtil.getColor(R.color.gray));
                }

                // Removes a character when the listener rejects the current input
                if(listener != null && !listener.isAllowed(editable.toString())) {
                    // Cuts the final character, wherever the user typed. The delete edits this
                    // same Editable, so the watcher runs again on the shorter text and repeats
                    // until isAllowed accepts it or the text is empty.
                    inputText.getText().delete(editable.length() - 1, editable.length());
                }
            }
        }
    };

    public InputTextDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own container visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Asks for the keyboard as soon as the dialog shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.input_text_dialog);
        View container = findViewById(R.id.dialog_input_container);
        // Night mode paints a flat night colour, and day mode uses a drawable with a stroke.
        if (ThemeManager.getInstance().isNightMode()) {
            container.setBackgroundColor(ResourceUtil.getColor(R.color.blk_level8_night));
        } else {
            com.sollenex.android.base.util.ViewUtils2.setBackground(container, ResourceUtil.getDrawable(R.drawable.cell_bg_with_stroke_selector));
        }

        title = (TextView) findViewById(R.id.dialog_title);
        subTitle = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputText = (EditText) findViewById(R.id.dialog_input_text);
        deleteButton = (ImageView) findViewById(R.id.dialog_delete);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides this button and greys confirm.
                inputText.setText("");
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // Whitespace at both ends is trimmed before the listener sees the text.
                    String text = inputText.getText().toString().trim();
                    listener.onConfirm(text);
                }
            }
        });
        inputText.addTextChangedListener(textWatcher);
        setCanceledOnTouchOutside(false);
    }

    public interface Listener {
        void onCancel();
        void onConfirm(String text);
        boolean isValid(String text);
        boolean isAllowed(String text);
    }
}
