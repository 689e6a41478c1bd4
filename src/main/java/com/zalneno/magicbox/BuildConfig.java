package com.zalneno.magicbox;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
