/*
 * Measures how long each app, keyed by package name and uid, stays visible, and reports each
 * finished run as one duration. reportActivityState checks its input and posts the event to a
 * private handler thread. processStateChange then counts visible events up and invisible events
 * down. When the count reaches zero, a stop is scheduled 800 ms later, and a visible event before
 * then cancels it and keeps the original start time. If the stop fires, finishSession reports
 * pauseTime minus startTime and drops the entry. shouldReport gates both recording and reporting.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.example.bytedancebi.BiReport;
import com.lormetec.wskai.shortcut.ServerTimeUtil;
import com.lormetec.wskai.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import prefs.PrefsUtil;

/**
 * 子空间应用界面状态汇总跟踪器。
 * <p>
 * 按包名和 uid 汇总界面可见状态：有界面变为可见时进入运行，可见计数归零后延迟确认。
 * 只有延迟确认超时且期间没有重新可见，才会累计并上报本轮使用时长。
 */
public final class AppUsageTracker {
    private static final String TAG = "VirtualAppUsageTracker";
    //界面全部不可见后延迟确认，期间重新可见则继续本轮计时
    private static final long FOREGROUND_STOP_DELAY_MS = 800L;

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built tracker.
     */
    public static volatile AppUsageTracker instance;

    /**
     * Stores the application context, so the singleton does not keep the caller's context alive.
     */
    public final Context appContext;
    /**
     * Bound to the looper of the tracker's own HandlerThread, so posted state changes, clears and
     * delayed stops run one at a time in posting order.
     */
    public final Handler handler;
    /**
     * A plain HashMap, so it has no locking of its own; the paths in this class reach it only
     * through handler posts.
     */
    public final Map<ActivityKey, UsageSession> sessions = new HashMap<>();

