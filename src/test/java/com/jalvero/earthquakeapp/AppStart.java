/*
 * The launcher class comes from the package manager rather than a fixed name, so the run follows
 * whatever the manifest declares. Both screenshots go through save, which idles the looper before
 * drawing.
 */
package com.jalvero.earthquakeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric (README: mvn -B -q test -Dtest=AppStart; its name keeps it
 * out of the plain test run). It starts the launcher activity that the manifest names, prints its
 * title, saves its window as target/search.png, then taps the search button and prints the rows,
 * or the toast, of the answer from usgs.url, saved as target/results.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The cast assumes an AppCompatActivity with a support action bar; its title is what gets
        // printed.
        System.out.println("Started " + launcher.getSimpleName() + ": " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        save(activity, "target/search.png");

        // This is the button that starts the first search, the same one SearchActivityTest clicks.
        activity.findViewById(R.id.tryAgainButton).performClick();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshSearch);
        // Polls at most 600 times at 50 ms, about 30 seconds; idling the main looper delivers
        // Volley's answer, which stops the spinner.
        for (int i = 0; i < 600 && refresh.isRefreshing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ListView list = activity.findViewById(R.id.list);
        // The null check covers a search that never set an adapter; passing null as convertView
        // makes each row inflate fresh.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.magnitude)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.location)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.date)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        save(activity, "target/results.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        // Idling first runs pending layout so the decor view has its size; a zero width or height
        // would make createBitmap throw.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(path).getAbsolutePath());
    }
}
