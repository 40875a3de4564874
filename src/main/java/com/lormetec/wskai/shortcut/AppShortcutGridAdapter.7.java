package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.kxqp.util.IHU;
import com.lormetec.wskai.pay.counts.AdLoader;
import com.lormetec.wskai.ui.MainFragment;
import com.lormetec.wskai.util.LogUtil;

import helper.ChannelUtil;
import helper.InstalledPackageHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import cloud.CloudConstants;

public class AppShortcutGridAdapter extends BaseGridAdapter {
    public Handler handler ;
    public long[] clickTimes;
    public static boolean clicked = false ;
    public boolean fromLock;
    public boolean isBusy;
    public static List<GameInfo> apps ;
    public static boolean initialized = false ;
    public static String cachePath;
    public boolean isActivityClicked;
    public List<AppInfo> activityList;
    public AppInfo selectedApp;
    public String actionPrefix;
    public boolean refreshPending;
    public int pos;
    public SharedPreferences deletePrefs;
    public final boolean DEBUG;
    public boolean clickLocked ;
    public boolean isHidden;
    public    boolean isLoading ;
    public boolean adClicked;
    public SharedPreferences adPrefs;
    public SharedPreferences adPrefsAlt;
    public HashMap<Integer, Integer> positionMap;
    public boolean hasHeader;
    public boolean hasFooter;
    public  int clickCount2;
    public boolean hasShortcuts;
    public final String tag;
    public Dialog dialog2;
    public Context context;
    public List<AppInfo> appList;
    public boolean busy;
    public BroadcastReceiver deleteReceiver ;
    public PowerManager.WakeLock wakeLock = null;

    public class IconLabelHolder {
        public LinearLayout layout;
        public ImageView iconView;
        public ImageView badgeView;
        public TextView nameView;

        public IconLabelHolder() {}
    }

      public class AdViewHolder {
        public RelativeLayout layout;
        public ImageView iconView;
        public ImageView badgeView;
        public ImageView checkView;
        public AdHelper adHelper;
          public TextView nameView;
          public ImageView tagView;
          public AnimatedIconView animatedView;
          public int position;
        public ImageView extraView;

        public AdViewHolder() {}
    }


    public class CompactItemHolder {
        public LinearLayout layout;
        public ImageView iconView;
        public TextView nameView;

        public CompactItemHolder() {}
    }

        public class AdHolder {
        public RelativeLayout layout;
            public ImageView iconView;
            public ImageView badgeView;
        public ImageView checkView;
            public TextView nameView;
        public ImageView extraView;
        public ImageView tagView;
        public ImageView markView;
        public ImageView closeView;
        public boolean loaded;

        public AdHolder() {}
    }
    public class AddHolder {
        public LinearLayout layout;
        public ImageView iconView;
        public TextView nameView;

        public AddHolder() {}
    }

        public class GiftViewHolder {
        public LinearLayout layout;
        public ImageView iconView;
        public ImageView badgeView;
        public TextView nameView;
        public ImageView extraView;

        public GiftViewHolder() {}
    }
      public class ActivityViewHolder {
        public RelativeLayout layout;
        public ImageView iconView;
        public ImageView badgeView;
        public ImageView checkView;
        public AdHelper adHelper;
    public TextView nameView;
        public ImageView extraView;

