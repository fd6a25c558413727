package com.alvitec.ltc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alvitec.ltc.controller.LThemeController;
import com.alvitec.ltc.model.DefaultTheme;
import com.hedoturkoglu5tb.ltc3.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app as Robolectric starts it, with tasks run in line. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String[] DEFAULT_THEMES = {
            DefaultTheme.PONY_PATH, DefaultTheme.BROWN_PATH, DefaultTheme.BLACK_PATH, DefaultTheme.WHITE_PATH};

    @Before
    public void runTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    protected static LThemeController controller() {
        return LThemeController.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Writes a themefile: a zip whose root holds manifest.json, or no manifest when it is null. */
    protected static File themefile(File file, String manifest) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(manifest == null ? "theme.json" : "manifest.json"));
            zip.write((manifest == null ? "{}" : manifest).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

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
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The activity's options menu, as a menu of the test's own. */
    protected static void clickMenuItem(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(itemId)).click();
        ShadowLooper.idleMainLooper();
    }

    /** Taps item i of the latest list dialog. */
    protected static void clickDialogItem(int i) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static Uri lineThemeSettings() {
        return Uri.parse("line://nv/themeSettings");
    }

    protected static boolean shown(Activity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }
}
