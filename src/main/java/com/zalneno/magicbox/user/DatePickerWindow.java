/*
 * Popup for picking a date on or before today, which reports the choice through a callback.
 * addWindow must run first: it inflates the layout, makes the popup fill the screen and
 * initialises the picker that setDatePicker and onClick use. Both date listeners snap the picker
 * back to today whenever the chosen date is later than now. Tapping the background view hands back
 * a display string plus a yyyyMMdd string, then dismisses the popup.
 */
package com.zalneno.magicbox.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.R;

import java.util.Calendar;

public class DatePickerWindow extends PopupWindow implements View.OnClickListener {
	
	private View contentView;
	private Context context;
	private DatePicker datePicker;
	private RelativeLayout locationBG;
	/**
	 * Must be set through setOnDateChooseCallBackListener before the background is tapped, since
	 * onClick calls it without a null check.
	 */
	private onCallBackDateChoosen onCallBackDateChoosen;

	public void addWindow(Activity context) {
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.datepicker_window, null);
		datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
		locationBG = (RelativeLayout) contentView.findViewById(R.id.locationBG);
		locationBG.setOnClickListener(this);

		setContentView(contentView);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Focusable together with outside-touchable lets a touch outside the popup dismiss it.
		setOutsideTouchable(true);
		update();

		ColorDrawable dw = new ColorDrawable(0000000000);
		setBackgroundDrawable(dw);
		initDatePicker();
	}

	private void initDatePicker() {
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int monthOfYear = calendar.get(Calendar.MONTH);
		final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Months are zero-based, so this opens on 1 January 1990.
		datePicker.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker picker, int newYear,
					int newMonth, int newDay) {
				// Resets to today with this same listener, so later changes are still checked.
				if (isDateAfter(picker)) {
					picker.init(year, monthOfYear, dayOfMonth, this);
				}
			}
		});
		datePicker.setCalendarViewShown(false);
		setPickerProperty(datePicker);
	}

	/**
	 * Accepts only an 8-character yyyyMMdd string: 19951203 gives year 1995, month index 11 and
	 * day 3. Empty input or any other length leaves the picker unchanged; non-digit characters
	 * throw NumberFormatException.
	 */
	public void setDatePicker(String birthday) {
		if (!TextUtils.isEmpty(birthday) && birthday.length() == 8) {
			final int year = Integer.parseInt(birthday.substring(0, 4));
			final int month = Integer.parseInt(birthday.substring(4, 6)) - 1;
			final int day = Integer.parseInt(birthday.substring(6, 8));
			Calendar calendar = Calendar.getInstance();
			final int currentYear = calendar.get(Calendar.YEAR);
			final int currentMonthOfYear = calendar.get(Calendar.MONTH);
			final int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker picker, int newYear,
						int newMonth, int newDay) {
					if (isDateAfter(picker)) {
							picker.init(currentYear, currentMonthOfYear,
									currentDayOfMonth, this);
					}
				}
			});
			datePicker.setCalendarViewShown(false);
			setPickerProperty(datePicker);
		}
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Drops below parent, shifted right by half its layout width and down 18 pixels;
			// calling again while showing dismisses it.
			showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);
		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.locationBG:
			String date = "" + datePicker.getYear() + "年"
					+ (datePicker.getMonth() + 1) + "月"
					+ datePicker.getDayOfMonth() + "日";
			String month = "" + (datePicker.getMonth() + 1);
			String day = "" + datePicker.getDayOfMonth();
			// Prepending the int 0 to the string pads month and day to two digits, so year 2001,
			// month index 2, day 5 gives 20010305.
			if (datePicker.getMonth() + 1 < 10) {
				month = 0 + month;
			}
			if (datePicker.getDayOfMonth() < 10) {
				day = 0 + day;
			}
			String dateInfo = datePicker.getYear() + month + day;
			onCallBackDateChoosen.onDateChanged(date, dateInfo);
			dismiss();
			break;
		}
	}

	/**
	 * Sets the picked day at midnight and compares it with the current instant, so today itself is
	 * not after and stays allowed.
	 */
	private boolean isDateAfter(DatePicker picker) {
		Calendar mCalendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.set(picker.getYear(), picker.getMonth(),
				picker.getDayOfMonth(), 0, 0, 0);
		return tempCalendar.after(mCalendar);
	}

	private void setPickerProperty(DatePicker picker) {
		// Blocking descendant focus keeps the picker's fields from taking focus and opening the
		// keyboard.
		picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	public void setOnDateChooseCallBackListener(onCallBackDateChoosen onCallBackDateChoosen) {
		this.onCallBackDateChoosen = onCallBackDateChoosen;
	}

	interface onCallBackDateChoosen {
		void onDateChanged(String dateView,String dateInfo);
	}

}
