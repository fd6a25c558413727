package com.alvitec.ltc.ecxeption;

/** The file is not a themefile: not a zip archive, or no manifest.json at its root. */
public class IllegalThemefileException extends Exception {
    public IllegalThemefileException(String message) {
        super(message);
    }
}
