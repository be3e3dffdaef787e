/*
 * Dialog that lets the user pick a time as minutes, seconds and hundredths on number pickers,
 * showing the current pick in its title and passing the result to the host activity. newInstance
 * packs the settings into an argument Bundle, onCreate reads them back, onCreateDialog keeps the
 * dialog so its title can change, and onCreateView builds the pickers from the initial time.
 * onAttach requires the activity to implement the listener interface. Pressing Done dismisses the
 * dialog and reports the time both as seconds and as text.
 */
package com.zenranix.yescoach;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import junit.framework.Assert;

/**
 * This is a custom time selector dialog.
 * It displays the selected time in the title of the dialog.
 *
 * Call me with the following:
 *
 * TimeSelectorDialogFragment dialog = TimeSelectorDialogFragment.newInstance(title, initialTimeInSecs, showFractions, showSecs);
 * dialog.show(appCompatActivity.getSupportFragmentManager(), TAG);
 *
 * The delegate must support an interface called "timeDialogDone( , )"
 */
public class TimeSelectorDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_title = "title";
    private static final String ARG_initialTime = "initialTime";
    private static final String ARG_showFractions = "showFractions";
    private static final String ARG_showSecs = "showSecs";

    private String mTitle;
    private Boolean mShowFractions;
    private Boolean mShowSecs;
    private Float mInitialTime;
    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private TimeSelectorDialogListener mListener;
    /**
     * Kept from onCreateDialog so that picker changes can retitle the dialog.
     */
    private Dialog mDialog;

    private NumberPicker mFractionPicker;
    private NumberPicker mSecPicker;
    private NumberPicker mMinPicker;

    public interface TimeSelectorDialogListener {
        void timeDialogDone(float seconds, String formatted);
    }

    /**
     * Pads picker values to two digits, so 5 shows as "05".
     */
    public static final NumberPicker.Formatter timeDigitFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format("%02d", value);
        }
    };

    public static TimeSelectorDialogFragment newInstance(String title, Float initialTime, Boolean showFractions, Boolean showSecs) {
        TimeSelectorDialogFragment dialog = new TimeSelectorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_title, title);

        // A null initial time is simply not stored, and Bundle.getFloat then reads it back as 0,
        // so the pickers start at zero.
        if (initialTime != null) {
            args.putFloat(ARG_initialTime, initialTime);
        }
        args.putBoolean(ARG_showFractions, showFractions);
        args.putBoolean(ARG_showSecs, showSecs);

        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_title);
            mShowFractions = getArguments().getBoolean(ARG_showFractions);
            mShowSecs = getArguments().getBoolean(ARG_showSecs);
            mInitialTime = getArguments().getFloat(ARG_initialTime);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(mTitle);
        mDialog = dialog;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this dialog
        View rootView = inflater.inflate(R.layout.time_selector_dialog, container, false);

        mMinPicker = (NumberPicker) rootView.findViewById(R.id.numberPickerMins);
        mSecPicker = (NumberPicker) rootView.findViewById(R.id.numberPickerSecs);
        mFractionPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker100ths);

        Assert.assertNotNull(mMinPicker);
        Assert.assertNotNull(mSecPicker);
        Assert.assertNotNull(mFractionPicker);


        // For times under an hour the first value is 0, so the second step gives whole minutes.
        // For example, 125.5 gives 125.5 / 60 = 2.09, and the minutes picker starts at 2.
        Integer initValue = (int)(mInitialTime / 3600);
        initValue = (int)((mInitialTime - (initValue.intValue() * 60)) / 60);

        mMinPicker.setMaxValue(59);
        mMinPicker.setMinValue(0);
        mMinPicker.setValue(initValue);
        mMinPicker.setFormatter( timeDigitFormatter);

        mMinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                pickerTimeChanged();
            }
        });

        // Show or hide according to show sec parameter
        if (mShowSecs) {
            // The seconds left after the minutes: (125.5 − 120) % 60 = 5.5, truncated to 5.
            initValue = (int) ((mInitialTime - (initValue.intValue() * 60)) % 60);

            mSecPicker.setMaxValue(59);
            mSecPicker.setMinValue(0);
            mSecPicker.setValue(initValue);
            mSecPicker.setFormatter(TimeSelectorDialogFragment.timeDigitFormatter);

            mSecPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    pickerTimeChanged();
                }
            });
        } else {

            // When seconds are hidden, the whole container is removed from the layout instead of
            // leaving an empty gap.
            View secsContainer = rootView.findViewById(R.id.secsContainer);
            secsContainer.setVisibility(View.GONE);
        }

        if (mShowFractions) {
            // Hundredths come from the fractional part: (125.5 − 125) × 100 = 50.
            initValue = (int)((mInitialTime - (float) Math.floor(mInitialTime)) * 100);

            mFractionPicker.setMaxValue(99);
            mFractionPicker.setMinValue(0);
            mFractionPicker.setValue(initValue);
            mFractionPicker.setFormatter( TimeSelectorDialogFragment.timeDigitFormatter );

            mFractionPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    pickerTimeChanged();
                }
            } );

        }else {

            View fractionContainer = rootView.findViewById(R.id.fractionContainer);
            fractionContainer.setVisibility(View.GONE);
        }

        Button doneButton = (Button) rootView.findViewById(R.id.doneButton);

        // Fails at once if the layout has no done button.
        Assert.assertNotNull(doneButton);

        doneButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerTimeSelected();
            }
        });

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails unless the activity implements the listener, so the mismatch shows up
            // when the dialog attaches rather than when Done is pressed.
            mListener = (TimeSelectorDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TimeSelectorDialogListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        mListener = null;
    }


    /**
     * Builds the text shown in the title and passed to the listener. For example, 2, 5 and 50 give
     * "02:05.50", or "02:05" without fractions.
     */
    private String currentTimeValueAsString() {
        Integer mins = mMinPicker.getValue();
        Integer secs = mSecPicker.getValue();

        String s;
        if (mShowFractions) {
            Integer fractions = mFractionPicker.getValue();
            s = String.format("%02d:%02d.%02d", mins, secs, fractions);
        } else {
            s = String.format("%02d:%02d", mins, secs);
        }

        return s;
    }


    /**
     * Hundredths are counted only when they are shown. For example, 2 min, 5 s and 50 hundredths
     * give 5 + 120 + 0.50 = 125.5.
     */
    private float currentTimeValueInSecs() {
        Integer mins = mMinPicker.getValue();
        Integer secs = mSecPicker.getValue();
        float fractions = 0;

        if(mShowFractions) {
            fractions = mFractionPicker.getValue() / 100f;
        }

        return secs.intValue() + (mins.intValue() * 60) + fractions;
    }


    private void pickerTimeChanged() {

        // For example, a title of "Target" becomes "Target : 02:05.50".
        mDialog.setTitle(mTitle + " : " + currentTimeValueAsString() );
    }


    private void pickerTimeSelected() {
        dismiss();
        // Both values are read from the pickers at the moment Done is pressed, so the number and
        // the text describe the same pick.
        mListener.timeDialogDone( currentTimeValueInSecs(), currentTimeValueAsString() );
    }
}
