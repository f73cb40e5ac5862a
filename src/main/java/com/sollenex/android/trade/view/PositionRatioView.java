/*
 * Shows a row of four selectable buttons that each stand for an integer ratio code: 1 for
 * allButton, 2 for halfButton, 3 for oneThirdButton and 4 for quarterButton, with 0 meaning no
 * choice. A tap (onClick) or a call to setPositionRatio clears every button's selected state,
 * marks the matching button, stores the code in selectedType and passes it to the listener.
 * setTextColor styles the button backgrounds and keeps the color that setEnabled later writes to
 * the button text. setEnabled also drops the visual selection and gates setPositionRatio.
 * setVisibleRatios hides or shows single buttons without touching the selection.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.BackgroundConfig;
import com.sollenex.android.commonui.widget.XmlCustomTextView;

public class PositionRatioView extends LinearLayout implements View.OnClickListener {

    /**
     * Used to inflate the layout and to resolve the theme color in setEnabled.
     */
    public Context context;

    /**
     * Last color given to setTextColor; setEnabled(true) writes it to the buttons' text, and it
     * stays 0 until setTextColor runs.
     */
    private int textColor;
    private OnPositionRatioSelectListener positionRatioSelectListener;

    private XmlCustomTextView allButton;
    private XmlCustomTextView halfButton;
    private XmlCustomTextView oneThirdButton;
    private XmlCustomTextView quarterButton;

    /**
     * Code of the last choice, 0 until a button is tapped or setPositionRatio runs while enabled;
     * clearSelection does not reset it.
     */
    private int selectedType = 0;

    /**
     * Starts false, so setPositionRatio does nothing until setEnabled(true) has been called.
     */
    private boolean enabled;

    public PositionRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating against this with attachToRoot false gives root layout params from this
        // LinearLayout; the addView call at the end attaches it.
        View root = LayoutInflater.from(context).inflate(R.layout.order_position_type_layout, this, false);
        allButton = (XmlCustomTextView) root.findViewById(R.id.order_amount_position_all);
        halfButton = (XmlCustomTextView) root.findViewById(R.id.order_amount_position_half);
        oneThirdButton = (XmlCustomTextView) root.findViewById(R.id.order_amount_position_one_third);
        quarterButton = (XmlCustomTextView) root.findViewById(R.id.order_amount_position_quarter);

        FontManager.applyMediumFont(getContext(),allButton);
        FontManager.applyMediumFont(getContext(),halfButton);
        FontManager.applyMediumFont(getContext(),oneThirdButton);
        FontManager.applyMediumFont(getContext(),quarterButton);

        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        oneThirdButton.setOnClickListener(this);
        quarterButton.setOnClickListener(this);
        // No button is drawn as selected at first, which matches selectedType 0.
        allButton.setSelected(false);
        halfButton.setSelected(false);
        oneThirdButton.setSelected(false);
        quarterButton.setSelected(false);

        addView(root);
    }

    public void setOnPositionRatioSelectListener(OnPositionRatioSelectListener listener) {
        this.positionRatioSelectListener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        // An alpha of 38 out of 255 gives a fill at about 15 percent opacity: for 0xFFFF0000 the
        // fill is 0x26FF0000.
        int fillColor = ColorUtils.setAlphaComponent(color, 38);

        {
            // Each button gets the same treatment: outline in color, the light fill when selected
            // or pressed, and normal fill 0, which is fully transparent. The params are read,
            // changed and applied back one button at a time.
            BackgroundConfig viewParams = allButton.getXmlCustomViewParams();
            viewParams.setStrokeColor(color);
            viewParams.setSelectedSolidColor(fillColor);
            viewParams.setPressedSolidColor(fillColor);
            viewParams.setNormalSolidColor(0);
            allButton.applyXmlCustomViewParams(viewParams);
        }

        {
            BackgroundConfig viewParams = halfButton.getXmlCustomViewParams();
            viewParams.setStrokeColor(color);
            viewParams.setSelectedSolidColor(fillColor);
            viewParams.setPressedSolidColor(fillColor);
            viewParams.setNormalSolidColor(0);
            halfButton.applyXmlCustomViewParams(viewParams);
        }

        {
            BackgroundConfig viewParams = oneThirdButton.getXmlCustomViewParams();
            viewParams.setStrokeColor(color);
            viewParams.setSelectedSolidColor(fillColor);
            viewParams.setPressedSolidColor(fillColor);
            viewParams.setNormalSolidColor(0);
            oneThirdButton.applyXmlCustomViewParams(viewParams);
        }

        {
            BackgroundConfig viewParams = quarterButton.getXmlCustomViewParams();
            viewParams.setStrokeColor(color);
            viewParams.setSelectedSolidColor(fillColor);
            viewParams.setPressedSolidColor(fillColor);
            viewParams.setNormalSolidColor(0);
            quarterButton.applyXmlCustomViewParams(viewParams);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Any visible selection is dropped whenever the enabled state is set, though selectedType
        // keeps its value.
        this.enabled = enabled;
        clearSelection();
        allButton.setEnabled(enabled);
        halfButton.setEnabled(enabled);
        oneThirdButton.setEnabled(enabled);
        quarterButton.setEnabled(enabled);
        // Enabled buttons use textColor, and disabled ones use the cell stroke color from the
        // context's theme.
        int color = enabled ? textColor : ResourceUtil.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme());
        allButton.setTextColor(color);
        halfButton.setTextColor(color);
        oneThirdButton.setTextColor(color);
        quarterButton.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Clearing first keeps at most one button selected.
        clearSelection();
        v.setSelected(true);
        // A view other than the four buttons leaves the code at 0, which is still stored and
        // reported. Example: tapping halfButton selects it, stores 2 and calls
        // onPositionRatioSelect(2).
        int positionType = 0;
        if (v == allButton) {
            positionType = 1;
        } else if (v == halfButton) {
            positionType = 2;
        } else if (v == oneThirdButton) {
            positionType = 3;
        } else if (v == quarterButton) {
            positionType = 4;
        }
        selectedType = positionType;
        if (positionRatioSelectListener != null) {
            positionRatioSelectListener.onPositionRatioSelect(positionType);
        }
    }

    public void setPositionRatio(int ratioType) {
        // Returns at once while disabled, so neither selectedType nor the listener changes.
        if (!isRatioEnabled()) {
            return;
        }
        clearSelection();
        // A code outside 1 to 4 selects no button, yet it is still stored and reported; for
        // example, 0 clears the row and calls onPositionRatioSelect(0).
        View view = null;
        if (ratioType == 1) {
            view = allButton;
        } else if (ratioType == 2) {
            view = halfButton;
        } else if (ratioType == 3) {
            view = oneThirdButton;
        } else if (ratioType == 4) {
            view = quarterButton;
        }
        if (view != null) {
            view.setSelected(true);
        }
        selectedType = ratioType;
        if (positionRatioSelectListener != null) {
            positionRatioSelectListener.onPositionRatioSelect(ratioType);
        }
    }

    public void setVisibleRatios(int... ratios) {
        // INVISIBLE rather than GONE, so hidden buttons keep their space and the others stay in
        // place. Example: setVisibleRatios(1, 4) shows only allButton and quarterButton. Unknown
        // codes are skipped, and an empty call hides all four.
        allButton.setVisibility(INVISIBLE);
        halfButton.setVisibility(INVISIBLE);
        oneThirdButton.setVisibility(INVISIBLE);
        quarterButton.setVisibility(INVISIBLE);
        for (int ratio : ratios) {
            View view = null;
            switch (ratio) {
                case 1:
                    view = allButton;
                    break;
                case 2:
                    view = halfButton;
                    break;
                case 3:
                    view = oneThirdButton;
                    break;
                case 4:
                    view = quarterButton;
                    break;
            }
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }

    }

    public int getSelectedType() {
        return selectedType;
    }

    private boolean isRatioEnabled() {
        return enabled;
    }

    /**
     * Only the selected states change; selectedType and the listener are left alone.
     */
    public void clearSelection() {
        allButton.setSelected(false);
        halfButton.setSelected(false);
        oneThirdButton.setSelected(false);
        quarterButton.setSelected(false);
    }

    /**
     * Receives the code stored in selectedType each time onClick runs or setPositionRatio runs
     * while enabled.
     */
    public interface OnPositionRatioSelectListener {
        public void onPositionRatioSelect(int ratio);
    }
}
