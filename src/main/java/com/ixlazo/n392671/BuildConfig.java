package com.ixlazo.n392671;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
