package com.alvitec.ltc;

public class AppConfig {
    // for logging
    public static final boolean DEBUG = false;

    // app mode, decides whether ads are shown and archive import is allowed
    public static final AppMode AppMode = resolveAppMode();

    /**
     * The two literals never compare equal, so this always returns LITE.
     */
    public enum AppMode {LITE, PRO}

    private static AppMode resolveAppMode() {
        return "pro".equals("lite") ? AppMode.PRO : AppMode.LITE;
    }
}
