/*
 * Holds one greenDAO session for the app's SQLite database and offers static helpers over it. The
 * first getInstance call, which must pass a non-null Context, opens the writable database named
 * yescoach-db and keeps the session and a shared seconds formatter in static fields. The query and
 * formatting helpers read those fields, so they assume that call has already happened. Lookup
 * helpers fetch strokes, personal bests, threshold tests and swimmers through query builders, and
 * populateStrokeLookup seeds the stroke table with five standard names. Two formatters turn a
 * seconds count into clock strings for display.
 */
package com.zenranix.yescoach;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenranix.yescoachmodel.DaoMaster;
import com.zenranix.yescoachmodel.DaoSession;
import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.PersonalBestDao;
import com.zenranix.yescoachmodel.Stroke;
import com.zenranix.yescoachmodel.StrokeDao;
import com.zenranix.yescoachmodel.Swimmer;
import com.zenranix.yescoachmodel.SwimmerDao;
import com.zenranix.yescoachmodel.ThresholdTest;
import com.zenranix.yescoachmodel.ThresholdTestDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public final class DataEngine {

	/**
	 * Written only inside the synchronized block; volatile so that a thread seeing it non-null in
	 * the unlocked check also sees a fully constructed instance.
	 */
	private static volatile DataEngine		singleton = null;
	
	static private SQLiteDatabase			db;
	/**
	 * Created in setupDatabase and read directly by the static helpers; it stays null until the
	 * first getInstance call that supplies a Context.
	 */
	static private DaoSession				daoSession;
	/**
	 * Shared by both time formatters; the pattern pads to two integer digits and always prints two
	 * decimals, so 5.5 becomes 05.50.
	 */
	static private NumberFormat 			targetTimeFormatter;
	
		
	// private constructor to work with singleton
	private DataEngine(Context context) {
        setupDatabase(context); 
        targetTimeFormatter = new DecimalFormat("00.00");       
	}
	
	
	/*- Private methods --------------------------------------------------------*/
    
    private void setupDatabase(Context context) {
    	// These assertions fail if setup runs while a session already exists.
    	Assert.assertTrue(db == null);
    	Assert.assertTrue(daoSession == null);
    	
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "yescoach-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

	
	/*- Public methods --------------------------------------------------------*/

    //
    // Returns the singleton instance
    //
    public static DataEngine getInstance(Context context) {
    	// The unlocked first check keeps the common path free of locking; the second check inside
    	// the lock stops two threads that both saw null from each building an instance.
    	if (singleton == null) {
    		synchronized(DataEngine.class) {
    			if (singleton == null) {
    				// Only the creating call needs a Context, so the helpers below can pass null
    				// once the singleton exists; passing null before that fails this assertion.
    				Assert.assertNotNull(context);
    				singleton = new DataEngine(context);
    			}
    		}
    	}
    	
		return singleton;
    }

    /**
     * The helpers reach this through getInstance(null).getSession(), so the instance-exists check
     * runs before the read.
     */
    public static DaoSession getSession() {
    	return daoSession;
    }
    
    //
    // Print database statistics
    //
	public static void showDBStats() {
        // Each count below loads every row with list() and takes its size, so the cost grows with
        // the size of each table.
        QueryBuilder<Swimmer>           swimmerQB   = getInstance(null).getSession().getSwimmerDao().queryBuilder();
        QueryBuilder<ThresholdTest>     testQB		= getInstance(null).getSession().getThresholdTestDao().queryBuilder();
        QueryBuilder<PersonalBest>      PBQB        = getInstance(null).getSession().getPersonalBestDao().queryBuilder();
        QueryBuilder<Stroke>            strokeQB    = getInstance(null).getSession().getStrokeDao().queryBuilder();
        
		System.out.println("=========================================");
		System.out.println("Current DB State:");
		
		String strokeCountStr = String.format("\tStrokes: %d", strokeQB.list().size());
		String swimmerCountStr = String.format("\tSwimmers: %d",  swimmerQB.list().size());
		String pbCountStr = String.format("\tPBs: %d", PBQB.list().size());
		String testCountStr = String.format("\tTests: %d", testQB.list().size());

		System.out.println(strokeCountStr);
		System.out.println(swimmerCountStr);
		System.out.println(pbCountStr);
		System.out.println(testCountStr);
		System.out.println("=========================================");
	}

	//
	// Get the list of stroke objects available - convert from java.util.List
	// type to ArrayList type
	//
	public static List getStrokeList() {
	    // Reads daoSession directly without going through getInstance, so it throws a
	    // NullPointerException if no instance has been created yet.
	    StrokeDao strokeDao = daoSession.getStrokeDao();
	    QueryBuilder<Stroke> qb = strokeDao.queryBuilder();
	    
	    // The query result is copied into a fresh ArrayList before it is returned.
	    ArrayList<Stroke> strokeList = new ArrayList<Stroke>();
	    strokeList.addAll(qb.list());
		return strokeList;
	}
	
	public static ArrayList<String> fixedDistanceLookup() {
		// Distances are kept as strings in ascending order so the list can feed a string array
		// adapter directly.
		String		lookupValues[] = new String[] { "20", "25", "50", "100", "200", "400", "800", "1500" };
		
        // Convert to ArrayList for use with an array adapter
        ArrayList<String> lookupList = new ArrayList<String>();
        
        for (String s : lookupValues) {
        	lookupList.add(s);
        }
        		
        return lookupList;

	}
	
	//
	// Creates and inserts the standard strokes if they are not already present
	//
	public static void populateStrokeLookup() {
		// The assertion at the end compares the table size against the length of this array, which
		// is five.
		String		lookupValues[] = new String[] { "Freestyle", "Back Stroke", "Breast Stroke", "Butterfly", "IM" };
		
		List<Stroke> strokeList = getStrokeList();
		Integer strokeCount = strokeList.size();
    
		Log.i(DataEngine.class.toString(), "Stroke table contains: " + strokeCount.toString() + " entries");

		// With fewer than five rows only the missing names are inserted, and the assertion below
		// expects exactly five rows afterwards.
		if (strokeCount < lookupValues.length) {
			// Then we need to populate the database
			Log.i(DataEngine.class.toString(), "Inserting standard entries into Stroke table");

			StrokeDao strokeDao = daoSession.getStrokeDao();
			// Names already stored, so the loop below inserts only the missing strokes and never
			// adds a duplicate name.
			List<String> storedNames = new ArrayList<String>();
			for (Stroke stroke : strokeList) {
				storedNames.add(stroke.getName());
			}

			for (String strokeName : lookupValues) {
				if (storedNames.contains(strokeName)) {
					continue;
				}
                Stroke newStroke = new Stroke();
                newStroke.setName(strokeName);
                strokeDao.insert(newStroke);
			}
		}
		

		// Update the stroke count
		strokeList = getStrokeList();
		strokeCount = strokeList.size();
		Log.i(DataEngine.class.toString(), "After update, Stroke table contains: " + strokeCount.toString() + " entries");
		// Fails if the table ends with any count other than five. For example, six rows are never
		// trimmed, and four rows including one non-standard name receive two inserts, ending at
		// six.
		Assert.assertTrue(strokeList.size() == lookupValues.length);
	}
	
    /**
     * Formats a seconds count as hh:mm:ss.ss. Minutes wrap at 60 but hours do not, and a null
     * argument throws when it is unboxed.
     */
    public static String getFormattedTimeString(Float numSecs) {
    	Integer wholeSecs = (int)Math.floor(numSecs);
    	Integer secs = wholeSecs % 60;
    	Integer mins = ((wholeSecs - secs) / 60) % 60;
    	Integer hours = wholeSecs / 3600;
    	
    	// Adds the whole seconds within the minute back onto the fraction, so the formatter prints
    	// the seconds together with their hundredths.
    	float fractionalSecs = numSecs - wholeSecs + secs;
    	
    	// Example: 3725.5 gives wholeSecs 3725, secs 5, mins (3720/60)%60 = 2, hours 1 and
    	// fractionalSecs 5.5, so the result is 01:02:05.50.
    	String timeStr = String.format("%02d:%02d:", hours, mins);
    	
    	// Use the number formatter to get the secs correct
    	timeStr += targetTimeFormatter.format(fractionalSecs);
    	
    	return timeStr;
    }
    

    /**
     * Uses the same split as getFormattedTimeString but has no hours field, so minutes are not
     * wrapped: 125.25 gives 02:05.25 and 3725.5 gives 62:05.50.
     */
    public static String getFormattedTargetTimeString(Float numSecs) {
    	Integer wholeSecs = (int)Math.floor(numSecs);
    	Integer secs = wholeSecs % 60;
    	Integer mins = (wholeSecs - secs) / 60;  	
    	float fractionalSecs = numSecs - wholeSecs + secs;
    	
    	String timeStr = String.format("%02d:", mins);
    	
    	// Use the number formatter to get the secs correct
    	timeStr += targetTimeFormatter.format(fractionalSecs);
    	
    	return timeStr;
    }
        
    /**
     * Looks up one personal best by primary key. The assertion fails when no row or more than one
     * row matches, so callers must pass an id that exists.
     */
    public static PersonalBest getPBWithId(Long pbId) {
        QueryBuilder<PersonalBest> PBQB = DataEngine.getInstance(null).getSession().getPersonalBestDao().queryBuilder();
		PBQB.where(PersonalBestDao.Properties.Id.eq(pbId));
		List<PersonalBest> queryResult = PBQB.list();
		Assert.assertTrue(queryResult.size() == 1);
		PersonalBest pb = queryResult.get(0);

		return pb;
    }

    public static ThresholdTest getThresholdTestWithId(Long testId) {
        // Same single-match lookup as getPBWithId, run against the threshold test table.
        QueryBuilder<ThresholdTest> testQB = DataEngine.getInstance(null).getSession().getThresholdTestDao().queryBuilder();
		testQB.where(ThresholdTestDao.Properties.Id.eq(testId));
		List<ThresholdTest> queryResult = testQB.list();
		Assert.assertTrue(queryResult.size() == 1);
		ThresholdTest test = queryResult.get(0);

		return test;
    }
    
    public static Swimmer getSwimmerWithId(Long swimmerId) {
        // Same single-match lookup as getPBWithId, run against the swimmer table.
        QueryBuilder<Swimmer> swimmerQB = DataEngine.getInstance(null).getSession().getSwimmerDao().queryBuilder();
		swimmerQB.where(SwimmerDao.Properties.Id.eq(swimmerId));
		List<Swimmer> queryResult = swimmerQB.list();
		Assert.assertTrue(queryResult.size() == 1);
		Swimmer swimmer = queryResult.get(0);

		return swimmer;
    }
    
}