        public ActivityViewHolder() {}
    }
    /**
     * Handles a tap on an entry of the static apps list. It either removes the entry (when
     * clickLocked is set) or, if the package is installed, passes it to the main fragment.
     */
    public final void onItemClick(final int pos) {

        // ignore a second tap within 300 ms
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();

        if (clickTimes[1] - clickTimes[0] < 300L) {
            return;
        }
        if (DebounceHelper.isFastClick(context)) return;


        clicked = true;

        if (context != null) {
            SharedPreferences isClickTime = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = isClickTime.edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.commit();
        }

         // A position past the end of the shared list only refreshes the grid. Nothing is removed
         // or launched.
         if (pos >= apps.size()) {
           notifyDataSetChanged();
         } else {
               // When clickLocked is set, a tap deletes the entry instead of opening it, and
               // returns before any install check.
               if(clickLocked){
                   String delepak = apps.get(pos).packageName;

                   // removed packages are kept as a colon-separated list
                   String str = "";
                   // Worked example: a stored value of "a" becomes "a:b" after removing "b". Only
                   // the first entry has no leading colon.
                   if (deletePrefs.getString("delepak", "").length() != 0) str = deletePrefs.getString("delepak", "") + ":";
                   deletePrefs.edit().putString("delepak",str + delepak).commit();

                   // The package name is read before this call, because removing the entry shifts
                   // every later index.
                   apps.remove(pos);
                   onDataChanged();
                   return;
               }
            if (DebounceHelper.isFastClick(context))return;

             boolean isInstalled = true;
             PackageInfo packageInfo = null;
             try {
                 // The helper is asked first. PackageManager with flags 0 is the fallback. A
                 // NameNotFoundException or a null result both count as not installed.
                 packageInfo = InstalledPackageHelper.getPackageInfo(apps.get(pos).packageName);
                 if (packageInfo==null) {
                     packageInfo = context.getPackageManager().getPackageInfo(apps.get(pos).packageName, 0);
                 }
             } catch (PackageManager.NameNotFoundException e) {
                 isInstalled = false;
                 e.printStackTrace();
             }
             if (packageInfo == null) {
                 isInstalled = false;
             }
             if (isInstalled) {
                 if (mainFragment != null) {
                     ArrayList<String> selectedPackages = new ArrayList<>();
                     selectedPackages.add(apps.get(pos).packageName);
                    mainFragment.handlePackages(selectedPackages, 2 ,0);
                 }
             } else {
                 // A package that is not installed only shows a toast. The list entry stays.
                 Toast.makeText(context, (R.string.uninstall), Toast.LENGTH_SHORT).show();
                 return;

             }
         }

    }
    /**
     * Launches a grid item. Ad items skip the debounce and go through AdLoader. Other items start
     * through IHU. In clickLocked mode the tap opens the delete dialog instead.
     */
    public final void launchApp(final View v, final boolean fromAd, final AppInfo appInfo, final RelativeLayout rl, final ImageView plus, final ImageView ivCheck, final int position) {


        if (ShortcutInstaller.isSupported(context)) {
            if (mainFragment!=null) {
                mainFragment.clickedView = v;
                if (ChannelUtil.isRestricted(context)) {
                    // On a restricted channel this can abort before the click is recorded or
                    // debounced.
                    if (ActivityUtil.shouldBlock(mainFragment.getActivity())) return;
                }
            }
        }
        if (!fromAd) {
            if (DebounceHelper.isFastClick(context))return;
        }

        clicked = true;

        if (context != null) {
            SharedPreferences isClickTime = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = isClickTime.edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.commit();
        }

        // In delete mode the tap never launches. The dialog opens only when hasFooter is set;
        // otherwise the tap is ignored.
        if (clickLocked) {
            if(hasFooter){
                DeleteDialog dialog3 = new DeleteDialog() ;
                dialog3.init(context,this, getAppList(),appList);
                dialog3.showFor(appInfo);
            }
        return;}
        // The permission check runs only without a footer. A false result stops the launch.
        if(!hasFooter) {
            if(!PermissionChecker.getInstance().check(context, appInfo, new PermissionChecker.Callback() {}))
             return;
        }
             AdLoader adLoader = AdLoader.getInstance();


        if (fromAd) {
            adLoader.pending = false;
            appInfo.setActive(false);
            // The action is this app's package name plus the shared suffix, so the broadcast uses
            // an app-specific action.
            final Intent intent = new Intent(context.getPackageName()+ AppRecordManager.actionSuffix);
            intent.putExtra("type", AppRecordManager.broadcastType);
            intent.putExtra("user", appInfo.getUid());
            intent.putExtra("pkg", appInfo.getPackageName());
            context.sendBroadcast(intent);
           adLoader.start(context,rl,plus,ivCheck);

            // Removing first keeps at most one message 9 queued. Repeated taps within 500 ms push
            // it back instead of stacking.
            handler.removeMessages(9);
            Message m = handler.obtainMessage(9)       ;
            handler.sendMessageDelayed(m,500);

     }else {
        boolean useSystem = (ActivityTracker.isTracked(context,appInfo.getPackageName()))? true:false;
        // The exclusion list overrides tracking: an excluded package never uses the system path.
        if (CloudConstants.excludedPackages.contains(appInfo.getPackageName())) useSystem = false;
        appInfo.setUseSystem(useSystem);

            IHU.startApp(context, appInfo, new IHU.StatusListener() {
                @Override
                public void onFlag(int i) {
                    LogUtil.debug("AppShortcutGridAdapter", "handleUI: flag = "+i );
                }

                @Override
                public void onFlagWithPkg(int flag, String pkg) {
                    LogUtil.debug("AppShortcutGridAdapter", "handleUIWithPkg: "+flag+", "+ pkg);
                    // Only flag 1001 is forwarded to handleFlag. Every other flag is just logged.
                    if (flag == 1001) {
                        IHU.handleFlag(context,0, pkg);
                    }

                }}, new IHU.LaunchCallback() {
                @Override
                public void onLaunch() {
                    LogUtil.debug("AppShortcutGridAdapter", "handleLaunch: ");
                    bindAppItem(AppShortcutGridAdapter.this,v, appInfo, position);
                }
            });


    }


    }

