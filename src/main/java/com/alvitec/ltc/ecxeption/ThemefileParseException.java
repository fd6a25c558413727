package com.alvitec.ltc.ecxeption;

/** The themefile's manifest.json is not a JSON object with a string "name". */
public class ThemefileParseException extends Exception {
    public ThemefileParseException(String message) {
        super(message);
    }
}
