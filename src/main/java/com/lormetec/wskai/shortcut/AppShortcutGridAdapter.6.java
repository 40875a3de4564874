package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.Versioning;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.AdLoader;
import com.lormetec.wskai.pay.counts.AdManager;
import com.lormetec.wskai.ui.MainFragment;
import com.lormetec.wskai.util.LogUtil;
import channel.ChannelUtil;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter that lays several lists and single slots end to end in one grid. getCount, getItem
 * and getItemViewType must agree on the section order.
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {
    public static String cachePath;
    public static List<GameInfo> apps;
    public static boolean initialized = false;
    public Dialog dialog;
    public ShortcutModel shortcutModel;
    public View headerView;
    public List<AppInfo> appList;
    public Intent pendingIntent;
    public int selectedIndex;
    public NativeListAvd nativeAd;
    public List<AppInfo> adList;
    public AdHelper adHelper;
    public String currentKey;
    public boolean busy;
    public PowerManager.WakeLock wakeLock = null;
    public final boolean enableDebug;
    public final String tag;
    public boolean hasFooter;
    public boolean fromTray;
    public boolean hasHeader;
    public boolean isEnabled;
    public boolean isLoading;
    public boolean isDeleting;
    public boolean isHidden;
    public boolean fromShortcut;
    public boolean hasShortcuts;
    public boolean adClicked;
    public boolean isSelecting;
    public boolean clickLocked;
    public boolean isRefreshing;
    public int columnCount;
    public List allApps;
    public Map<String, GameInfo> appInfoMap;
    public Dialog installDialog;
    public Dialog uninstallDialog;
    public Dialog confirmDialog;
    public boolean isEditing;
    public boolean isPaused;
    public int itemHeight;
    public int adIndex;
    public HashMap<Integer, Integer> positionMap;
    public boolean adBindPending;
    public List<AppInfo> activityList;
    public Dialog tipDialog;
    public Dialog progressDialog;
    public boolean firstAdSlot;
    public Context context;
    public AppDataManager controller;
    public SharedPreferences adPrefs;
    public int screenWidth;
    public int extraCount;

    /**
     * Views of one shortcut or ad cell, held so a reused convertView can be rebound without
     * looking them up again.
     */
    public class AdViewHolder {
        public RelativeLayout layout;
        public ImageView icon;
        public ImageView badge;
        public ImageView advHintImage;
        public ImageView hintPoint;
        public AdHelper progressBar;
        public TextView title;
        public ImageView advDownloadImage;
        public GifImageView gifView;
        public int position;

        public AdViewHolder() {}
    }

    /**
     * Each flag adds one fixed slot. apps, appList and adList add their sizes only when their own
     * flag is set, while activityList is always counted.
     */
    @Override
    public int getCount() {
        int count = allApps.size();
        if (hasHeader) {
            count = count + 1;
        }
        if (isLoading) {
            count = count + 1;
        }
        if (isDeleting) {
            count = count + 1;
        }
        if (apps != null && isEnabled) {
            count = count + apps.size();
        }
        if (isHidden) {
            count = count + 1;
        }
        if (fromShortcut) {
            if (appList != null && appList.size() > 0) {
                count = count + appList.size();
            }
        }
        if (hasShortcuts) {
            if (adList != null && adList.size() > 0) {
                count = count + adList.size();
            }
        }
        count += countOf(activityList);
        return count;
    }

    /**
     * Only the allApps section maps to a data object; the header and every later section yield
     * null.
     */
    @Override
    public Object getItem(int i) {
        int offset = hasHeader ? 1 : 0;
        if (offset == 1 && i == 0) {
            return null;
        }
        if (i < allApps.size() + offset) {
            return allApps.get(i - offset);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    /**
     * Sections follow in this order, each bound being the running total of those before it: header
     * (6), allApps (0), apps (1), activityList (8), adList (7), appList (2), the hidden slot (3)
     * and the loading slot (4). Everything past that falls to 5, including the deleting slot.
     * Changing the order here means changing getCount and getItem to match.
     */
    @Override
    public int getItemViewType(int i) {
        int extra = hasHeader ? 1 : 0;
        if (extra == 1 && i == 0) {
            return 6;
        }
        if (i < allApps.size() + extra) {
            return 0;
        }
        if (i < countOf(apps) + countOf(allApps) + extra) {
            return 1;
        }

        if (i < countOf(apps) + countOf(allApps) + extra + countOf(activityList)) {
            return 8;
        }

        if (fromShortcut && i < countOf(apps) + countOf(allApps) + countOf(activityList) + countOf(adList) + extra) {
            return 7;
        }
        if (fromShortcut && i < countOf(apps) + countOf(allApps) + countOf(activityList) + countOf(appList) + extra + countOf(adList)) {
            return 2;
        }
        if (isHidden && i < countOf(apps) + countOf(allApps) + countOf(activityList) + 1 + countOf(appList) + extra + countOf(adList)) {
            return 3;
        }
        if (isLoading && i < countOf(apps) + countOf(allApps) + countOf(activityList) + countOf(appList) + (isHidden ? 1 : 0) + 1 + extra + countOf(adList)) {
            return 4;
        }
        return 5;
    }

    public final void bindProgressAdv(AdViewHolder holder, int position, View convertView) {
        // Resetting at the first cell lets the pre-increment below count native ads from 0 on each
        // fresh pass over the list.
        if (position == 0) {
            adIndex = -1;
        }
        List<AppInfo> list = appList;
        if (list != null && list.size() > 0) {
            // An entry triggers onViewRecycled only on its first binding; the exposed flag keeps
            // later rebinds from repeating it.
            if (!appList.get(position).isExposed()) {
                onViewRecycled(convertView);
                appList.get(position).setExposed(true);
            }
            ImageView icon = holder.icon;
            GifImageView gifView = holder.gifView;
            LogUtil.debug("AppShortcutGridAdapter", "advView tag = " + icon.getTag());
            //复用时清空各种设置
            icon.setBackground(null);
            icon.setTag(null);
            holder.badge.setVisibility(View.GONE);


            AppInfo appInfo = appList.get(position);

            String sAdType = appInfo.getType();
            // Type "1" entries stop here, so none of the icon, title or listener setup below runs
            // for them.
            if ("1".equals(sAdType)) {
                return;
            }
            int iResId = 0;
            if ("0".equals(sAdType) && appInfo.getStatus() == 1 && appInfo.getLevel() >= 0 && String.valueOf(1).equals(appInfo.getFlags())) {
                iResId = ResourceUtil.getIdOfDrawable(context, "icon_temp_install");
            } else if (TextUtils.equals("new", appInfo.getTag())) {
                iResId = ResourceUtil.getIdOfDrawable(context, "icon_foot_welfare");
            } else {
                iResId = ResourceUtil.getIdOfDrawable(context, "icon_ad_foot");

            }
            if (holder.advHintImage != null) {
                holder.advHintImage.setVisibility(View.VISIBLE);
                Versioning.setBackgroundDrawable(iResId, holder.advHintImage, context);
                // When the channel is disabled the hint stays hidden, whichever drawable was
                // chosen above.
                if (!ChannelUtil.isChannelEnabled(context)) {
                    holder.advHintImage.setVisibility(View.GONE);
                }
            }
            if ("0".equals(sAdType) && holder.advDownloadImage != null) {
                int iResIdDownload = ResourceUtil.getIdOfDrawable(context, "icon_download_foot");
                // A non-positive resource id means the download drawable was not found, so its
                // view is hidden.
                if (iResIdDownload > 0) {
                    holder.advDownloadImage.setVisibility(View.VISIBLE);
                } else {
                    holder.advDownloadImage.setVisibility(View.GONE);
                }
                Versioning.setBackgroundDrawable(iResIdDownload, holder.advDownloadImage, context);
            }
            holder.hintPoint.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
            // hintPoint visibility is written several times in a row. The type checks further down
            // run last, so they win over the cache check.
            holder.hintPoint.setVisibility(View.VISIBLE);
            if (!hasPackageCached(appList.get(position).getLabel())) {
                holder.hintPoint.setVisibility(View.VISIBLE);
            } else {
                holder.hintPoint.setVisibility(View.GONE);
            }

            final AdHelper progressBar = holder.progressBar;

            if (progressBar != null && mainFragment != null && ("1".equals(appList.get(position).getType()) ||
                    "2".equals(appList.get(position).getType()))) {
                progressBar.setVisibility(View.GONE);
            }
            final ImageView hintPoint = holder.hintPoint;

            if (mainFragment != null && "2".equals(appList.get(position).getType())) {
                if (!mainFragment.isAdShowing()) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }
            }
            if (mainFragment != null && "1".equals(appList.get(position).getType())) {
                if (!mainFragment.isAppInstalled(position)) {
                    hintPoint.setVisibility(View.VISIBLE);
                } else {
                    hintPoint.setVisibility(View.GONE);
                }


            } else if (mainFragment != null && "0".equals(appList.get(position).getType())) {
                if (progressBar != null) {
                    int status = appList.get(position).getStatus();
                    // Only statuses 2, 4 and 6 show the progress overlay with the current
                    // progress. Every other status hides it, which also clears it on a reused
                    // cell.
                    if (status == 2 || status == 4 || status == 6) {
                        progressBar.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.gamebox_item_press_bg));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(appList.get(position).getProgress());
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
            String imgUrl = "";
            Bitmap defBitmap = null;
            boolean flagImg = false;
            busy = false;

            if (position >= 0 && position < appList.size()) {
                AppInfo info = appList.get(position);
                String imgPath = info.getIconPath();
                Bitmap localBitmap = info.getIconBitmap();
                imgUrl = appList.get(position).getIconUrl();
                defBitmap = info.getIconBitmap();
                // A remote icon is used only when a URL is present and the recent-click check
                // passes. Otherwise the local path is used, and it must be non-null because
                // endsWith is called on it.
                if (!TextUtils.isEmpty(imgUrl) && isRecentlyClicked()) {
                    loadIcon(icon, imgUrl, defBitmap);
                } else {
                    // A local GIF swaps the static icon for the animated view. flagImg records
                    // that the local path was taken and is handed to setIconImage on a type "3"
                    // click.
                    if (imgPath.endsWith("gif") && !imgPath.startsWith("http") && gifView != null) {
                        gifView.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        gifView.setMovieResource(imgPath);
                    } else {
                        loadIcon(icon, imgPath, localBitmap);
                    }
                    flagImg = true;

                }

                holder.title.setText(appList.get(position).getLabel());
                if ("2".equals(appList.get(position).getType())) {
                    holder.title.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
                }
                if (!StringUtil.isEmpty(sAdType)) {
                    if (sAdType.equals("2")) {//礼包
                        int iResIdIcn = ResourceUtil.getIdOfString(context, "icn_gift");
                        if (iResIdIcn > 0) {
                            icon.setBackgroundDrawable(context.getResources().getDrawable(iResIdIcn));
                        }
                    } else if (sAdType.equals("0")) {
                        icon.setBackgroundDrawable(null);
                    }
                    if (sAdType.equals("1") && ++adIndex > -1) {
                        NativeListAvd avd = nativeAd;
                        if (avd != null) {
                            avd.registerForViewInteraction(convertView, null, appList.get(position).nativeData);
                        }
                        adBindPending = false;
                    }
                }
            }
            convertView.setLongClickable(true);
            ImageView finalHintPoint = hintPoint;
            boolean finalFlagImg = flagImg;
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The list is read again at press time because it may have changed since this
                    // cell was bound. Returning true consumes the long press either way.
                    if (position >= getOfflineList(AppShortcutGridAdapter.this).size()) {
                        return true;
                    }
                    AppInfo app = (AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position);
                    if (app != null && app.getType() != null && app.getType().equals("0")) {
                        app.markClicked();
                        showInstallDialog((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position));
                    }
                    if (app != null && app.getType() != null && app.getType().equals("3")) {
                        showUninstallDialog((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position));
                    }
                    return true;
                }
            });
            String finalImgUrl = imgUrl;
            Bitmap finalDefBitmap = defBitmap;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickGuard runs before the double-click check, so a blocked click leaves the
                    // timestamps untouched.
                    if (ClickGuard.isBlocked(context)) {
                        return;
                    }

                    // ignore a second click within 300 ms
                    getClickTimes(AppShortcutGridAdapter.this)[0] = getClickTimes(AppShortcutGridAdapter.this)[1];
                    getClickTimes(AppShortcutGridAdapter.this)[1] = System.currentTimeMillis();
                    // Both timestamps shift before the gap is checked, so an ignored click still
                    // restarts the window. Clicks at 1000, 1250 and 1600 ms give gaps of 250 and
                    // 350, so the second is dropped and the third goes through.
                    if ((getClickTimes(AppShortcutGridAdapter.this)[1] - getClickTimes(AppShortcutGridAdapter.this)[0]) < 300) {
                        return;
                    }

                    // While locked, a click only releases the lock here and in the host, then
                    // refreshes the grid without opening anything.
                    if (clickLocked) {
                        clickLocked = false;
                        Context ctx = context;
                        if (ctx instanceof HostCallback) {
                            ((HostCallback) ctx).setClickLocked(false);
                        }

                        notifyDataSetChanged();
                        return;
                    }
                    // A position past the current list means the cell is stale, so the grid is
                    // refreshed instead of acting on it.
                    if (position >= getOfflineList(AppShortcutGridAdapter.this).size()) {
                        notifyDataSetChanged();
                        return;
                    }

                    String type = ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getType();
                    if (StringUtil.isEmpty(type)) {
                        return;
                    }
                    if ("2".equals(type)) {
                        MainFragment fragment = mainFragment;
                        if (fragment != null) {
                            fragment.setLuckyVisible(true);
                        }
                        finalHintPoint.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.galtenor.kxqp.ui.TryLuckyActivity");
                        intent.setPackage(context.getPackageName());
                        // NEW_TASK is needed because context need not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (!"1".equals(type)) {
                        if ("0".equals(type)) {
                            finalHintPoint.setVisibility(View.GONE);
                            if (!hasPackage(AppShortcutGridAdapter.this,
                                    ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getLabel())) {
                                handleRemoval(AppShortcutGridAdapter.this,
                                        ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getLabel());
                            }

                            setSelectedApp(AppShortcutGridAdapter.this,
                                    (AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position));
                            String url = getSelectedApp(AppShortcutGridAdapter.this).getDownloadUrl();
                            Boolean isFileExist = Boolean.FALSE;
                            if (url != null && url.length() > 0) {
                                // The file name is the last URL segment with its leading slash, so
                                // "a/b/icon.png" becomes "<external storage>/proic/icon.png". A
                                // URL with no slash gets one added. The bind-time download below
                                // builds the same path.
                                String savePath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                                if (url.lastIndexOf("/") >= 0) {
                                    savePath += url.substring(url.lastIndexOf("/"));
                                } else {
                                    savePath += "/" + url;
                                }
                                File f = new File(savePath);
                                if (f.exists()) {
                                    isFileExist = Boolean.TRUE;
                                } else {
                                    downloadFile(url, savePath);
                                    isFileExist = Boolean.FALSE;
                                }
                            }

                            setState(AppShortcutGridAdapter.this, getSelectedApp(AppShortcutGridAdapter.this).getStatus());
                            PackageManager packageManager = context.getPackageManager();
                            // getLaunchIntentForPackage returns null when the package has no
                            // launchable activity, so the stored intent may be null.
                            setIntent(AppShortcutGridAdapter.this, packageManager.getLaunchIntentForPackage(
                                    ((AppInfo) getOfflineList(AppShortcutGridAdapter.this).get(position)).getPackageName()));
                            ((ConnectivityManager) context.getApplicationContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            String apkPath = getSelectedApp(AppShortcutGridAdapter.this).getApkPath();
                            if (getSelectedApp(AppShortcutGridAdapter.this).getVersion() != null
                                    && getSelectedApp(AppShortcutGridAdapter.this).getVersion().length() > 0) {
                                Integer.parseInt(getSelectedApp(AppShortcutGridAdapter.this).getVersion());
                            }
                            // These are the same conditions that pick the temporary-install hint
                            // during binding (status 1, level at least 0, flag "1"), plus an
                            // existing APK file.
                            if (new File(apkPath).exists() && getState(AppShortcutGridAdapter.this) == 1
                                    && getSelectedApp(AppShortcutGridAdapter.this).getLevel() >= 0
                                    && String.valueOf(1).equals(getSelectedApp(AppShortcutGridAdapter.this).getFlags())) {
                                AdLoader.preload();
                                // If an ad is ready it is shown in place of opening the app
                                // directly.
                                if (AdManager.getInstance().isReady(context)) {
                                    AdManager.getInstance().setFallback(true).show(v);
                                } else {
                                    getController(AppShortcutGridAdapter.this)
                                            .openApp(getSelectedApp(AppShortcutGridAdapter.this), context, v);
                                }
                                if (isFileExist) {
                                    // Removing pending message 7 first keeps only one delayed
                                    // launch queued. The 800 ms delay applies only when the icon
                                    // file was already on disk; otherwise the app launches at
                                    // once.
                                    getHandler(AppShortcutGridAdapter.this).removeMessages(7);
                                    Message msg = getHandler(AppShortcutGridAdapter.this).obtainMessage(7);
                                    msg.obj = getSelectedApp(AppShortcutGridAdapter.this);
                                    getHandler(AppShortcutGridAdapter.this).sendMessageDelayed(msg, 800);
                                } else {
                                    launchApp(getSelectedApp(AppShortcutGridAdapter.this));
                                }
                            } else {
                                launchApp(getSelectedApp(AppShortcutGridAdapter.this));
                                String filePath = AppRecordManager.getInstance()
                                        .getFilePath(getSelectedApp(AppShortcutGridAdapter.this).getPackageName());
                                if (!new File(filePath).exists() || getState(AppShortcutGridAdapter.this) != 1) {
                                    new File(filePath + ".dload").exists();
                                }
                            }
                        } else if ("3".equals(type)) {
                            // A playing GIF is paused and replaced by the static icon before
                            // setIconImage updates it.
                            if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                                icon.setVisibility(View.VISIBLE);
                                gifView.setPaused(true);
                                gifView.setVisibility(View.GONE);
                            }
                            setIconImage(AppShortcutGridAdapter.this, finalHintPoint, position, finalFlagImg,
                                    finalImgUrl, icon, finalDefBitmap);
                        }
                    }

                }
            });
            // fetch the icon into external storage if it is not cached yet
            if (appList != null && position >= 0 && position < appList.size()) {
                // The icon is fetched at bind time only when the file is missing, so an existing
                // file is never downloaded again.
                String url = appList.get(position).getDownloadUrl();
                if (url != null && url.length() > 0) {
                    String savePath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    if (url.lastIndexOf("/") >= 0) {
                        savePath += url.substring(url.lastIndexOf("/"));
                    } else {
                        savePath += "/" + url;
                    }
                    File f = new File(savePath);
                    if (!f.exists()) {
                        downloadFile(url, savePath);
                    }
                }
            }


        }
    }



}
