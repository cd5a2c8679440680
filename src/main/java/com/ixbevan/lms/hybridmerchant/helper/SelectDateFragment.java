/*
 * Date picker dialog that starts on a given yyyy-MM-dd date, blocks dates after today and writes
 * the chosen date into an EditText of the host screen. newInstance stores the field's id and the
 * start date as arguments. onCreate reads the date, onCreateDialog splits it into year, month and
 * day, and onDateSet passes the pick to populateSetDate, which finds the field and fills it.
 */
package com.ixbevan.lms.hybridmerchant.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixbevan.lms.hybridmerchant.R;

import java.util.Calendar;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Read from the arguments that newInstance sets: the start date in onCreate, and the target
     * field by its id in the host screen when a date is picked, so a picker recreated with its
     * screen writes into the recreated field.
     */
    private EditText mBirthDate;
    /**
     * Start date as yyyy-MM-dd, read in onCreate before onCreateDialog parses it.
     */
    private String birthDate;

    /**
     * Does not touch the fragment it is called on and returns a new one. The field must have an id
     * that is unique in the host activity, because the result is written by looking that id up.
     */
    public SelectDateFragment newInstance(EditText editText, String strDate) {
        SelectDateFragment dialogFragment = new SelectDateFragment();
        Bundle args = new Bundle();
        args.putInt("field", editText.getId());
        args.putString("date", strDate);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int days;
        int months;
        int year;
        DatePickerDialog mDatePickerDialog;
        // Months are zero-based in DatePickerDialog, so "2000-03-15" gives year 2000, month 2, day
        // 15.
        year = Integer.parseInt(CommonUtil.formatDate(birthDate, "yyyy-MM-dd", "yyyy"));
        months = Integer.parseInt(CommonUtil.formatDate(birthDate, "yyyy-MM-dd", "MM")) - 1;
        days = Integer.parseInt(CommonUtil.formatDate(birthDate, "yyyy-MM-dd", "dd"));


        /* API 24 gets the default dialog theme */
        if (Build.VERSION.SDK_INT == 24) {
            mDatePickerDialog = new DatePickerDialog(getActivity(), this, year, months, days);

        } else if (Build.VERSION.SDK_INT >= 21) {
            mDatePickerDialog = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, this, year, months, days);

        } else {
            mDatePickerDialog = new DatePickerDialog(getActivity(), this, year, months, days);
        }

        final Calendar c = Calendar.getInstance();
        // Today, taken when the dialog is built, is the latest date the picker allows.
        mDatePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        return mDatePickerDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; a fragment created without newInstance has none, and this call then
        // throws.
        birthDate = getArguments().getString("date");
    }

    @Override
    public void onDateSet(DatePicker view, int yyyy, int monthOfYear, int dayOfMonth) {
        // Adds one to the zero-based month before it is formatted.
        populateSetDate(yyyy, monthOfYear + 1, dayOfMonth);
    }

    public void populateSetDate(int year, int month, int day) {
        // Built without zero padding, so 2000, 3, 5 gives "2000-3-5", which is then passed to
        // CommonUtil.formatDate with yyyy-MM-dd as both the input and output pattern.
        String birthD = year + "-" + month + "-" + day;
        // The field is looked up at the time of the pick, and requireActivity throws if the
        // fragment is no longer attached.
        mBirthDate = requireActivity().findViewById(getArguments().getInt("field"));
        mBirthDate.setText(CommonUtil.formatDate(birthD, "yyyy-MM-dd", "yyyy-MM-dd"));
    }
}
