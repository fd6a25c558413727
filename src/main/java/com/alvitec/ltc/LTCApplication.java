package com.alvitec.ltc;

import android.app.Application;

import com.alvitec.ltc.controller.LThemeController;

/**
 * Custom Application
 *
 * Restores the themefile from its backup on start.
 */
public class LTCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, before any activity is created, so every screen sees the
        // restored themefile.
        LThemeController.getInstance(this.getApplicationContext()).overwriteThemefileByThemefileBk();
    }
}
