/*
 * Wraps a manifest as a serializable theme, so it can travel inside an LTCTheme in an intent.
 */
package com.alvitec.ltc.model;

import java.io.Serializable;

/** A LINE theme: its themefile's manifest. */
public class Theme implements Serializable {
    private final Manifest manifest;

    public Theme(Manifest manifest) {
        this.manifest = manifest;
    }

    public Manifest getManifest() {
        return manifest;
    }
}
