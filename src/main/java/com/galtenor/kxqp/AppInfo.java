package com.galtenor.kxqp;

import android.os.Process;
import android.text.TextUtils;

import com.galtenor.kxqp.util.ListChain;

import java.util.ArrayList;
import java.util.List;

/** Helpers for lists of package names, and a line that tells which process is running. */
public final class AppInfo {

    private AppInfo() {
    }

    /** The process and thread the caller runs in, for the log. */
    public static String describe() {
        return "pid=" + Process.myPid() + ", thread=" + Thread.currentThread().getName();
    }

    /** A list of its own, so later steps don't change the caller's list. */
    public static List<String> collectPackages(List<String> packages) {
        return packages == null ? new ArrayList<>() : new ArrayList<>(packages);
    }

    /** Drops null and blank names. */
    public static List<String> filterPackages(List<String> packages) {
        List<String> result = new ArrayList<>();
        for (String pkg : packages) {
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(pkg.trim())) {
                result.add(pkg.trim());
            }
        }
        return result;
    }

    /** Without nulls or repeats, first occurrences kept in order. */
    public static List<String> normalizePackages(List<String> packages) {
        return ListChain.normalize(packages);
    }

    public static String[] toArray(List<String> packages) {
        return packages.toArray(new String[0]);
    }

    /** Names joined with ';', the form the app keeps package lists in. */
    public static String join(List<String> packages) {
        return TextUtils.join(";", packages);
    }
}
