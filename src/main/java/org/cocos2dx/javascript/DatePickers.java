/*
 * Shows a wheel-style date picker dialog seeded with the date held in AppActivity's static year,
 * month and day, and sends the chosen date back to the Cocos side as a "receiveDOB" message before
 * closing. onCreate fills the fields, setDate asks for dialog 999, onCreateDialog builds it from
 * those fields, and the listener hands the pick to showDate.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import com.reingames.magicrummy.R;

import java.util.Calendar;

public class DatePickers extends Activity {
    public DatePickers datePicker;
    private TextView dateView;
    /**
     * Seed values for the dialog; month is passed to DatePickerDialog, which reads it as
     * zero-based.
     */
    private int year, month, day;
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.date_picker_calendar);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The initial date shown comes from the game side
        year=AppActivity.year;
        month=AppActivity.month;
        day=AppActivity.day;

        Log.i("jswrapper","=-ioioi : inside DatePickers : "+ year+"-"+month+"-"+day);
        // Runs only after the fields are set, because onCreateDialog reads them when it builds the
        // dialog.
        setDate();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the only id this activity asks for, through setDate; any other id gets null and
        // no dialog.
        if (id == 999) {
            DatePickerDialog datePD = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, myDateListener, year, month,
                       day);
                // Spinners on with the calendar view off gives the wheel-style picker instead of a
                // month grid.
                datePD.getDatePicker().setSpinnersShown(true);
                datePD.getDatePicker().setCalendarViewShown(false);
                // Cancelling sends no date and closes the screen.
                datePD.setOnCancelListener(dialog -> finish());
                return datePD;
        }
        return null;
    }

    public void setDate(){
        showDialog(999);
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The picker's month is zero-based
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };

    private void showDate(int year, int month, int day) {
        // Pads month and day to two digits but leaves the year as is, so 2001, 3, 7 becomes
        // "2001-03-07".
        AppActivity.sendMessageToCocos("receiveDOB", year + "-" + (month > 9 ? "" : "0") + month + "-" + (day > 9 ? "" : "0") + day);
        // Closing here means a confirmed pick ends the screen, just as cancelling does.
        this.finish();
    }
}
