/*
 * Lists every stored swimmer sorted by name, shows a help view only when the list is empty, and
 * opens child screens to add or show a swimmer. The adapter built once in initDataSource is the
 * shared state. onActivityResult adds the swimmer named by an ADD_SWIMMER_SUCCESS result or
 * cascades the delete named by DELETE_SWIMMER_SUCCESS, then resorts and updates the help view.
 * onCreate also loads the LCD typeface into a static field on YesCoachApplication, which the PB
 * detail screen reads, so this screen has to be created before that one draws.
 */
package com.zenranix.yescoach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenranix.yescoachmodel.DaoSession;
import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.Swimmer;
import com.zenranix.yescoachmodel.SwimmerDao;
import com.zenranix.yescoachmodel.ThresholdTest;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import junit.framework.Assert;

public class RootActivity extends Activity {

    /**
     * Request codes for startActivityForResult; ShowPBsActivity also uses ADD_PB_REQUEST when it
     * opens AddPBActivity.
     */
    public final static int ADD_SWIMMER_REQUEST = 1;
    public final static int ADD_PB_REQUEST = 2;
    public final static int ADD_TEST_REQUEST = 3;
    /**
     * onActivityResult ignores the request code and acts only on ADD_SWIMMER_SUCCESS and
     * DELETE_SWIMMER_SUCCESS; SHOW_SWIMMER is used as the request code when a swimmer is opened.
     */
    public final static int ADD_SWIMMER_SUCCESS = 100;
    public final static int ADD_OR_EDIT_SWIMMER_CANCELLED = 101;
    public final static int DELETE_SWIMMER_SUCCESS = 102;
    public final static int SHOW_SWIMMER = 103;

