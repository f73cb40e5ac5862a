/*
 * An order-form input row whose text the listener checks on every change. The TextWatcher asks
 * isInputValid and either keeps the text as lastText and forwards the change, or puts lastText
 * back. Plus and minus compute the next value with BigDecimal from the current text and the step
 * size, then write it into the field, which passes through the same check. They also report a
 * track event when one is set and tell the listener. The optional title menu keeps an ordered copy
 * of label-to-value choices, and a pick in the popup goes through selectMenuItem, which updates
 * the title and the selected value.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An input row of an order form: a title (or a menu of choices such as "佣金(‰)"/"佣金(元)") on the
 * left, then minus, the field and plus. Plus and minus step the number by the step size. Text the
 * listener rejects is not taken.
 */
public class OrderInputLayout extends LinearLayout implements View.OnClickListener {

    public interface OrderInputListener {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void onFocusChanged(boolean hasFocus);

        boolean isInputValid(CharSequence s);

        void onInputClick(View view);

        /** A menu choice, by its value. */
        default void onMenuSelected(String value) {
        }

        /** Plus or minus was tapped. */
        default void onStepButtonClick() {
        }

        default void onPaste(String paste) {
        }

        default void onReset() {
        }

        default void onInputDone() {
        }
    }

    private final TextView titleText;
    private final View selectorArrow;
    private final View leftContainer;
    private final EditText editText;
    private final ImageView plusButton;
    private final ImageView minusButton;
    private OrderInputListener listener;
    /**
     * Label to value, kept as a LinkedHashMap copy so the popup lists the choices, and its item
     * ids index them, in the caller's order.
     */
    private Map<String, String> menuMap;
    private String selectedMenuValue;
    /**
     * Zero or below makes step do nothing.
     */
    private double stepSize;
    /**
     * -1 means the stepped value keeps as many decimals as the step itself.
     */
    private int decimals = -1;
    /**
     * Zero means taps on plus and minus report no event.
     */
    private int trackType;
    private int trackId;
    /**
     * The last text the listener accepted; a rejected change is rolled back to it.
     */
    private String lastText = "";

    public OrderInputLayout(Context context) {
        this(context, null);
    }

