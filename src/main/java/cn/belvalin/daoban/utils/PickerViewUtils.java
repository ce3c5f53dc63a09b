package cn.belvalin.daoban.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time-of-day pickers; the picked value is handed on formatted with the given pattern
 * (such as "yyyy-MM-dd" or "HH:mm").
 */
public class PickerViewUtils {

    public interface OnPickListener {
        void onPick(String result);
    }

    /**
     * Opens on the day of selected.
     */
    public static void showDatePicker(Context context, Calendar selected, String format, OnPickListener listener) {
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, dayOfMonth);
            listener.onPick(new SimpleDateFormat(format).format(calendar.getTime()));
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A 24-hour picker that opens on the current time.
     */
    public static void showTimePicker(Context context, String format, OnPickListener listener) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            listener.onPick(new SimpleDateFormat(format).format(calendar.getTime()));
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
