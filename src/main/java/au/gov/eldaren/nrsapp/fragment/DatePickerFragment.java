package au.gov.eldaren.nrsapp.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import au.gov.eldaren.nrsapp.activity.ProfileActivity;

import java.util.Calendar;

/**
 * Opens on today's date. Picks go to ProfileActivity.dateListener, not to onDateSet here.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based (January is 0), as DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), ProfileActivity.dateListener, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
       
    }
}
