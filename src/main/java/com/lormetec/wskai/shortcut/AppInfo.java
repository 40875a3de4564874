package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One item of the app grids and lists: an app added to a space (uid), a queued install, a
 * placeholder cell, or an activity/ad icon. The type says which ("1000" recommended, "1001" being
 * made, "1002" added, "1003" blank pad on the home grid; "0" to "11" on the activity grid).
 */
public class AppInfo {

    private String type;
    private String kind;
    private String packageName;
    private int uid;
    private String ownerId;
    private String gameId;
    private String extraId;
    private String gameType;
    private String label;
    private String apkPath;
    private String iconPath;
    private String iconUrl;
    private Bitmap iconBitmap;
    private String downloadUrl;
    private String clickUrl;
    private int downloadState;
    private int installState;
    private int appInstallType;
    private int status;
    private int level;
    private String flags;
    private String tag;
    private int progress;
    private int maxProgress;
    private long playTime;
    private int shortcutState;
    private String spaceName;
    private String sourceDir;
    private String dataDir;
    private String versionName;
    private String version;
    private int mode;
    private int index;
    private boolean installed;
    private boolean arm64;
    private boolean support64;
    private boolean skipPreview;
    private boolean selected;
    private boolean exposed;
    private boolean clicked;
    private boolean active;
    private boolean useSystem;

    public int versionCode;
    /** The number drawn on the icon's badge; 0 draws none. */
    public int badgeCount;
    public boolean hasCustomName;
    /** -2 marks a new item. */
    public int state;
    public int launchMode;
    /** Handed to the engine when the app starts. */
    public String extra;
    /** The native ad shown in this cell, if any. */
    public Object nativeData;

    public AppInfo(Context context) {
    }

    public AppInfo(String type, int uid) {
        this.type = type;
        this.uid = uid;
    }

    public AppInfo(Context context, String packageName, String label, Bitmap iconBitmap, String iconPath,
                   String apkPath, String flags, String gameType, String gameId, long playTime) {
        this.packageName = packageName;
        this.label = label;
        this.iconBitmap = iconBitmap;
        this.iconPath = iconPath;
        this.apkPath = apkPath;
        this.flags = flags;
        this.gameType = gameType;
        this.gameId = gameId;
        this.playTime = playTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getExtraId() {
        return extraId;
    }

    public String getGameType() {
        return gameType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    /** A file path, or the name of a bundled drawable when it has no separator. */
    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setInstallState(int installState) {
        this.installState = installState;
    }

    public int getAppInstallType() {
        return appInstallType;
    }

    public void setAppInstallType(int appInstallType) {
        this.appInstallType = appInstallType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    /** A decimal bit set; 128 marks a default app. */
    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getTag() {
        return tag;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /** -1 when the app was never played. */
    public long getPlayTime() {
        return playTime;
    }

    public int getShortcutState() {
        return shortcutState;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** The version code as the server sends it (a decimal string). */
    public String getVersion() {
        return version;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIndex() {
        return index;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isArm64() {
        return arm64;
    }

    public boolean isSupport64() {
        return support64;
    }

    public boolean skipPreview() {
        return skipPreview;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public void markClicked() {
        clicked = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUseSystem(boolean useSystem) {
        this.useSystem = useSystem;
    }

    public boolean isUseSystem() {
        return useSystem;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }
}
