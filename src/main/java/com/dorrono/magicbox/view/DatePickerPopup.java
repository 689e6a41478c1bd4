/*
 * Bottom-sheet date picker dialog that reports the chosen date when it closes, in two forms: a
 * display string with year, month and day markers, and a compact yyyyMMdd string. The constructor
 * inflates the picker and sets it to 1 January 1990, then moves it to the given date if that
 * string has eight characters, and pins the window to the bottom at full width. Both init paths
 * install a change listener that snaps the picker back to today whenever a later date is chosen.
 * Any dismissal, including a tap outside or back, triggers the result callback.
 */
package com.dorrono.magicbox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import com.zalneno.magicbox.R;

import java.util.Calendar;

/**
 * 日期选择
 */
public class DatePickerPopup {

    private DatePicker datePicker;
    private Dialog dialog;
    private DateSelectedListener listener;

    public interface DateSelectedListener {
        void onDateSelected(String displayDate, String realDate);
    }

    /**
     * Creating the popup builds views and a dialog, so this factory is marked for main-thread use.
     */
    @MainThread
    public static DatePickerPopup create(Context context, String date, DateSelectedListener listener) {
        return new DatePickerPopup(context, date, listener);
    }

    private DatePickerPopup(Context context, String date, DateSelectedListener listener) {

        this.listener = listener;
        dialog = new Dialog(context, R.style.MenuDialog);
        View view = View.inflate(context, R.layout.dialog_datepicker, null);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        // initPicker runs first so the 1990 default and the future-date guard exist even when date
        // is empty or malformed; initDate then replaces both.
        initPicker();
        initDate(date);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // Dismissal is the only point where a result is reported, so cancelling still delivers
        // whatever date the picker shows.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DatePickerPopup.this.listener != null) {
                    // DatePicker months are 0-based, so 1 is added, and single digits get a
                    // leading zero. For example, year 2015, month index 2 and day 7 give
                    // "20150307" and "2015年03月07日".
                    String m = "" + (datePicker.getMonth() + 1);
                    String d = "" + datePicker.getDayOfMonth();
                    if (datePicker.getMonth() + 1 < 10) {
                        m = "0" + m;
                    }
                    if (datePicker.getDayOfMonth() < 10) {
                        d = "0" + d;
                    }
                    String realDate = datePicker.getYear() + m + d;
                    String displayText = datePicker.getYear() + "年" + m + "月" + d + "日";
                    DatePickerPopup.this.listener.onDateSelected(displayText, realDate);
                }
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void initPicker() {
        // Today's values are captured once, when the popup is built, and they stay the clamp
        // target for as long as this picker lives.
        final Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        final int currentMonth = c.get(Calendar.MONTH);
        final int currentDay = c.get(Calendar.DATE);
        datePicker.init(1990, 0, 1, new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Re-init passes the same listener, so after the jump to today the guard stays
                // active.
                if (isAfterToday(view)) {
                    view.init(currentYear, currentMonth, currentDay, this);
                }
            }
        });
        datePicker.setCalendarViewShown(false);
        disableFocus(datePicker);
    }

    private void initDate(String date) {
        // Only an eight-character string is parsed, as yyyy, MM and dd, with the month made
        // 0-based: "20150307" gives year 2015, month index 2, day 7. Any other length keeps the
        // 1990 default, and non-digits make Integer.parseInt throw.
        if (!TextUtils.isEmpty(date) && date.length() == 8) {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(4, 6)) - 1;
            int day = Integer.parseInt(date.substring(6, 8));
            final Calendar c = Calendar.getInstance();
            final int currentYear = c.get(Calendar.YEAR);
            final int currentMonth = c.get(Calendar.MONTH);
            final int currentDay = c.get(Calendar.DATE);
            datePicker.init(year, month, day, new OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (isAfterToday(view)) {
                        view.init(currentYear, currentMonth, currentDay, this);
                    }
                }
            });

            datePicker.setCalendarViewShown(false);
            disableFocus(datePicker);
        }
    }

    /**
     * Blocking descendant focus keeps the picker's inner text fields from taking focus, so the
     * date cannot be typed.
     */
    private void disableFocus(DatePicker datePicker) {
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 判断所选日期是否晚于当前时间
     */
    private boolean isAfterToday(DatePicker view) {
        // The selected day is set to 00:00:00 and compared with the current instant. Today
        // therefore never counts as after today, while tomorrow does.
        final Calendar c = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
        return calendar.after(c);
    }

}
