package com.lormetec.wskai;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An app that can be added to a space: from the device, the market or the server's lists. It
 * travels in Intents (extra "game"), so the icon is not serialized.
 */
public class GameInfo implements Serializable {

    public String packageName;
    public String appName;
    public String gameId;
    /** 5 for apps added from the market. */
    public int gameType;
    public int cid;
    public int status;
    public int flags;
    public boolean removed;
    public String downloadUrl;
    public String apkPath;
    public String versionCode;
    public boolean isCloud;
    public boolean isSystem;
    public transient Drawable icon;
    /** The section letter of the list's index: A to Z, or "#". */
    private String sortKey;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
