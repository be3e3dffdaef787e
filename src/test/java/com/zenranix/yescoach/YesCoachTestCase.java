/*
 * Base class for the Robolectric tests, giving database rows and short ways to drive activities.
 * The row helpers insert through DataEngine's DAO session, using stroke index 0 for every PB and
 * test, and return the inserted entity. The activity helpers work in pairs: clickMenuForResult or
 * openFirst captures the request a parent fired, start builds the child from that intent, and
 * returnResult feeds the child's result code and data back to the parent.
 */
package com.zenranix.yescoach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.Stroke;
import com.zenranix.yescoachmodel.Swimmer;
import com.zenranix.yescoachmodel.ThresholdTest;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Helpers shared by the tests. The app (YesCoachApplication from the manifest) has started before
 * each test; DataEngine lives in statics that outlast a test, so it is cleared after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YesCoachTestCase {

    @After
    public void clearDataEngine() throws Exception {
        // The database is closed before its session is dropped; when there is no session there is
        // nothing to close.
        if (DataEngine.getSession() != null) {
            DataEngine.getSession().getDatabase().close();
        }
        // Both statics are reached by reflection and set to null, so the next use of DataEngine
        // starts with neither.
        for (String name : new String[] { "singleton", "daoSession" }) {
            Field field = DataEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static Swimmer addSwimmer(String name) {
        // The id is left null for insert to fill; later helpers read it back through getId.
        Swimmer swimmer = new Swimmer(null, name, new Date(0), "Female", null);
        DataEngine.getSession().getSwimmerDao().insert(swimmer);
        return swimmer;
    }

    static Stroke stroke(int index) {
        // Index 0 is Freestyle, as the start-up test checks.
        return (Stroke) DataEngine.getStrokeList().get(index);
    }

    static PersonalBest addPB(Swimmer swimmer, int distance, float time, Date date) {
        PersonalBest pb = new PersonalBest(null, date, time, distance, false, swimmer.getId(), stroke(0).getId());
        DataEngine.getSession().getPersonalBestDao().insert(pb);
        return pb;
    }

    static ThresholdTest addTest(Swimmer swimmer, float distance, int duration) {
        ThresholdTest test = new ThresholdTest(null, distance, new Date(), duration, stroke(0).getId(), swimmer.getId());
        DataEngine.getSession().getThresholdTestDao().insert(test);
        return test;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches from the activity's content view.
        return text(activity.findViewById(android.R.id.content), id);
    }

    static void idle() {
        // Runs the tasks posted to the main looper, so clicks, dialogs and results take effect
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks a menu item and returns the activity that it started for a result. */
    static ShadowActivity.IntentForResult clickMenuForResult(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps the first row of the activity's sticky list and returns the detail screen that it starts. */
    static ShadowActivity.IntentForResult openFirst(Activity activity, Class<? extends Activity> detail) {
        ((StickyListHeadersListView) activity.findViewById(R.id.listview)).getWrappedList().performItemClick(null, 0, 0);
        // The click goes to the ListView that the sticky list wraps, and its item click handler
        // starts the detail screen.
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(detail.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup runs the lifecycle through create, start and resume, so the views and adapters are
        // ready.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    /** Hands a finished child's result back to the parent that started it. */
    static void returnResult(Activity parent, ShadowActivity.IntentForResult request, Activity child) {
        // Delivers the child's result code and intent to the parent's result handling, as Android
        // does when a child finishes.
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
