package com.ixvevex.screenrecorder;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
