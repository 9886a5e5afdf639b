/*
 * Starts the stub server over a picture folder given as -Dimages and launches the app's launcher
 * activity under Robolectric. It runs the main looper until the grid's visible cells all have
 * pictures. Then it prints the list size and each visible cell's id, url and thumbnail size.
 */
package com.dalnerex.www.naturewallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.WallpaperServer;

/** The README's start command, outside the default test run: the host's part in starting the app. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without the property the path is this message text, which fails the folder check and
        // names the missing option.
        Path images = Paths.get(System.getProperty("images", "-Dimages=DIR is missing"));
        if (!Files.isDirectory(images)) throw new IllegalArgumentException("no folder: " + images);
        // The port comes from server_url so the app's fetch reaches this server.
        HttpServer server = WallpaperServer.start(new URL(app.getString(R.string.server_url)).getPort(), images);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        // At most 500 rounds with a 20 ms sleep, about ten seconds plus idling; the loop may end
        // unfilled, and missing thumbnails then print as none.
        for (int i = 0; i < 500 && !filled(grid); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop(0);
        System.out.println("The grid lists " + (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount())
                + " wallpapers; it shows (id, url, thumbnail):");
        for (int i = 0; i < grid.getChildCount(); i++) {
            imageItem item = (imageItem) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            Drawable thumbnail = ((ImageView) grid.getChildAt(i)).getDrawable();
            System.out.println(item.getID() + "\t" + item.getUrl() + "\t"
                    + (thumbnail == null ? "none" : thumbnail.getIntrinsicWidth() + "x" + thumbnail.getIntrinsicHeight()));
        }
    }

    private static boolean filled(GridView grid) {
        // && binds before ||: the grid is not filled with no adapter, or with items but no
        // laid-out cells; an empty adapter with no cells counts as filled.
        if (grid.getAdapter() == null || grid.getChildCount() == 0 && !grid.getAdapter().isEmpty()) return false;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i)).getDrawable() == null) return false;
        }
        return true;
    }
}
