/*
 * Exercises the app end to end under Robolectric against the stub server. Before each test it
 * writes 250 PNGs into a forest folder, picture i being i by 1 pixels, so a shown bitmap's width
 * tells which id is on screen. Helpers tap the grid, press buttons, swipe and answer the
 * set-wallpaper dialog. They pump the main looper until a condition holds, since fetches finish on
 * other threads and post back.
 */
package com.dalnerex.www.naturewallpapers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {

    @Rule
    public TemporaryFolder pictures = new TemporaryFolder();
    private HttpServer server;
    /**
     * The cast requires the test application to be the app's Global class.
     */
    private final Global global = (Global) RuntimeEnvironment.getApplication();

    /** The server stand-in on the setting's port with the catalogue of 250; picture i is i pixels wide. */
    @Before
    public void startServer() throws Exception {
        File forest = pictures.newFolder("forest");
        for (int i = 1; i <= 250; i++) {
            // Zero padding keeps sorted path order equal to numeric order, so the server gives
            // p001 id 1 and p250 id 250; unpadded, p10 would sort before p2.
            try (FileOutputStream out = new FileOutputStream(new File(forest, String.format("p%03d.png", i)))) {
                Bitmap.createBitmap(i, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server = WallpaperServer.start(new URL(global.getString(R.string.server_url)).getPort(), pictures.getRoot().toPath());
    }

    @After
    public void stopServer() {
        // Null when a test has already stopped the server itself.
        if (server != null) server.stop(0);
    }

    @Test
    public void gridListsTheServersPictures() throws Exception {
        MainActivity main = startMain();
        assertEquals(250, global.getGlobalArray().size());
        assertEquals(250, main.grid.getAdapter().getCount());
        // The stub builds urls with its own port, so this expects server_url to name port 8080.
        assertEquals("http://localhost:8080/forest/p001.png", ((imageItem) global.getGlobalArray().get(0)).getUrl());
        waitFor(() -> main.grid.getChildCount() > 0 && ((ImageView) main.grid.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void gridStaysEmptyWithoutServer() throws Exception {
        server.stop(0);
        server = null;
        // With the fetch failing, the adapter is still set, with no items.
        assertEquals(0, startMain().grid.getAdapter().getCount());
    }

    @Test
    public void buttonsMoveAndWrapAt250() throws Exception {
        imageViewActivity screen = open(startMain(), 250);
        move(screen, screen.btnRight, 1);
        // Right from 250 wraps to 1, and left from 1 wraps back to 250.
        move(screen, screen.btnLeft, 250);
        move(screen, screen.btnLeft, 249);
    }

    @Test
    public void swipesMove() throws Exception {
        imageViewActivity screen = open(startMain(), 5);
        // A leftward drag, x 300 to 50, moves to the next id, 6; the rightward one returns to 5.
        swipe(screen.image, 300, 50);
        waitFor(() -> shown(screen) == 6);
        swipe(screen.image, 50, 300);
        waitFor(() -> shown(screen) == 5);
    }

    @Test
    public void setsWallpaperOnYesOnly() throws Exception {
        imageViewActivity screen = open(startMain(), 7);
        WallpaperManager wallpapers = WallpaperManager.getInstance(global);
        answerDialog(screen, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        answerDialog(screen, DialogInterface.BUTTON_POSITIVE);
        // Opening id 7 makes the set bitmap 7 pixels wide, which identifies it.
        assertEquals(7, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(global.getString(R.string.confirm_3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movesAndSetsNoWallpaperBeforeThePictureArrives() throws Exception {
        MainActivity main = startMain();
        // Stopped after the list loaded, so the full picture never arrives: the button still
        // advances the id, and yes sets nothing and shows the confirm_4 message.
        server.stop(0);
        server = null;
        imageViewActivity screen = launch(main, 1);
        screen.btnRight.performClick();
        assertEquals("2", screen.id);
        answerDialog(screen, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(WallpaperManager.getInstance(global)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(global.getString(R.string.confirm_4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeFinishes() throws Exception {
        imageViewActivity screen = open(startMain(), 1);
        screen.btnClose.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adsOnFirstAndEveryTenthOpeningAndMove() throws Exception {
        MainActivity main = startMain();
        List<Integer> openingsWithAd = new ArrayList<>();
        imageViewActivity screen = null;
        for (int opening = 1; opening <= 10; opening++) {
            int before = adsShown();
            screen = open(main, 1);
            if (adsShown() > before) openingsWithAd.add(opening);
        }
        // Each opening is a new screen, and the stub logs one line per shown ad. Ads come on the
        // 1st and 10th opening, then on the 10th move of the last screen, to id 11.
        assertEquals(List.of(1, 10), openingsWithAd);
        int before = adsShown();
        for (int move = 1; move <= 9; move++) move(screen, screen.btnRight, 1 + move);
        assertEquals(before, adsShown());
        move(screen, screen.btnRight, 11);
        assertEquals(before + 1, adsShown());
    }

    @Test
    public void itemsRules() {
        String list = "<items><item id=\"1\"/><item id=\"2\">two</item></items>";
        assertEquals(List.of(), ids(list, "other"));
        assertEquals(List.of("1", "2"), ids(list, "main"));
        // an unknown element is skipped with its children; a child in <item> and broken XML reach the caller
        assertEquals(List.of("2"), ids("<items><group><item id=\"1\"/></group><item id=\"2\"/></items>", "main"));
        // A child element inside item, a truncated document and non-XML text each throw.
        for (String bad : List.of("<items><item id=\"2\"><b/></item></items>", "<items><item id=\"1\"/><item", "not xml")) {
            assertThrows(RuntimeException.class, () -> ids(bad, "main"));
        }
    }

    private static List<String> ids(String xml, String where) {
        Items items = new Items();
        // Parses straight from a string, with no server or activity.
        items.parseXML(new ByteArrayInputStream(xml.getBytes()), Map.of("where", where));
        List<String> ids = new ArrayList<>();
        for (Object item : items.getItems()) ids.add(((imageItem) item).getID());
        return ids;
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter is set only after the fetch thread posts back, so the looper must run first.
        waitFor(() -> main.grid.getAdapter() != null);
        return main;
    }

    private imageViewActivity open(MainActivity main, int id) throws Exception {
        imageViewActivity screen = launch(main, id);
        waitFor(() -> shown(screen) == id);
        return screen;
    }

    /** Taps the id's thumbnail and opens the screen that the tap starts. */
    private static imageViewActivity launch(MainActivity main, int id) {
        // Grid positions start at 0 and ids at 1, so id 1 is position 0; Robolectric records the
        // started intent without launching it, so the screen is built from it here.
        main.grid.performItemClick(null, id - 1, id - 1);
        return Robolectric.buildActivity(imageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void move(imageViewActivity screen, View button, int expectedId) throws Exception {
        button.performClick();
        waitFor(() -> shown(screen) == expectedId);
    }

    private static int shown(imageViewActivity screen) {
        // Gives 0 while no picture is shown; otherwise the bitmap's width, which equals the id.
        return screen.image.getDrawable() == null ? 0 : screen.getWallPaper().getWidth();
    }

    private static int adsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    private static void answerDialog(imageViewActivity screen, int button) {
        screen.setWall.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the button posted to the main looper before the asserts read the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) {
            // Three events 30 ms apart at x from, midway and to, with y fixed at 100; 300 to 50
            // gives x 300, 175, 50.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * k, actions[k], fromX + (toX - fromX) * k / 2, 100, 0));
        }
    }

    /** Runs the main looper, where other threads post their work. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms, about ten seconds; the condition is checked once more after
        // the loop, failing with timed out.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
