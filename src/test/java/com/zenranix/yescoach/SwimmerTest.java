/*
 * Drives the swimmer screens end to end under Robolectric: adding a swimmer from the launcher list
 * with a picked photo, refusing a save without a name, opening a swimmer's PB and test lists,
 * editing, and deleting. The tests start each child activity by hand from the intent its parent
 * fired, then pass the child's result back with returnResult. They check both the on-screen list
 * and the DAO counts. ShowSwimmerActivity is kept as a controller wherever the test needs it
 * paused and resumed.
 */
package com.zenranix.yescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenranix.yescoachmodel.Swimmer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SwimmerTest extends YesCoachTestCase {

    /**
     * Reads the name from the adapter's Swimmer item rather than from a row view, so order can be
     * checked without inflating rows.
     */
    private static String name(ListView list, int position) {
        return ((Swimmer) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void addSwimmerFromTheLauncherList() throws Exception {
        addSwimmer("Zoe");
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        // Tapping the add action must start AddSwimmerActivity for a result; this same request is
        // later used to hand that result back to root.
        IntentForResult request = clickMenuForResult(root, R.id.action_add);
        assertEquals(AddSwimmerActivity.class.getName(), request.intent.getComponent().getClassName());

        AddSwimmerActivity add = start(AddSwimmerActivity.class, request.intent);
        assertEquals(add.getString(R.string.title_activity_add_swimmer), add.getTitle().toString());
        ((EditText) add.findViewById(R.id.swimmerNameText)).setText("Amy");
        ((Spinner) add.findViewById(android.R.id.input)).setSelection(1);

        // The photo comes from an image picker, and is kept scaled down
        click(add.findViewById(R.id.swimmerPhoto));
        // Tapping the photo view starts a GET_CONTENT picker that accepts any image type.
        IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1024x512 PNG is registered behind a content Uri and returned as the picker's result,
        // so the activity reads it through its content resolver.
        Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://images/amy.png");
        shadowOf(add.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(add).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(image));

        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(add.isFinishing());
        assertEquals(RootActivity.ADD_SWIMMER_SUCCESS, shadowOf(add).getResultCode());
        // Root refreshes its list from this result; the asserts below expect both swimmers, sorted
        // by name.
        returnResult(root, request, add);

        ListView list = (ListView) root.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amy", name(list, 0));
        assertEquals("Zoe", name(list, 1));
        Swimmer amy = (Swimmer) list.getAdapter().getItem(0);
        // Spinner position 1 is saved as Male, unlike the Female that the addSwimmer helper
        // stores.
        assertEquals("Male", amy.getSex());
        Bitmap photo = Swimmer.bitmapFromBytes(amy.getPhoto());
        // The stored photo is scaled to 256x128, a quarter of each side, so the 2:1 aspect ratio
        // is kept.
        assertEquals(256, photo.getWidth());
        assertEquals(128, photo.getHeight());
    }

    @Test
    public void swimmerWithoutANameIsNotStored() {
        // A false edit flag opens the add form. With the name left empty, save must show a toast,
        // keep the activity open and insert nothing.
        AddSwimmerActivity add = start(AddSwimmerActivity.class, new Intent().putExtra("edit", false));
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertFalse(add.isFinishing());
        assertEquals("Please enter the swimmer's name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataEngine.getSession().getSwimmerDao().count());

        add.onBackPressed();
        // A cancel reports ADD_OR_EDIT_SWIMMER_CANCELLED, a different code from the
        // ADD_SWIMMER_SUCCESS that a save returns.
        assertEquals(RootActivity.ADD_OR_EDIT_SWIMMER_CANCELLED, shadowOf(add).getResultCode());
    }

    @Test
    public void showSwimmerOpensTheirPBsAndTests() {
        Swimmer amy = addSwimmer("Amy");
        addPB(amy, 100, 60f, new Date());
        addTest(amy, 2000f, 1800);
        addTest(amy, 1500f, 1200);

        // The activity is held as a controller, not built through start, so the test can pause and
        // resume it later.
        ActivityController<ShowSwimmerActivity> controller = Robolectric.buildActivity(ShowSwimmerActivity.class,
                new Intent().putExtra("swimmerId", amy.getId())).setup();
        ShowSwimmerActivity show = controller.get();
        assertEquals("Amy", text(show, R.id.swimmerNameTextView));
        TextView pbs = (TextView) show.findViewById(R.id.PBCountTextView);
        TextView tests = (TextView) show.findViewById(R.id.thresholdCountTextView);
        // The counts of 1 and 2 check the singular and plural labels.
        assertEquals("1 Personal Best", pbs.getText().toString());
        assertEquals("2 Threshold Tests", tests.getText().toString());

        // Tapping the PB count opens ShowPBsActivity with the swimmer's id and name as extras;
        // tapping the test count opens ShowTestsActivity.
        click(pbs);
        Intent next = shadowOf(show).getNextStartedActivity();
        assertEquals(ShowPBsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) amy.getId(), next.getLongExtra("swimmerId", -1));
        assertEquals("Amy", next.getStringExtra("swimmerName"));
        click(tests);
        assertEquals(ShowTestsActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

        // A PB added meanwhile is counted when the user comes back
        addPB(amy, 200, 130f, new Date());
        // Pause then resume is the lifecycle of coming back from another screen. The count reads 2
        // afterwards, so it is recomputed on resume.
        controller.pause().resume();
        assertEquals("2 Personal Bests", pbs.getText().toString());
    }

    @Test
    public void editSwimmerShowsTheChangeOnTheSwimmerAndTheList() {
        Swimmer amy = addSwimmer("Amy");
        addSwimmer("Bea");
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        ListView list = (ListView) root.findViewById(R.id.listview);
        // Position 0 is Amy, because the list is sorted by name.
        shadowOf(list).performItemClick(0);
        IntentForResult showRequest = shadowOf(root).getNextStartedActivityForResult();
        ActivityController<ShowSwimmerActivity> controller = Robolectric.buildActivity(ShowSwimmerActivity.class,
                showRequest.intent).setup();
        ShowSwimmerActivity show = controller.get();

        IntentForResult request = clickMenuForResult(show, R.id.action_edit);
        // The show screen is paused while the edit form runs and is resumed only after its result
        // has been returned.
        controller.pause();
        assertTrue(request.intent.getBooleanExtra("edit", false));
        AddSwimmerActivity edit = start(AddSwimmerActivity.class, request.intent);
        assertEquals(edit.getString(R.string.title_activity_edit_swimmer), edit.getTitle().toString());
        EditText nameText = (EditText) edit.findViewById(R.id.swimmerNameText);
        assertEquals("Amy", nameText.getText().toString());
        // Renaming Amy to Cleo moves her after Bea in name order, which the final list checks rely
        // on.
        nameText.setText("Cleo");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        returnResult(show, request, edit);
        controller.resume();

        assertEquals("Cleo", text(show, R.id.swimmerNameTextView));
        assertEquals("Cleo", DataEngine.getSwimmerWithId(amy.getId()).getName());
        // There are still two swimmers, so the edit updated Amy's row instead of inserting a new
        // one.
        assertEquals(2, DataEngine.getSession().getSwimmerDao().count());

        // Back on the launcher list the swimmer is shown, and sorted, under the new name
        show.onBackPressed();
        // Returning the show screen's result to root makes the launcher list show the new name.
        returnResult(root, showRequest, show);
        assertEquals("Bea", name(list, 0));
        assertEquals("Cleo", name(list, 1));
    }

    @Test
    public void deleteSwimmerRemovesTheirPBsAndTests() {
        Swimmer amy = addSwimmer("Amy");
        Swimmer bea = addSwimmer("Bea");
        addPB(amy, 100, 60f, new Date());
        addTest(amy, 2000f, 1800);
        addPB(bea, 100, 65f, new Date());
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        ListView list = (ListView) root.findViewById(R.id.listview);

        shadowOf(list).performItemClick(0);
        IntentForResult request = shadowOf(root).getNextStartedActivityForResult();
        assertEquals((long) amy.getId(), request.intent.getLongExtra("swimmerId", -1));
        // Position 0 is Amy, whose id travels in the intent checked above.
        ShowSwimmerActivity show = start(ShowSwimmerActivity.class, request.intent);

        // No keeps the swimmer
        shadowOf(show).clickMenuItem(R.id.action_delete);
        // Delete first asks for confirmation with the cascade warning text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(show.getString(R.string.cascadeDeleteSwimmerWarning), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(show.isFinishing());

        shadowOf(show).clickMenuItem(R.id.action_delete);
        // The positive button deletes the swimmer and finishes the screen.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(show.isFinishing());
        returnResult(root, request, show);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bea", name(list, 0));
        assertEquals(1, DataEngine.getSession().getSwimmerDao().count());
        // Of the three inserted rows only Bea's PB is left: Amy's PB and test went with her, while
        // Bea and her data stay.
        assertEquals(1, DataEngine.getSession().getPersonalBestDao().count());
        assertEquals(0, DataEngine.getSession().getThresholdTestDao().count());
        assertNotNull(DataEngine.getSwimmerWithId(bea.getId()));
    }
}
