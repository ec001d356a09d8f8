package com.ixvera.phonebus;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
