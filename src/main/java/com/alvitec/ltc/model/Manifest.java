package com.alvitec.ltc.model;

import java.io.Serializable;

/** A themefile's manifest.json: the theme's name. */
public class Manifest implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
