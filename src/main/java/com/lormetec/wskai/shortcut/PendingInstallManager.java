package com.lormetec.wskai.shortcut;

/**
 * The app being added right now: its package and space uid, which the space reports on once it is installed,
 * and the kind of add (5 a first add, 6 one more copy).
 */
public final class PendingInstallManager {

    private static volatile String pendingPkg;
    private static volatile int addType = 5;
    private static volatile int pendingUid;

    private PendingInstallManager() {
    }

    public static void setPendingPkg(String packageName) {
        pendingPkg = packageName;
    }

    public static void setPendingUid(int uid) {
        pendingUid = uid;
    }

    public static void setAddType(int type) {
        addType = type;
    }

    public static boolean isAddMore() {
        return addType == 6;
    }
}
