package com.ixvera.phonebus;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixvera.phonebus.permission.JPUSH_MESSAGE";
  }
}
