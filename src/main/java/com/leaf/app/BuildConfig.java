package com.leaf.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.leaf.setiacommunity";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "AcmeAppSDKNorthwindHomes";
    public static final String FLAVOR_developer = "NorthwindHomes";
    public static final String FLAVOR_sdk = "AcmeAppSDK";
    public static final int VERSION_CODE = 271;
    public static final String VERSION_NAME = "1.1.230";
    public static final boolean DEBUG = false;
}
