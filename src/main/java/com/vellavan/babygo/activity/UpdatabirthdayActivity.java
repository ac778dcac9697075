/*
 * Shows a date wheel for choosing a birthday and hands the chosen date back. The wheel spans 1960
 * to the current year and starts at today. The commit button copies the picked date into the text
 * field. Leaving by back or by the header button returns that field's text as "data" with result
 * code 4.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.gghl.view.wheelview.JudgeDate;
import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.vellavan.babygo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UpdatabirthdayActivity extends Activity implements View.OnClickListener{

	private WheelMain wheelMain;
	/**
	 * Holds the moment the activity was created, which gives both the end year and the starting
	 * date.
	 */
	private Calendar calendar=Calendar.getInstance();
	private SimpleDateFormat  dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private EditText edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatabirthday);
		initview();
	}
	private void initview() {
		edit=(EditText)findViewById(R.id.edit_brithday);
		edit.setOnClickListener(this);
		int year=calendar.get(Calendar.YEAR);
		// Calendar months start at 0, and this value is passed to initDateTimePicker unchanged.
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain=new WheelMain(getWindow().getDecorView());
		WheelMain.setSTART_YEAR(1960);
		WheelMain.setEND_YEAR(year);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain.initDateTimePicker(year,month,day);
		findViewById(R.id.txt_header_left).setOnClickListener(this);
		findViewById(R.id.txt_commit).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_header_left:
			returnResult();
			break;
		case R.id.txt_commit:
			// Commit only fills the field; nothing is returned until the screen is left.
			edit.setText(wheelMain.getTime());
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back is consumed here, so leaving this way always goes through returnResult.
			returnResult();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void returnResult() {
		Intent intent=new Intent();
		// If commit was never pressed, whatever the field already holds is returned.
		intent.putExtra("data", edit.getText().toString());
		UpdatabirthdayActivity.this.setResult(4, intent);
		UpdatabirthdayActivity.this.finish();
	}
}
