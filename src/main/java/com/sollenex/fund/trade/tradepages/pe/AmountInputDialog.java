/*
 * Shows a dialog where the user types an amount and reports the typed text through
 * AmountConfirmListener when they submit. onCreate binds the layout views, then wires an input
 * filter, a text watcher and the button handlers. On every edit, AmountTextWatcher records the raw
 * text in inputText and toggles the delete icon. It also enables submit only at or above minAmount
 * and shows a magnitude unit label for amounts of 10^4 and up. show and dismiss pair applyDim with
 * resetDim around the base dialog's own show and dismiss.
 */
package com.sollenex.fund.trade.tradepages.pe;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.AmountInputFilter;

/**
 * 输入金额的弹窗
 */
public class AmountInputDialog extends BaseDialog {
    protected ImageView cancelIcon;
    protected EditText inputEdit;
    protected TextView unitView;
    protected TextView warnView;
    protected LinearLayout inputContainer;
    protected LinearLayout rootLayout;
    protected TextView titleView;
    protected Button submitButton;
    protected ImageView deleteIcon;
    /**
     * Unit labels ordered by magnitude, from 10^4 at index 0 up to 10^8 at index 4;
     * afterTextChanged picks one by comparing the parsed amount with powers of ten.
     */
    String[] unitNames = new String[]{"万", "十万", "百万","千万","亿"};
    /**
     * Raw text from the edit field, stored on each change by AmountTextWatcher and passed unparsed
     * to the confirm listener; it stays null until the first text change.
     */
    private String inputText;
    private AmountConfirmListener confirmListener;
    private final String title;
    /**
     * Inclusive lower bound that the parsed input must reach for the submit button to be enabled.
     */
    private final double minAmount;
    private final double initialAmount;

    /**
     * The title argument is shown in warnView, not titleView; an initialAmount of exactly 0 leaves
     * the field empty.
     */
    public AmountInputDialog(Activity context, String title, double minAmount, double initialAmount) {
        super(context, R.style.NoBgDialogStyle);
        this.title = title;
        this.minAmount = minAmount;
        this.initialAmount = initialAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();

    }

    private void initWindow() {
        // The content view must be set before bindViews, because findViewById only finds views
        // once the layout is in place.
        setContentView(R.layout.dialog_amount);
        bindViews();
        InputFilter[] inputFilter = {
                new AmountInputFilter()
        };

        inputEdit.setFilters(inputFilter);
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                new LinearLayout.LayoutParams(deleteIcon.getLayoutParams());
            }
        });
        warnView.setText(title);

        // The watcher is added before the initial setText, so prefilling the amount runs
        // afterTextChanged and sets inputText, the delete icon, the submit state and the unit
        // label from that value.
        inputEdit.addTextChangedListener(new AmountTextWatcher());
        if (0 != initialAmount) {
            inputEdit.setText(NumberFormatUtils.formatFixed2(initialAmount));
        }
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also runs the watcher, which hides the delete icon and
                // disables submit because the text is now empty.
                inputEdit.setText("");
                unitView.setVisibility(View.GONE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, submit just closes the dialog.
                if (null != confirmListener) {
                    confirmListener.onConfirm(inputText);
                }
                dismiss();
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // applyDim runs only after the base show, and dismiss undoes it with resetDim.
        applyDim();
    }

    @Override
    public void dismiss() {
        // The isShowing check keeps resetDim from running for a dialog that was never shown or is
        // already closed.
        if (isShowing()) {
            super.dismiss();
            resetDim();
        }
    }

    public void setConfirmListener(AmountConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private void bindViews() {
        cancelIcon = findViewById(R.id.image_cancel);
        titleView = findViewById(R.id.item_title);
        inputEdit = findViewById(R.id.input_money);
        deleteIcon = findViewById(R.id.delete);
        unitView = findViewById(R.id.tv_unit);
        warnView = findViewById(R.id.tv_warn);
        submitButton = findViewById(R.id.btn_submit);
        rootLayout = findViewById(R.id.ll_root);
        inputContainer = findViewById(R.id.ll_input_container);
    }

    private class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            inputText = s.toString();
            deleteIcon.setVisibility(NumberFormatUtils.isEmptyString(inputText) ? View.GONE : View.VISIBLE);
            // Text that fails to parse, such as a lone decimal point, counts as 0 here.
            double amount = 0.0;
            try {
                amount = Double.valueOf(inputText);
            } catch (Exception e) {
                //no-op
            }

            // Submit requires non-empty text and an amount no lower than minAmount; for example,
            // with minAmount 100, "50" disables it and "100" enables it.
            submitButton.setEnabled(!NumberFormatUtils.isEmptyString(inputText) && minAmount <= amount
            );
            // Example: 250000 is at least 1e4 and 1e5 but below 1e6, so the unit view shows
            // unitNames[1]; 9999 hides it.
            try {
                //>=1W就显示unit
                if (amount >= 1e4) {
                    unitView.setVisibility(View.VISIBLE);
                    if (amount >= 1e8) {//亿
                        unitView.setText(unitNames[4]);
                    } else if (amount >= 1e7) {//千万
                        unitView.setText(unitNames[3]);
                    } else if (amount >= 1e6) {//百万
                        unitView.setText(unitNames[2]);
                    } else if (amount >= 1e5) {//十万
                        unitView.setText(unitNames[1]);
                    } else {//万
                        unitView.setText(unitNames[0]);
                    }
                } else {
                    unitView.setVisibility(View.GONE);
                }
                // The margin is recomputed on every change, whether or not the unit is visible.
                updateUnitMargin();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    // 更新 unitView 的左间距
    private void updateUnitMargin() {
        try {
            FrameLayout.LayoutParams unitMarginsParams = (FrameLayout.LayoutParams) unitView.getLayoutParams();
            // Left margin = three times the 16-unit dimension + the width of the label text in the
            // title paint + the width of one digit in the input paint, minus 40; a layout-params
            // type other than FrameLayout's throws and is logged.
            unitMarginsParams.leftMargin = (int) (FundViewUtils.getDimension(getContext(),16)*3+ FontUtils.measureTextWidth(titleView.getPaint(), "购买金额") + FontUtils.measureTextWidth(inputEdit.getPaint(), "1") - 40);
            unitView.requestLayout();
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public interface AmountConfirmListener {
        void onConfirm(String input);
    }
}
