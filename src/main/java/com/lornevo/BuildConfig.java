package com.lornevo;

/**Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lornevo.cchat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cchat";
  public static final int VERSION_CODE = 433;
  public static final String VERSION_NAME = "2.3.433";
  public static final boolean CHINESE = false;
  public static final String ACCOUNT_SERVER = "https://accounts.example";
}
