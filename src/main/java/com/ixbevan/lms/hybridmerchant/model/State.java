package com.ixbevan.lms.hybridmerchant.model;

/** Code-28 record: code, name (shown and sent). */
public class State {
    private final String code, name;

    public State(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
