/*
 * Shows one imported theme's name and, when the apply button is tapped, asks which of the four
 * default themes to overwrite. The theme arrives serialized in the launching intent under
 * "LTCTheme". The tapped index picks a folder from DefaultTheme.PATHS. An ApplyThemeTask then
 * copies the themefile off the main thread through the shared controller, and opens the theme
 * settings deep link once the copy has returned.
 */
package com.alvitec.ltc;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.hedoturkoglu5tb.ltc3.R;
import com.alvitec.ltc.controller.LThemeController;
import com.alvitec.ltc.gui.LineThemeChangerActivity;
import com.alvitec.ltc.model.DefaultTheme;
import com.alvitec.ltc.model.LTCTheme;

/**
 * Shows one imported theme and applies it over one of LINE's default themes.
 */
public class ViewActivity extends LineThemeChangerActivity {

    /**
     * The controller shared by the whole process; the task below reaches it from its background
     * thread.
     */
    private LThemeController themeController;
    private LTCTheme ltcTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeController = LThemeController.getInstance(getApplicationContext());
        // Precondition: the intent must carry the theme, because the name lookup below reads it
        // straight away.
        ltcTheme = (LTCTheme) getIntent().getSerializableExtra("LTCTheme");

        setContentView(R.layout.activity_view);

        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setText(ltcTheme.getTheme().getManifest().getName());
        findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showApplyThemeDialog();
            }
        });
    }

    private void showApplyThemeDialog() {
        // The order matches DefaultTheme.PATHS: each index is one default theme.
        String[] themeNames = {
                getString(R.string.theme_pony),
                getString(R.string.theme_brown),
                getString(R.string.theme_black),
                getString(R.string.theme_white),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_theme);
        builder.setItems(themeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The tapped index maps straight to a folder, e.g. the third item, index 2,
                // applies the theme over the black folder.
                new ApplyThemeTask(DefaultTheme.PATHS.get(i)).execute();
            }
        });
        builder.create().show();
    }

    /**
     * onPostExecute runs on the main thread only after doInBackground has returned, so the
     * settings screen opens after the copy.
     */
    class ApplyThemeTask extends AsyncTask<Void, Void, Void> {
        private String themePath;
        public ApplyThemeTask(String themePath) {
            this.themePath = themePath;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // applyTheme prints IO failures instead of throwing them, so the settings screen still
            // opens when nothing was written.
            themeController.applyTheme(ltcTheme, themePath);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // open LINE's theme settings
            openLineThemeSettings();
        }
    }
}
