/*
 * Loads one PersonalBest by id and shows its swimmer, event, date, time and speed, plus four
 * target times for the same distance derived from that speed. The id comes from the saved state
 * when there is one, else from the launching intent's "pbId" extra, and onSaveInstanceState stores
 * it again. The Delete menu item opens a confirmation dialog whose Yes button leads to
 * deleteCurrentPB; Back instead returns DELETE_PB_CANCELLED. Both results carry the id.
 */
package com.zenranix.yescoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.PersonalBestDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.util.List;

import junit.framework.Assert;

/**
 * Shows one PB and the target times derived from its speed. A delete is only requested: this
 * screen returns ShowPBsActivity.DELETE_PB_SUCCESS with the id, and the list screen deletes the
 * record.
 */
public class ShowPBDetailActivity extends Activity {
	private TextView mSwimmerNameTextView;
	private TextView mPBDetailTextView;
	private TextView mDateTextView;
	private TextView mTimeTextView;
	private TextView mVelocityTextView;
	private TextView mThreshold80TextView;
	private TextView mThreshold85TextView;
	private TextView mvo2Max85TextView;
	private TextView mvo2Max90TextView;
	/**
	 * -1 when the intent has no "pbId" extra; null after deleteCurrentPB.
	 */
	private Long mSelectedPBId;
	/**
	 * Set by initDataSource only when a row matches; every display line in onCreate dereferences
	 * it.
	 */
	private PersonalBest mSelectedPB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pbdetail);

		getActionBar().setDisplayHomeAsUpEnabled(false);

		// A recreated screen takes the id from its saved state rather than from the intent.
		if (savedInstanceState != null)
		{
			mSelectedPBId = savedInstanceState.getLong("pbId");
		}
		else
		{
			mSelectedPBId = getIntent().getLongExtra("pbId", -1L);
		}
		
		// Runs before the views are bound. With an id of -1 the query finds nothing, so
		// initDataSource's assertion fails before the mSelectedPBId check further down.
		initDataSource();

		mSwimmerNameTextView = (TextView) findViewById(R.id.swimmerNameTextView);
		mPBDetailTextView = (TextView) findViewById(R.id.pbDetailTextView);
		mDateTextView = (TextView) findViewById(R.id.dateTextView);
		mTimeTextView = (TextView) findViewById(R.id.timeTextView);
		mVelocityTextView = (TextView) findViewById(R.id.velocityTextView);
		mThreshold80TextView = (TextView) findViewById(R.id.threshold80TextView);
		mThreshold85TextView = (TextView) findViewById(R.id.threshold85TextView);
		mvo2Max85TextView = (TextView) findViewById(R.id.vo2Max85TextView);
		mvo2Max90TextView = (TextView) findViewById(R.id.vo2Max90TextView);

		// LCDFont is a static set in RootActivity.onCreate; only the four target times use it.
		mThreshold80TextView.setTypeface(YesCoachApplication.LCDFont);
		mThreshold85TextView.setTypeface(YesCoachApplication.LCDFont);
		mvo2Max85TextView.setTypeface(YesCoachApplication.LCDFont);
		mvo2Max90TextView.setTypeface(YesCoachApplication.LCDFont);

		Assert.assertFalse(mSelectedPBId == -1);

		Assert.assertNotNull(mSwimmerNameTextView);
		Assert.assertNotNull(mPBDetailTextView);
		Assert.assertNotNull(mDateTextView);
		Assert.assertNotNull(mTimeTextView);
		Assert.assertNotNull(mVelocityTextView);
		Assert.assertNotNull(mThreshold80TextView);
		Assert.assertNotNull(mThreshold85TextView);
		Assert.assertNotNull(mvo2Max85TextView);
		Assert.assertNotNull(mvo2Max90TextView);
		
		mSwimmerNameTextView.setText(mSelectedPB.getSwimmer().getName());

		// Example: a 100 m PB in a stroke named Free shows "100 m Free".
		String tmpStr = String.format("%d m %s", mSelectedPB.getDistance(), mSelectedPB.getStroke().getName());
		mPBDetailTextView.setText(tmpStr);
		// getDateInstance() formats with the default style and the device locale.
		DateFormat dateFormatter = DateFormat.getDateInstance();
		tmpStr = dateFormatter.format(mSelectedPB.getDate());
		mDateTextView.setText(tmpStr);
		mTimeTextView.setText(DataEngine.getFormattedTargetTimeString(mSelectedPB.getTime()));

		// Distance is widened to float so the division below is floating point rather than
		// integer.
		float d = mSelectedPB.getDistance().intValue();
		// Speed is distance over stored time: with d = 100 and time 60, v ≈ 1.67, shown as "1.67
		// m/s". A zero time gives infinity under float division.
		float v = d / mSelectedPB.getTime();
		tmpStr = String.format("%.2f m/s", v);
		mVelocityTextView.setText(tmpStr);
		
		// d / (f × v) equals time / f, so each target is the PB time stretched by the fraction.
		// For time 60: 80% gives 75, 85% about 70.6, and 90% about 66.7.
		float timeSecs = d / (0.8f * v);
		String timeStr = DataEngine.getFormattedTargetTimeString(timeSecs);
		mThreshold80TextView.setText(timeStr);

		timeStr = DataEngine.getFormattedTargetTimeString(d / (0.85f * v));
		mThreshold85TextView.setText(timeStr);

		timeStr = DataEngine.getFormattedTargetTimeString(d / (0.85f * v));
		mvo2Max85TextView.setText(timeStr);

		timeStr = DataEngine.getFormattedTargetTimeString(d / (0.9f * v));
		mvo2Max90TextView.setText(timeStr);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_pbdetail, menu);
		// Returning true makes the menu inflated from show_pbdetail show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_delete:
			// Nothing is deleted here; only the dialog's Yes button calls deleteCurrentPB.
			showDeleteDialog();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a primitive long under "pbId", the key that onCreate and
		// onRestoreInstanceState read.
		outState.putLong("pbId", mSelectedPBId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already read this key from the same bundle, so this sets the same value
		// again.
		if (savedInstanceState != null)
		{
			mSelectedPBId = savedInstanceState.getLong("pbId");
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("pbId", mSelectedPBId);
		// The list screen takes no action on this code.
		setResult(ShowPBsActivity.DELETE_PB_CANCELLED, resultIntent);
		super.onBackPressed();
	}

	private void initDataSource()
    {
		// Unlike the list screens, this fetches the session without calling DataEngine.getInstance
		// first; the screens that launch it have made that call.
		PersonalBestDao pbDao = DataEngine.getSession().getPersonalBestDao();

		QueryBuilder<PersonalBest> qb = pbDao.queryBuilder();
		qb.where(PersonalBestDao.Properties.Id.eq(mSelectedPBId));

		List<PersonalBest> result = qb.list();

		// An id with no row leaves mSelectedPB null, and the assertion below fails with its
		// message.
		if (result.size() > 0) {
			mSelectedPB = result.get(0);
		}

		Assert.assertNotNull("PB with specified id not found", mSelectedPB);
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this PB?");
        // Back dismisses the dialog just as No does, and the PB stays.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new OkOnClickListener());
        builder.setNegativeButton("No", new CancelOnClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	

	private final class CancelOnClickListener implements
	DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only logs; the dialog dismisses itself after a button press, and the screen stays
			// open.
			System.out.println("Cancel selected, returning to activity");
		}
	}

	private final class OkOnClickListener implements
	DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteCurrentPB();
		}
	}

	
	/**
	 * The id is put into the result before the fields are cleared and the screen closes.
	 */
	private void deleteCurrentPB() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("pbId", mSelectedPBId);
		// finish() delivers this result to ShowPBsActivity.onActivityResult, which removes the PB
		// from its swimmer and deletes the row.
		setResult(ShowPBsActivity.DELETE_PB_SUCCESS, resultIntent);
		mSelectedPBId = null;
		mSelectedPB = null;
		finish();
	}

}
