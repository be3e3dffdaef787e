/*
 * Shows a dialog holding a date picker and a done button, and reports the choice to the hosting
 * activity. newInstance packs the title and initial date into the fragment arguments. onCreate
 * unpacks them, onCreateDialog applies the title, and onCreateView builds the picker and button,
 * falling back to the current date when no initial date was given. Each picker change updates the
 * shared calendar and the stored date and is forwarded to the listener at once. The done button
 * dismisses the dialog and passes on the last stored date, and onAttach requires the host to
 * implement the nested listener.
 */
package com.zenranix.yescoach;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateSelectorDialogFragment extends DialogFragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String 				ARG_title = "title";
    private static final String 				ARG_initialDate = "initialDate";
    
    private DateSelectorDialogListener 			mListener;

    /**
     * Last date known to the dialog: the initial argument, today's date if none was given, or the
     * latest picker change. This is the value handed back when done is pressed.
     */
    private Date								mCurrentValue;
    private String								mTitle;
    /**
     * Scratch calendar that splits the current date into fields and rebuilds a Date from each
     * picker change. Its time-of-day fields stay as set by the last setTime call.
     */
    private Calendar							mCalendar;

    private DatePicker							mDatePicker;
    
    public static DateSelectorDialogFragment newInstance(String title, Date initialDate) {
        DateSelectorDialogFragment dialog = new DateSelectorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_title, title);
        // Date is Serializable, so it can travel in the arguments Bundle. A null date is accepted
        // and replaced with today in onCreateView.
        args.putSerializable(ARG_initialDate, initialDate);
        dialog.setArguments(args);
        
        return dialog;
    }
    
    
    /*- Fragment overrides ----------------------------------------------------*/

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCalendar = new GregorianCalendar();
		
		if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_title);
            mCurrentValue = (Date)getArguments().getSerializable(ARG_initialDate);
        }
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(mTitle);
        return dialog;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDatePicker = new DatePicker(getActivity());
		// Hides the calendar view part of the picker.
		mDatePicker.setCalendarViewShown(false);
		
		if (mCurrentValue == null) {
			mCurrentValue = Calendar.getInstance().getTime();
		}
		
        mCalendar.setTime(mCurrentValue);
        
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as are the months used by DatePicker.init and
        // onDateChanged, so no adjustment is needed in either direction.
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
	            // Setting only year, month and day on the shared calendar keeps the time of day
	            // from the earlier setTime.
	            mCalendar.set(year, month, day);
	            pickerDateChanged(mCalendar.getTime());
			}
        });

		// Build the content of the dialog
        LinearLayout dialogContentContainer = new LinearLayout(getActivity());
        dialogContentContainer.setOrientation(LinearLayout.VERTICAL);
        dialogContentContainer.addView(mDatePicker);

        // Add the done button
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        params.gravity = Gravity.CENTER;

        Button doneButton = new Button(getActivity());
        doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDateSelected();
			}
        });
        doneButton.setGravity(Gravity.CENTER_HORIZONTAL);
        doneButton.setLayoutParams(params);
        doneButton.setText(R.string.done_button_text);
        
        // Add the button to the content container
        dialogContentContainer.addView(doneButton);

        return dialogContentContainer;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Verify and save the communication with the parent activity
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity, instead of failing at the first callback.
            mListener = (DateSelectorDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DateSelectorDialogListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        // Remove the reference to the listener
        mListener = null;
    }


    /*- Instance methods ------------------------------------------------------*/

    private void pickerDateChanged(Date date) {
    	// Save the date
    	mCurrentValue = date;
    	// Forwards every change immediately, so the host sees intermediate dates and not just the
    	// final one.
    	mListener.dateDialogDateChanged(date);
    }

    private void pickerDateSelected() {
        // The dialog is dismissed before the listener is notified, and the stored date is still
        // passed after dismissal.
        dismiss();
        mListener.dateDialogDone(mCurrentValue);
    }

    /**
     * Must be implemented by the hosting activity: dateDialogDateChanged fires on each picker
     * change, and dateDialogDone fires when done is pressed.
     */
    public interface DateSelectorDialogListener {
        public void dateDialogDateChanged(Date date);        
        public void dateDialogDone(Date date);
    }

}
