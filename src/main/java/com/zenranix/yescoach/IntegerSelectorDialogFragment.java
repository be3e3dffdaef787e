/*
 * Shows a dialog in which an integer is chosen digit by digit, with one 0 to 9 picker per decimal
 * place, and reports the result to the hosting activity. newInstance stores the digit count,
 * initial value and title as arguments. onCreate reads them, sizes the picker array and restores
 * any value saved by onSaveInstanceState. onCreateView splits the current value into digits with
 * getDigit, while both the done button and state saving rebuild the number from the pickers with
 * getValue. Picker index 0 holds the units digit, and views are added from the highest index down,
 * so the most significant digit appears leftmost.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class IntegerSelectorDialogFragment extends DialogFragment {
    /**
     * Argument keys shared by newInstance and onCreate; the saved-state key CurrentValue is
     * separate.
     */
    private static final String ARG_numDigits = "numDigits";
    private static final String ARG_initialValue = "initialValue";
    private static final String ARG_title = "title";
    
    private IntegerSelectorDialogListener mListener;

    private int             mNumDigits;
    /**
     * Value shown when the pickers are built and reported on done. It comes from the arguments, or
     * from saved state when the dialog is recreated.
     */
    private int             mCurrentValue;
    /**
     * Indexed by decimal place: element 0 is units, 1 is tens, and so on.
     */
    private NumberPicker    mNumPickers[];
    private String          mTitle;
    
    public static IntegerSelectorDialogFragment newInstance(int numDigits, int initialValue, String title) {
        IntegerSelectorDialogFragment dialog = new IntegerSelectorDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_numDigits, numDigits);
        args.putInt(ARG_initialValue, initialValue);
        args.putString(ARG_title, title);
        dialog.setArguments(args);
        
        return dialog;
    }
    
    
    /*- Fragment overrides ----------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            mNumDigits = getArguments().getInt(ARG_numDigits);
            mCurrentValue = getArguments().getInt(ARG_initialValue);
            // The array is sized here, but its elements stay null until onCreateView creates the
            // pickers.
            mNumPickers = new NumberPicker[mNumDigits];
            mTitle = getArguments().getString(ARG_title);
        }

        // Restore the value saved in onSaveInstanceState()
        if (savedInstanceState != null) {
        	// Overrides the initial argument, so a recreated dialog shows the digits the user had
        	// set.
        	mCurrentValue = savedInstanceState.getInt("CurrentValue");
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
    	LinearLayout digitContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
        digitContainer.setLayoutParams(params);
        
        // Build the digit selector
        for (int i=mNumDigits-1; i>=0; i--) {
        	mNumPickers[i] = new NumberPicker(getActivity());
        	mNumPickers[i].setMaxValue(9);
        	mNumPickers[i].setMinValue(0);
        	mNumPickers[i].setValue(getDigit(mCurrentValue, i));
        	// Blocks focus on the picker's inner views so a digit is changed by scrolling rather
        	// than by typing.
        	mNumPickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        	
        	digitContainer.addView(mNumPickers[i]);
        }
        
        // Build the content of the dialog
        LinearLayout dialogContentContainer = new LinearLayout(getActivity());
        dialogContentContainer.setOrientation(LinearLayout.VERTICAL);
        dialogContentContainer.addView(digitContainer);

        // Add the done button
        Button doneButton = new Button(getActivity());
        doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the pickers afresh, because mCurrentValue is not updated while the user
				// scrolls.
				mCurrentValue = getValue();

				// The listener is null after onDetach, so this check skips the callback in that
				// case.
				if (mListener != null) {
					mListener.integerDialogDone(mCurrentValue);	
				}
				
				dismiss();
			}
        });
        // Centres the done button horizontally within the vertical container.
        params.gravity = Gravity.CENTER_HORIZONTAL;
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
            // naming the activity.
            mListener = (IntegerSelectorDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IntegerSelectorDialogListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        // Remove the reference to the listener
        mListener = null;
    }

    // Save the value currently shown by the pickers so that it is restored
    // when the dialog is recreated.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The key must match the one read back in onCreate.
    	outState.putInt("CurrentValue", getValue());
    	
    }
    
    /*- Instance methods ------------------------------------------------------*/

    private int getDigit(int value, int idx) {
    	// Returns the digit at place idx, counting from the units place at 0, by indexing the
    	// value's decimal string from its end. Places beyond the string's length give 0. Example:
    	// for 407, idx 0 reads 7, idx 2 reads 4 and idx 3 gives 0. Digits above the picker count
    	// are never shown.
    	int digitValue = 0;
    	String valueAsString = Integer.toString(value);
    	
    	if (valueAsString.length() <= idx) {
       		digitValue = 0;
    	} else {
        	digitValue = Character.getNumericValue(valueAsString.charAt(valueAsString.length()-idx-1));	
    	}
    	
		return digitValue;
    }
    

    private int getValue() {
    	// Rebuilds the number by weighting each picker by its place value: pickers at indices 2,
    	// 1, 0 showing 4, 0, 7 give 7*1 + 0*10 + 4*100 = 407.
    	int currentValue = 0;
    	int colMultiplier = 1;
    	
    	for (int i=0; i<mNumDigits; i++) {
    		currentValue += colMultiplier * mNumPickers[i].getValue();
    		colMultiplier *= 10;
    	}
    	
    	return currentValue;
    }
    
    /**
     * Must be implemented by the hosting activity; integerDialogDone receives the assembled value
     * when done is pressed.
     */
    public interface IntegerSelectorDialogListener {
    	public void integerDialogDone(int value);
    }

}