    public AppUsageTracker(Context context) {
        appContext = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("VirtualAppUsageTracker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static AppUsageTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AppUsageTracker.class) {
                if (instance == null) {
                    instance = new AppUsageTracker(context);
                }
            }
        }
        return instance;
    }

    public void reportActivityState(String packageName, int uid, boolean hasVisibleActivity) {
        if (TextUtils.isEmpty(packageName) || uid < 0) {
            LogUtil.d(TAG, "Ignore invalid activity state event: packageName=" + packageName + ", uid=" + uid);
            return;
        }
        // shouldReport runs on the caller's thread; when it is false, queued sessions are dropped
        // without any report.
        if (!shouldReport()) {
            //如果不需要上报，就清空该数据，不再记录
            clearAllSessions();
            return;
        }
        ActivityKey key = new ActivityKey(packageName, uid);
        // Posting means the key is built here, but all map work happens later on the handler
        // thread.
        handler.post(() -> handleActivityState(key, hasVisibleActivity));
    }

    private void handleActivityState(ActivityKey key, boolean hasVisibleActivity) {
        processStateChange(key, hasVisibleActivity);
    }

    /** 取消所有待处理会话并清理状态表 */
    public final void clearAllSessions() {
        // Posted rather than run directly, so the clear happens after events already in the queue
        // and never races with them on the map.
        handler.post(this::cancelAllPending);
    }

    private void cancelAllPending() {
        for (UsageSession session : sessions.values()) {
            if (session.pendingStop != null) {
                // Removing the delayed stops keeps them from firing for sessions that the clear
                // throws away.
                handler.removeCallbacks(session.pendingStop);
            }
        }
        sessions.clear();
    }

    public final void processStateChange(ActivityKey key, boolean hasVisibleActivity) {
        // elapsedRealtime is monotonic and keeps counting through sleep, so changes to the wall
        // clock do not distort durations.
        long now = SystemClock.elapsedRealtime();
        UsageSession session = sessions.get(key);
        if (hasVisibleActivity) {
            if (session == null) {
                session = new UsageSession();
                sessions.put(key, session);
            }
            startSession(session, now);
            return;
        }

        // An unmatched invisible event is ignored, so refCount never goes below zero; a repeat
        // pause while a stop is pending also lands here.
        if (session == null || session.refCount == 0) {
            LogUtil.d(TAG, "Ignore unmatched pause: " + key);
            return;
        }

        scheduleFinish(key, session, now);
    }

    /**
     * Cancelling a pending stop resumes the same run; startTime is set only on a fresh session.
     * Example: visible at 1000, invisible at 5000, visible at 5300 cancels; invisible at 9000 and
     * the timeout at 9800 report 9000-1000=8000.
     */
    public final void startSession(UsageSession session, long now) {
        if (session.pendingStop != null) {
            handler.removeCallbacks(session.pendingStop);
            session.pendingStop = null;
            session.pauseTime = 0L;
        }
        if (session.refCount == 0 && session.startTime == 0L) {
            session.startTime = now;
        }
        session.refCount++;
    }

    /**
     * Only the last visible-to-invisible step schedules a stop; pauseTime is taken at the pause,
     * so the 800 ms wait is not counted.
     */
    public final void scheduleFinish(ActivityKey key, UsageSession session, long now) {
        session.refCount--;
        if (session.refCount != 0) {
            return;
        }

        session.pauseTime = now;
        // The runnable is kept on the session so startSession and cancelAllPending can remove it.
        session.pendingStop = () -> onSessionTimeout(key, session);
        handler.postDelayed(session.pendingStop, FOREGROUND_STOP_DELAY_MS);
    }

    private void onSessionTimeout(ActivityKey key, UsageSession session) {
        finishSession(key, session);
    }

    public final void finishSession(ActivityKey key, UsageSession session) {
        // Returns without reporting if the session became visible again or its stop was cleared.
        if (session.refCount != 0 || session.pendingStop == null) {
            return;
        }

        long durationMs = session.pauseTime - session.startTime;
        // Reporting is checked again at timeout, but the session is reset and removed either way,
        // so the next visible event starts a new entry.
        if (shouldReport()) {
            reportDuration(key, durationMs);
        }
        session.pendingStop = null;
        session.pauseTime = 0L;
        session.startTime = 0L;
        sessions.remove(key);
    }

    /**
     * Zero or negative durations are skipped, and exceptions from the report builder are logged
     * rather than thrown.
     */
    public final void reportDuration(ActivityKey key, long durationMs) {
        if (durationMs <= 0L) {
            return;
        }
        try {
            LogUtil.b(TAG, "reportDuration: " + " " + key + ", durationMs=" + durationMs);
            BiReport.builder()
                    .putKey("da_pkg", key.packageName)
                    .putKey("da_uid", key.uid)
                    .putKey("da_app_resume_duration", durationMs)
                    .apply("da_app_resume_time");
        } catch (Exception e) {
            LogUtil.d(TAG, "Report usage duration failed: " + key
                    + ", durationMs=" + durationMs + ", error=" + e.getMessage());
        }
    }

    /**
     * True only when reportDays is positive and a reference time exists (channel time, else
     * network time) that ServerTimeUtil.isWithinDays says is not within that many days; any
     * exception gives false.
     */
    public boolean shouldReport() {
        try {
            int reportDays = PrefsUtil.getReportDays(appContext);
            if (reportDays <= 0) {
                return false;
            }
            long reportTime = channel.ChannelUtil.getChannelTime(appContext);
            if (reportTime <= 0) {
                reportTime = network.NetworkUtil.getNetworkTime(appContext);
            }
            return reportTime > 0 && !ServerTimeUtil.isWithinDays(reportTime, reportDays);
        } catch (Exception e) {
            LogUtil.d(TAG, "Check usage report days failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * A map key; equality and hash use both fields, and packageName must not be null because
     * equals and hashCode call it.
     */
    public static final class ActivityKey {
        public final String packageName;
        public final int uid;

        public ActivityKey(String packageName, int uid) {
            this.packageName = packageName;
            this.uid = uid;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof ActivityKey)) {
                return false;
            }
            ActivityKey other = (ActivityKey) object;
            return uid == other.uid && packageName.equals(other.packageName);
        }

        @Override
        public int hashCode() {
            return packageName.hashCode() * 31 + uid;
        }

        @Override
        public String toString() {
            // Gives the "package#uid" form seen in log lines.
            return packageName + "#" + uid;
        }
    }

    /**
     * The mutable state of one run: refCount counts visible events, and a zero startTime or
     * pauseTime means the value is not set.
     */
    public static final class UsageSession {
        public int refCount;
        public Runnable pendingStop;
        public long startTime;
        public long pauseTime;

        public UsageSession() {
        }
    }
}
