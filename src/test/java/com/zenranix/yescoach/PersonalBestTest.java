package com.zenranix.yescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.zenranix.yescoachmodel.PersonalBest;
import com.zenranix.yescoachmodel.Swimmer;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PersonalBestTest extends YesCoachTestCase {

    private static ShowPBsActivity showPBs(Swimmer swimmer) {
        return start(ShowPBsActivity.class, new Intent().putExtra("swimmerId", swimmer.getId()).putExtra("swimmerName", swimmer.getName()));
    }

    private static PBArrayAdapter adapter(ShowPBsActivity activity) {
        return (PBArrayAdapter) ((StickyListHeadersListView) activity.findViewById(R.id.listview)).getAdapter();
    }

    @Test
    public void listShowsCurrentPBsUnderOneHeaderPerDistance() {
        Swimmer amy = addSwimmer("Amy");
        addPB(amy, 200, 130.25f, new Date());
        addPB(amy, 100, 60f, new Date(1000));
        PersonalBest old = addPB(amy, 100, 75f, new Date(0));
        old.setSuperceded(true);
        old.update();
        PersonalBest backStroke = addPB(amy, 100, 62f, new Date(2000));
        backStroke.setStroke(stroke(1));
        backStroke.update();

        ShowPBsActivity activity = showPBs(amy);
        assertEquals("Amy", text(activity, R.id.swimmerNameTextView));
        assertEquals("3 Personal Bests", text(activity, R.id.pbCountTextView));

        PBArrayAdapter adapter = adapter(activity);
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.listview);
        assertEquals(3, adapter.getCount());
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertFalse(adapter.getHeaderId(1) == adapter.getHeaderId(2));
        assertEquals("Back Stroke", adapter.getItem(1).getStroke().getName());
        assertEquals("100m", text(adapter.getHeaderView(0, null, list), R.id.titleTextView));
        assertEquals("200m", text(adapter.getHeaderView(2, null, list), R.id.titleTextView));

        View row = adapter.getView(2, null, list);
        assertEquals("Freestyle", text(row, R.id.strokeNameText));
        assertEquals("02:10.25", text(row, R.id.timeText));
    }

    @Test
    public void addedPBSupercedesTheCurrentOne() {
        Swimmer amy = addSwimmer("Amy");
        PersonalBest old = addPB(amy, 100, 65f, new Date(0));
        addPB(amy, 50, 30f, new Date(0));
        ShowPBsActivity activity = showPBs(amy);

        IntentForResult request = clickMenuForResult(activity, R.id.action_add);
        assertEquals(RootActivity.ADD_PB_REQUEST, request.requestCode);
        AddPBActivity add = start(AddPBActivity.class, request.intent);

        // No time yet: nothing is stored
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertFalse(add.isFinishing());
        assertEquals("Please set the time", ShadowToast.getTextOfLatestToast());

        ((Spinner) add.findViewById(R.id.distanceText)).setSelection(DataEngine.fixedDistanceLookup().indexOf("100"));
        click(add.findViewById(R.id.timeText));
        DialogFragment dialog = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("time");
        ((NumberPicker) dialog.getView().findViewById(R.id.numberPickerMins)).setValue(1);
        ((NumberPicker) dialog.getView().findViewById(R.id.numberPickerSecs)).setValue(2);
        ((NumberPicker) dialog.getView().findViewById(R.id.numberPicker100ths)).setValue(50);
        click(dialog.getView().findViewById(R.id.doneButton));
        assertEquals("01:02.50", text(add, R.id.timeText));

        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(add.isFinishing());
        assertEquals(ShowPBsActivity.ADD_PB_SUCCESS, shadowOf(add).getResultCode());
        assertEquals((long) old.getId(), shadowOf(add).getResultIntent().getLongExtra("supercededId", 0));
        returnResult(activity, request, add);

        PBArrayAdapter adapter = adapter(activity);
        assertEquals(2, adapter.getCount());
        assertEquals(62.5f, adapter.getItem(1).getTime(), 0.001f);
        assertEquals("Freestyle", adapter.getItem(1).getStroke().getName());
        assertEquals("2 Personal Bests", text(activity, R.id.pbCountTextView));
        assertTrue(DataEngine.getPBWithId(old.getId()).getSuperceded());
        assertFalse(adapter.getItem(1).getSuperceded());
    }

    @Test
    public void detailShowsVelocityAndTargetTimes() {
        Swimmer amy = addSwimmer("Amy");
        addPB(amy, 100, 60f, new Date());
        ShowPBsActivity activity = showPBs(amy);

        ShowPBDetailActivity detail = start(ShowPBDetailActivity.class, openFirst(activity, ShowPBDetailActivity.class).intent);
        assertEquals("Amy", text(detail, R.id.swimmerNameTextView));
        assertEquals("100 m Freestyle", text(detail, R.id.pbDetailTextView));
        assertEquals("01:00.00", text(detail, R.id.timeTextView));
        assertEquals("1.67 m/s", text(detail, R.id.velocityTextView));
        assertEquals("01:15.00", text(detail, R.id.threshold80TextView));
        assertEquals("01:10.59", text(detail, R.id.threshold85TextView));
        assertEquals("01:10.59", text(detail, R.id.vo2Max85TextView));
        assertEquals("01:06.67", text(detail, R.id.vo2Max90TextView));
    }

    @Test
    public void deletePBRemovesItFromTheListAndTheDatabase() {
        Swimmer amy = addSwimmer("Amy");
        addPB(amy, 100, 60f, new Date());
        addPB(amy, 200, 130f, new Date());
        ShowPBsActivity activity = showPBs(amy);
        IntentForResult request = openFirst(activity, ShowPBDetailActivity.class);
        ShowPBDetailActivity detail = start(ShowPBDetailActivity.class, request.intent);

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(detail.isFinishing());
        returnResult(activity, request, detail);

        assertEquals(1, adapter(activity).getCount());
        assertEquals(200, (int) adapter(activity).getItem(0).getDistance());
        assertEquals("1 Personal Best", text(activity, R.id.pbCountTextView));
        assertEquals(1, DataEngine.getSession().getPersonalBestDao().count());
    }
}
