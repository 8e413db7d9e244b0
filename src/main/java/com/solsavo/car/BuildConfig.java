package com.solsavo.car;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
