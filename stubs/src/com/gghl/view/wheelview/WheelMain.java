/*
 * Stand-in for the wheel date picker's WheelMain (not served): drives the year, month and day
 * NumberPickers (R.id.year, month, day) found under the given view; the day range follows the
 * chosen year and month.
 */
package com.gghl.view.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import com.vellavan.babygo.R;

import java.util.Calendar;

public class WheelMain {
	private static int START_YEAR = 1990, END_YEAR = 2100;
	public int screenheight;
	private final NumberPicker wv_year, wv_month, wv_day;

	public WheelMain(View view) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
	}

	public static void setSTART_YEAR(int year) {
		START_YEAR = year;
	}

	public static void setEND_YEAR(int year) {
		END_YEAR = year;
	}

	/** month 从 0 开始 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setValue(month + 1);
		NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(l);
		wv_month.setOnValueChangedListener(l);
		wv_day.setMinValue(1);
		updateDays();
		wv_day.setValue(day);
	}

	// 按年月算当月天数
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** yyyy-MM-dd */
	public String getTime() {
		return String.format("%d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
