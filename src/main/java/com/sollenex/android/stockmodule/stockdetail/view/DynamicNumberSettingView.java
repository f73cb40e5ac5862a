/*
 * A numeric setting row that keeps an editable number, a seek bar and a switch in step, and tells
 * a listener when the setting changes. The seek bar's progress is the value minus minProgress.
 * Typing moves the bar and dragging rewrites the text, with currentNumber as the shared value that
 * stops the two from feeding each other. Empty or out-of-range input is replaced by defaultNumber
 * when the field loses focus or the keyboard hides, and a toast shows the allowed range. setup
 * must be called for the switch and keyboard handling.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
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

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.adapter.AlgorithmSettingAdapter;
import com.sollenex.android.stockmodule.stockdetail.helper.KeyboardHeightWatcher;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.gear.account.AccountSession;

public class DynamicNumberSettingView extends LinearLayout {
    private Activity activity;
    private AlgorithmSettingAdapter.OnSettingChangedListener listener;
    /**
     * One-shot flag: while it is set, the next notifyChanged call skips the listener and clears
     * it.
     */
    private boolean isRestore;
    private String type;

    public DynamicNumberSettingView(Context context) {
        this(context, null);
    }

    public DynamicNumberSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicNumberSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View viewGroup = LayoutInflater.from(context)
                .inflate(R.layout.dynamic_explain_setting_view, this);
        bindViews(viewGroup);
        bindListeners();
    }

    /**
     * Looks up child views from the inflated layout. The number field is limited to three
     * characters, so a typed value cannot exceed 999.
     */
    private void bindViews(View viewGroup) {
        this.firstText = viewGroup.findViewById(R.id.first_text);
        this.dynamicNumber = viewGroup.findViewById(R.id.dynamic_number_edit_text);
        this.explainTv = viewGroup.findViewById(R.id.explain_text);
        this.minNumberTv = viewGroup.findViewById(R.id.min_number);
        this.seekBar = viewGroup.findViewById(R.id.dynamic_number_seek_bar);
        this.maxNumberTv = viewGroup.findViewById(R.id.max_number);
        this.switchButton = viewGroup.findViewById(R.id.explain_switch_button);
        this.divider = viewGroup.findViewById(R.id.explain_divider);
        // 设置长度限制
        dynamicNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
    }

    /**
     * Range limits are read from the text shown in the min and max labels, so those labels must
     * hold integers for the check to apply; for example, min 5, max 60 and input 70 gives false.
     */
    private boolean isNumberValid() {
        try {
            if (Integer.valueOf(dynamicNumber.getText().toString()) > Integer.valueOf(maxNumberTv.getText().toString())
                    || Integer.valueOf(dynamicNumber.getText().toString()) < Integer.valueOf(minNumberTv.getText().toString())) {
                return false;
            }
        } catch (Exception e) {
            // 无法解析时视为有效
        }
        return true;
    }

    private void logNumberRange() {
        String message = "数值区间:  " + minNumberTv.getText() + " - " + maxNumberTv.getText();
        ErrorNotifier.showToast(message);
    }

    private void applyInputText(String inputText) {
        // An emptied field moves the bar to its start and sets currentNumber to minProgress. The
        // text stays empty so the user can keep typing; the focus and keyboard handlers replace it
        // later.
        if (TextUtils.isEmpty(inputText)) {
            this.currentNumber = minProgress;
            seekBar.setProgress(0);
            return;
        }
        int nextNumber;
        try {
            nextNumber = Integer.parseInt(inputText);
        } catch (Exception e) {
            // Text that is not an integer falls back to defaultNumber.
            nextNumber = defaultNumber;
        }
        if (currentNumber != nextNumber) {
            applyNumber(nextNumber);
        }
    }

    private void applyNumber(int number) {
        // currentNumber is updated before the seek bar and text are set. When those changes call
        // back into applyNumber through the seek bar and text listeners, the value already matches
        // and the call returns, which ends the round trip.
        if (currentNumber == number) {
            return;
        }
        this.currentNumber = number;
        seekBar.setProgress(number - minProgress);
        dynamicNumber.setText(String.valueOf(number));
    }

    private void notifyChanged() {
        // This is the only place the listener is called; a pending restore swallows exactly one
        // notification, whatever its source.
        if (listener != null && !isRestore) {
            listener.onSettingChanged();
        }
        if (isRestore) {
            isRestore = false;
        }
    }

    /**
     * True between the start and end of a drag on the seek bar.
     */
    private boolean tracking;

    private void bindListeners() {
        dynamicNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(dynamicNumber.getText().toString())
                            || !isNumberValid()) {
                        // Setting currentNumber first makes the callbacks from setProgress and
                        // setText see an unchanged value.
                        currentNumber = defaultNumber;
                        seekBar.setProgress(defaultNumber - minProgress);
                        dynamicNumber.setText(String.valueOf(defaultNumber));
                        logNumberRange();
                    }
                } else {
                    // Gaining focus only reports an analytics event; the notifyChanged below runs
                    // for both focus gain and focus loss.
                    TrackEvent trackEvent = new TrackEvent(1609, 0);
                    trackEvent.addProperty("name", type);
                    trackEvent.addProperty("uid", String.valueOf(AccountSession.getInstance().getTokenTime()));
                    EventFacade.report(trackEvent);
                }
                notifyChanged();
            }
        });
        dynamicNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NOOP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NOOP
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Moves the cursor to the end, since a programmatic setText otherwise leaves
                    // it at the start.
                    dynamicNumber.setSelection(s.length());
                }
                applyInputText(s.toString());
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to minProgress; for example, minProgress 5 and progress 10 give
                // 15. This also fires for programmatic progress changes, so typed values reach the
                // listener through here too.
                applyNumber(progress + minProgress);
                notifyChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Same event as on focus gain, but with 1 instead of 0 as the second argument; the
                // setting type and the session token time are attached.
                TrackEvent trackEvent = new TrackEvent(1609, 1);
                trackEvent.addProperty("name", type);
                trackEvent.addProperty("uid", String.valueOf(AccountSession.getInstance().getTokenTime()));
                EventFacade.report(trackEvent);
            }
        });
    }

    private TextView firstText;
    private EditText dynamicNumber;
    private TextView explainTv;
    private TextView minNumberTv;
    private SeekBar seekBar;
    private TextView maxNumberTv;
    private SwitchButton switchButton;
    private View divider;
    private int minProgress;
    private int defaultNumber;
    private int currentNumber;

    public TextView getFirstText() {
        return firstText;
    }

    /**
     * Setters only replace the stored reference. Listeners stay attached to the inflated views,
     * but their bodies read these fields, so later callbacks act on the replaced view.
     */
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
     * Offset between seek bar progress and the displayed value; it is also the value taken when
     * the field is emptied.
     */
    public void setMinProgress(int minNumber) {
        this.minProgress = minNumber;
    }

    public void setDefaultNumber(int myDefaultNumber, int future) {
        // Value restored when input is empty, out of range or not an integer.
        this.defaultNumber = myDefaultNumber;
    }

    public int getDefaultNumber() {
        return defaultNumber;
    }

    public void setup(Activity activity, AlgorithmSettingAdapter.OnSettingChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Without an activity, the switch and keyboard listeners are never attached, so switch
        // changes are neither reported nor passed to the listener.
        bindKeyboardAndSwitch();
    }

    private void bindKeyboardAndSwitch() {
        if (activity == null) {
            return;
        }
        KeyboardHeightWatcher.listen(activity, new KeyboardHeightWatcher.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int heightPx) {
            }

            @Override
            public void onKeyboardHidden(int prevHeight) {
                // If the field had focus, clearing it runs the focus handler's reset and
                // notification first. The check here repeats the reset, and the listener is
                // notified even when nothing changed.
                dynamicNumber.clearFocus();
                if (TextUtils.isEmpty(dynamicNumber.getText().toString())
                        || !isNumberValid()) {
                    applyNumber(defaultNumber);
                    logNumberRange();
                }
                notifyChanged();
            }
        });

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton.setChecked(isChecked);
                TrackEvent trackEvent = new TrackEvent(1609, 2);
                trackEvent.addProperty("name", type);
                trackEvent.addProperty("uid", String.valueOf(AccountSession.getInstance().getTokenTime()));
                EventFacade.report(trackEvent);
                notifyChanged();
            }
        });
    }

    public void setIsRestore(boolean restoreMode) {
        isRestore = restoreMode;
    }

    public void setType(String type) {
        this.type = type;
    }

}
