/*
 * Drives the theme editing screen against themes imported through the real controller. It expects
 * a rename to an empty name to keep the dialog open, animate the field and save nothing. A valid
 * name closes the dialog, shows a toast and is stored. The delete button disables the list until
 * the deletion is processed and leaves the other theme. Up resolves to MainActivity as the parent.
 */
package com.alvitec.ltc;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alvitec.ltc.model.LTCTheme;
import com.hedoturkoglu5tb.ltc3.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EditActivityTest extends AppTest {

    private static void importThemes(String... names) throws Exception {
        for (String name : names) {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // Each name gets its own cache folder so the source paths don't collide; imports run
            // in order, so the first name comes first in getLTCThemes.
            controller().importTheme(themefile(new File(dir, "themefile"), "{\"name\":\"" + name + "\"}"));
        }
    }

    private static String firstName() {
        // Read back from storage rather than from the screen, so it checks what was actually
        // saved.
        return controller().getLTCThemes().get(0).getTheme().getManifest().getName();
    }

    @Test
    public void renameSavesANameAndKeepsTheDialogOpenOnAnEmptyOne() throws Exception {
        importThemes("Old");
        EditActivity activity = start(EditActivity.class, null);
        ((ListView) activity.findViewById(R.id.themeEditListView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.themeNameEditText);
        assertEquals("Old", name.getText().toString());

        // An empty name must be refused: the dialog stays open, the field gets an animation, and
        // the stored name is still Old.
        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(name.getAnimation());
        assertEquals("Old", firstName());

        // A non-empty name closes the dialog and replaces the stored name.
        name.setText("New");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.saving), ShadowToast.getTextOfLatestToast());
        assertEquals("New", firstName());
    }

    @Test
    public void deleteButtonRemovesTheThemeFromTheList() throws Exception {
        importThemes("First", "Second");
        EditActivity activity = start(EditActivity.class, null);
        ListView list = (ListView) activity.findViewById(R.id.themeEditListView);

        // Row 0 is First; its delete button is clicked on a row view built from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        // Before the looper idles, the list is disabled and the deleting toast is shown; after
        // idling it is enabled again with only Second left.
        assertFalse(list.isEnabled());
        assertEquals(activity.getString(R.string.deleting), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();

        assertTrue(list.isEnabled());
        assertEquals(1, list.getCount());
        assertEquals("Second", ((LTCTheme) list.getItemAtPosition(0)).getTheme().getManifest().getName());
        assertEquals("Second", firstName());
    }

    @Test
    public void upLeadsBackToMainActivity() {
        EditActivity activity = start(EditActivity.class, null);
        // The base activity sets this flag only where NavUtils finds a parent activity.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // navigateUpFromSameTask throws where the manifest names no parent; Robolectric records
        // no start for navigateUpTo, so the parent's intent is read as NavUtils reads it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Resolved as NavUtils resolves it, this must name MainActivity.
        Intent intent = NavUtils.getParentActivityIntent(activity);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
