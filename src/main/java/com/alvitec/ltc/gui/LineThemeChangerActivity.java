package com.alvitec.ltc.gui;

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
}
