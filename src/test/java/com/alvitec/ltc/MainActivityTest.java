package com.alvitec.ltc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.alvitec.ltc.gui.MyFileChooserActivity;
import com.alvitec.ltc.model.DefaultTheme;
import com.hedoturkoglu5tb.ltc3.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startRestoresEachDefaultThemefileThatHasABackup() throws Exception {
        write(lineThemefile(DefaultTheme.PONY_PATH, "themefile"), "applied");
        write(lineThemefile(DefaultTheme.PONY_PATH, "themefile.bk"), "LINE's");
        write(lineThemefile(DefaultTheme.WHITE_PATH, "themefile"), "no backup");

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("LINE's", read(lineThemefile(DefaultTheme.PONY_PATH, "themefile")));
        assertEquals("no backup", read(lineThemefile(DefaultTheme.WHITE_PATH, "themefile")));
    }

    @Test
    public void emptyListShowsTheEmptyViewAndAnAdButNoRateMe() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LTCApplication);
        MainActivity activity = start(MainActivity.class, null);

        assertEquals(0, ((ListView) activity.findViewById(R.id.themeListView)).getCount());
        assertTrue(shown(activity, R.id.emptyThemeTextView));
        assertTrue(shown(activity, R.id.adView));
        assertFalse(shown(activity, R.id.rateMeButton));
    }
}
