package com.garratro.billet.commonlib.control;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Фрагмент выбора даты.
 * инициализация:
 *      fragmentTimePicker = new DatePickerFragment();
 *      fragmentTimePicker.setDate(calendar.getTime());
 *      fragmentTimePicker.setOnDateSetListener(this);
 *      fragmentTimePicker.show(getSupportFragmentManager(), null);
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog.OnDateSetListener dateSetListener = null;
    /**
     * Read only when the dialog is created, so setDate must be called before show; null means
     * today. Both fields are plain fields, so a recreated fragment starts with them null.
     */
    private Date date = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        if (date != null)
            c.setTime(date);
        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, as DatePickerDialog expects, and the month reaches the
        // listener unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
        picker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        return picker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pass the chosen date to the listener
        if (dateSetListener != null)
            dateSetListener.onDateSet(view, year, month, day);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    public void setDate(Date date){
        this.date = date;
    }
}
