/*
 * Exercises the main screen end to end against real files. It covers startup restoring backed-up
 * default themefiles, the empty list and its reload on start, and importing a plain themefile and
 * a zip that holds one. It also covers the toast for each kind of failed import, the link menu
 * items, and resetting one or all default themes. Menu items are clicked on a menu built from the
 * activity's own onCreateOptionsMenu. Imports go through the chooser's result path as a picked
 * file would, so the request and result handling are covered as well.
 */
package com.alvitec.ltc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitec.ltc.gui.MyFileChooserActivity;
import com.alvitec.ltc.model.DefaultTheme;
import com.alvitec.ltc.model.LTCTheme;
import com.hedoturkoglu5tb.ltc3.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * The same four folders, in the same order, as DefaultTheme.PATHS, kept as an array for the
     * loops below.
     */
    private static final String[] DEFAULT_THEMES = {
            DefaultTheme.PONY_PATH, DefaultTheme.BROWN_PATH, DefaultTheme.BLACK_PATH, DefaultTheme.WHITE_PATH};

    /** MainActivity's options menu, as a menu of the test's own. */
    private static void clickMenuItem(MainActivity activity, int itemId) {
        // Inflates the activity's options into a fresh RoboMenu so an item can be clicked
        // directly, then idles to run what the click posts.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(itemId)).click();
        ShadowLooper.idleMainLooper();
    }

    private static boolean shown(MainActivity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startRestoresEachDefaultThemefileThatHasABackup() throws Exception {
        write(lineThemefile(DefaultTheme.PONY_PATH, "themefile"), "applied");
        write(lineThemefile(DefaultTheme.PONY_PATH, "themefile.bk"), "LINE's");
        write(lineThemefile(DefaultTheme.WHITE_PATH, "themefile"), "no backup");

        // Running the application's onCreate again is expected to copy each .bk over its
        // themefile; white has no backup and must keep what was written.
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("LINE's", read(lineThemefile(DefaultTheme.PONY_PATH, "themefile")));
        assertEquals("no backup", read(lineThemefile(DefaultTheme.WHITE_PATH, "themefile")));
    }

    @Test
    public void listShowsTheEmptyViewThenReloadsOnStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LTCApplication);
        // setup() runs create through resume, so the list has already been loaded from empty
        // storage when it is first read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.themeListView);

        assertEquals(0, list.getCount());
        assertTrue(shown(activity, R.id.emptyThemeTextView));
        assertTrue(shown(activity, R.id.adView));
        assertFalse(shown(activity, R.id.rateMeButton));

        // Imported behind the activity's back; cycling through stop and restart then checks that
        // the list reloads on start and not only on create.
        controller().importTheme(themefile(new File(activity.getCacheDir(), "themefile"), "{\"name\":\"Listed\"}"));
        controller.pause().stop().restart().start().resume();
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nameTextView);
        assertEquals("Listed", row.getText().toString());
        assertFalse(shown(activity, R.id.emptyThemeTextView));
    }

    @Test
    public void importedThemefileAndArchiveAreListed() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        File themefile = themefile(new File(activity.getCacheDir(), "plain/themefile"), "{\"name\":\"Plain\"}");
        File archive = new File(activity.getCacheDir(), "pack.zip");
        File packed = themefile(new File(activity.getCacheDir(), "packed/themefile"), "{\"name\":\"Packed\"}");
        // The archive nests the themefile under pack/, so the import must search subfolders;
        // packed/ only supplies the bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("pack/themefile"));
            zip.write(Files.readAllBytes(packed.toPath()));
        }

        importFile(activity, themefile);
        assertEquals(activity.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        importFile(activity, archive);
        assertEquals(activity.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) activity.findViewById(R.id.themeListView);
        assertEquals(2, list.getCount());
        // List order is import order: Plain's folder gets the smaller counter, so it sorts before
        // Packed's.
        assertEquals("Plain", ((LTCTheme) list.getItemAtPosition(0)).getTheme().getManifest().getName());
        assertEquals("Packed", ((LTCTheme) list.getItemAtPosition(1)).getTheme().getManifest().getName());
    }

    @Test
    public void eachFailedImportToastsItsReason() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        File dir = activity.getCacheDir();
        File notZip = new File(dir, "text/themefile");
        write(notZip, "not a zip");
        File emptyArchive = new File(dir, "empty.zip");
        // A zip with no entries at all.
        new ZipOutputStream(new FileOutputStream(emptyArchive)).close();
        // Each case pairs a file with the specific toast expected after the general failure toast.
        // The cases are an absent path, a text file that isn't a zip, a zip without manifest.json,
        // JSON that is an array, a non-string name, and an archive with no themefile inside.
        Object[][] cases = {
                {new File(dir, "missing/themefile"), R.string.import_fail_can_not_find_themefile},
                {notZip, R.string.import_fail_illegal_themefile},
                {themefile(new File(dir, "bare/themefile"), null), R.string.import_fail_illegal_themefile},
                {themefile(new File(dir, "array/themefile"), "[\"name\"]"), R.string.import_fail_themefile_parse_error},
                {themefile(new File(dir, "number/themefile"), "{\"name\":5}"), R.string.import_fail_themefile_parse_error},
                {emptyArchive, R.string.import_fail_can_not_find_themefile_in_archive_file},
        };
        for (Object[] failure : cases) {
            // Cleared so that showedToast sees only this case's toasts.
            ShadowToast.reset();
            importFile(activity, (File) failure[0]);
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.import_fail)));
            assertEquals(activity.getString((Integer) failure[1]), ShadowToast.getTextOfLatestToast());
        }
        // No failed case may leave a theme behind.
        assertEquals(0, ((ListView) activity.findViewById(R.id.themeListView)).getCount());
    }

    @Test
    public void linkItemsOpenTheirUrls() {
        MainActivity activity = start(MainActivity.class, null);
        // Each row pairs a menu item with the string resource holding the URL it must open with
        // ACTION_VIEW.
        int[][] links = {
                {R.id.action_open_privacy_policy, R.string.url_privacy_policy},
                {R.id.action_open_facebook, R.string.url_facebook},
                {R.id.action_open_google_play, R.string.url_google_play},
        };
        for (int[] link : links) {
            clickMenuItem(activity, link[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(link[1]), intent.getDataString());
        }
    }

    @Test
    public void resetRestoresOneOrAllDefaultThemes() throws Exception {
        // Every default folder gets an applied themefile and a distinct backup, so each restore
        // can be told apart.
        for (String themePath : DEFAULT_THEMES) {
            write(lineThemefile(themePath, "themefile"), "applied");
            write(lineThemefile(themePath, "themefile.bk"), "LINE's " + themePath);
        }
        MainActivity activity = start(MainActivity.class, null);

        clickMenuItem(activity, R.id.action_reset_default_theme);
        // Index 1 is expected to reset only the pony folder: pony returns to its backup while
        // brown stays applied.
        clickDialogItem(1);
        assertEquals("LINE's " + DefaultTheme.PONY_PATH, read(lineThemefile(DefaultTheme.PONY_PATH, "themefile")));
        assertEquals("applied", read(lineThemefile(DefaultTheme.BROWN_PATH, "themefile")));
        assertEquals(activity.getString(R.string.reset_theme_description, activity.getString(R.string.theme_pony)),
                ShadowToast.getTextOfLatestToast());
        // A reset is expected to open the settings deep link afterwards.
        assertEquals(LINE_THEME_SETTINGS, shadowOf(activity).getNextStartedActivity().getDataString());

        // LINE not installed: the reset still runs and the app stays up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickMenuItem(activity, R.id.action_reset_default_theme);
        clickDialogItem(0);
        for (String themePath : DEFAULT_THEMES) {
            assertEquals("LINE's " + themePath, read(lineThemefile(themePath, "themefile")));
        }
    }

    /** Picks the file through the import menu item, as the chooser returns it. */
    private static void importFile(MainActivity activity, File file) {
        clickMenuItem(activity, R.id.action_import_theme);
        // The import item is expected to start the chooser for a result, with the request code
        // checked below.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyFileChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(6384, chooser.requestCode);
        // Feeds back a file Uri as the chooser's result, then idles so that the import and its
        // toast finish.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }
}
