package net.altevel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
