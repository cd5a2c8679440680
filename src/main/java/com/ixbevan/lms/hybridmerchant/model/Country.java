/*
 * Immutable pair; because toString returns name, adapters that display toString show the name,
 * while getShortName gives the code.
 */
package com.ixbevan.lms.hybridmerchant.model;

/** Code-29 record: shortName (ISO-3 code, e.g. "MYS"), name (shown). */
public class Country {
    private final String shortName, name;

    public Country(String shortName, String name) {
        this.shortName = shortName;
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
