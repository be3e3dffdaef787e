package com.zenranix.yescoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenranix.yescoachmodel.ThresholdTest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows one threshold test and the target times worked out from its velocity. A delete is only
 * requested: this screen returns ShowTestsActivity.DELETE_TEST_SUCCESS with the id, and the list
 * screen deletes the record.
 */
public class ShowTestDetailActivity extends Activity {

	/** The distances that ThresholdLookupTable holds, in metres */
	private static final int[] TARGET_DISTANCES = new int[] { 50, 100, 200, 400 };

	private Long mSelectedTestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_test_detail);

		mSelectedTestId = getIntent().getLongExtra("testId", -1L);
		Assert.assertFalse(mSelectedTestId == -1);
		DataEngine.getInstance(this);
		ThresholdTest test = DataEngine.getThresholdTestWithId(mSelectedTestId);

		TextView swimmerNameTextView = (TextView) findViewById(R.id.swimmerNameTextView);
		TextView testDetailTextView = (TextView) findViewById(R.id.testDetailTextView);
		TextView distanceTextView = (TextView) findViewById(R.id.distanceTextView);
		TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
		TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
		TextView velocityTextView = (TextView) findViewById(R.id.velocityTextView);

		swimmerNameTextView.setText(test.getSwimmer().getName());
		testDetailTextView.setText(test.getStroke().getName());
		distanceTextView.setText(String.format("%.0f m", test.getDistance()));
		timeTextView.setText(DataEngine.getFormattedTargetTimeString((float) test.getDuration()));
		dateTextView.setText(DateFormat.getDateInstance().format(test.getDate()));

		float velocity = test.getDistance() / test.getDuration();
		velocityTextView.setText(String.format("%.2f m/s", velocity));

		List<TargetTime> targets = new ArrayList<TargetTime>();
		for (int distance : TARGET_DISTANCES) {
			targets.add(new TargetTime(distance, velocity));
		}
		StickyListHeadersListView targetTimeListView = (StickyListHeadersListView) findViewById(R.id.targetTimeListView);
		targetTimeListView.setAdapter(new ThresholdDetailArrayAdaptor(this, targets));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.show_test_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete) {
			showDeleteDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(ShowTestsActivity.DELETE_TEST_CANCELLED);
		super.onBackPressed();
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this test?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("testId", mSelectedTestId);
				setResult(ShowTestsActivity.DELETE_TEST_SUCCESS, resultIntent);
				finish();
			}
		});
		builder.setNegativeButton("No", null);
		builder.create().show();
	}
}