    /**
     * Backs the list view: the swimmers loaded at start, plus later additions, minus deletions.
     * Its count decides whether the help text shows.
     */
    private SwimmerArrayAdapter mDataSourceAdapter;
    private SwimmerDao mSwimmerDao;
    private View mHelpTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);

		// Load the lcd font for use later
		YesCoachApplication.LCDFont = Typeface.createFromAsset(getAssets(), "fonts/lcdfont.ttf");
		// The junit asserts in this class throw AssertionFailedError when they fail, so a null
		// font or view halts onCreate.
		Assert.assertNotNull(YesCoachApplication.LCDFont);

		mHelpTextView = findViewById(R.id.helpTextView);
		Assert.assertNotNull(mHelpTextView);
		
		// Must run before setAdapter below, since it creates mDataSourceAdapter; it also calls
		// updateHelp, so mHelpTextView has to be found first.
		initDataSource();
		
		final ListView listview = (ListView) findViewById(R.id.listview);
		Assert.assertNotNull(listview);
		listview.setAdapter(mDataSourceAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the name order applied by sortSwimmers.
				Swimmer selectedSwimmer = (Swimmer) listview.getAdapter().getItem(position);		
				showSwimmer(selectedSwimmer);
			}
		});
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws rows on return from another screen, so changes made there to the listed Swimmer
		// objects show without a reload.
		mDataSourceAdapter.notifyDataSetChanged();
		updateHelp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.root_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_add:
			Intent addSwimmerIntent = new Intent(this, AddSwimmerActivity.class);
			// Make sure the edit flag is false
			addSwimmerIntent.putExtra("edit", false);
			startActivityForResult(addSwimmerIntent, ADD_SWIMMER_REQUEST);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == ADD_SWIMMER_SUCCESS) {
			// Each data access in this class calls DataEngine.getInstance(this) before
			// DataEngine.getSession().
			DataEngine.getInstance(this);
			SwimmerDao swimmerDao = DataEngine.getSession().getSwimmerDao();

			// Load the new swimmer
			Long swimmerId = data.getLongExtra("swimmerId", -1);
			QueryBuilder<Swimmer> qb = swimmerDao.queryBuilder();
			qb.where(SwimmerDao.Properties.Id.eq(swimmerId));
			
			List<Swimmer> queryResult = qb.list();
			Swimmer newSwimmer = queryResult.get(0);

			// Add the new swimmer and refresh the list
			mDataSourceAdapter.add(newSwimmer);
			mDataSourceAdapter.notifyDataSetChanged();
		}

		if (resultCode == DELETE_SWIMMER_SUCCESS) {
			// Load the selected swimmer
			Long swimmerId = data.getLongExtra("swimmerId", -1);
			Swimmer deletedSwimmer = cascadeDeleteSwimmer(swimmerId);

			// Remove the deleted swimmer and refresh the list
			mDataSourceAdapter.remove(deletedSwimmer);
			mDataSourceAdapter.notifyDataSetChanged();
			deletedSwimmer.delete();
		}
		
		// We may have changed the list so resort and redraw it
		sortSwimmers();
		updateHelp();
	}

	/**
	 * Loads the swimmer by id and deletes its PersonalBest and ThresholdTest rows, each list in
	 * one transaction, but not the swimmer row; the caller deletes that after removing it from the
	 * adapter.
	 */
	private Swimmer cascadeDeleteSwimmer(Long swimmerId) {
		DataEngine.getInstance(this);
		DaoSession session = DataEngine.getSession();
		SwimmerDao swimmerDao = session.getSwimmerDao();
		QueryBuilder<Swimmer> qb = swimmerDao.queryBuilder();
		qb.where(SwimmerDao.Properties.Id.eq(swimmerId));
		List<Swimmer> queryResult = qb.list();
		Swimmer deletedSwimmer = queryResult.get(0);

		// Clear the child references so we have a reference to the complete lists of children
		deletedSwimmer.resetPBs();
		deletedSwimmer.resetTests();
		
		List<PersonalBest> pbList = deletedSwimmer.getPBs();
		List<ThresholdTest> testList = deletedSwimmer.getTests();
		
		// Now delete the complete lists of children
		session.getPersonalBestDao().deleteInTx(pbList);
		session.getThresholdTestDao().deleteInTx(testList);
		
		return deletedSwimmer;
	}

    private void initDataSource()
    {
		DataEngine.getInstance(this);
		SwimmerDao swimmerDao = DataEngine.getSession().getSwimmerDao();
		
		QueryBuilder<Swimmer> qb = swimmerDao.queryBuilder();
		ArrayList<Swimmer> list = new ArrayList<Swimmer>();
		// Copies the query result into a new ArrayList, which the adapter then adds to and removes
		// from.
		list.addAll(qb.list());
		
		mDataSourceAdapter = new SwimmerArrayAdapter(this, list);
		Assert.assertNotNull("Swimmers data source not initialized", mDataSourceAdapter );
		
		sortSwimmers();
		updateHelp();
	}

	private void sortSwimmers() {
		Assert.assertNotNull("Swimmers data source not initialized", mDataSourceAdapter );

		mDataSourceAdapter.sort(new Comparator<Swimmer>() {
    		@Override
            public int compare(Swimmer swimmer1, Swimmer swimmer2) {
				// String.compareTo orders by character code, so the sort is case sensitive: "Zoe"
				// comes before "adam".
				int retVal = swimmer1.getName().compareTo(swimmer2.getName());
				return retVal;
            }
    	});
	}
	
	private void showSwimmer(Swimmer selectedSwimmer)
	{
		Assert.assertNotNull("Selected swimmer is null",  selectedSwimmer);
		
		Long swimmerId = selectedSwimmer.getId();
        Intent showSwimmerIntent = new Intent(this, ShowSwimmerActivity.class);
        showSwimmerIntent.putExtra("swimmerId", swimmerId);
        startActivityForResult(showSwimmerIntent, SHOW_SWIMMER);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden help view takes no layout space.
	 */
	private void updateHelp() {
		int swimmerCount = mDataSourceAdapter.getCount();
		
		if (swimmerCount == 0) {
			mHelpTextView.setVisibility(View.VISIBLE);
		}
		else {
			mHelpTextView.setVisibility(View.GONE);
		}		
	}

}
