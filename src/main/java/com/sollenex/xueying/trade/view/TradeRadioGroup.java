/*
 * A titled group of radio buttons built in code, where each button carries a String tag and a
 * selection reports that tag to a listener. initView builds the shared text colour list and the
 * inflated group, and installs a checked-change listener. That listener moves the view's selected
 * state from the old button to the new one and then calls the OnTagSelectedListener.
 * addRadioButton creates each button with the shared styling and can check it as the default,
 * which goes through the same listener path.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.xueying.trade.R;

public class TradeRadioGroup extends LinearLayout {
    private final Context context;
    private ColorStateList colorStateList;
    private int checkedColor;

    private TextView titleText;
    private RadioGroup radioGroup;
    private RadioButton selectedButton;
    private OnTagSelectedListener checkListener;

    public TradeRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        checkedColor = DisplayUtils.getThemeColor(R.attr.attr_blue, context);
        int unselectedColor = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context);
        int defaultColor = DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context);

        // A ColorStateList returns the colour of the first spec the state matches. An enabled
        // button therefore uses the level-1 text colour whether or not it is checked or pressed,
        // and a disabled one uses the level-3 colour.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled }, new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_pressed }
        };

        int[] colors = new int[] {
                unselectedColor, defaultColor, unselectedColor, unselectedColor
        };
        colorStateList = new ColorStateList(states, colors);
        LayoutInflater layoutInflater  = LayoutInflater.from(context);
        View content = layoutInflater.inflate(
                R.layout.xy_trade_order_radio_group, this, false);
        titleText = (TextView) content.findViewById(R.id.trade_order_radio_group_title);
        radioGroup = (RadioGroup)content.findViewById(R.id.trade_order_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clears selected on the previous button first. When the check is cleared and no
                // button has the id, the method returns with selectedButton null and no callback.
                if (selectedButton != null) selectedButton.setSelected(false);
                selectedButton = ((RadioButton) group.findViewById(checkedId));
                if (selectedButton == null) return;
                ((RadioButton) group.findViewById(checkedId)).setSelected(true);
                // Tags are the Strings set in addRadioButton; the listener is optional.
                if (checkListener != null) checkListener.onSelected(
                        (String) selectedButton.getTag());
            }
        });
        addView(content);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void addRadioButton(String text, String tag, boolean defaultCheck) {
        // The button gets no id here; RadioGroup assigns one when the button is added, and the
        // check call below needs that id.
        RadioButton radioButton = new RadioButton(context);
        radioButton.setText(text);
        radioButton.setTag(tag);
        float textSize = ResourceUtil.getThemeDimension(R.attr.attr_font_size_14,
                context.getTheme());
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Padding is in raw pixels, not dp.
        radioButton.setPadding(24, 0, 0, 0);  // add left padding
        radioButton.setTextColor(colorStateList);

        Drawable drawable = DisplayUtils.getThemeDrawable(
                R.attr.attr_icon_radio_button_selector, context);
        radioButton.setButtonDrawable(drawable);

        // Zero width with weight 1 gives each button an equal share of the group's width when the
        // group lays out horizontally.
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        radioGroup.addView(radioButton);

        // selectedButton is set before check, so the listener clears and re-selects this same
        // button and reports its tag if a listener is already set.
        if (defaultCheck) {
            selectedButton = radioButton;
            radioGroup.check(selectedButton.getId());
            radioButton.setSelected(true);
        }
    }

    public RadioGroup getGroup() {
        return radioGroup;
    }

    public void setOnCheckChangeListener(OnTagSelectedListener listener) {
        checkListener = listener;
    }

    public interface OnTagSelectedListener {
        void onSelected(String tag);
    }
}
