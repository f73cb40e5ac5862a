// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: what the builders collect for a picker.
package com.sollenex.fund.commonlib.ui.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.sollenex.fund.commonlib.ui.pickerview.callback.PickerListeners;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnItemSelectedListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnTimeSelectChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnOptionsChangeListener optionsChangeListener;
    public OnItemSelectedListener itemSelectedListener;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public PickerListeners.OnCancelClickListener cancelListener;

    /** The positions the wheels open on. */
    public int option1, option2, option3;
    public boolean cyclic1, cyclic2, cyclic3;
    /** Which of year, month, day, hours, minutes, seconds the time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date, startDate, endDate;

    /** A dialog in the middle of the window; otherwise a panel across the bottom of it. */
    public boolean isDialog;
    public boolean outSideCancelable = true;
    public int outSideColor = -1;
    public int bgColor = Color.WHITE, titleBgColor = 0xFFF5F5F5;
    public int submitColor = 0xFF057AFF, cancelColor = 0xFF057AFF, titleColor = Color.BLACK;
    public int textColorCenter = 0xFF2A2A2A;
    public int contentTextSize = 18, submitTextSize = 17, titleSize = 18;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
