/*
 * Maps swimming distances to a threshold percentage and to a VO2 offset in seconds, using two
 * static maps filled by the private constructor. The static lookups first call getInstance so that
 * the maps exist, then return the stored value. Any distance other than 50, 100, 200 or 400 gives
 * 0.
 */
package com.zenranix.yescoach;

import java.util.HashMap;
import java.util.Map;

/**
 * This class returns the threshold percentages for the specific stroke distances.
 */
public class ThresholdLookupTable {

    private static volatile ThresholdLookupTable singleton = null;

    /**
     * Keyed by distance in metres; the value is a percentage such as 107.8, not a fraction.
     */
    private static volatile Map<Integer, Float> lookupTable;
    /**
     * Keyed by distance; the value is the number of seconds taken off the threshold time to give
     * the VO2 time.
     */
    private static volatile Map<Integer, Float> vo2OffsetLookup;

    private ThresholdLookupTable() {
        lookupTable = new HashMap<>();

        // Distance, percentage
        lookupTable.put(50, 108.4f);
        lookupTable.put(100, 107.8f);
        lookupTable.put(200, 102.2f);
        lookupTable.put(400,  99.3f);


        vo2OffsetLookup = new HashMap<>();
        vo2OffsetLookup.put(50, 1.5f);
        vo2OffsetLookup.put(100, 4f);
        vo2OffsetLookup.put(200, 6f);
        vo2OffsetLookup.put(400, 12f);
    }

    public static ThresholdLookupTable getInstance() {

        if (singleton == null) {
            // Lock
            synchronized (ThresholdLookupTable.class) {
                singleton = new ThresholdLookupTable();
            }
        }

        return singleton;
    }


    public static Float thresholdForDistance(Integer d) {
        // Called only for its side effect of building the maps before they are read.
        getInstance();
        Float ans = lookupTable.get(d);

        Float retVal;
        // A distance missing from the table, for example 150, falls back to 0 rather than null.
        if (ans == null) {
            retVal = 0f;
        } else {
            retVal = ans.floatValue();
        }

        return retVal;
    }

    public static Float vo2MaxOffsetForDistance(Integer d) {
        getInstance();
        Float ans = vo2OffsetLookup.get(d);

        Float retVal;
        if (ans == null) {
            retVal = 0f;
        } else {
            retVal = ans.floatValue();
        }

        return retVal;
    }

}
