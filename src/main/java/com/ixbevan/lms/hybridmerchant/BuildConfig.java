package com.ixbevan.lms.hybridmerchant;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixbevan.lms.hybridmerchant";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "full";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "4.0.3";
}
