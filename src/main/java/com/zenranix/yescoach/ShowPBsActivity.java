/*
 * Lists one swimmer's PersonalBests that are not marked superceded, ordered by distance then date,
 * with the swimmer's name, photo and a count line. Tapping a row opens ShowPBDetailActivity, and
 * the add action opens AddPBActivity with the swimmer id. onActivityResult keeps the adapter in
 * step with those screens. An added PB replaces the one it superceded and the list is resorted; a
 * confirmed delete from the detail screen is applied here to the swimmer's list, the adapter and
 * the database. Back returns RESULT_OK with the swimmer id.
 */
package com.zenranix.yescoach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.PersonalBestDao;
import com.zenranix.yescoachmodel.Swimmer;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShowPBsActivity extends Activity {
	/**
	 * onActivityResult changes things only on the two SUCCESS codes; ShowPBDetailActivity sets the
	 * two DELETE codes.
	 */
	public final static int ADD_PB_CANCELLED = 1001;
	public final static int ADD_PB_SUCCESS = 1000;
	public final static int DELETE_PB_SUCCESS = 1002;
	public final static int DELETE_PB_CANCELLED = 1003;
	
	private PBArrayAdapter mDataSourceAdapter;
	/**
	 * -1 when the intent lacks "swimmerId", which the final assertion in onCreate rejects.
	 */
	private Long mSelectedSwimmerId;
	private TextView mSwimmerNameTextView;
	private TextView mPBCountTextView;
	private ImageView mSwimmerPhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pbs);

		getActionBar().setDisplayHomeAsUpEnabled(false);

		if (savedInstanceState != null)
		{
			mSelectedSwimmerId = savedInstanceState.getLong("swimmerId");
		}
		else
		{
			mSelectedSwimmerId = getIntent().getLongExtra("swimmerId", -1L);
		}
		
		// Builds the adapter that the count line and the list view below depend on.
		initDataSource();

		mSwimmerNameTextView = (TextView) findViewById(R.id.swimmerNameTextView);
		mPBCountTextView = (TextView) findViewById(R.id.pbCountTextView);
		mSwimmerPhotoView = (ImageView) findViewById(R.id.swimmerPhoto);

		Assert.assertNotNull(mPBCountTextView);
		Assert.assertNotNull(mSwimmerNameTextView);
		Assert.assertNotNull(mSwimmerPhotoView);
		
    	Integer count = mDataSourceAdapter.getCount();
		String tmpStr = String.format("%d Personal Best", count); 
		// Adds the plural s except for exactly one: 0 gives "0 Personal Bests", 1 gives "1
		// Personal Best".
		tmpStr += count == 1 ? "" : "s";
		mPBCountTextView.setText(tmpStr);

		// Set the swimmer name and photo
		mSwimmerNameTextView.setText(getIntent().getStringExtra("swimmerName"));
		Swimmer swimmer = DataEngine.getSwimmerWithId(mSelectedSwimmerId);
		// When no swimmer has this id, the photo view keeps whatever the layout gives it.
		if (swimmer != null) {
				Bitmap unscaledBitmap = Swimmer.bitmapFromBytes(swimmer.getPhoto());
				mSwimmerPhotoView.setImageBitmap(unscaledBitmap);
		}
		
		final StickyListHeadersListView listview = (StickyListHeadersListView) findViewById(R.id.listview);
		listview.setAdapter(mDataSourceAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PersonalBest selectedPB = (PersonalBest) listview.getAdapter().getItem(position);		
				showPB(selectedPB);
			}
		});

		// Runs after the views are filled, so a -1 id has already loaded an empty list before this
		// fails.
		Assert.assertFalse(mSelectedSwimmerId == -1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refresh in case things have changed
		if (mDataSourceAdapter != null) {
			mDataSourceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_pbs, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean rval = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
            // Returns true like the add action; unmatched items fall through to the superclass.
            NavUtils.navigateUpTo(this, new Intent(this, RootActivity.class));
            break;
		case R.id.action_add:
			Intent addPBIntent = new Intent(this, AddPBActivity.class);
			addPBIntent.putExtra("swimmerId", mSelectedSwimmerId);
			// Shares RootActivity's request code; onActivityResult here routes only on the result
			// code.
			startActivityForResult(addPBIntent, RootActivity.ADD_PB_REQUEST);
			break;
		default:
			rval = super.onOptionsItemSelected(item);
			break;
		}

		return rval;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("swimmerId", mSelectedSwimmerId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			mSelectedSwimmerId = savedInstanceState.getLong("swimmerId");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == ADD_PB_SUCCESS) {
			Long pbId = data.getLongExtra("pbId", -1);
			// Stays -1 when the new PB replaced nothing. Both values are boxed Longs, so != -1
			// below unboxes and compares the numbers.
			Long supercededPBId = data.getLongExtra("supercededId", -1);
			
			PersonalBest newPB = DataEngine.getPBWithId(pbId);
			Assert.assertNotNull(newPB);
			
			// If we just added a new PB we need to remove the one it superceded
			// (the new PB may not supercede anything).
			if (supercededPBId != -1) {
				PersonalBest supercededPB = DataEngine.getPBWithId(supercededPBId);
				if (supercededPB != null) {
					// Dropped from the adapter only; its row is not deleted here.
					mDataSourceAdapter.remove(supercededPB);
				}
			}

			mDataSourceAdapter.add(newPB);
			
			// Keep the list ordered by distance, then date
			mDataSourceAdapter.sort(new Comparator<PersonalBest>() {
	    		@Override
	            public int compare(PersonalBest personalBest1, PersonalBest personalBest2) {
					int retVal = personalBest1.getDistance().compareTo(personalBest2.getDistance());

					if (retVal == 0) {
						retVal = personalBest1.getDate().compareTo(personalBest2.getDate());
					}
					
					return retVal;
	            }
	    	});
		}

		if (resultCode == DELETE_PB_SUCCESS) {
			Long pbId = data.getLongExtra("pbId", -1);

			PersonalBest pbToDelete = DataEngine.getPBWithId(pbId);
			Assert.assertNotNull(pbToDelete);

			// The PB leaves the owner's cached PB list and the owner is updated; only then are the
			// adapter entry and the row removed.
			Swimmer owner = pbToDelete.getSwimmer();
			owner.getPBs().remove(pbToDelete);
			owner.update();
			mDataSourceAdapter.remove(pbToDelete);
			pbToDelete.delete();
		}
		
				
    	// Recomputed after every result, including cancels, with the same plural rule as onCreate.
    	Integer count = mDataSourceAdapter.getCount();
		String tmpStr = String.format("%d Personal Best", count); 
		tmpStr += count == 1 ? "" : "s";
		mPBCountTextView.setText(tmpStr);

		if (mDataSourceAdapter != null) {
			mDataSourceAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		setExitResult();
		super.onBackPressed();
	}

	private void setExitResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("swimmerId", mSelectedSwimmerId);
		// Back hands RESULT_OK and the swimmer id to the screen that opened this one.
		setResult(RESULT_OK, resultIntent);
	}

	private void initDataSource()
    {
		DataEngine.getInstance(this);
		PersonalBestDao pbDao = DataEngine.getSession().getPersonalBestDao();

		QueryBuilder<PersonalBest> qb = pbDao.queryBuilder();
		qb.where(PersonalBestDao.Properties.SwimmerId.eq(mSelectedSwimmerId));
		// Rows flagged superceded stay hidden, so a replaced PB does not reappear on a reload.
		qb.where(PersonalBestDao.Properties.Superceded.notEq(true));
		qb.orderAsc(PersonalBestDao.Properties.Distance);
		qb.orderAsc(PersonalBestDao.Properties.Date);

		List<PersonalBest> queryResult = qb.list();

		mDataSourceAdapter = new PBArrayAdapter(this, queryResult);

		Assert.assertNotNull("PBs data source not initialized", mDataSourceAdapter );
	}

	private void showPB(PersonalBest pb) {
        Intent showPBDetailIntent = new Intent(this, ShowPBDetailActivity.class);
        showPBDetailIntent.putExtra("pbId", pb.getId());
        // Request code 0; the detail screen's result is routed by result code in onActivityResult.
        startActivityForResult(showPBDetailIntent, 0);
	}
}
