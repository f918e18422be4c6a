package com.fenlalor.brandomania;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
