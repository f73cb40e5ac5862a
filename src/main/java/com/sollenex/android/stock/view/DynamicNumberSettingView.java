/*
 * A compound LinearLayout that keeps a numeric EditText and a SeekBar in step, with two TextViews
 * holding the allowed minimum and maximum and a SwitchButton beside them. The displayed number is
 * the seek bar progress plus minProgress. Empty or out-of-range entries are reset to defaultNumber
 * with a toast of the range, checked on focus loss, when the soft keyboard hides and when the text
 * grows past five characters. Edits, drags and switch toggles are reported to an
 * OnDataChangedListener unless isRestore is set, and setActivityAndListener must be called after
 * construction to install the keyboard and switch listeners.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.UserManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.adapter.ExplainItemAdapter;
import com.sollenex.android.stock.util.KeyboardUtil;

public class DynamicNumberSettingView extends LinearLayout{

    private TextView firstText;
    private EditText dynamicNumber;
    private TextView explainTv;
    private TextView minNumberTv;
    private SeekBar seekBar;
    private TextView maxNumberTv;
    private SwitchButton switchButton;
    private View divider;
    /**
     * Offset added to seek bar progress to get the shown number; with minProgress 5 and progress
     * 10 the text reads 15.
     */
    private int minProgress;
    /**
     * Value written back whenever the typed text is empty, too long or outside the min/max range.
     */
    private int defaultNumber;
    private Activity activity;
    private ExplainItemAdapter.OnDataChangedListener listener;
    /**
     * True only while the user drags the thumb; onProgressChanged reads it to decide whether to
     * keep the typed text.
     */
    private boolean isTracking;
    /**
     * When true, the next handled change skips the listener callback and then clears the flag, so
     * state restored by code is not reported as a user edit.
     */
    private boolean isRestore;
    /**
     * Sent as the "name" property of every tracked event.
     */
    private String type;

    public DynamicNumberSettingView(Context context) {
        this(context, null);
    }

    public DynamicNumberSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicNumberSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly to this view;
        // findViews must run before initListeners because every listener reads the found views.
        View view = inflater.inflate(R.layout.dynamic_explain_setting_view, this);
        findViews(view);
        initListeners();
    }

    private void findViews(View view) {
        firstText = (TextView) view.findViewById(R.id.first_text);
        dynamicNumber = (EditText) view.findViewById(R.id.dynamic_number_edit_text);
        explainTv = (TextView) view.findViewById(R.id.explain_text);
        minNumberTv = (TextView) view.findViewById(R.id.min_number);
        seekBar = (SeekBar) view.findViewById(R.id.dynamic_number_seek_bar);
        maxNumberTv = (TextView) view.findViewById(R.id.max_number);
        switchButton = (SwitchButton) view.findViewById(R.id.explain_switch_button);
        divider = view.findViewById(R.id.explain_divider);
    }

    private void initListeners() {
        dynamicNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with empty text puts the default back and shows the range from the
                // min and max TextViews.
                if (!hasFocus && TextUtils.isEmpty(dynamicNumber.getText().toString())){
                    dynamicNumber.setText(String.valueOf(defaultNumber));
                    seekBar.setProgress(defaultNumber);
                    ToastUtil.showToast("数值区间:  " + minNumberTv.getText() + " - " + maxNumberTv.getText());
                }else if (!hasFocus &&(!TextUtils.isEmpty(dynamicNumber.getText().toString()) &&
                        ((Integer.valueOf(dynamicNumber.getText().toString()) > Integer.valueOf(maxNumberTv.getText().toString())) |
                                (Integer.valueOf(dynamicNumber.getText().toString()) < Integer.valueOf(minNumberTv.getText().toString()))))){
                    // Out-of-range case, e.g. min 1, max 100 and text "150": the text and bar
                    // return to the default. The parse relies on the min and max TextViews holding
                    // integer text.
                    dynamicNumber.setText(String.valueOf(defaultNumber));
                    seekBar.setProgress(defaultNumber);
                    ToastUtil.showToast("数值区间:  " + minNumberTv.getText() + " - " + maxNumberTv.getText());
                }
                // Runs on every focus change, gaining or losing, even when the value did not
                // change.
                if (listener != null && !isRestore){
                    listener.onDataChanged();
                }
                if (isRestore){
                    isRestore = false;
                }
                // Gaining focus logs event 1609 with subtype 0, the type and the current user id.
                if (hasFocus){
                    TrackEvent snbEvent = new TrackEvent(1609,0);
                    snbEvent.addProperty("name",type);
                    snbEvent.addProperty("uid", String.valueOf(UserManager.getInstance().getUid()));
                    EventTracker.getInstance().track(snbEvent);
                }
            }
        });
        dynamicNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && s.length() > 5){
                    // Text longer than five characters is replaced by the default; that setText
                    // calls afterTextChanged again with the short default text.
                    dynamicNumber.setText(String.valueOf(defaultNumber));
                    seekBar.setProgress(defaultNumber);
                    ToastUtil.showToast("数值区间:  " + minNumberTv.getText() + " - " + maxNumberTv.getText());
                }else {
                    // Keeps the cursor at the end of the text after each edit.
                    dynamicNumber.setSelection(s.length());
                    // The bar is moved only when its derived value differs from the text, which
                    // stops bar and text from rewriting each other. With minProgress 10, text "25"
                    // sets progress 15, and empty text maps to progress 0.
                    if (!String.valueOf(seekBar.getProgress() + minProgress).equals(s.toString())){
                        seekBar.setProgress(Integer.valueOf(TextUtils.equals(s.toString(), "") ?
                                String.valueOf(minProgress) : s.toString()) - minProgress);
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String editValue = dynamicNumber.getText().toString();
                // Acts only when the text is non-empty, inside the min/max range and not equal to
                // the raw progress string; otherwise the text is left alone.
                if (!(String.valueOf(progress).equals(editValue) |
                        TextUtils.isEmpty(editValue) | (!TextUtils.isEmpty(editValue) &&
                        ((Integer.valueOf(editValue) > Integer.valueOf(maxNumberTv.getText().toString())) |
                                (Integer.valueOf(editValue) < Integer.valueOf(minNumberTv.getText().toString())))))){
                    // When not dragging and the typed value exceeds the bar's span (max minus
                    // min), the typed text is kept. Otherwise the text becomes minProgress plus
                    // progress, e.g. min 10 and a drag to progress 20 writes "30".
                    if (!isTracking && !TextUtils.isEmpty(editValue) &&
                            Integer.valueOf(editValue) > Integer.valueOf(maxNumberTv.getText().toString()) - Integer.valueOf(minNumberTv.getText().toString())){
                        dynamicNumber.setText(editValue);
                    }else {
                        dynamicNumber.setText(String.valueOf(minProgress + progress));
                    }
                    if (listener != null && !isRestore){
                        listener.onDataChanged();
                    }
                    if (isRestore){
                        isRestore = false;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                // Ending a drag logs event 1609 with subtype 1.
                TrackEvent snbEvent = new TrackEvent(1609,1);
                snbEvent.addProperty("name",type);
                snbEvent.addProperty("uid", String.valueOf(UserManager.getInstance().getUid()));
                EventTracker.getInstance().track(snbEvent);
            }
        });
    }

    public TextView getFirstText() {
        return firstText;
    }

    public void setFirstText(TextView firstText) {
        this.firstText = firstText;
    }

    public EditText getDynamicNumber() {
        return dynamicNumber;
    }

    public void setDynamicNumber(EditText dynamicNumber) {
        this.dynamicNumber = dynamicNumber;
    }

    public TextView getExplainTv() {
        return explainTv;
    }

    public void setExplainTv(TextView explainTv) {
        this.explainTv = explainTv;
    }

    public TextView getMinNumberTv() {
        return minNumberTv;
    }

    public void setMinNumberTv(TextView minNumberTv) {
        this.minNumberTv = minNumberTv;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public TextView getMaxNumberTv() {
        return maxNumberTv;
    }

    public void setMaxNumberTv(TextView maxNumberTv) {
        this.maxNumberTv = maxNumberTv;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public void setSwitchButton(SwitchButton switchButton) {
        this.switchButton = switchButton;
    }

    public View getDivider() {
        return divider;
    }

    public void setDivider(View divider) {
        this.divider = divider;
    }

    /**
     * Must match the minimum shown in the min TextView for text and bar to map onto each other.
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * Sets the value that empty or out-of-range input falls back to.
     */
    public void setDefaultNumber(int defaultNumber,int minProgress) {
        this.defaultNumber = defaultNumber;
    }

    public int getDefaultNumber() {
        return defaultNumber;
    }

    /**
     * Installs the keyboard and switch listeners; with a null activity neither is installed and
     * toggles are not reported.
     */
    public void setActivityAndListener(Activity activity,ExplainItemAdapter.OnDataChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        listenKeyboard();
    }

    private void listenKeyboard() {
        if (activity != null){
            KeyboardUtil.listen(activity, new KeyboardUtil.KeyboardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {

                }

                // Validate the typed value once the soft keyboard closes
                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    // Clearing focus runs the focus listener first, which may already have reset
                    // the text before it is read below.
                    dynamicNumber.clearFocus();
                    String editValue = dynamicNumber.getText().toString();
                    // If text and bar still disagree, the bar is synced from the text and the
                    // value is then checked against the range, with empty text mapping to progress
                    // 0 before the default is written.
                    if (!String.valueOf(seekBar.getProgress() + minProgress).equals(editValue)){
                        seekBar.setProgress(Integer.valueOf(TextUtils.equals(editValue, "") ?
                                String.valueOf(minProgress) : editValue) - minProgress);
                        if (TextUtils.isEmpty(editValue)){
                            dynamicNumber.setText(String.valueOf(defaultNumber));
                            seekBar.setProgress(defaultNumber);
                            ToastUtil.showToast("数值区间:  " + minNumberTv.getText() + " - " + maxNumberTv.getText());
                        }else {
                            if (!TextUtils.isEmpty(editValue) && ((Integer.valueOf(editValue) > Integer.valueOf(maxNumberTv.getText().toString())) |
                                    (Integer.valueOf(editValue) < Integer.valueOf(minNumberTv.getText().toString())))){
                                dynamicNumber.setText(String.valueOf(defaultNumber));
                                seekBar.setProgress(defaultNumber);
                                ToastUtil.showToast("数值区间:  " + minNumberTv.getText() + " - " + maxNumberTv.getText());
                            }
                            // Only non-empty text reaches the listener from here; the empty case
                            // has already been reset.
                            if (listener != null && !isRestore){
                                listener.onDataChanged();
                            }
                            if (isRestore){
                                isRestore = false;
                            }
                        }
                    }
                }
            });
            // Each toggle logs event 1609 with subtype 2 and then notifies the listener unless a
            // restore is in progress.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchButton.setChecked(isChecked);
                    TrackEvent snbEvent = new TrackEvent(1609,2);
                    snbEvent.addProperty("name",type);
                    snbEvent.addProperty("uid", String.valueOf(UserManager.getInstance().getUid()));
                    EventTracker.getInstance().track(snbEvent);
                    if (listener != null && !isRestore){
                        listener.onDataChanged();
                    }
                    if (isRestore){
                        isRestore = false;
                    }
                }
            });
        }
    }

    /**
     * Set by callers before restoring saved values so that the next change is not reported.
     */
    public void setIsRestore(boolean isRestore){
        this.isRestore = isRestore;
    }

    public void setType(String type) {
        this.type = type;
    }
}
