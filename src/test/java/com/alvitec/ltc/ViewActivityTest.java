/*
 * Checks under Robolectric that a theme is imported, tapped in the main list and applied from its
 * detail screen. Applying it replaces LINE's brown default themefile with the imported bytes and
 * keeps the earlier content in a themefile.bk copy.
 */
package com.alvitec.ltc;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitec.ltc.model.DefaultTheme;
import com.hedoturkoglu5tb.ltc3.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewActivityTest extends AppTest {

    @Test
    public void tappedThemeIsAppliedOverADefaultThemeAfterOneBackup() throws Exception {
        File lineThemefile = lineThemefile(DefaultTheme.BROWN_PATH, "themefile");
        // The known text "LINE's" lets the backup check below tell the original file apart from
        // the imported one.
        write(lineThemefile, "LINE's");
        File imported = themefile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine/themefile"), "{\"name\":\"Mine\"}");
        controller().importTheme(imported);
        MainActivity main = start(MainActivity.class, null);
        ((ListView) main.findViewById(R.id.themeListView)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());

        ViewActivity activity = start(ViewActivity.class, intent);
        assertEquals("Mine", ((TextView) activity.findViewById(R.id.nameTextView)).getText().toString());
        // There are two passes because after the second apply the backup must still hold "LINE's",
        // not the already applied theme.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.applyButton).performClick();
            clickDialogItem(1);
            assertEquals(LINE_THEME_SETTINGS, shadowOf(activity).getNextStartedActivity().getDataString());
            assertArrayEquals(Files.readAllBytes(imported.toPath()), Files.readAllBytes(lineThemefile.toPath()));
            assertEquals("LINE's", read(lineThemefile(DefaultTheme.BROWN_PATH, "themefile.bk")));
        }
        // LINE not installed: the apply still runs and the app stays up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // because nothing resolves the settings intent. The test passes only if the apply path
        // absorbs that failure.
        activity.findViewById(R.id.applyButton).performClick();
        clickDialogItem(1);
    }
}
