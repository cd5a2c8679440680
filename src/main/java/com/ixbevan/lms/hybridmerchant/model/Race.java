package com.ixbevan.lms.hybridmerchant.model;

import java.util.Locale;

/** Code-26 record: code, name (shown); the member record stores the name in upper case. */
public class Race {
    private final String code, name;

    public Race(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCapitalizedName() {
        return name.toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return name;
    }
}
