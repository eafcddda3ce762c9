package com.valnotec.expose;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
