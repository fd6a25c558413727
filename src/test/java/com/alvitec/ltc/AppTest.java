/*
 * Base for the Robolectric tests: it sets the runner, overrides the task executor before each
 * test, and offers helpers that build themefiles, read and write files, start activities and tap
 * list dialogs. Themefiles are written as zips with a single entry. That entry is manifest.json,
 * or a theme.json when no manifest is given, which matches the check the controller makes on
 * import.
 */
package com.alvitec.ltc;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.alvitec.ltc.controller.LThemeController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the tests share: the app as Robolectric starts it, with its tasks run in line. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The deep link that openLineThemeSettings starts, for comparing with started intents.
     */
    protected static final String LINE_THEME_SETTINGS = "line://nv/themeSettings";

    @Before
    public void runTasksInLine() {
        // AsyncTasks then run their background work on the calling thread; idling the main looper
        // delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    protected static LThemeController controller() {
        // Built on the test's application, so files land in that application's directories.
        return LThemeController.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Writes a themefile: a zip whose root holds manifest.json, or no manifest when it is null. */
    protected static File themefile(File file, String manifest) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // A null manifest writes theme.json instead, giving a valid zip with no manifest.json
            // at its root.
            zip.putNextEntry(new ZipEntry(manifest == null ? "theme.json" : "manifest.json"));
            zip.write((manifest == null ? "{}" : manifest).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A file in one of LINE's default theme folders. */
    protected static File lineThemefile(String themePath, String name) {
        return new File(Environment.getExternalStorageDirectory(), themePath + "/" + name);
    }

    protected static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Taps item i of the latest list dialog. */
    protected static void clickDialogItem(int i) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        // Idles the main looper so work the click posts, such as a task's result, runs before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}
