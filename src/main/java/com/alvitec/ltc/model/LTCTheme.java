package com.alvitec.ltc.model;

import java.io.Serializable;

/**
 * One imported theme: the folder in the app's private storage that holds its themefile, and the
 * theme it describes.
 */
public class LTCTheme implements Serializable {
    private final String path;
    private final Theme theme;

    public LTCTheme(String path, Theme theme) {
        this.path = path;
        this.theme = theme;
    }

    public String getPath() {
        return path;
    }

    public Theme getTheme() {
        return theme;
    }
}
