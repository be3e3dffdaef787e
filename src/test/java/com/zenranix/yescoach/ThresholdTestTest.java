/*
 * Covers the threshold test screens: the per-swimmer list grouped under duration headers, the add
 * form with its duration and distance picker dialogs, the detail screen with velocity and target
 * times, deletion, and TargetTime's values both outside and inside its table. Tests open
 * ShowTestsActivity for a swimmer, tap into child activities and return their results with the
 * shared helpers. They then read the ThresholdTestAdapter and the DAO. The local helpers reach
 * views by id or, inside the dialogs, by walking the view tree in layout order.
 */
package com.zenranix.yescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.zenranix.yescoachmodel.Swimmer;
import com.zenranix.yescoachmodel.ThresholdTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ThresholdTestTest extends YesCoachTestCase {

    private static ShowTestsActivity showTests(Swimmer swimmer) {
        // Passes the swimmer's id and name as the two extras, the same ones the swimmer screen
        // sends.
        return start(ShowTestsActivity.class, new Intent().putExtra("swimmerId", swimmer.getId()).putExtra("swimmerName", swimmer.getName()));
    }

    private static ThresholdTestAdapter adapter(ShowTestsActivity activity) {
        return (ThresholdTestAdapter) list(activity).getAdapter();
    }

    private static StickyListHeadersListView list(android.app.Activity activity) {
        return (StickyListHeadersListView) activity.findViewById(R.id.listview);
    }

    private static DialogFragment dialog(AddTestActivity add, int viewId, String tag) {
        // Tapping the field opens a DialogFragment under the given tag; click idles the looper so
        // the fragment is added before the lookup.
        click(add.findViewById(viewId));
        return (DialogFragment) add.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The views of a type under root, in layout order. */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        // The search is depth first and stops at a match, so a matching ViewGroup's own children
        // are not searched.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void listShowsTestsUnderOneHeaderPerDuration() {
        Swimmer amy = addSwimmer("Amy");
        addTest(amy, 2000f, 1800);
        addTest(amy, 400f, 300);
        addTest(amy, 2100f, 1830);

        ShowTestsActivity activity = showTests(amy);
        assertEquals("Amy", text(activity, R.id.swimmerNameTextView));
        assertEquals("3 Threshold Tests", text(activity, R.id.testCountTextView));

        ThresholdTestAdapter adapter = adapter(activity);
        assertEquals(3, adapter.getCount());
        // The 300 s test heads its own group, while the 1800 s and 1830 s tests share the T30
        // header even though they differ by 30 s.
        assertFalse(adapter.getHeaderId(0) == adapter.getHeaderId(1));
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Position 0 is the 400 m, 300 s test even though it was added second, so rows are ordered
        // by duration.
        assertEquals("T5", text(adapter.getHeaderView(0, null, list(activity)), R.id.titleTextView));
        assertEquals("T30", text(adapter.getHeaderView(1, null, list(activity)), R.id.titleTextView));

        View row = adapter.getView(0, null, list(activity));
        assertEquals("Freestyle", text(row, R.id.strokeNameText));
        // 400 m in 300 s gives 1.33 m/s, shown to two decimals.
        assertEquals("1.33 m/s", text(row, R.id.velocityText));
        assertEquals("400.00 m", text(row, R.id.distanceText));
    }

    @Test
    public void addTestWithDurationAndDistance() {
        Swimmer amy = addSwimmer("Amy");
        addTest(amy, 400f, 300);
        ShowTestsActivity activity = showTests(amy);
        IntentForResult request = clickMenuForResult(activity, R.id.action_add);
        assertEquals(RootActivity.ADD_TEST_REQUEST, request.requestCode);
        AddTestActivity add = start(AddTestActivity.class, request.intent);

        // Duration: minutes and seconds, with no hundredths
        DialogFragment time = dialog(add, R.id.timeText, "duration");
        // The duration dialog hides its hundredths part.
        assertEquals(View.GONE, time.getView().findViewById(R.id.fractionContainer).getVisibility());
        ((NumberPicker) time.getView().findViewById(R.id.numberPickerMins)).setValue(30);
        click(time.getView().findViewById(R.id.doneButton));
        assertEquals("30:00", text(add, R.id.timeText));

        // No distance yet: nothing is stored
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving with the duration set but no distance keeps the form open and shows a toast.
        assertFalse(add.isFinishing());
        assertEquals("Please set the duration and the distance", ShadowToast.getTextOfLatestToast());

        DialogFragment distance = dialog(add, R.id.distanceText, "distance");
        // The first picker is the thousands digit, so 2 gives 2000 m; the first button closes the
        // dialog.
        find(distance.getView(), NumberPicker.class).get(0).setValue(2);
        click(find(distance.getView(), Button.class).get(0));
        assertEquals("2000 m", text(add, R.id.distanceText));

        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(ShowTestsActivity.ADD_TEST_SUCCESS, shadowOf(add).getResultCode());
        returnResult(activity, request, add);

        ThresholdTestAdapter adapter = adapter(activity);
        assertEquals(2, adapter.getCount());
        // The new 1800 s test sorts after the existing 300 s one, so it sits at position 1.
        ThresholdTest added = adapter.getItem(1);
        assertEquals(2000f, added.getDistance(), 0f);
        assertEquals(1800, (int) added.getDuration());
        assertEquals("2 Threshold Tests", text(activity, R.id.testCountTextView));
        assertEquals(2, DataEngine.getSession().getThresholdTestDao().count());
    }

    @Test
    public void detailShowsVelocityAndTargetTimes() {
        Swimmer amy = addSwimmer("Amy");
        addTest(amy, 2000f, 1800);
        // Taps the first row of the list, then starts the detail screen from the intent that row
        // fired.
        ShowTestDetailActivity detail = start(ShowTestDetailActivity.class, openFirst(showTests(amy), ShowTestDetailActivity.class).intent);

        assertEquals("Amy", text(detail, R.id.swimmerNameTextView));
        assertEquals("Freestyle", text(detail, R.id.testDetailTextView));
        assertEquals("2000 m", text(detail, R.id.distanceTextView));
        assertEquals("30:00.00", text(detail, R.id.timeTextView));
        // 2000 m in 1800 s is 1.11 m/s. The time here shows hundredths as 30:00.00, unlike the
        // 30:00 on the add form.
        assertEquals("1.11 m/s", text(detail, R.id.velocityTextView));

        StickyListHeadersListView targets = (StickyListHeadersListView) detail.findViewById(R.id.targetTimeListView);
        ThresholdDetailArrayAdaptor adapter = (ThresholdDetailArrayAdaptor) targets.getAdapter();
        // There are four target rows, and position 1 falls under the 100 m header.
        assertEquals(4, adapter.getCount());
        assertEquals("100 m", text(adapter.getHeaderView(1, null, targets), R.id.titleTextView));
        View row = adapter.getView(1, null, targets);
        assertEquals("01:23.49", text(row, R.id.thresholdTimeTextView));
        // In this row the VO2 time is 4 s under the threshold time.
        assertEquals("01:19.49", text(row, R.id.vo2TimeTextView));
    }

    @Test
    public void deleteTestRemovesItFromTheListAndTheDatabase() {
        Swimmer amy = addSwimmer("Amy");
        addTest(amy, 400f, 300);
        addTest(amy, 2000f, 1800);
        ShowTestsActivity activity = showTests(amy);
        // The first row is the 300 s test, which is deleted below, so the 1800 s test remains.
        IntentForResult request = openFirst(activity, ShowTestDetailActivity.class);
        ShowTestDetailActivity detail = start(ShowTestDetailActivity.class, request.intent);

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(detail.isFinishing());
        returnResult(activity, request, detail);

        assertEquals(1, adapter(activity).getCount());
        assertEquals(1800, (int) adapter(activity).getItem(0).getDuration());
        assertEquals("1 Threshold Test", text(activity, R.id.testCountTextView));
        assertEquals(1, DataEngine.getSession().getThresholdTestDao().count());
    }

    @Test
    public void targetTimeOutsideTheTableHasNoPercentageOrOffset() {
        TargetTime target = new TargetTime(75, 1.5f);
        // A 75 m target falls outside the table, so both times come out infinite and equal.
        assertTrue(target.getThresholdNumSecs().isInfinite());
        assertEquals(target.getThresholdNumSecs(), target.getVo2NumSecs());

        TargetTime fifty = new TargetTime(50, 1f);
        // For 50 m at 1 m/s the test expects 50 / 1.084 s, about 46.13 s, as the threshold time
        // and 1.5 s less for VO2.
        assertEquals(50f / 1.084f, fifty.getThresholdNumSecs(), 0.001f);
        assertEquals(50f / 1.084f - 1.5f, fifty.getVo2NumSecs(), 0.001f);
    }

    @Test
    public void integerSelectorShowsDigitsAndReadsThemBack() {
        Swimmer amy = addSwimmer("Amy");
        AddTestActivity add = start(AddTestActivity.class, new Intent().putExtra("swimmerId", amy.getId()));
        // Sets the distance to 1207 directly, so the dialog opens already showing those digits.
        add.integerDialogDone(1207);

        DialogFragment distance = dialog(add, R.id.distanceText, "distance");
        List<NumberPicker> digits = find(distance.getView(), NumberPicker.class);
        // Thousands first, units last
        String shown = "";
        for (NumberPicker digit : digits) {
            shown += digit.getValue();
        }
        assertEquals("1207", shown);

        // Index 2 is the tens digit, so setting it to 9 turns 1207 into 1297.
        digits.get(2).setValue(9);
        click(find(distance.getView(), Button.class).get(0));
        assertEquals("1297 m", text(add, R.id.distanceText));
    }
}
