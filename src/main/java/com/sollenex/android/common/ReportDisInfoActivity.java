/*
 * A screen where the user types an explanation for reporting content and submits it. onCreate
 * picks the day or night theme, binds views, reads the id, type and symbol extras, and wires a
 * text watcher. The watcher enables submit for non-empty trimmed text and shows the tips view
 * above 140 characters. Submit sends the report with the typed text and finishes on success, or
 * shows the error as a toast. A touch listener lets the edit box scroll its own text inside a
 * parent that would otherwise take the drag.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.rensara.design.util.ResourceUtils;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;

public class ReportDisInfoActivity extends AppCompatActivity {
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_done)
    TextView tvDone;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.action_back)
    RelativeLayout actionBack;

    private long spamId;
    private int spamType;
    private String symbol;

    public static String EXTRA_SPAM_ID = "reportSpamId";
    public static String EXTRA_SPAM_TYPE = "reportSpamType";
    public static String EXTRA_IRRELEVANT_SYMBOL = "irrelevantSymbol";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so inflated views use its attributes.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_dis_info);
        // Binding must follow setContentView, since it looks up views in the inflated layout.
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        readIntent();
        etContent.addTextChangedListener(contentWatcher);
        tvDone.setOnClickListener(submitClickListener);
        // Submit starts unclickable with the gray background until text is entered.
        updateSubmitButton(false);
        etContent.setOnTouchListener(this.editTouchListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil2.setStatusBarColor(this, ResourceUtils.getThemeAttrColor(R.attr.attr_nav_color, getTheme()));
        }
        StatusBarUtil2.setStatusBarLightMode(getWindow());
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDisInfoActivity.this.finish();
            }
        });
    }

    private void readIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0 and a null symbol, and are sent unchanged.
            spamId = intent.getLongExtra(EXTRA_SPAM_ID, 0);
            spamType = intent.getIntExtra(EXTRA_SPAM_TYPE, 0);
            symbol = intent.getStringExtra(EXTRA_IRRELEVANT_SYMBOL);
        }
    }

    private void updateSubmitButton(boolean clickable) {
        tvDone.setClickable(clickable);
        tvDone.setBackgroundResource(clickable ? R.drawable.gradient_blue_corner_20dp :  R.drawable.gradient_gray_corner_20dp);
    }

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString().trim();
            int length = content.length();
            // The limit counts trimmed characters; a visible tips view is what blocks submission
            // in the click handler.
            tvTips.setVisibility(length > 140 ? View.VISIBLE : View.GONE);
            // Whitespace-only text trims to length 0 and keeps submit disabled.
            updateSubmitButton(length != 0);
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tips visibility stands in for the over-140 check, and the toast states that limit.
            if (tvTips.getVisibility() == View.VISIBLE) {
                ToastUtils.show("举报说明不能超过140个字");
                return;
            }
            // The untrimmed text is what gets sent.
            ApiManager.getHttpClient().reportSpam(spamId, spamType, 10,
                    symbol, etContent.getText().toString(), new ResponseListener() {
                        @Override
                        public void onResponse(Object o) {
                            // The response body is cast but not inspected; any response counts as
                            // success.
                            JsonObject object = (JsonObject) o;
                            handleResponse(object);
                        }
                        @Override
                        public void onErrorResponse(SNBFClientException e) {
                            ToastUtils.showError(e);
                        }

                        private void handleResponse(JsonObject jsonObject) {
                            ToastUtils.show(R.string.post_reportspam_success);
                            finish();
                        }
                    });
        }
    };

    protected void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (isTextScrollable(etContent)) {
                // While the text can scroll, the parent is told not to intercept so drags scroll
                // the text; this is released on ACTION_UP. Returning false leaves the event to the
                // EditText.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        }
    };

    /**
     *  判断EditText空间是否可以滚动
     *
     * @return true：可以滚动   false：不可以滚动
     */
    private boolean isTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();

        // Text layout height minus the visible text area. Example: layout 600, view 400 and
        // paddings 20 + 20 give 600 - 360 = 240.
        final int scrollRange = editText.getLayout().getHeight() -
                (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());

        if (scrollRange == 0) {
            return false;
        }

        // True unless the text is pinned at both ends. A negative range, from short text, with
        // scrollY 0 gives false.
        return scrollY > 0 || scrollY < scrollRange - 1;
    }
}
