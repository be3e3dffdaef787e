package com.zenranix.yescoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenranix.yescoachmodel.Swimmer;

import java.text.DateFormat;

import junit.framework.Assert;

/**
 * Shows one swimmer with the counts of their PBs and threshold tests, which open those lists. A
 * delete is only requested: this screen returns RootActivity.DELETE_SWIMMER_SUCCESS with the id,
 * and the root screen deletes the swimmer and its children.
 */
public class ShowSwimmerActivity extends Activity {

	private Long mSelectedSwimmerId;
	private Swimmer mSwimmer;
	private TextView mSwimmerNameTextView;
	private TextView mDobTextView;
	private TextView mPBCountTextView;
	private TextView mTestCountTextView;
	private ImageView mSwimmerPhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_swimmer);

		mSelectedSwimmerId = getIntent().getLongExtra("swimmerId", -1L);
		Assert.assertFalse(mSelectedSwimmerId == -1);
		DataEngine.getInstance(this);
		mSwimmer = DataEngine.getSwimmerWithId(mSelectedSwimmerId);

		mSwimmerNameTextView = (TextView) findViewById(R.id.swimmerNameTextView);
		mDobTextView = (TextView) findViewById(R.id.dateTextView);
		mPBCountTextView = (TextView) findViewById(R.id.PBCountTextView);
		mTestCountTextView = (TextView) findViewById(R.id.thresholdCountTextView);
		mSwimmerPhotoView = (ImageView) findViewById(R.id.swimmerPhoto);

		Assert.assertNotNull(mSwimmerNameTextView);
		Assert.assertNotNull(mDobTextView);
		Assert.assertNotNull(mPBCountTextView);
		Assert.assertNotNull(mTestCountTextView);
		Assert.assertNotNull(mSwimmerPhotoView);

		mPBCountTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(ShowPBsActivity.class);
			}
		});
		mTestCountTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(ShowTestsActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PBs and tests may have been added or deleted while another screen was in front
		mSwimmer.resetPBs();
		mSwimmer.resetTests();
		showSwimmer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.show_swimmer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit:
			Intent editIntent = new Intent(this, AddSwimmerActivity.class);
			editIntent.putExtra("edit", true);
			editIntent.putExtra("swimmerId", mSelectedSwimmerId);
			startActivityForResult(editIntent, RootActivity.ADD_SWIMMER_REQUEST);
			return true;
		case R.id.action_delete:
			showDeleteDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showSwimmer() {
		mSwimmerNameTextView.setText(mSwimmer.getName());
		mDobTextView.setText(mSwimmer.getDob() == null ? "" : DateFormat.getDateInstance().format(mSwimmer.getDob()));
		mSwimmerPhotoView.setImageBitmap(Swimmer.bitmapFromBytes(mSwimmer.getPhoto()));

		int pbCount = mSwimmer.getPBs().size();
		mPBCountTextView.setText(String.format("%d Personal Best", pbCount) + (pbCount == 1 ? "" : "s"));
		int testCount = mSwimmer.getTests().size();
		mTestCountTextView.setText(String.format("%d Threshold Test", testCount) + (testCount == 1 ? "" : "s"));
	}

	private void showList(Class<?> listActivity) {
		Intent listIntent = new Intent(this, listActivity);
		listIntent.putExtra("swimmerId", mSelectedSwimmerId);
		listIntent.putExtra("swimmerName", mSwimmer.getName());
		startActivity(listIntent);
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.cascadeDeleteSwimmerWarning);
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("swimmerId", mSelectedSwimmerId);
				setResult(RootActivity.DELETE_SWIMMER_SUCCESS, resultIntent);
				finish();
			}
		});
		builder.setNegativeButton("No", null);
		builder.create().show();
	}
}
