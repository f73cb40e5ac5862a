/*
 * Shows one stock's name, price, change and percentage above a remark that can be viewed, or
 * edited and saved. onCreate needs the StockQuoteV4 extra and fills the editor with any remark
 * passed in the intent. It then asks the server for the stored remark, which replaces the text
 * when it arrives. The mode field switches between viewing (0) and editing (1) through
 * setEditMode, and both the action-bar button and the back handling depend on it. Saving sends the
 * text through modifyRemark; on success it posts a local broadcast and closes the page. A
 * 200-character limit is checked both by a live counter and before saving.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.model.StockRemarkBean;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuoteV4;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class StockRemarkActivity extends StockModuleBaseActivity implements View.OnClickListener {
    private StockQuoteV4 quote;
    /**
     * Last remark accepted as shown; handleBack compares the editor against it to detect unsaved
     * edits, and setEditMode(0) and loadRemark update it.
     */
    private String remark = "";
    // 0：查看，1：编辑
    private int mode = 0;
    private TextView stockName;
    private TextView stockPrice;
    private TextView stockPercentage;
    private TextView stockChange;
    private TextView actionRight;
    private TextView actionTitle;
    private TextView remarkHint;
    private RelativeLayout backButton;
    private EditText remarkEditor;

    /**
     * Installed on the editor only in view mode, so tapping the text enters edit mode; edit mode
     * removes it so taps just move the cursor.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setEditMode(1);
        }
    };

    /**
     * The quote goes under the "symbol" key, which onCreate reads back with getParcelableExtra, so
     * both keys must stay in step.
     */
    public static void start(Context context, String remark, StockQuoteV4 quote) {
        Intent intent = new Intent(context, StockRemarkActivity.class);
        intent.putExtra("symbol", (Parcelable) quote);
        intent.putExtra("stock_remark", remark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_stock_remark);
        quote = getIntent().getParcelableExtra("symbol");
        remark = getIntent().getStringExtra("stock_remark");
        FrameLayout root = findViewById(android.R.id.content);
        if (root != null)
            root.setBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_color, getTheme()));

        // Without a quote there is nothing to show and no symbol to load or save, so the page
        // closes before any view is bound.
        if (quote == null) {
            finish();
            return;
        }

        backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        actionRight = findViewById(R.id.action_bar_right);
        actionTitle = findViewById(R.id.action_bar_title);
        remarkEditor = (EditText) findViewById(R.id.et_remark);
        mode = 0;
        remarkHint = (TextView) findViewById(R.id.tv_remark_des);
        bindStockInfo();
        attachListeners();

        // An empty intent remark leaves showRemark uncalled, so the editor stays blank until
        // loadRemark answers.
        if (!TextUtils.isEmpty(remark)) {
            showRemark(remark);
        }
        if (AppRouter.getAppInfo() != null) {
            AppRouter.getAppInfo().setPageVisible(this, false);
        }
        loadRemark();
    }


    /**
     * Non-empty text is shown in view mode; empty or null text opens edit mode with the keyboard,
     * so a stock with no remark goes straight to editing.
     */
    private void showRemark(String mRemark) {
        if (!TextUtils.isEmpty(mRemark)) {
            remarkEditor.setText(mRemark);
            setEditMode(0);
        } else {
            setEditMode(1);
        }
    }

    private void attachListeners() {

        actionRight.setOnClickListener(this);
        remarkEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Above 200 characters the hint turns yellow and shows the excess; otherwise it
                // shows what is left, in the theme color. For example, 230 characters shows an
                // excess of 30, and 150 shows 50 remaining.
                if (s != null && s.toString().length() > 200) {
                    remarkHint.setTextColor(ContextCompat.getColor(StockRemarkActivity.this, R.color.primary_yellow));
                    remarkHint.setText("已超出" + (s.toString().length() - 200) + "字");
                } else {
                    remarkHint.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, StockRemarkActivity.this));
                    remarkHint.setText("还可输入" + (200 - s.toString().length()) + "字");
                }
            }
        });
        remarkEditor.setOnClickListener(editClickListener);
    }

    private void bindStockInfo() {

        stockName = (TextView) findViewById(R.id.tv_stock_name);
        stockPrice = (TextView) findViewById(R.id.tv_stock_price);
        stockPercentage = (TextView) findViewById(R.id.tv_stock_percentage);
        stockChange = (TextView) findViewById(R.id.tv_stock_change);

        PrivilegeConfig privilegeConfig = PrivilegeConfig.getInstance();


        stockName.setText(quote.getName());
        stockPrice.setText(StockUtils.formatPrice(quote.getType(), quote.getCurrent()));
        stockChange.setText(StockUtils.formatPrice(quote.getType(), quote.getChange()));
        stockPercentage.setText(TextFormatter.formatSignedPercent(quote.getPercent(), 2));

        // Price and percentage take their color from the percent, and change from the change, both
        // through PrivilegeConfig.resolveCode.
        stockPrice.setTextColor(privilegeConfig.resolveCode(quote.getPercent()));
        stockPercentage.setTextColor(privilegeConfig.resolveCode(quote.getPercent()));
        stockChange.setTextColor(privilegeConfig.resolveCode(quote.getChange()));

    }

    /**
     * Mode 0 first copies the editor text into remark, so whatever is on screen becomes the
     * baseline for the unsaved-change check; any value other than 0 enters edit mode.
     */
    public void setEditMode(int mode) {
        if (mode == 0) {
            remark = remarkEditor.getText().toString();
            this.mode = 0;
            actionRight.setText("编辑");
            actionTitle.setText("个股备注");
            remarkEditor.setCursorVisible(false);
            remarkEditor.setOnClickListener(editClickListener);
            remarkHint.setVisibility(View.GONE);
            hideKeyboard(this);
        } else {
            this.mode = 1;
            actionRight.setText("保存");
            actionTitle.setText("编辑个股备注");
            remarkEditor.setCursorVisible(true);
            remarkEditor.setOnClickListener(null);
            // The cursor is put after the last character, so typing continues the existing remark.
            remarkEditor.setSelection(remarkEditor.getText().length());
            remarkHint.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(this, remarkEditor);
        }
    }

    private void loadRemark() {

        StockModuleManager.getInstance().getBasicApi().getPortfolioStockRemark(quote.getSymbol(), new ResponseListener() {

            // A non-null response overwrites both the baseline remark and the editor; an empty
            // remark from the server switches the page into edit mode through showRemark.
            public void applyRemark(StockRemarkBean response) {
                if (response != null) {
                    remark = response.getRemark();
                    showRemark(response.getRemark());
                }
            }

            @Override
            public void onResponse(Object response) {
                applyRemark((StockRemarkBean) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error, true);
            }

        });
    }

    private void saveRemark(String remark) {
        // Text over 200 characters is refused with a dialog and no request is sent; exactly 200 is
        // allowed.
        if (remark != null && remark.length() > 200) {
            AlertDialogBuilder.DialogBuilder.create(this).setMessage((CharSequence) "您输入的备注内容超出字数上限")
                    .setConfirmButton("确定").show();
            return;
        }
        hideKeyboard(this);
        StockModuleManager.getInstance().getBasicApi().modifyRemark(quote.getSymbol(), remark,
                new ResponseListener() {
                    // The broadcast tells listeners in this process that a remark was saved, and
                    // then the page closes; on error the page stays open in edit mode and the text
                    // is kept.
                    public void handleSaved(JsonObject o) {
                        Intent updateIntent = new Intent("com.sollenex.android.action_STATUS_REMARK_SAVE");
                        LocalBroadcastManager.getInstance(StockRemarkActivity.this)
                                .sendBroadcast(updateIntent);
                        StockRemarkActivity.this.finish();
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleSaved((JsonObject) response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error, true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            handleBack();
        } else if (v.getId() == R.id.action_bar_right) {
            // The right button edits in view mode and saves in edit mode; saving does not return
            // to view mode, because the page closes on success instead.
            if (mode == 0) {
                setEditMode(1);
            } else {
                saveRemark(remarkEditor.getText().toString());
            }
        }
    }

    /**
     * Returns true only when a save-or-discard dialog was shown, which happens in edit mode when
     * the text differs from remark, e.g. remark "abc" with "abcd" in the editor. Otherwise it
     * calls finish and returns false.
     */
    private Boolean handleBack() {
        if (mode == 1 && !TextUtils.equals(remark, remarkEditor.getText().toString())) {
            AlertDialogBuilder.DialogBuilder.create(this).setMessage((CharSequence) "内容发生修改，是否保存")
                    .setLeftButton("放弃", new OnViewClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).setRightButton("保存", new OnViewClickListener() {
                @Override
                public void onClick(View view) {
                    saveRemark(remarkEditor.getText().toString());
                }
            }).show();
            return true;
        } else {
            finish();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // When handleBack returns false it has already called finish, and the default back
        // handling still runs after it.
        if (handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Makes the editor focusable and enabled and requests focus before the delayed showSoftInput
     * call.
     */
    public static void focusAndShowKeyboard(final Context activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        editText.setEnabled(true);
        editText.requestFocus();
        // The keyboard request runs 100 ms later on RxSchedulers.mainWorker, after requestFocus has
        // returned.
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (editText != null) {
                    InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(editText, 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    public static void hideKeyboard(final Activity target) {
        // Hiding also waits 100 ms on RxSchedulers.mainWorker, and then does nothing if
        // peekDecorView finds no decor view for the window.
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (target == null) {
                    return;
                }
                View view = target.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) target.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
