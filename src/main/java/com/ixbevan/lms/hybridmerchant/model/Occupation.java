package com.ixbevan.lms.hybridmerchant.model;

/** Code-27 record: code, name (shown and sent). */
public class Occupation {
    private final String code, name;

    public Occupation(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
