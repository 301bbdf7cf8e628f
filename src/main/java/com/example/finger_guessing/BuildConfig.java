package com.example.finger_guessing;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
