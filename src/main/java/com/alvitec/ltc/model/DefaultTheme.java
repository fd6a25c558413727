package com.alvitec.ltc.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The folders of LINE's four default themes, relative to the external storage directory. Each
 * holds LINE's themefile.
 */
public class DefaultTheme {
    public static final String LINE_THEME_PATH = "Android/data/jp.naver.line.android/theme/";

    public static final String PONY_PATH = LINE_THEME_PATH + "pony";
    public static final String BROWN_PATH = LINE_THEME_PATH + "brown";
    public static final String BLACK_PATH = LINE_THEME_PATH + "black";
    public static final String WHITE_PATH = LINE_THEME_PATH + "white";

    /** All four, in the order the app lists them. */
    public static final List<String> PATHS =
            Collections.unmodifiableList(Arrays.asList(PONY_PATH, BROWN_PATH, BLACK_PATH, WHITE_PATH));
}
