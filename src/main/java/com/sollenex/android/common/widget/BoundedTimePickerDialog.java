/*
 * A time picker dialog that, in 24-hour view, narrows the hour spinner to a min..max hour range
 * and moves minutes that fall outside the range at the edge hours to the opposite bound. The
 * constructor normalizes the bounds once. onAttachedToWindow then finds the platform's hour
 * NumberPicker and sets its range. onTimeChanged checks each change against the stored bounds.
 */
package com.sollenex.android.common.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.rensara.framework.log.debug.LogManager;

import java.lang.reflect.Field;

public class BoundedTimePickerDialog extends TimePickerDialog {
	private final boolean limitEnabled;
	
	private final int minHour;
	private final int maxHour;
	private final int minMinute;
	private final int maxMinute;
	
	private TimePicker timePicker;
	private NumberPicker hourPicker;
	private int pendingHour = -1;
	
	public BoundedTimePickerDialog(Context context, OnTimeSetListener listener, 
			int hourOfDay, int minuteOfHour, boolean is24HourView,
			int maxHour, int maxMinute, int minHour, int minMinute) {
		super(context, listener, hourOfDay, minuteOfHour, is24HourView);
		
		// The hour spinner range is only set when the dialog uses 24-hour view.
		this.limitEnabled = is24HourView;
		
		// Hours are clamped to 0..23 and minutes to 0..59; a max past 23, such as 24:00, becomes
		// 23:59. If max hour is still below min hour, the full 0..23 range is used, up to 23:59.
		// Minutes are not checked against each other.
		if (maxHour > 23) {
			maxHour = 23;
			maxMinute = 59;
		}
		
		if (minHour < 0) {
			minHour = 0;
		}
		
		if (maxHour < minHour) {
			this.minHour = 0;
			this.maxHour = 23;
			maxMinute = 59;
		} else {
			this.maxHour = maxHour;
			this.minHour = minHour;
		}
		
		if (minMinute < 0) {
			minMinute = 0;
		}
		
		if (maxMinute >= 60) {
			maxMinute = 59;
		}
		
		this.maxMinute = maxMinute;
		this.minMinute = minMinute;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
	    	// The picker ids are read from the platform's internal R$id class by reflection. If
	    	// the class, a field or a cast fails, the exception is logged and the hour spinner
	    	// keeps its full range.
	    	Class<?> idClass = Class.forName("com.android.internal.R$id");
	    	
	    	Field timePickerIdField = idClass.getField("timePicker");
	    	timePicker = (TimePicker) this.findViewById(timePickerIdField.getInt(null));
	    	
	    	Field hourIdField = idClass.getField("hour");
	    	hourPicker = (NumberPicker) timePicker.findViewById(hourIdField.getInt(null));
	    	
	    	if (limitEnabled) {
		    	hourPicker.setMinValue(minHour);
		    	hourPicker.setMaxValue(maxHour);
	    	}
		} catch (Exception e) {
			LogManager.INSTANCE.error(e);
		}
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		
		// Example with bounds 8:30 to 17:15: moving to 8:10 jumps to 17:15, and moving to 17:40
		// jumps to 8:30. So an out-of-range minute wraps to the other end of the range rather than
		// clamping.
		if (hourOfDay == minHour) {
			if (minute < minMinute) {
				view.setCurrentHour(maxHour);
				view.setCurrentMinute(maxMinute);
			}
		}
		
		if (hourOfDay == maxHour) {
			if (minute > maxMinute) {
				view.setCurrentHour(minHour);
				view.setCurrentMinute(minMinute);
			}
		}
	}
	
	
}
