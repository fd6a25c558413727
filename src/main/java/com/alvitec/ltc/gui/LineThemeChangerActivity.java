package com.alvitec.ltc.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Shows the action bar's Up where the manifest names a parent
 * activity.
 */
public class LineThemeChangerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && NavUtils.getParentActivityName(this) != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Without LINE installed, nothing opens. */
    protected void openLineThemeSettings() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Deep link into LINE's theme settings, so the reset or written theme can be applied there.
        intent.setData(Uri.parse("line://nv/themeSettings"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
