package ccc71.at.icons;

/**
 * Written by hand in place of the one Android's build generates: this build is the debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
