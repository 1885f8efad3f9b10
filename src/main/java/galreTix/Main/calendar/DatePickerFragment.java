/*
 * Shows a system date picker seeded from the fragment's arguments and passes the user's choice to
 * a listener that must be set beforehand.
 */
package galreTix.Main.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog opening on the "year", "month" (zero-based) and "day" arguments. The chosen
 * date goes to the listener given to setCallBack.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener ondateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        ondateSet = ondate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // setArguments must have been called before the dialog is created, and getInt returns 0
        // for any missing key.
        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");
        return new DatePickerDialog(getActivity(), ondateSet, year, month, day);
    }
}
