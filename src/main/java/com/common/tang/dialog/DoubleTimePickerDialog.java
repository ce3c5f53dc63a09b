/*
 * Two 24-hour TimePickers for a start and an end time, seeded from four ints that newInstance
 * stores in the arguments Bundle. convertView is the only place the arguments are read: it copies
 * them into the hour and minute fields and keeps the holder. initialTimePicker then finds both
 * pickers and attaches the change listeners that setOnTimeChangedListener stored earlier. Those
 * listeners must be set before the view is built, and they are the only way the chosen times reach
 * the caller.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.widget.TimePicker;

import cn.suoqingning.db.R;

import com.tang.project.listener.ICommonListener;
import com.tang.project.listener.OnDialogClickListener;

/**
 * 说明：选择起止时间的dialog
 */

public class DoubleTimePickerDialog extends BaseNiceDialog {

    /**
     * Not handed out; each newInstance call builds its own dialog with its own time arguments.
     */
    static DoubleTimePickerDialog dialog = new DoubleTimePickerDialog();
    /**
     * These stay at 0 when there is no arguments Bundle, and Bundle.getInt also yields 0 for a
     * missing key. For example, newInstance(9, 30, 18, 0) shows 09:30 and 18:00, while an instance
     * without arguments shows 00:00 on both pickers.
     */
    int startHour = 0;
    int startMinute = 0;
    int endHour = 0;
    int endMinute = 0;

    public static DoubleTimePickerDialog newInstance(int startHour,int startMinute,int endHour,int endMinute){
        DoubleTimePickerDialog dialog = new DoubleTimePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("start_hour",startHour);
        bundle.putInt("start_minute",startMinute);
        bundle.putInt("end_hour",endHour);
        bundle.putInt("end_minute",endMinute);
        dialog.setArguments(bundle);
        return dialog;
    }

    private OnDialogClickListener cancelListener;
    private String cancelText;
    private ICommonListener  sureListener;
    private String sureText;
    /**
     * Applied only inside initialTimePicker. A listener set after convertView has run is stored
     * but never attached.
     */
    private TimePicker.OnTimeChangedListener sartTimeChangedListener;
    private TimePicker.OnTimeChangedListener endTimeChangedListener;
    TimePicker startTimePicker;
    TimePicker endTimePicker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void getArgumentsFromBundle() {
        Bundle arguments = getArguments();
        if(arguments == null){
            return;
        }
        startHour = arguments.getInt("start_hour");
        startMinute = arguments.getInt("start_minute");
        endHour = arguments.getInt("end_hour");
        endMinute = arguments.getInt("end_minute");
    }


    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // Arguments are read here instead of in onCreate, so the fields hold the Bundle values by
        // the time initialTimePicker uses them.
        getArgumentsFromBundle();
        // Kept in the inherited viewHolder field because initialTimePicker looks both pickers up
        // through it.
        this.viewHolder = holder;
        initialTimePicker();
    }

    public void initialTimePicker(){

        startTimePicker = viewHolder.getView(R.id.timepicker_start);
        // setHour and setMinute exist only from API level 23, so this dialog needs at least that
        // level.
        startTimePicker.setIs24HourView(true);
        startTimePicker.setHour(startHour);
        startTimePicker.setMinute(startMinute);
        startTimePicker.setOnTimeChangedListener(sartTimeChangedListener);


        endTimePicker = viewHolder.getView(R.id.timepicker_end);
        endTimePicker.setIs24HourView(true);
        endTimePicker.setHour(endHour);
        endTimePicker.setMinute(endMinute);
        endTimePicker.setOnTimeChangedListener(endTimeChangedListener);

    }


    @Override
    public BaseNiceDialog setCancel(String cancelText, OnDialogClickListener cancel) {
        this.cancelText = cancelText;
        this.cancelListener = cancel;
        return this;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener cancel) {
        this.cancelListener = cancel;
        return this;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener listener) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(String sureText, OnDialogClickListener sureListener) {
        return this;
    }


    /**
     * Both listeners are stored together. Passing null for one leaves that picker without a
     * listener.
     */
    public BaseNiceDialog setOnTimeChangedListener(TimePicker.OnTimeChangedListener sartTimeChangedListener,TimePicker.OnTimeChangedListener endTimeChangedListener){
        this.sartTimeChangedListener = sartTimeChangedListener;
        this.endTimeChangedListener = endTimeChangedListener;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_double_time_picker;
    }

}
