/*
 * Numeric order-entry field with plus and minus buttons. Typed text passes through onTextChanged,
 * which resizes the font, switches the minus icon and asks the OnInputListener to validate,
 * falling back to an auto-inserted decimal point, the last valid text or an empty field. Button
 * taps run stepUp or stepDown, which snap the current value to the step from
 * StockUtils.computeStep and write it back, so the same text watcher runs again. Holding a button
 * for 500 ms starts a repeat every 100 ms until release. Focus changes recolor the bottom line,
 * keep the system keyboard hidden and reach the listener after a 300 ms delay.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.format.DecimalUtils;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.widget.XmlCustomImageView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.util.TextLengthUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.base.ThemeManager;

import java.lang.reflect.Method;

/**
 * 交易输入控件
 *
 */
public class OrderInputLayout extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    KeyEventEditText editText;
    private TextView orderLabel;
    private ImageView plusButton;
    private XmlCustomImageView minusButton;
    /**
     * Receives validation, text, focus, long-press and keyboard callbacks; every use is
     * null-checked, so without a listener the field accepts any text unvalidated.
     */
    OnInputListener listener;

    /**
     * 是否有效
     */
    private boolean enabled = true;
    /**
     * 可以自动加点
     *
     */
    private boolean autoAddPoint = false;

    /**
     * Field initializers, including focusListener and isSell, run before this body, so initViews
     * can attach the focus listener and always starts with the buy-side icons; reset then leaves
     * step and limit at zero, which keeps the buttons inert until setStepAndLimit.
     */
    public OrderInputLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        initViews();
        reset();
    }


    private void initViews() {
        // Inflates through the theme from ThemeManager rather than the caller's context, so theme
        // attributes in the layout resolve against the current trading theme.
        androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper =
                new androidx.appcompat.view.ContextThemeWrapper(context, ThemeManager.getInstance().getCurrentThemeRes());
        View v = LayoutInflater.from(contextThemeWrapper)
                .inflate(R.layout.xy_trade_order_input_layout, this, false);
        orderLabel = v.findViewById(R.id.order_input_label);

        editText = v.findViewById(R.id.order_input_editText);
        editText.setTypeface(1);
        editText.setOnFocusChangeListener(focusListener);

        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);
        // The custom edit text's keyboard-hide callback is forwarded as onKeyBoardHide(true); the
        // delayed focus task below reports false when the field gains focus.
        editText.setOnKeyBoardHideListener(new KeyEventEditText.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int code, KeyEvent keyEvent) {
                if (listener != null) {
                    listener.onKeyBoardHide(true);
                }
            }
        });
        plusButton = v.findViewById(R.id.order_input_plus);
        plusButton.setOnClickListener(this);
        // Each button gets both listeners: the click performs a single step, while the touch
        // listener drives the long-press repeat and can swallow the click afterwards.
        plusButton.setOnTouchListener(this);
        minusButton = v.findViewById(R.id.order_input_minus);
        minusButton.setOnClickListener(this);
        minusButton.setOnTouchListener(this);

        plusButton.setImageResource(isSell ? R.drawable.icon_trade_sell_plus : R.drawable.icon_trade_buy_plus);
        minusButton.setImageResource(isSell ? R.drawable.icon_trade_sell_minus : R.drawable.icon_trade_buy_minus);

        bottomLine = v.findViewById(R.id.bottom_line);
        // May be null, which is why vibrateFeedback and onDetachedFromWindow check it.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        addView(v);
    }

    /**
     * When both are zero, stepUp and stepDown return at once, so the buttons do nothing.
     */
    private double stepSize;
    private double limitValue;

    public void reset() {
        stepSize = 0;
        limitValue = 0;
        editText.setText("");
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    public void setStepAndLimit(double stepSize, double limitValue) {
        this.stepSize = stepSize;
        this.limitValue = limitValue;
    }

    public void setInputLayoutListener(OnInputListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the system keyboard from appearing when the field is focused: old platform versions
     * clear the input type, newer ones hide soft input for the current activity's window and call
     * setShowSoftInputOnFocus(false) by reflection, printing any failure instead of throwing.
     */
    private void suppressSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            if (AppBaseActivity.getCurrentActivity() != null) {
                AppBaseActivity.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero is ignored, so this cannot switch stepping off; only reset or setStepAndLimit can clear
     * it.
     */
    public void setStepSize(double stepSize) {
        if (stepSize != 0) {
            this.stepSize = stepSize;
        }
    }

    public void setPlusButtonImage(int resId) {
        plusButton.setImageResource(resId);
    }

    public void setMinusButtonImage(int resId) {
        minusButton.setImageResource(resId);
    }

    /**
     * Starting value for a step when the field is empty; zero means no base is set and the parsed
     * empty text is used instead.
     */
    private double editTextBaseValue;

    /**
     * 可变步长
     */
    private String variableStepSize;

    /**
     * Buttons act only while enabled, and only plus vibrates; a tap on the field itself goes to
     * the listener and vibrates.
     */
    @Override
    public void onClick(final View v) {
        if (v == plusButton && enabled) {
            stepUp();
            vibrateFeedback();
        } else if (v == minusButton && enabled) {
            stepDown();
        } else if (v == editText) {
            if (listener != null) {
                listener.onEditTextClick((EditText) v);
            }
            vibrateFeedback();
        }
    }

    /**
     * Step tracking is reported only when both are nonzero, as set through setEventParams.
     */
    private int trackType;
    private int trackId;

    /**
     * Moves to the previous multiple of the step below the current value, clamped at zero, then
     * reformats the text and notifies the listener.
     */
    private void stepDown() {
        if (stepSize == 0 && limitValue == 0) return;
        if (trackType != 0 && trackId != 0) {
            TrackEvent event = new TrackEvent(trackType, trackId);
            event.addProperty("type", "minus");

            EventFacade.report(event);
        }
        double inputValue = DecimalUtils.parseDouble(NumberFormatUtils.stripCommas(editText.getText().toString()));
        if (editText.getText().toString().length() == 0 && editTextBaseValue != 0) {
            inputValue = editTextBaseValue;
        }

        double deltaValueTemp = StockUtils.computeStep(variableStepSize, stepSize, limitValue, inputValue);
        double realIntStepSize = inputValue;

        // An off-grid value is first rounded up to the next multiple so the subtraction lands on
        // the multiple below. Example with a step of 0.05: 10.12 has remainder 0.02, becomes 10.12
        // + 0.03 = 10.15, then 10.10; an aligned 10.10 goes to 10.05.
        double more = DecimalUtils.remainder(realIntStepSize, deltaValueTemp);
        if (more != 0.0) {
            realIntStepSize = DecimalUtils.add(realIntStepSize, deltaValueTemp - more);
        }

        realIntStepSize = DecimalUtils.subtract(realIntStepSize, deltaValueTemp);
        // 小于0时取0
        if (realIntStepSize < 0) {
            realIntStepSize = 0;
        }
        // The step is recomputed for the new value because a variable step can change across
        // ranges; a whole-number step writes the value as an int cast, which drops any fraction.
        double step = StockUtils.computeStep(variableStepSize, stepSize, limitValue, realIntStepSize);
        if (step % 1 == 0) {
            editText.setText(String.valueOf((int) realIntStepSize));
        } else {
            editText.setText(StockUtils.formatByStep(step, realIntStepSize));
        }

        // Keeps the cursor at the end after replacing the text.
        editText.setSelection(editText.getText().length());

        if (listener != null) {
            listener.onAmountChanged();
        }
    }

    /**
     * Moves to the next multiple of the step above the current value, then reformats the text and
     * notifies the listener.
     */
    private void stepUp() {
        if (stepSize == 0 && limitValue == 0) return;
        if (trackType != 0 && trackId != 0) {
            TrackEvent event = new TrackEvent(trackType, trackId);
            event.addProperty("type", "plus");

            EventFacade.report(event);
        }
        double inputValue = DecimalUtils.parseDouble(NumberFormatUtils.stripCommas(editText.getText().toString()));
        if (editText.getText().toString().length() == 0 && editTextBaseValue != 0) {
            inputValue = editTextBaseValue;
        }

        // 增加最小变动金额
        double deltaValueTemp = StockUtils.computeStep(variableStepSize, stepSize, limitValue, inputValue);

        double more = DecimalUtils.remainder(inputValue, deltaValueTemp);
        double realIntStepSize = inputValue;

        // 对齐到步长的整数倍
        if (more != 0) {
            realIntStepSize = DecimalUtils.subtract(inputValue, more);
        }

        realIntStepSize = DecimalUtils.add(realIntStepSize, deltaValueTemp);

        // Same formatting rule as stepDown: the step for the new value decides between integer
        // text and StockUtils.formatByStep.
        double step = StockUtils.computeStep(variableStepSize, stepSize, limitValue, realIntStepSize);

        if (step % 1 == 0) {
            editText.setText(String.valueOf((int) (realIntStepSize)));
        } else {
            editText.setText(StockUtils.formatByStep(step, realIntStepSize));
        }

        editText.setSelection(editText.getText().length());

        if (listener != null) {
            listener.onAmountChanged();
        }
    }

    /**
     * Uses the same over-8-characters threshold as onTextChanged, but counts with String.length
     * rather than TextLengthUtils.
     */
    public void setEditTextHint(String text) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text.length() > 8 ? 14 : 16);
        editText.setHint(text);
    }

    public void setEditTextBaseText(double text) {
        editTextBaseValue = text;
    }


    /**
     * Not passed to super, so the layout's own enabled state is unchanged; the flag gates the
     * buttons in onClick and repeatAction, and clearing focus fires the focus listener if the
     * field had it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setClickable(enabled);
        if (!enabled) {
            editText.clearFocus();
        }
    }

    public void setOrderInputLabel(String text) {
        orderLabel.setText(text);
    }

    /**
     * 交易输入框长按监听
     */
    Runnable longPressRunnable;

    /**
     * Runs on every text change, including the setText calls made here and in the step methods.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CharSequence valueString = s;
        int orderEditTextSize = 16;

        // With no text, the font size follows the hint's length instead.
        if (TextUtils.isEmpty(s)) {
            valueString = editText.getHint();
        }

        int length = TextUtils.isEmpty(valueString) ? 0 : TextLengthUtils.getTextLength(valueString.toString());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, length > 8 ? 14 : orderEditTextSize);

        // Text equal to the last accepted value returns early; this is what stops the setText
        // calls below from looping back through validation. A lone "." is let through as an
        // unfinished number.
        if (TextUtils.equals(s.toString(), lastText) || TextUtils.equals(s.toString(), ".")) {
            editText.setTag(null);
            return;
        }

        // The minus icon shows its disabled look whenever the value parses to zero or less.
        boolean isZero = DecimalUtils.parseDouble(NumberFormatUtils.stripCommas(s.toString())) <= 0;
        int normalMinusIcon = isSell ? R.drawable.icon_trade_sell_minus : R.drawable.icon_trade_buy_minus;
        int disableMinusIcon = DisplayUtils.getThemeResourceId(R.attr.attr_icon_trade_minus_disable, getContext().getTheme());
        minusButton.setImageResource(isZero ? disableMinusIcon : normalMinusIcon);

        if (listener != null) {
            // Rejected text is replaced in order of preference. With autoAddPoint and at least
            // three characters, a point is inserted before the last digit ("105" becomes "10.5")
            // if that passes. Otherwise the last accepted text is restored, and failing that the
            // field is cleared.
            if (!listener.isValidInput(s)) {
                if (autoAddPoint && s.length() > 2
                        && listener.isValidInput(s.subSequence(0, s.length() - 1) + "." + s.subSequence(s.length() - 1, s.length()))) {
                    editText.setText(s.subSequence(0, s.length() - 1) + "." + s.subSequence(s.length() - 1, s.length()));
                } else if (!TextUtils.isEmpty(lastText) && listener.isValidInput(lastText)) {
                    editText.setText(lastText);
                } else {
                    editText.setText("");
                }
                editText.setSelection(editText.getText().length());
                editText.setTag(null);
                return;
            }

            // Only text the listener accepted reaches onTextInput.
            listener.onTextInput(editText, s, start, before, count);
            editText.setTag(null);
        }
    }

    /**
     * Records the text before a change only if it is valid, so lastText only ever holds accepted
     * text or stays null.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null && listener.isValidInput(s)) {
            lastText = s.toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setEventParams(int type, int id) {
        trackType = type;
        trackId = id;
    }

    /**
     * Down schedules the long press after 500 ms; up or cancel returns whether one happened, and
     * returning true consumes the gesture so the button's click does not add an extra step.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {

        Log.e("motionevent11", motionEvent.getAction() + "");

        boolean result = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    setLongPressStatus(true);
                    repeatAction(view);
                }
            };
            view.postDelayed(longPressRunnable, 500L);
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            result = longPressed;
            // Clearing the flag is what ends repeatAction's loop; removeCallbacks here only
            // cancels a long press that has not started yet.
            setLongPressStatus(false);
            view.removeCallbacks(longPressRunnable);
        }

        return result;
    }

    private Vibrator vibrator;

    /**
     * Stops any vibration still running when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != vibrator) vibrator.cancel();
    }

    private boolean longPressed;

    /**
     * Every change is reported to the listener, both on entering a long press and on release.
     */
    private void setLongPressStatus(boolean longPressed) {
        this.longPressed = longPressed;
        if (null != listener) listener.onLongPressChanged(longPressed);
    }

    private void vibrateFeedback() {
        if (null != vibrator) vibrator.vibrate(100);
    }

    /**
     * While longPressed holds, performs one step and reschedules itself every REPEAT_INTERVAL ms.
     * It is posted on this layout rather than the button, so only the flag stops it.
     */
    private void repeatAction(final View view) {
        if (longPressed) {
            if (view == plusButton && enabled) {
                stepUp();
            } else if (view == minusButton && enabled) {
                stepDown();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    repeatAction(view);
                    view.removeCallbacks(this);
                }
            }, REPEAT_INTERVAL);
        }

    }

    /**
     * Passed to StockUtils.computeStep on every step; its format is defined there.
     */
    public void setVariableStepSize(String variableStepSize) {
        this.variableStepSize = variableStepSize;
    }

    /**
     * Enables the decimal-point fallback in onTextChanged.
     */
    public void setAutoAddPoint(boolean b) {
        autoAddPoint = b;
    }

    /**
     * Only the exact string "SELL" selects the sell side; any other value, including null, means
     * buy. Icons are refreshed, and the bottom line is recolored only while focused, because an
     * unfocused line keeps the theme's neutral color.
     */
    public void setOrderSide(String orderSide) {
        isSell = "SELL".equals(orderSide);
        plusButton.setImageResource(isSell ? R.drawable.icon_trade_sell_plus : R.drawable.icon_trade_buy_plus);

        boolean isZero = DecimalUtils.parseDouble(NumberFormatUtils.stripCommas(editText.getText().toString())) <= 0;
        int normalMinusIcon = isSell ? R.drawable.icon_trade_sell_minus : R.drawable.icon_trade_buy_minus;
        int disableMinusIcon = DisplayUtils.getThemeResourceId(R.attr.attr_icon_trade_minus_disable, getContext().getTheme());
        minusButton.setImageResource(isZero ? disableMinusIcon : normalMinusIcon);

        if (editText.hasFocus()) {
            int sideColor = isSell ? R.color.org : R.color.xy_primary_blue;
            int color = DrawableUtil.getColor(getContext(), sideColor);
            bottomLine.setBackgroundColor(color);
        }
    }

    /**
     * Callbacks from the input field; isValidInput is consulted both before and during each text
     * change.
     */
    public interface OnInputListener {
        void onTextInput(EditText editText, CharSequence s, int start, int before, int count);

        boolean isValidInput(CharSequence s);

        /**
         * 监听点击事件
         *
         * @param editText
         */
        void onEditTextClick(EditText editText);

        void onAmountChanged();

        void onFocusChanged(EditText v, boolean hasFocus);

        void onLongPressChanged(boolean longPressed);

        void onKeyBoardHide(boolean hasFocus);
    }

    View bottomLine;
    private final Context context;
    /**
     * Delay in milliseconds between repeated steps during a long press.
     */
    private static final int REPEAT_INTERVAL = 100;
    private String lastText;

    /**
     * is this order side sell
     */
    boolean isSell = false;

    /**
     * Focus reports are debounced. Each change restarts a 300 ms timer, so a quick focus-unfocus
     * burst delivers only the final state, and only when it differs from the last state reported.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        boolean lastFocus;
        boolean hasFocus;

        private Runnable delayedFocusTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (lastFocus != hasFocus) {
                        lastFocus = hasFocus;
                        listener.onFocusChanged(editText, hasFocus);
                    }

                    if (hasFocus) {
                        listener.onKeyBoardHide(false);
                    }
                }
            }
        };

        public void onFocusChange(View v, boolean hasFocus) {
            this.hasFocus = hasFocus;

            int theme_sell = R.color.org;
            int theme_buy = R.color.xy_primary_blue;
            int themeColor = isSell ? theme_sell : theme_buy;
            themeColor = DrawableUtil.getColor(getContext(), !hasFocus ?
                    DisplayUtils.getThemeResourceId(R.attr.attr_bg_line, getContext().getTheme()) : themeColor);
            bottomLine.setBackgroundColor(themeColor);

            // Runs on every focus change, including loss of focus.
            suppressSoftInput((EditText) v);
            v.removeCallbacks(delayedFocusTask);
            v.postDelayed(delayedFocusTask, 300);
        }
    };

    /**
     * Exposes the inner field so callers can act on it directly, bypassing this class's setters.
     */
    public EditText getEditText() {
        return editText;
    }
}
