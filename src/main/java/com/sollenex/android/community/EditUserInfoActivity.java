/*
 * Shows a full-screen editor for one piece of user text and returns the edited text to the caller.
 * onCreate reads the type and starting text from the launching intent, binds the views through
 * ButterKnife, then onShown configures the screen. Save hands back the new text with RESULT_OK
 * only when it differs from the starting text; back just closes.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

/**
 * Edit userinfo
 * Currently support for description only.
 */
public class EditUserInfoActivity extends AppBaseActivity {
    /**
     * Chooses how onShown configures the editor; only "type_description" changes anything, and any
     * other value, including null, keeps the layout's defaults.
     */
    private String mType;
    /**
     * Starting text from the intent; save compares the edited text against it to decide whether to
     * report a result.
     */
    private String mInputText;

    @BindView(R.id.action_back) View backView;
    @BindView(R.id.action_title) TextView titleView;
    @BindView(R.id.input_text) EditText inputTextView;
    @BindView(R.id.tip) TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_edit_user_info);
        ButterKnife.bind(this);

        mType = getIntent().getStringExtra("EXTRA_TYPE");
        mInputText = getIntent().getStringExtra("EXTRA_INPUT_TEXT");

        onShown();
    }

    private void onShown() {
        if ("type_description".equals(mType)) {
            titleView.setText(getString(R.string.edit_description_title));
            // Description mode lifts the line cap and limits input to 200 characters; setFilters
            // replaces any filters the layout had set.
            inputTextView.setMaxLines(Integer.MAX_VALUE);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(200);
            inputTextView.setFilters(FilterArray);
            tipView.setText(getString(R.string.edit_description_tip));
        }
        inputTextView.setText(mInputText);
        // EXTRA_INPUT_TEXT is required: save() calls methods on it.
        inputTextView.setSelection(inputTextView.getText().length());
    }

    @OnClick(R.id.action_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.action_save)
    public void save() {
        String text = inputTextView.getText().toString();
        // An unchanged text sets no result, so the caller receives the default cancelled result;
        // for example, text opened as "abc" and saved as "abc" returns nothing.
        if (!mInputText.equals(text)) {
            Intent data = new Intent();
            data.putExtra("EXTRA_INPUT_TEXT", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
