/*
 * Lets the user pick two plan settings with wheel pickers: a max amount from 2 to 10 and an
 * inflation rate from 0% to 10%. The starting values come from the opening Bundle. Each value is
 * shown through a label found at the same position in a parallel array, and it is replaced when a
 * picker row is confirmed. Whenever the page is hidden, the current pair is written to the window
 * controller's data cache under the same two keys it was read from.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.pickerview.builder.OptionsPickerBuilder;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnItemSelectedListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.view.OptionsPicker;

import java.util.Arrays;

@DJRouteNode(
        path = "",
        pageId = 145,
        desc = ""
)
public class AipAdvancedSettingPage extends FunctionPage implements View.OnClickListener {

    LinearLayout maxAmountLayout;
    LinearLayout inflationRateLayout;
    TextView inflationRateText;
    TextView maxAmountText;

    View contentView;

    /**
     * Labels and values are parallel arrays: a picker row index reads both, so index i of a label
     * array must describe index i of its value array. The max-amount pair holds 9 entries each and
     * the rate pair holds 11 each.
     */
    final String[] maxAmountLabels = new String[]{"", "", "", "",
                                      "", "", "", "", ""};
    final String[] inflationRateLabels = new String[]{"0%", "1%", "2%", "3%", "4%",
                                         "5%", "6%", "7%", "8%", "9%", "10%"};

    final int[] maxAmountValues = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10};
    final Double[] inflationRateValues = new Double[]{0.0, 0.01, 0.02, 0.03, 0.04, 0.05, 0.06, 0.07,
                                               0.08, 0.09, 0.10,};

    /**
     * These defaults apply when there is no Bundle; both appear in the value arrays, so their
     * index lookups find a match.
     */
    private double inflationRate = 0.00;
    private int maxAmount = 5;

    public AipAdvancedSettingPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // A missing key falls back to the same defaults as the field initialisers.
        if (bundle != null) {
            inflationRate = bundle.getDouble("key_inflation_rate", 0.00);
            maxAmount = bundle.getInt("key_max_amount", 5);
        }
        // Views are built only after the Bundle is read, so the first labels shown match the
        // passed-in values.
        initViews();
    }

    private void initViews() {
        contentView = ViewInflater.inflate(R.layout.layout_aip_adv_setting, null);
        maxAmountLayout = (LinearLayout)contentView.findViewById(R.id.ll_max_amount);
        inflationRateLayout = (LinearLayout)contentView.findViewById(R.id.ll_inflation_rate);
        inflationRateText = (TextView)contentView.findViewById(R.id.tv_inflation_rate_num);
        maxAmountText = (TextView)contentView.findViewById(R.id.tv_max_amount_num);

        // Example: a rate of 0.03 gives index 3 and the label "3%"; a max amount of 5 gives index
        // 3 in the max-amount labels.
        inflationRateText.setText(inflationRateLabels[getInflationRateIndex()]);
        maxAmountText.setText(maxAmountLabels[getMaxAmountIndex()]);


        maxAmountLayout.setOnClickListener(this);
        inflationRateLayout.setOnClickListener(this);

    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation, which is also the id IntelligentAIPPage
        // opens this page with.
        return 145;
    }

    @Nullable
    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig titleConfig =  TitleBar.createTitleConfig(ResourceUtil.getString(R.string.aip_advanced_setting));
        return titleConfig;
    }

    @Override
    public void invisible() {
        super.invisible();
        // Runs on every hide, even when nothing changed, so the last confirmed choices are always
        // cached under the keys the opener reads back.
        Bundle bundle = new Bundle();
        bundle.putDouble("key_inflation_rate", inflationRate);
        bundle.putInt("key_max_amount", maxAmount);
        mWindowController.setDataCache(bundle);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public View getView() {
        return contentView;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_inflation_rate) {
            showInflationRatePicker();
            return;

        } else if (id == R.id.ll_max_amount) {
            showMaxAmountPicker();
        }
    }

    private void showInflationRatePicker() {
        // On confirm, options1 is the chosen row, and it indexes both rate arrays.
        OptionsPicker picker = new OptionsPickerBuilder(getHostActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                selectInflationRate(options1);
            }

        })
        .setLinkage(false, false, false)
        .setSubmitTextSize(20).setSubmitColor(Color.LTGRAY)
        .setSelectOptions(getInflationRateIndex())
        .setBgColor(Color.WHITE).setCancelColor(Color.WHITE)
        .setTitleColor(Color.LTGRAY).setTextColorOut(ResourceUtil.getColor(R.color.common_main_color)).setTextColorCenter(ResourceUtil.getColor(R.color.common_main_color))
        .setDividerColor(Color.BLACK).setCyclic(true)
        .setOutSideCancelable(false)
        .setOffset(0)
        .setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int p1, int p2, int p3) {
            }
        }).build();

        // Rows are the rate labels, so row i stands for inflationRateValues[i]. The wheel opens on
        // the current rate's row, set in the builder, and wraps around because cyclic mode is on.
        picker.setPicker(Arrays.asList(inflationRateLabels));

        picker.show();
    }

    /**
     * Linear search that compares each value with exact equality; doubles built from the same
     * literals, such as the default or a value taken from this array, compare equal. If nothing
     * matches, the loop ends at 11, one past the last label, so the stored rate must be one of the
     * listed values.
     */
    private int getInflationRateIndex() {
        int i = 0;
        for (Double m : inflationRateValues) {
            if (m == inflationRate) {
                break;
            }
            ++i;
        }
        Logger.log("", i);
        return i;
    }
    /**
     * The index must be within 0..10. The value and its label are taken from the same position so
     * the field and the shown text stay in step.
     */
    private void selectInflationRate(int index) {
        String rate = inflationRateLabels[index];
        inflationRate = inflationRateValues[index];
        inflationRateText.setText(rate);
    }

    private void showMaxAmountPicker() {
        OptionsPicker picker = new OptionsPickerBuilder(getHostActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                selectMaxAmount(options1);
            }

        })
        .setLinkage(false, false, false)
        .setSubmitTextSize(20).setSubmitColor(Color.LTGRAY)
        .setSelectOptions(getMaxAmountIndex())
        .setBgColor(Color.WHITE).setCancelColor(Color.WHITE)
        .setTitleColor(Color.LTGRAY).setTextColorOut(ResourceUtil.getColor(R.color.common_main_color)).setTextColorCenter(ResourceUtil.getColor(R.color.common_main_color))
        .setDividerColor(Color.BLACK).setCyclic(true)
        .setOutSideCancelable(false)
        .setOffset(0)
        .build();

        // Rows are the max-amount labels, so row i stands for maxAmountValues[i].
        picker.setPicker(Arrays.asList(maxAmountLabels));

        picker.show();
    }

    /**
     * Index 0..8 maps to the values 2..10; for example, index 3 stores 5 and shows the fourth
     * label.
     */
    private void selectMaxAmount(int index) {
        String amount = maxAmountLabels[index];
        maxAmount = maxAmountValues[index];
        maxAmountText.setText(amount);

    }


    /**
     * Returns the position of maxAmount in the list 2..10; for example, 7 gives 4. A value outside
     * the list gives 9, one past the last label.
     */
    public int getMaxAmountIndex() {
        int i = 0;
        for (int m : maxAmountValues) {
            if (m == maxAmount) {
                break;
            }
            ++i;
        }
        Logger.log("", i);
        return i;
    }
}
