package com.smart.taskbar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
