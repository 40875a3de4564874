package com.lormetec.wskai;

/**
 * The starts of games from the shortcut grid in this process: how many, and when the last was.
 */
public final class LaunchTracker {
    public static int launchCount;
    public static long lastLaunchTime;

    private LaunchTracker() {
    }

    public static synchronized void recordLaunch() {
        launchCount++;
        lastLaunchTime = System.currentTimeMillis();
    }
}
