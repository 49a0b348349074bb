/*
 * Builds the chosen activity as an external launch would. Storage permissions are granted, an
 * optional video folder tree is copied into external storage, and the intent carries string extras
 * parsed from a system property. After startup the main looper and background threads get about
 * three seconds. The visible texts of the window are then printed in view-tree order, and the
 * decor view is drawn into a bitmap saved as a PNG at start.png, or target/screen.png by default.
 */
package com.drarenex.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * The start: launches a screen of the app on Robolectric the way a user or another app would,
 * prints what it shows and writes a PNG of it. Not a test (plain `mvn test` skips it); run it as
 * the README says, with -Dstart.videos=FOLDER (copied into external storage),
 * -Dstart.activity=NAME and -Dstart.extras="key=value;key=value".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String videos = System.getProperty("start.videos", "");
        // An empty property skips the copy entirely.
        if (!videos.isEmpty()) {
            Path source = new File(videos).getAbsoluteFile().toPath();
            // The copy lands at the storage root under the source folder's own name; for example,
            // a source /x/Clips ends up as Clips in external storage.
            Path target = new File(Environment.getExternalStorageDirectory(), source.getFileName().toString()).toPath();
            try (Stream<Path> paths = Files.walk(source)) {
                // Files.walk lists a directory before its contents, starting with the source
                // itself, whose empty relative path resolves to the target. So each directory
                // exists before its files are copied.
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path copy = target.resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        Intent intent = new Intent();
        // Pairs are split on ';' and then at the first '=', so "a=b=c" gives key a and value
        // "b=c". A pair with no '=' or an empty key is skipped, and every value is put as a
        // String.
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            int equals = extra.indexOf('=');
            if (equals > 0) {
                intent.putExtra(extra.substring(0, equals), extra.substring(equals + 1));
            }
        }
        // Names are relative to the app package; a class that is not an Activity fails with
        // ClassCastException.
        Class<? extends Activity> activityClass = Class.forName("com.drarenex.videoplayer."
                + System.getProperty("start.activity", "MainVideoListActivity")).asSubclass(Activity.class);
        intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // 150 rounds of 20 ms looper time plus a 20 ms sleep, about 3 s in all, let loaders and
        // background threads post their results.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        Activity shown = activity;
        // An intent the screen started is only printed, not launched, so the picture shows the
        // requested activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== " + activityClass.getSimpleName() + (next != null ? " started " + next : ""));
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png);
    }

    private static void printTexts(View view) {
        // Hidden views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is printed only when non-empty and is not descended into. Other groups are
        // walked depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
