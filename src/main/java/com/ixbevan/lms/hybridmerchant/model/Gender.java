package com.ixbevan.lms.hybridmerchant.model;

/** A gender choice: shortName ("M"/"F", sent) and name (shown). */
public class Gender {
    private final String shortName, name;

    public Gender(String shortName, String name) {
        this.shortName = shortName;
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public String toString() {
        return name;
    }
}