    public OrderInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.trade_widget_order_input_layout, this, true);
        titleText = findViewById(R.id.order_input_title);
        selectorArrow = findViewById(R.id.order_input_selector_arrow);
        leftContainer = findViewById(R.id.order_input_left_container);
        editText = findViewById(R.id.order_input_edit_text);
        plusButton = findViewById(R.id.order_input_plus);
        minusButton = findViewById(R.id.order_input_minus);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        leftContainer.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onFocusChanged(hasFocus);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without a listener every text is taken. lastText follows it, so a listener set
                // later rolls back to the current text rather than an older one.
                if (listener == null) {
                    lastText = s.toString();
                    return;
                }
                if (!listener.isInputValid(s)) {
                    // Rejected text is undone; the watcher sees the old text again and passes it.
                    editText.setText(lastText);
                    editText.setSelection(lastText.length());
                    return;
                }
                lastText = s.toString();
                listener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        selectorArrow.setVisibility(GONE);
        // a title the layout gives (android:text) shows until the code sets its own
        if (attrs != null) {
            // Only android:text is read from the attributes, and the array is recycled once read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
            titleText.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setInputLayoutListener(OrderInputListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public View getSelectorArrow() {
        return selectorArrow;
    }

    public void setSelectorText(String text) {
        titleText.setText(text);
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setLeftContainerBackground(Drawable drawable) {
        leftContainer.setBackground(drawable);
    }

    public void setPlusButtonImage(int resId) {
        plusButton.setImageResource(resId);
    }

    public void setMinusButtonImage(int resId) {
        minusButton.setImageResource(resId);
    }

    public void setPlusButtonImage(Drawable drawable) {
        plusButton.setImageDrawable(drawable);
    }

    public void setMinusButtonImage(Drawable drawable) {
        minusButton.setImageDrawable(drawable);
    }

    public void setPlusVisible(boolean visible) {
        plusButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMinusVisible(boolean visible) {
        minusButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Zero switches stepping off. */
    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    /** decimals: how many the stepped value keeps (0 for whole amounts). */
    public void setStepSize(double stepSize, int decimals) {
        this.stepSize = stepSize;
        this.decimals = decimals;
    }

    /** Taps on plus and minus are reported as this event. */
    public void setTrackIds(int type, int id) {
        this.trackType = type;
        this.trackId = id;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
    }

    public boolean isInputEnabled() {
        return editText.isEnabled();
    }

    public void reset() {
        // Clearing goes through the TextWatcher like any edit, so an empty text the listener
        // rejects is put back before onReset runs.
        editText.setText("");
        if (listener != null) {
            listener.onReset();
        }
    }

    public void clearText() {
        editText.setText("");
    }

    // ---- menu ----

    /** The choices as label to value, in display order; the first is chosen. */
    public void setMenu(Map<String, String> menu) {
        this.menuMap = menu == null ? null : new LinkedHashMap<>(menu);
        // The arrow shows only when there is a choice to make. showMenu likewise ignores a menu of
        // fewer than two items.
        selectorArrow.setVisibility(menu != null && menu.size() > 1 ? VISIBLE : GONE);
        selectedMenuValue = null;
        // The first choice is taken without calling onMenuSelected; only later picks are reported
        // to the listener.
        if (menu != null && !menu.isEmpty()) {
            Map.Entry<String, String> first = menu.entrySet().iterator().next();
            selectedMenuValue = first.getValue();
            titleText.setText(first.getKey());
        }
    }

    public Map<String, String> getMenuMap() {
        return menuMap;
    }

    /** The value of the chosen menu item, or null without a menu. */
    public String getSelectedMenuItem() {
        return selectedMenuValue;
    }

    /** Chooses the item of this value and tells the listener; an unknown value changes nothing. */
    public void selectMenuItem(String value) {
        if (menuMap == null) {
            return;
        }
        // When two labels share a value, the first label in order becomes the title.
        for (Map.Entry<String, String> entry : menuMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), value)) {
                selectedMenuValue = value;
                titleText.setText(entry.getKey());
                if (listener != null) {
                    listener.onMenuSelected(value);
                }
                return;
            }
        }
    }

    public void setSelectedMenuValue(String value) {
        selectMenuItem(value);
    }

    private void showMenu() {
        if (menuMap == null || menuMap.size() < 2) {
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), leftContainer);
        // Each item's id is its position in menuMap, so values.get(itemId) maps a tap back to its
        // value.
        final List<String> values = new ArrayList<>(menuMap.values());
        int i = 0;
        for (String label : menuMap.keySet()) {
            popup.getMenu().add(Menu.NONE, i++, Menu.NONE, label);
        }
        popup.setOnMenuItemClickListener(item -> {
            selectMenuItem(values.get(item.getItemId()));
            return true;
        });
        popup.show();
    }

    // ---- stepping ----

    private void step(boolean up) {
        // Negative step sizes are ignored as well.
        if (stepSize <= 0) {
            return;
        }
        BigDecimal current;
        try {
            // Empty or non-numeric text counts as zero, so plus on an empty field gives one step.
            current = new BigDecimal(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            current = BigDecimal.ZERO;
        }
        // Built from the double's decimal string, so 0.01 stays exactly 0.01 rather than the
        // binary value of the double.
        BigDecimal step = new BigDecimal(String.valueOf(stepSize));
        BigDecimal next = up ? current.add(step) : current.subtract(step);
        // Minus never goes below zero: 0.005 minus a step of 0.01 shows 0.00.
        if (next.signum() < 0) {
            next = BigDecimal.ZERO;
        }
        // Without decimals, the step's own decimals are used. A step of 0.01 gives scale 2, so 1.5
        // plus 0.01 shows 1.51. A step of 100.0 strips to 1E+2 with scale -2, which is raised to
        // 0, so whole numbers show. Rounding is half up.
        int scale = decimals >= 0 ? decimals : Math.max(0, step.stripTrailingZeros().scale());
        String text = next.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
        // setText passes through the TextWatcher, so a stepped value the listener rejects is
        // rolled back, while tracking and onStepButtonClick still run.
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        if (trackType != 0) {
            EventFacade.report(new TrackEvent(trackType, trackId));
        }
        if (listener != null) {
            listener.onStepButtonClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == plusButton) {
            step(true);
        } else if (v == minusButton) {
            step(false);
        } else if (v == leftContainer) {
            showMenu();
        } else if (v == editText && listener != null) {
            listener.onInputClick(v);
        }
    }
}
