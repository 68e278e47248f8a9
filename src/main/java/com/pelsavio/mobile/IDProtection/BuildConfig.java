package com.pelsavio.mobile.IDProtection;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelsavio.mobile.IDProtection";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GlobalPROD";
  public static final int VERSION_CODE = 1211806;
  public static final String VERSION_NAME = "1.21.1806";
  public static final String FLAVOR_phase = "PROD";
  public static final String FLAVOR_region = "Global";
  public static final String AppsflyerDevKey = "YOUR_APPSFLYER_DEV_KEY";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_JP_BUILD = false;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String SSO_PROVIDER_AUTHORITIES = "com.pelsavio.mobile.IDProtection.provider.sso";
}