    /**
     * Greys the icon for a short time after a package update. The flag is per package, but
     * updateTime is one shared timestamp. This method only adds a filter and never clears one.
     */
    public final void applyUpdateTint(AppInfo appInfo, BitmapDrawable background) {

        if (context == null) return;

        SharedPreferences sp1 = context.getSharedPreferences("pkgUpdateInfo", Context.MODE_MULTI_PROCESS);
        Boolean updateInfo = sp1.getBoolean(appInfo.getPackageName() , false);
        long updateTime = sp1.getLong("updateTime", 0);
        long nowTime = System.currentTimeMillis();

        // grey out icons updated within the last minute
        if (updateInfo) {
            // Math.abs also covers a clock set backwards. Example: an update at t checked at
            // t+30000 is tinted; at t+60000 it is not.
            long diffTime = Math.abs(nowTime - updateTime);
            if (diffTime >= 60000L) return;
            background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Opens the click URL of the item at position in a WebActivity. The first time an ad name is
     * seen, it is recorded as an offline ad.
     */
    public final void openAdPage(ImageView view, int position, boolean updateClickTime, String adName, ImageView icon, Bitmap bitmap) {

        view.setVisibility(View.GONE);
        if (!isOfflineAdCached(appList.get(position).getLabel())){
            markOfflineAd(appList.get(position).getLabel());
        }

        selectedApp = appList.get(position);
        String link = selectedApp.getClickUrl();
         // HTML-escaped ampersands are restored, e.g. "a=1&amp;b=2" becomes "a=1&b=2". A null link
         // is passed on as is.
         if (link!=null) link = link.replaceAll("&amp;", "&");
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("click_url", link);
        intent.putExtra("isRedPocketPage", true);
        context.startActivity(intent);
        // adClicked stays true afterwards, so the icon swap and the timestamp happen at most once
        // per adapter instance, and only with a non-empty adName.
        if (updateClickTime && !adClicked && !TextUtils.isEmpty(adName)) {
            loadIcon(icon, adName, bitmap);
            SharedPreferences sp2 = context.getSharedPreferences("adSwitcherTime", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor ed2 = sp2.edit();
            ed2.putLong("last_icon_click_time", System.currentTimeMillis())
                    .commit();
            adClicked = true;
        }
    }

    /**
     * True only when pkg exactly matches one entry of the semicolon-separated list. An empty list
     * gives false.
     */
    public final boolean isActivityIcon(String pkg) {
        String activityNames = SpM.getString(context, "activity_icon_sp_file",
                "activity_icon_string_", "");
        LogUtil.debug("AppShortcutGridAdapter", "activityNames = "+ activityNames);
        if (TextUtils.isEmpty(activityNames)) return false;
        String[] activityInfoArr = activityNames.split(";");

        if (activityInfoArr != null) {
            for (String activityInfo : activityInfoArr) {
                if (pkg.equals( activityInfo)) return true;
            }
        }
        return false;
    }

    /**
     * Exact match against the semicolon-separated names in adPrefs. A missing value gives false. A
     * null pkgName throws once the value exists.
     */
    public final boolean isOfflineAdCached(String pkgName) {
        String adNames = adPrefs.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] activityInfoArr = adNames.split(";");
            if (activityInfoArr != null) {
                for (String activityInfo : activityInfoArr) {
                    if (pkgName.equals(activityInfo)) return true;
                }
            }
        }

        return false;
    }
    /**
     * Same lookup as isOfflineAdCached, but against adPrefsAlt. A null pkgName here returns false.
     */
    public final boolean isOfflineAdStored(String pkgName) {
        String adNames = adPrefsAlt.getString("offLineAdNames", null);
        LogUtil.info("AppShortcutGridAdapter", "5445 name:" +pkgName+" adNames:"+adNames);
        if (adNames != null && pkgName!=null) {
            String[] activityInfoArr = adNames.split(";");
            if (activityInfoArr != null) {
                for (String activityInfo : activityInfoArr) {
                    if (pkgName.equals(activityInfo)) return true;
                }
            }
        }

        return false;
    }
}
