/*
 * Checks the file chooser's navigation. It should open in the public Downloads folder, with the
 * folder's path as the title. A tapped folder opens on top and back returns to its parent. Tapping
 * a file finishes with RESULT_OK and the file's Uri. After a recreate the same folder must still
 * be shown, and backing out one level per path name must reach the root.
 */
package com.alvitec.ltc;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ListFragment;

import com.alvitec.ltc.gui.MyFileChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileChooserTest extends AppTest {

    private static void tapFirstEntry(MyFileChooserActivity activity) {
        // The chooser's list is expected to be the fragment in the content view.
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        list.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensInDownloadsWalksFoldersAndReturnsAFile() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File folder = new File(downloads, "themes");
        File file = new File(folder, "themefile");
        write(file, "theme");
        // Downloads holds only the themes folder, which holds only themefile, so entry 0 is always
        // the one wanted.
        MyFileChooserActivity activity = Robolectric.buildActivity(MyFileChooserActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int depth = downloads.toPath().getNameCount();
        assertEquals(downloads.getAbsolutePath(), activity.getTitle().toString());
        // One back stack entry is expected per name in the Downloads path, e.g. 3 for
        // /x/y/Download.
        assertEquals(depth, activity.getSupportFragmentManager().getBackStackEntryCount());

        tapFirstEntry(activity);
        assertEquals(folder.getAbsolutePath(), activity.getTitle().toString());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(downloads.getAbsolutePath(), activity.getTitle().toString());
        // The first tap opens themes again; the second picks themefile and so returns it.
        tapFirstEntry(activity);
        tapFirstEntry(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(file), shadowOf(activity).getResultIntent().getData());

        // Recreated, as on rotation: the same folder and its entries are shown again.
        activity = Robolectric.buildActivity(MyFileChooserActivity.class).setup().recreate().get();
        assertEquals(downloads.getAbsolutePath(), activity.getTitle().toString());
        tapFirstEntry(activity);
        assertEquals(folder.getAbsolutePath(), activity.getTitle().toString());
        // depth + 1 presses: one leaves themes, then depth more walk up through each path name to
        // the root, titled /.
        for (int i = 0; i <= depth; i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("/", activity.getTitle().toString());
    }
}
