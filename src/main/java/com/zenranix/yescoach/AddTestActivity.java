package com.zenranix.yescoach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenranix.yescoachmodel.Stroke;
import com.zenranix.yescoachmodel.ThresholdTest;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

/**
 * Records a threshold test for the swimmer in extra swimmerId. Returns
 * ShowTestsActivity.ADD_TEST_SUCCESS with extra testId, or ADD_TEST_CANCELLED on back.
 */
public class AddTestActivity extends FragmentActivity implements TimeSelectorDialogFragment.TimeSelectorDialogListener,
		DateSelectorDialogFragment.DateSelectorDialogListener, IntegerSelectorDialogFragment.IntegerSelectorDialogListener {

	/** Digits offered for the distance in metres */
	private static final int DISTANCE_DIGITS = 4;

	private Long mSelectedSwimmerId;
	private List<Stroke> mStrokes;
	private int mDuration = 0;
	private int mDistance = 0;
	private Date mDate = Calendar.getInstance().getTime();

	private Spinner mStrokeSpinner;
	private TextView mDurationText;
	private TextView mDistanceText;
	private TextView mDateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_test);

		mSelectedSwimmerId = getIntent().getLongExtra("swimmerId", -1L);
		Assert.assertFalse(mSelectedSwimmerId == -1);
		DataEngine.getInstance(this);

		mStrokeSpinner = (Spinner) findViewById(R.id.strokeNameText);
		mDurationText = (TextView) findViewById(R.id.timeText);
		mDistanceText = (TextView) findViewById(R.id.distanceText);
		mDateText = (TextView) findViewById(R.id.dateText);

		Assert.assertNotNull(mStrokeSpinner);
		Assert.assertNotNull(mDurationText);
		Assert.assertNotNull(mDistanceText);
		Assert.assertNotNull(mDateText);

		mStrokes = DataEngine.getStrokeList();
		mStrokeSpinner.setAdapter(AddPBActivity.strokeNameAdapter(this, mStrokes));

		mDurationText.setTypeface(YesCoachApplication.LCDFont);
		mDurationText.setText(DataEngine.getFormattedTargetTimeString((float) mDuration));
		mDistanceText.setText(String.format("%d m", mDistance));
		mDateText.setText(DateFormat.getDateInstance().format(mDate));

		mDurationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeSelectorDialogFragment.newInstance("Duration", (float) mDuration, false, true)
						.show(getSupportFragmentManager(), "duration");
			}
		});
		mDistanceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegerSelectorDialogFragment.newInstance(DISTANCE_DIGITS, mDistance, "Distance (m)")
						.show(getSupportFragmentManager(), "distance");
			}
		});
		mDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateSelectorDialogFragment.newInstance("Date", mDate).show(getSupportFragmentManager(), "date");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_test, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			saveTest();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(ShowTestsActivity.ADD_TEST_CANCELLED);
		super.onBackPressed();
	}

	@Override
	public void timeDialogDone(float seconds, String formatted) {
		mDuration = (int) seconds;
		mDurationText.setText(formatted);
	}

	@Override
	public void integerDialogDone(int value) {
		mDistance = value;
		mDistanceText.setText(String.format("%d m", mDistance));
	}

	@Override
	public void dateDialogDateChanged(Date date) {
		// Only the final date is kept
	}

	@Override
	public void dateDialogDone(Date date) {
		mDate = date;
		mDateText.setText(DateFormat.getDateInstance().format(mDate));
	}

	private void saveTest() {
		if (mDuration == 0 || mDistance == 0) {
			Toast.makeText(this, "Please set the duration and the distance", Toast.LENGTH_SHORT).show();
			return;
		}

		Stroke stroke = mStrokes.get(mStrokeSpinner.getSelectedItemPosition());
		ThresholdTest test = new ThresholdTest(null, mDistance, mDate, mDuration, stroke.getId(), mSelectedSwimmerId);
		DataEngine.getSession().getThresholdTestDao().insert(test);

		Intent resultIntent = new Intent();
		resultIntent.putExtra("testId", test.getId());
		setResult(ShowTestsActivity.ADD_TEST_SUCCESS, resultIntent);
		finish();
	}
}
