/*
 * Runs a form for sending a money packet split among a chosen number of recipients, in one of two
 * modes held in mDistributionMode: RANDOM, where the money field is the total, or AVERAGE, where
 * it is the amount per packet. Each edit of the money or count field runs checkInput, which
 * validates both fields, shows one shared error line, highlights the failing field and enables the
 * send button only when every limit passes. An image path passed in the intent is decoded, shown
 * and uploaded, and a successful upload leaves an HTML image tag in mImageHtml to append to the
 * message. Sending converts the amount to cents and opens CashierActivity for a result. A
 * successful payment result triggers a local broadcast and an EventBus post, then the screen
 * closes.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.home.event.ShowEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BonusSendActivity extends AppBaseActivity {
    /**
     * The first placeholder takes the upload's url and the second its filename, joined by a slash.
     */
    private static final String IMG_HTML_STRING_FORMAT = "<img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />";
    /**
     * Starts as RANDOM. It decides whether the money field means the total or the per-packet
     * amount, and every comparison with it ignores case.
     */
    private String mDistributionMode = "RANDOM";
    EditText mMoneyEditText;
    private EditText mNumberEditText;
    private EditText mTextEditText;
    private TextView mSwitchModeText;
    private TextView mSendBonusText;
    private TextView mMoneyTitle;
    private TextView mErrorTextView;
    private FrameLayout mBackButton;
    private TextView mFaqLink;
    /**
     * Stays null until an upload returns a non-empty filename, so a send made before that carries
     * the text only.
     */
    private String mImageHtml;

    @Override
    protected void applyStatusBarStyle(boolean isNight, boolean isImmersiveMode) {
        // The same color is set whatever night or immersive flags are passed in.
        setStatusBarColor(ResourceUtil.getColor(R.color.fund_up), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.cmy_bonus_send_activity);
        initViews();
        // initViews has already attached the text watchers, so clearing the money field here runs
        // checkInput. That call finds the count empty and leaves the send button disabled.
        updateModeUi(this.mDistributionMode);
        // The image extra is optional; without it no image is shown and no upload starts.
        if (getIntent().getStringExtra("extra_image_path") != null) {
            loadImage(getIntent().getStringExtra("extra_image_path"));
        }
    }

    /**
     * A missing file or a bitmap that cannot be decoded ends the method without any message or
     * upload.
     */
    private void loadImage(String imageFilePath) {
        File imageFile = new File(imageFilePath);
        if (imageFile.exists()) {
            Bitmap selectBM = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (selectBM == null) {
                return;
            }
            ImageView imageView = (ImageView) findViewById(R.id.bonus_image);
            imageView.setImageBitmap(selectBM);
            imageView.setVisibility(View.VISIBLE);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The upload bytes are the decoded bitmap re-encoded at JPEG quality 100, not the
            // file's original bytes.
            selectBM.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapByte = bos.toByteArray();
            HostBoundListener mWeiboUploadListener = new HostBoundListener(this) {
                @Override
                public void onResponse(Object response) {
                    handleUpload((PhotoUploadResult) response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showException(error);
                }

                // A null result or an empty filename leaves mImageHtml unchanged. An upload
                // failure only shows a toast through onErrorResponse.
                public void handleUpload(PhotoUploadResult response) {
                    if (response != null && response.getFilename() != null && response.getFilename().length() > 0) {
                        BonusSendActivity.this.mImageHtml = String.format(BonusSendActivity.IMG_HTML_STRING_FORMAT, response.getUrl(), response.getFilename());
                    }
                }
            };
            ApiManager.getHttpClient().uploadImage(bitmapByte, "upload_profile_image.jpeg", mWeiboUploadListener);
        }
    }

    /**
     * Supplies no-op bodies for two of the TextWatcher callbacks, so subclasses only implement
     * afterTextChanged.
     */
    abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // Limits the amount to two decimal places before re-validating the input.
    private class MoneyTextWatcher extends EmptyTextWatcher {
        private MoneyTextWatcher() {
            super();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // split drops trailing empty strings, so "12." yields one element and is left as it
            // is. "12.345" yields "12" and "345" and is rewritten as "12.34".
            String[] array = s.toString().split("\\.");
            if (array.length > 1 && array[1].length() > 2) {
                String amount = String.format(Locale.CHINA, "%s.%s", array[0], array[1].substring(0, 2));
                // setText re-enters this watcher. The nested pass sees at most two decimals, so it
                // stops after one level, and checkInput runs in both passes.
                BonusSendActivity.this.mMoneyEditText.setText(amount);
                BonusSendActivity.this.mMoneyEditText.setSelection(amount.length());
            }
            BonusSendActivity.this.checkInput();
        }
    }

    /**
     * Revalidates on each count change, because the per-packet limits depend on the money and the
     * count together.
     */
    private class NumberTextWatcher extends EmptyTextWatcher {
        private NumberTextWatcher() {
            super();
        }

        @Override
        public void afterTextChanged(Editable s) {
            BonusSendActivity.this.checkInput();
        }
    }

    private void initViews() {
        this.mBackButton = (FrameLayout) findViewById(R.id.action_back);
        this.mFaqLink = (TextView) findViewById(R.id.bonus_faq);
        this.mMoneyEditText = (EditText) findViewById(R.id.bonus_money);
        this.mNumberEditText = (EditText) findViewById(R.id.bonus_number);
        this.mTextEditText = (EditText) findViewById(R.id.bonus_text);
        this.mSwitchModeText = (TextView) findViewById(R.id.bonus_switch_mode);
        this.mSendBonusText = (TextView) findViewById(R.id.bonus_send);
        this.mMoneyTitle = (TextView) findViewById(R.id.bonus_money_title);
        this.mErrorTextView = (TextView) findViewById(R.id.bonus_error_notice);
        this.mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BonusSendActivity.this.onBackClick(view);
            }
        });
        this.mFaqLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BonusSendActivity.this.onFaqClick(view);
            }
        });
        this.mMoneyEditText.addTextChangedListener(new MoneyTextWatcher());
        this.mNumberEditText.addTextChangedListener(new NumberTextWatcher());
        findViewById(R.id.bonus_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return BonusSendActivity.this.onContainerTouch(view, motionEvent);
            }
        });
        this.mTextEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BonusSendActivity.this.onTextClick(view);
            }
        });
        this.mTextEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                BonusSendActivity.this.onTextFocusChange(view, hasFocus);
            }
        });
        this.mSwitchModeText.setText(TextFormatter.createColoredSuffix("换成金额平均分配", "每个红包金额将随机分配，", "#416cb2"));
        this.mSwitchModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BonusSendActivity.this.onSwitchModeClick(view);
            }
        });
        this.mSendBonusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BonusSendActivity.this.onSendClick(view);
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onFaqClick(View v) {
        UrlRouter.route("https://app.example/law/bonus/faq", this);
    }

    /**
     * Hides the soft keyboard on any touch of the container. Returning false leaves the touch
     * unconsumed, so it is still handled as usual.
     */
    private boolean onContainerTouch(View v, MotionEvent event) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.mTextEditText.getWindowToken(), 0);
        return false;
    }

    private void onTextClick(View v) {
        scrollToBottom();
    }

    private void onTextFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            scrollToBottom();
        }
    }

    /**
     * Flips between the two modes. updateModeUi then clears the money field, because its meaning
     * changes between a total and a per-packet amount.
     */
    private void onSwitchModeClick(View v) {
        if ("RANDOM".equalsIgnoreCase(this.mDistributionMode)) {
            this.mDistributionMode = "AVERAGE";
        } else {
            this.mDistributionMode = "RANDOM";
        }
        updateModeUi(this.mDistributionMode);
    }

    private void onSendClick(View v) {
        sendBonus();
    }

    /**
     * Checks the count first and the money second. Both write to the same error view, so the last
     * check that runs decides the message shown. Money is never checked while the count is
     * invalid.
     */
    final void checkInput() {
        String moneyString = this.mMoneyEditText.getText().toString().trim();
        String numberString = this.mNumberEditText.getText().toString().trim();
        if (!isValidNumber(numberString)) {
            disableSend();
        } else if (!isValidMoney(moneyString)) {
            disableSend();
        } else {
            // Both parses succeed here because the two validators accepted only digit strings,
            // with an optional fraction for money.
            double moneyAmount = Double.parseDouble(moneyString);
            long numberAmount = Long.parseLong(numberString);
            // In AVERAGE the entered amount is per packet, so the total is amount times count. For
            // example, 200 for 600 packets gives 120000, which is over the 100000 cap.
            if ("AVERAGE".equalsIgnoreCase(this.mDistributionMode)) {
                double totalAmount = moneyAmount * ((double) numberAmount);
                if (totalAmount > 100000.0d) {
                    disableSend();
                    showError(getString(R.string.bonus_money_high));
                    highlightField(true, true);
                    return;
                }
                enableSend();
                this.mSendBonusText.setText(String.format(Locale.CHINA, "塞钱进红包 %.2f 元", Double.valueOf(totalAmount)));
            } else if (((long) (100.0d * moneyAmount)) / numberAmount > 20000) {
                disableSend();
                showError(getString(R.string.bonus_money_single_high));
                highlightField(true, true);
            } else if (((long) (100.0d * moneyAmount)) / numberAmount < 50) {
                disableSend();
                showError(getString(R.string.bonus_money_low));
                highlightField(true, true);
            } else {
                enableSend();
                this.mSendBonusText.setText(String.format(Locale.CHINA, "塞钱进红包 %.2f 元", Double.valueOf(moneyAmount)));
            }
        }
    }

    /**
     * Accepts only non-empty digit strings whose value is from 1 to 10000. An empty or non-numeric
     * string returns false without showing any error. Zeros such as "0" or "000" pass the regex
     * and then get the low-count error.
     */
    public boolean isValidNumber(String s) {
        if (!s.matches("^[0-9]+$")) {
            return false;
        }
        double value = Double.parseDouble(s);
        if (value < 1.0d) {
            showError(getString(R.string.bonus_number_low));
            highlightField(false, true);
        } else if (value > 10000.0d) {
            showError(getString(R.string.bonus_number_high));
            highlightField(false, true);
        } else {
            hideError();
            highlightField(false, false);
        }
        if (value < 1.0d || value > 10000.0d) {
            return false;
        }
        return true;
    }

    /**
     * The regex needs a digit before the point, so ".5" is rejected silently while "5." is
     * accepted as 5.0. Any amount below 0.5 fails in both modes, and the upper limit depends on
     * the mode.
     */
    public boolean isValidMoney(String s) {
        if (!s.matches("^[0-9]+(\\.[0-9]*)?$")) {
            return false;
        }
        double amount = Double.parseDouble(s);
        if (amount < 0.5d) {
            showError(getString(R.string.bonus_money_low));
            highlightField(true, true);
            return false;
        } else if ("RANDOM".equalsIgnoreCase(this.mDistributionMode)) {
            if (amount > 100000.0d) {
                showError(getString(R.string.bonus_money_high));
                highlightField(true, true);
            } else {
                hideError();
                highlightField(true, false);
            }
            if (amount > 100000.0d) {
                return false;
            }
            return true;
        } else {
            if (amount > 200.0d) {
                showError(getString(R.string.bonus_money_single_high));
                highlightField(true, true);
            } else {
                hideError();
                highlightField(true, false);
            }
            if (amount > 200.0d) {
                return false;
            }
            return true;
        }
    }

    /**
     * Clearing the money field fires its watcher, so checkInput runs and disables send. The label
     * is then reset to its bare text.
     */
    private void updateModeUi(String mode) {
        if ("AVERAGE".equalsIgnoreCase(mode)) {
            this.mMoneyTitle.setText(getString(R.string.bonus_money_average));
            this.mSwitchModeText.setText(TextFormatter.createColoredSuffix("换成金额随机分配", "每个红包金额相同，", "#416cb2"));
        } else {
            this.mMoneyTitle.setText(getString(R.string.bonus_money_total));
            this.mSwitchModeText.setText(TextFormatter.createColoredSuffix("换成金额平均分配", "每个红包金额将随机分配，", "#416cb2"));
        }
        this.mMoneyEditText.setText("");
        this.mSendBonusText.setText("塞钱进红包");
    }

    /**
     * Resetting the label removes a total shown by an earlier valid input, so a disabled button
     * never displays an amount.
     */
    private void disableSend() {
        this.mSendBonusText.setEnabled(false);
        this.mSendBonusText.setText("塞钱进红包");
    }

    private void enableSend() {
        this.mSendBonusText.setEnabled(true);
    }

    private void hideError() {
        // INVISIBLE, so the notice keeps its space and the layout does not jump.
        this.mErrorTextView.setVisibility(View.INVISIBLE);
    }

    private void showError(String text) {
        this.mErrorTextView.setText(text);
        this.mErrorTextView.setVisibility(View.VISIBLE);
    }

    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_container);
        // Posting defers the scroll until after the pending layout pass, so it reaches the real
        // bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * isMoneyField picks the money or the count field with its container. hightlight switches
     * between the error colors and the theme's normal text and background colors.
     */
    private void highlightField(boolean isMoneyField, boolean hightlight) {
        if (isMoneyField) {
            if (hightlight) {
                this.mMoneyEditText.setTextColor(ResourceUtil.getColor(R.color.bonus_pay));
                findViewById(R.id.bonus_money_container).setBackgroundColor(ResourceUtil.getColor(R.color.bonus_pay_error));
                return;
            }
            this.mMoneyEditText.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this));
            findViewById(R.id.bonus_money_container).setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, this));
        } else if (hightlight) {
            this.mNumberEditText.setTextColor(ResourceUtil.getColor(R.color.bonus_pay));
            findViewById(R.id.bonus_number_container).setBackgroundColor(ResourceUtil.getColor(R.color.bonus_pay_error));
        } else {
            this.mNumberEditText.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this));
            findViewById(R.id.bonus_number_container).setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, this));
        }
    }

    /**
     * The fields are parsed again without revalidation. This relies on the send button being
     * enabled only after checkInput has accepted them.
     */
    private void sendBonus() {
        String userInput = this.mMoneyEditText.getText().toString().trim();
        String countInput = this.mNumberEditText.getText().toString().trim();
        double moneyAmount = Double.parseDouble(userInput);
        long numberAmount = Long.parseLong(countInput);
        String bonusText = this.mTextEditText.getText().toString().trim();
        // The 140-character limit counts the trimmed text only, before the image HTML is appended.
        // A toast duration of 0 is the short length.
        if (!TextUtils.isEmpty(bonusText) && bonusText.length() > 140) {
            Toast.makeText(this, "最多输入140个字符", 0).show();
            return;
        }
        if (!TextUtils.isEmpty(this.mImageHtml)) {
            bonusText = String.format(Locale.CHINA, "%s<br/>%s", bonusText, this.mImageHtml);
        }
        // The cashier receives cents. Random mode sends round(total × 100), and average mode sends
        // round(per-packet × 100) × count. For example, average 1.5 for 4 packets gives 150 × 4 =
        // 600.
        long realAmount = this.mDistributionMode.equalsIgnoreCase("RANDOM") ? Math.round(moneyAmount * 100.0d) : Math.round(moneyAmount * 100.0d) * numberAmount;
        Intent cashierIntent = new Intent(this, CashierActivity.class);
        cashierIntent.putExtra("extra_type", "type_send_bonus");
        cashierIntent.putExtra("extra_bonus_amount", realAmount);
        cashierIntent.putExtra("extra_bonus_number", numberAmount);
        cashierIntent.putExtra("extra_bonus_type", this.mDistributionMode);
        cashierIntent.putExtra("extra_bonus_content", bonusText);
        // Request code 1000 is the one onActivityResult checks for.
        startActivityForResult(cashierIntent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. The screen closes only when the cashier also reports a successful
        // payment; any other result leaves the form open with its input.
        if (resultCode == -1 && requestCode == 1000 && data.getBooleanExtra("result_pay_state", false)) {
            Intent intent2 = new Intent();
            intent2.setAction("com.sollenex.android.action.statusPosted");
            // Announces the completed send both through a local broadcast and through an EventBus
            // event before the activity finishes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            EventBus.getDefault().post(new ShowEvent());
            finish();
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        // The theme follows the app-wide night-mode flag, using the night style when it is set and
        // the normal style otherwise.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
