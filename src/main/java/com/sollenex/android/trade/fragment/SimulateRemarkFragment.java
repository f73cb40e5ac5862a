/*
 * Lets the user write or edit a remark of at most 100 characters and hands it back to the calling
 * activity as a result. The starting text comes from the arg_origin_remark argument, and a
 * TextWatcher keeps a counter of the characters left. Confirm returns the text under the same key
 * with RESULT_OK, and cancel goes through the activity's back handling. isLazyLoadPending raises a
 * discard dialog whenever there is an original or typed remark.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.util.KeyboardAdjustHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.temp.AppBaseFragment;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SimulateRemarkFragment extends AppBaseFragment {

    private EditText contentEdit;

    /**
     * The remark passed in as an argument. It is kept to decide whether leaving needs confirmation
     * and is not updated while the user types.
     */
    private String remark;

    private TextView charCountView;

    /**
     * Exactly 100 characters is accepted; 101 or more shows a toast and keeps the screen open. The
     * result reuses the argument key, so the caller passes and reads the remark under one name.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = contentEdit.getText().toString();
            if (content.length() > 100) {
                ToastUtils.show(R.string.trade_simulate_remark_too_long);
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("arg_origin_remark", content);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the same 100-character limit as confirm. With 96 characters the counter shows 4
            // in the normal color; with 104, restRemark is -4 and the counter shows the over-limit
            // message with 4 in the org color.
            int restRemark =100 - contentEdit.getText().toString().length();
            String content = String.valueOf(restRemark);
            if (restRemark < 0) {
                content = String.format(Locale.CHINA,"已超出%d字", 0 - restRemark);
                charCountView.setTextColor(ResourceUtil.getColor(R.color.org));
            } else {
                charCountView.setTextColor(ResourceUtil.getColor(R.color.blk_level1));
            }
            charCountView.setText(content);

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportBar().hide();
        KeyboardAdjustHelper.assistActivity(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_fragment_simulate_remark_write, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentEdit = (EditText) findViewInLayout(R.id.content_edit_text);
        charCountView = (TextView) findViewInLayout(R.id.input_char_count);
        if (getArguments() != null) {
            remark = getArguments().getString("arg_origin_remark");
            contentEdit.setText(remark);
            // Puts the cursor after the prefilled text, so typing continues at its end.
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // The watcher is added after setText, so the counter is refreshed once here for the
        // prefilled remark.
        contentEdit.addTextChangedListener(textWatcher);
        textWatcher.afterTextChanged(contentEdit.getText());
        findViewInLayout(R.id.confirm).setOnClickListener(confirmClickListener);
        findViewInLayout(R.id.cancel).setOnClickListener(cancelClickListener);
        focusEditText(getActivity(), contentEdit);
    }

    /**
     * Returns true after showing the discard dialog whenever an original remark exists or the
     * field holds text, even if nothing was changed. Returns false only when both are empty.
     */
    @Override
    public boolean isLazyLoadPending() {
        if ((!TextUtils.isEmpty(remark)) || (!TextUtils.isEmpty(contentEdit.getText().toString()))) {
            showDiscardDialog();
            return true;
        }
        return false;
    }

    /**
     * Only the positive button acts. It finishes the activity without calling setResult, so the
     * caller gets the default RESULT_CANCELED; the negative button leaves the editor as it is.
     */
    private void showDiscardDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.simulation_trade_remark_cancel)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getActivity().finish();
            }
        }).show();
    }

    /**
     * Makes the field focusable in touch mode, focuses it, and sets the window's soft input mode
     * to always visible, so the keyboard appears together with the screen.
     */
    public static void focusEditText(final Activity activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
