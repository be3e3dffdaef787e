/*
 * On process start, sets up DataEngine with the application context and then fills its stroke
 * lookup, in that order.
 */
package com.zenranix.yescoach;

import android.app.Application;
import android.graphics.Typeface;

import com.zenranix.yescoachmodel.DaoSession;

public class YesCoachApplication extends Application{
    public DaoSession daoSession;

    /**
     * Static typeface read by the target-time rows.
     */
    public static Typeface LCDFont;

    public void onCreate() {
        super.onCreate();

        DataEngine.getInstance(this);
        DataEngine.populateStrokeLookup();
    }
}
