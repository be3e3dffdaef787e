/*
 * Checks the app's start-up and launcher screen under Robolectric. The stroke table is filled only
 * once, and RootActivity lists swimmers with their PB and test counts or shows help when there are
 * none. DataEngine prints its table counts and formats times, and the YesCoachModel generator
 * writes the DAO sources. Each test adds its own rows through the YesCoachTestCase helpers, and
 * the base class resets DataEngine after each test.
 */
package com.zenranix.yescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenranix.yescoachmodel.Swimmer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends YesCoachTestCase {

    @Test
    public void startStoresTheStrokesOnce() throws Exception {
        // Five strokes are expected after start-up, with Freestyle first; the helpers in
        // YesCoachTestCase use index 0 for every PB and test they add.
        assertEquals(5, DataEngine.getStrokeList().size());
        assertEquals("Freestyle", stroke(0).getName());

        // A second start of the process opens the same database and adds no strokes
        clearDataEngine();
        // With DataEngine's statics nulled by clearDataEngine, this call repeats the application's
        // start-up from the beginning.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(5, DataEngine.getStrokeList().size());
    }

    @Test
    public void rootListsSwimmersByNameWithTheirCounts() {
        Swimmer zoe = addSwimmer("Zoe");
        Swimmer amy = addSwimmer("Amy");
        // Amy gets 1 PB and 2 tests, so her row covers both the singular and the plural wording;
        // Zoe covers zero.
        addPB(amy, 100, 60f, new Date());
        addTest(amy, 2000f, 1800);
        addTest(amy, 1500f, 1200);
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // A 4x4 PNG is stored as Zoe's photo; her row's image is later checked to be 4 pixels
        // wide.
        zoe.setPhoto(bytes.toByteArray());
        zoe.update();

        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        ListView list = (ListView) root.findViewById(R.id.listview);
        assertEquals(View.GONE, root.findViewById(R.id.helpTextView).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Amy was inserted after Zoe but comes first, so the adapter orders rows by name and not
        // by insertion.
        View amyRow = list.getAdapter().getView(0, null, list);
        assertEquals("Amy", text(amyRow, R.id.item_name));
        assertEquals("1 Personal Best 2 Threshold Tests", text(amyRow, R.id.item_detail));
        View zoeRow = list.getAdapter().getView(1, null, list);
        assertEquals("Zoe", text(zoeRow, R.id.item_name));
        assertEquals("0 Personal Bests 0 Threshold Tests", text(zoeRow, R.id.item_detail));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) zoeRow.findViewById(R.id.item_photo)).getDrawable();
        assertEquals(4, shown.getBitmap().getWidth());
    }

    @Test
    public void rootShowsHelpWhenThereAreNoSwimmers() {
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        assertEquals(View.VISIBLE, root.findViewById(R.id.helpTextView).getVisibility());
        assertNotNull(YesCoachApplication.LCDFont);
    }

    @Test
    public void showDBStatsPrintsTheCounts() {
        Swimmer amy = addSwimmer("Amy");
        addPB(amy, 100, 60f, new Date());
        addPB(amy, 200, 130f, new Date());
        addTest(amy, 2000f, 1800);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // showDBStats prints rather than returns, so System.out is swapped for a buffer; the
        // finally block restores it even if the call throws.
        System.setOut(new PrintStream(out));
        try {
            DataEngine.showDBStats();
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        // The whole tab-indented block must appear in this order: 5 strokes, 1 swimmer, 2 PBs, 1
        // test. Passing printed as the message shows the real output on failure.
        assertTrue(printed, printed.contains("\tStrokes: 5\n\tSwimmers: 1\n\tPBs: 2\n\tTests: 1\n"));
    }

    @Test
    public void timeFormats() {
        // 3725.5 s is 1 h 2 min 5.5 s, giving 01:02:05.50. The target format folds the hour into
        // the minutes as 62:05.50, and it still pads times under a minute, as in 00:59.99.
        assertEquals("01:02:05.50", DataEngine.getFormattedTimeString(3725.5f));
        assertEquals("62:05.50", DataEngine.getFormattedTargetTimeString(3725.5f));
        assertEquals("00:59.99", DataEngine.getFormattedTargetTimeString(59.99f));
    }

    @Test
    public void yesCoachModelWritesTheDaoClasses() throws Exception {
        // The generator runs in a separate JVM with the test classpath and the temp directory as
        // its working directory, so its relative YesCoach/src-gen path resolves to the folder made
        // here.
        File dir = Files.createTempDirectory("yescoachmodel").toFile();
        File out = new File(dir, "YesCoach/src-gen");
        assertTrue(out.mkdirs());
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.zenranix.yescoachmodel.YesCoachModel").directory(dir).redirectErrorStream(true).start();
        // Draining the merged output keeps the child from blocking on a full pipe before waitFor
        // returns; an exit code of 0 means the run succeeded.
        process.getInputStream().transferTo(OutputStream.nullOutputStream());
        assertEquals(0, process.waitFor());

        File pkg = new File(out, "com/zenranix/yescoachmodel");
        for (String name : new String[] { "DaoMaster", "DaoSession", "Swimmer", "SwimmerDao", "Stroke", "StrokeDao",
                "PersonalBest", "PersonalBestDao", "ThresholdTest", "ThresholdTestDao" }) {
            assertTrue(name, new File(pkg, name + ".java").isFile());
        }
        String swimmer = new String(Files.readAllBytes(new File(pkg, "Swimmer.java").toPath()));
        // Beyond the file list, the generated Swimmer source must hold the PB list accessor and
        // the KEEP METHODS marker.
        assertTrue(swimmer.contains("public List<PersonalBest> getPBs()"));
        assertTrue(swimmer.contains("// KEEP METHODS"));
    }
}
