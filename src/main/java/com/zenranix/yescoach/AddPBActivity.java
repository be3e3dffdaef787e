package com.zenranix.yescoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.PersonalBestDao;
import com.zenranix.yescoachmodel.Stroke;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

/**
 * Records a new PB for the swimmer in extra swimmerId. The PB it replaces, if any, is marked
 * superceded. Returns ShowPBsActivity.ADD_PB_SUCCESS with extras pbId and supercededId (-1 when
 * nothing was superceded), or ADD_PB_CANCELLED on back.
 */
public class AddPBActivity extends FragmentActivity implements TimeSelectorDialogFragment.TimeSelectorDialogListener,
		DateSelectorDialogFragment.DateSelectorDialogListener {

	private Long mSelectedSwimmerId;
	private List<Stroke> mStrokes;
	private float mTime = 0;
	private Date mDate = Calendar.getInstance().getTime();

	private Spinner mStrokeSpinner;
	private Spinner mDistanceSpinner;
	private TextView mTimeText;
	private TextView mDateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pb);

		mSelectedSwimmerId = getIntent().getLongExtra("swimmerId", -1L);
		Assert.assertFalse(mSelectedSwimmerId == -1);
		DataEngine.getInstance(this);

		mStrokeSpinner = (Spinner) findViewById(R.id.strokeNameText);
		mDistanceSpinner = (Spinner) findViewById(R.id.distanceText);
		mTimeText = (TextView) findViewById(R.id.timeText);
		mDateText = (TextView) findViewById(R.id.dateText);

		Assert.assertNotNull(mStrokeSpinner);
		Assert.assertNotNull(mDistanceSpinner);
		Assert.assertNotNull(mTimeText);
		Assert.assertNotNull(mDateText);

		mStrokes = DataEngine.getStrokeList();
		mStrokeSpinner.setAdapter(strokeNameAdapter(this, mStrokes));
		mDistanceSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				DataEngine.fixedDistanceLookup()));

		mTimeText.setTypeface(YesCoachApplication.LCDFont);
		mTimeText.setText(DataEngine.getFormattedTargetTimeString(mTime));
		mDateText.setText(DateFormat.getDateInstance().format(mDate));

		mTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeSelectorDialogFragment.newInstance("Time", mTime, true, true).show(getSupportFragmentManager(), "time");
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
		getMenuInflater().inflate(R.menu.add_pb, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			savePB();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(ShowPBsActivity.ADD_PB_CANCELLED);
		super.onBackPressed();
	}

	@Override
	public void timeDialogDone(float seconds, String formatted) {
		mTime = seconds;
		mTimeText.setText(formatted);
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

	/**
	 * Spinner items for the strokes, in the list's order, shown by name.
	 */
	static ArrayAdapter<String> strokeNameAdapter(Context context, List<Stroke> strokes) {
		List<String> names = new ArrayList<String>();
		for (Stroke stroke : strokes) {
			names.add(stroke.getName());
		}
		return new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
	}

	private void savePB() {
		if (mTime == 0) {
			Toast.makeText(this, "Please set the time", Toast.LENGTH_SHORT).show();
			return;
		}

		Stroke stroke = mStrokes.get(mStrokeSpinner.getSelectedItemPosition());
		Integer distance = Integer.valueOf((String) mDistanceSpinner.getSelectedItem());
		PersonalBestDao pbDao = DataEngine.getSession().getPersonalBestDao();

		// The swimmer's current PB for this stroke and distance, if any, is superceded by the new one
		QueryBuilder<PersonalBest> qb = pbDao.queryBuilder();
		qb.where(PersonalBestDao.Properties.SwimmerId.eq(mSelectedSwimmerId));
		qb.where(PersonalBestDao.Properties.StrokeId.eq(stroke.getId()));
		qb.where(PersonalBestDao.Properties.Distance.eq(distance));
		qb.where(PersonalBestDao.Properties.Superceded.notEq(true));
		List<PersonalBest> current = qb.list();

		long supercededId = -1;
		for (PersonalBest oldPB : current) {
			oldPB.setSuperceded(true);
			oldPB.update();
			supercededId = oldPB.getId();
		}

		PersonalBest pb = new PersonalBest(null, mDate, mTime, distance, false, mSelectedSwimmerId, stroke.getId());
		pbDao.insert(pb);

		Intent resultIntent = new Intent();
		resultIntent.putExtra("pbId", pb.getId());
		resultIntent.putExtra("supercededId", supercededId);
		setResult(ShowPBsActivity.ADD_PB_SUCCESS, resultIntent);
		finish();
	}
}
