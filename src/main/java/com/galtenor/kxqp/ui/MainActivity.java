package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.config.AppExtraConfig;
import com.galtenor.kxqp.device.FakeDeviceManager;
import com.lormetec.wskai.R;
import com.galtenor.kxqp.util.VersionUtil;
import com.lormetec.wskai.RemoteServiceInterface;
import com.lormetec.wskai.ui.MainFragment;
import com.lormetec.wskai.app.ConfigPaths;
import com.lormetec.wskai.app.ThreadRunner;
import com.lormetec.wskai.shortcut.AddGameActivity;
import com.lormetec.wskai.app.MainPagerAdapter;
import com.lormetec.wskai.shortcut.UserCenterFragment;
import com.lormetec.wskai.app.FlagConfigUtil;
import com.lormetec.wskai.app.PermissionHelper;
import com.lormetec.wskai.app.AppListUtil;
import com.lormetec.wskai.app.SetupChecker;
import com.lormetec.wskai.shortcut.AddGameFragment;
import com.lormetec.wskai.shortcut.SwipeableViewPager;
import com.lormetec.wskai.app.ConfigMigrator;
import com.lormetec.wskai.app.TabClickGuard;
import com.lormetec.wskai.app.VmEnvInitializer;
import com.lormetec.wskai.app.VmStateChecker;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.PluginManager;
import com.lormetec.wskai.GamePathConfig;
import com.lormetec.wskai.app.PluginEnvSetup;
import com.lormetec.wskai.app.WelcomeActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    private Context mContext;
    private ImageView mTabMainImg;
    private TextView mTabMainText;
    private ImageView mTabMyImg;
    private TextView mTabMyText;
    private SharedPreferences mExtractPrefs;
    /**
     * 判断写allconfig的线程是否在运行中，避免在游戏列表数据有变化时，写入多次allconfig
     */
    public static boolean sConfigWriting;
    private MainPagerAdapter mPagerAdapter;
    private SwipeableViewPager mViewPager;
    public MainFragment mMainFragment;//游戏厅
    public AddGameFragment mAppFragment;//应用
    public UserCenterFragment mMineFragment;//我的
    private TextView mTabAppText;
    private ImageView mTabAppImg;
    public static boolean sFirstStart;
    public static boolean sPendingFlag;
    /** Set by the grid while it is in delete mode; the home's delete button acts only then. */
    public static boolean deleteMode;
    /** True while no order waits for its payment result (the home sets it on resume). */
    public boolean payPending;
    /**
     * vm模式，初始化插件是否是进行时中，防止出现initPlugin被两次执行
     */
    private boolean mVmInitializing;
    private ServiceConnection mServiceConnection = null;
    private RemoteServiceInterface mRemoteService = null;
    private final static int MSG_LOAD_PLT = 6;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 3 is the retry posted below while the lock file exists.
                case 3:
                case 1: {
                    int isOldUser = msg.arg1;
                    File config = new File(mContext.getApplicationInfo().dataDir + "/" + ConfigPaths.getInstance().getLockFileName());
                    if (config.exists()) {
                        mHandler.removeMessages(3);
                        Message msgSwitch = mHandler.obtainMessage(3);
                        msgSwitch.arg1 = isOldUser;
                        mHandler.sendMessageDelayed(msgSwitch, 2000);
                    } else {
                        bindSmtService();
                        config.delete();

                        if (isOldUser == 1) {
                            try {
                                Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                                intent.setPackage(mContext.getPackageName());
                                ComponentName cName = new ComponentName(mContext.getPackageName(), "com.lormetec.wskai.DownloadService");
                                intent.setComponent(cName);
                                startService(intent);
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (isOldUser == 0) {
                        try {
                            Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                            intent.setPackage(mContext.getPackageName());
                            ComponentName cName = new ComponentName(mContext.getPackageName(), "com.lormetec.wskai.DownloadService");
                            intent.setComponent(cName);
                            startService(intent);
                        } catch (Exception e) {
                        }
                    }
                    writeAppListConfig();
                }
                break;

                case 2: {
                    checkFakeDeviceInfo();
                }
                break;

                case MSG_LOAD_PLT: {
                    Log.d(TAG, "vmInit: start");
                    try {
                        //判断插件框架是否已初始化，是则不再初始化
                        if (!PluginManager.isInited()) {
                            ThreadRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d(TAG, "vmInit: MSG_LOAD_PLT");
                                        PluginManager.getInstance().init(mContext);
                                        PluginEnvSetup.setup(mContext);
                                        VmEnvInitializer.checkEnv(mContext);
                                    } catch (Throwable th) {
                                    }
                                    mVmInitializing = false;
                                }
                            });
                        } else {
                            mVmInitializing = false;
                            VmEnvInitializer.checkEnv(mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mVmInitializing = false;
                    }
                    Log.d(TAG, "vmInit: end");
                }
                break;
            }
        }
    };

    boolean mPendingInit = false;
    private LaunchController mLaunchController;

    /** The grid's downloads and starts of activity-grid apps. */
    public LaunchController getLaunchController() {
        if (mLaunchController == null) {
            mLaunchController = new LaunchController(this);
        }
        return mLaunchController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setFullScreen(false);


        mContext = this;

        GameUtilBuild.checkStaticSdkInited(mContext);

        setContentView(R.layout.ly_mainactivity);

        initStartupState();
        initTabViews();

        initViewPager();

        checkFakeDeviceInfo();

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //检查并处理通过intent传递过来的数据
                handleLaunchIntent(getIntent());
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
        //检查是否需要切换tab
        if (intent != null) {
            int switchTab = intent.getIntExtra("tab_type", -1);
            Log.d(TAG, "checkIntent: switchTab=" + switchTab);
            if (switchTab != -1) {
                switchTab(switchTab);
            }
            intent.removeExtra("tab_type");
        }
    }

    /**
     * 处理启动时的intent
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null || mMainFragment == null) {
            return;
        }
        String from = intent.getStringExtra("from");
        Log.d(TAG, "queueIdle: from = " + from);
        if(TextUtils.equals(from, "UIWrapperProvider")){
            List<String> toList = new ArrayList<>();
            final int remoteUid = intent.getIntExtra("uid", 0);
            String fromPkg = intent.getStringExtra("pkgName");
            if (!TextUtils.isEmpty(fromPkg)) {
                toList.add(fromPkg);
                if (mMainFragment != null) {
                    mMainFragment.addDeviceApps(toList, remoteUid, 100);
                }
            }
        }
    }

    /**
     * Hands an add-app intent of the apps tab to the home, the way the add pages broadcast it:
     * the home's receiver adds the app to a space.
     */
    public void handleIntent(Intent intent) {
        if (intent != null) {
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * 初始化tab
     */
    private void initTabViews() {
        LinearLayout mTabGroup = findViewById(R.id.tab_group);
        LinearLayout mTabMainLayout = findViewById(R.id.tab_main_layout);
        mTabMainLayout.setOnClickListener(this);
        mTabMainImg = findViewById(R.id.tab_main_img);
        mTabMainText = findViewById(R.id.tab_main);
        mTabMainImg.setSelected(true);
        int color = mContext.getResources().getColor(R.color.add_title_bg);
        mTabMainText.setTextColor(color);

        LinearLayout mTabAppLayout = findViewById(R.id.tab_app_layout);
        mTabAppLayout.setOnClickListener(this);
        mTabAppImg = findViewById(R.id.tab_app_img);
        mTabAppText = findViewById(R.id.tab_app);
        if (AppExtraConfig.shouldHideAppTab(mContext)) {
            //隐藏“应用”tab
            mTabAppLayout.setVisibility(View.GONE);
        }

        LinearLayout mTabMyLayout = findViewById(R.id.tab_my_layout);
        mTabMyLayout.setOnClickListener(this);
        mTabMyImg = findViewById(R.id.tab_my_img);
        mTabMyText = findViewById(R.id.tab_my);
        findViewById(R.id.add_game_btn).setOnClickListener(this);

        mViewPager = findViewById(R.id.vp_container);
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        //初始化viewpager
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(getMainFragment());
        fragments.add(getAppFragment());
        fragments.add(getMineFragment());
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        if (mViewPager != null) {
            mViewPager.setSlide(false);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    Log.d(TAG, "onPageSelected: ");
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    public Fragment getMineFragment() {
        if (mMineFragment == null) {
            //“我的”fragment界面
            mMineFragment = new UserCenterFragment();
        }
        return mMineFragment;
    }

    public Fragment getMainFragment() {
        if (mMainFragment == null) {
            //游戏大厅fragment界面(首页)
            mMainFragment = new MainFragment();
        }
        return mMainFragment;
    }

    public Fragment getAppFragment() {
        if (mAppFragment == null) {
            //游戏大厅-应用fragment界面
            mAppFragment = new AddGameFragment();
        }
        return mAppFragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (!TabClickGuard.isFastClick(mContext)) {
            if (id == R.id.tab_main_layout) {
                switchTab(0);
            } else if (id == R.id.tab_app_layout) {
                switchTab(1);
            } else if (id == R.id.tab_my_layout) {
                switchTab(2);
            } else if (id == R.id.add_game_btn) {
                //添加游戏按钮
                switchTab(0);//切换标签
                startActivity(new Intent(mContext, AddGameActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);//设置切换动画
            }
        }
    }

    public void switchTab(int tag) {
        int colorTabSelected = mContext.getResources().getColor(R.color.add_title_bg);
        int colorTabUnSelected = mContext.getResources().getColor(R.color.color_333333);

        mTabMainImg.setSelected(tag == 0 ? true : false);
        mTabMainText.setTextColor(tag == 0 ? colorTabSelected : colorTabUnSelected);

        mTabMyImg.setSelected(tag == 2 ? true : false);
        mTabMyText.setTextColor(tag == 2 ? colorTabSelected : colorTabUnSelected);

        mTabAppImg.setSelected(tag == 1 ? true : false);
        mTabAppText.setTextColor(tag == 1 ? colorTabSelected : colorTabUnSelected);

        Log.d(TAG, "clickTab: tag=" + tag);
        mViewPager.setCurrentItem(tag, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        if (PermissionHelper.sPendingCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.sPendingCallback.onGranted();
            } else {
                PermissionHelper.sPendingCallback.onDenied();
                PermissionHelper.handleDenied(mContext, permissions, grantResults, requestCode);
            }
            PermissionHelper.sPendingCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume: ");
        if (!PluginManager.isInited() && !mVmInitializing) {
            mVmInitializing = true;
            mHandler.removeMessages(MSG_LOAD_PLT);
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_PLT, 10);
        } else {
            //检查虚拟机环境配置
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (VmStateChecker.needsCheck(mContext)) {
                        VmEnvInitializer.checkEnv(mContext);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 切换窗口获取焦点时回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mMainFragment != null) {
            mMainFragment.refreshAllMultiIcon();
        }
    }

    @Override
    public void onBackPressed() {
        if (mMainFragment != null && mMainFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void initStartupState() {
        mExtractPrefs = getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        sFirstStart = mExtractPrefs.getBoolean("gameCenterFirstStart", true);

        if (sFirstStart) {
            if (TextUtils.equals("hello", getIntent().getStringExtra("from"))) {
                startActivity(new Intent(mContext, WelcomeActivity.class));
            }

            if (SetupChecker.needsMigration(mContext)) {
                ConfigMigrator.migrate(mContext);
            }

            mExtractPrefs.edit().putBoolean("gameCenterFirstStart", false).commit();
            //保存首次启动的时间点
            mExtractPrefs.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();
            mExtractPrefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
            mExtractPrefs.edit().putBoolean("gameCenterCfg", false).commit();
        } else {
            PluginManager pm = PluginManager.getInstance();
            pm.prepare(this);
            boolean moveToNew = mExtractPrefs.getBoolean("gameCenterMoveOldDir", true);
            boolean moveCfg = mExtractPrefs.getBoolean("gameCenterCfg", true);
            GamePathConfig gamePathConfig = GamePathConfig.getInstance();
            gamePathConfig.init(MainActivity.this);
            if (pm.isStorageReady(mContext)) {
                //如果是移动到新目录 - 迁移数据
                if (moveToNew) {
                    String curDir = gamePathConfig.getDirName();
                    String oldDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres";
                    if (curDir.equals("dygameres.apps") && !oldDir.endsWith(curDir)) {
                        if (new File(oldDir).exists()) {
                            pm.copyDir(oldDir, gamePathConfig.getBasePath(), false);
                            String appListText = gamePathConfig.readFile(gamePathConfig.getBasePath() + "game_res/3rd/config/app_list.config");

                            if (appListText != null && appListText.contains(oldDir + "/")) {
                                appListText = appListText.replaceAll(oldDir + "/", gamePathConfig.getBasePath());
                                gamePathConfig.writeFile(gamePathConfig.getBasePath() + "game_res/3rd/config/app_list.config", appListText);
                            }

                            appListText = gamePathConfig.readFile(gamePathConfig.getBasePath() + "game_res/3rd/config/upgrade_list.config");
                            if (appListText != null && appListText.contains(oldDir + "/")) {
                                appListText = appListText.replaceAll(oldDir + "/", gamePathConfig.getBasePath());
                                gamePathConfig.writeFile(gamePathConfig.getBasePath() + "game_res/3rd/config/upgrade_list.config", appListText);
                            }
                        }
                    }
                    mExtractPrefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
                }

                if (moveCfg) {
                    String dataDir = gamePathConfig.getDataPath();
                    String sdcardDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps";
                    if (!dataDir.startsWith(sdcardDir)) {
                        if (new File(sdcardDir + "/game_res/3rd/config/app_list.config").exists()
                                && !new File(dataDir + "game_res/3rd/config/app_list.config").exists()) {
                            pm.copyDir(sdcardDir, dataDir, true);
                        }
                    }
                    mExtractPrefs.edit().putBoolean("gameCenterCfg", false).commit();
                }
            }
        }

        // The server's config (app lists and configured preferences), ahead of the app-list export.
        // Its place in the start is a guess: the first commit's start names no config request.
        AppRecordManager.getInstance().init(mContext);
        ThreadRunner.executeSerial(AppRecordManager.getInstance()::loadAppsConfig);
        Message msg = mHandler.obtainMessage(1);
        msg.arg1 = sFirstStart ? 0 : 1;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void bindSmtService() {
        SharedPreferences sharedPreferences = getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS);
        boolean enable = sharedPreferences.getBoolean("bg_running", true);
        if (!enable) {
            return;
        }

        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mRemoteService = RemoteServiceInterface.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mRemoteService = null;
                }
            };
        }

        try {
            Intent bindIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
            bindIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
            getApplicationContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            try {
                Intent startIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
                startIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                startService(startIntent);
            } catch (Exception e2) {
            }
        }
    }

    private synchronized void writeAppListConfig() {
        if (sConfigWriting) {
            return;
        }
        sConfigWriting = true;
        GamePathConfig gamePathConfig = GamePathConfig.getInstance();
        gamePathConfig.init(mContext);
        String allconfig = gamePathConfig.getDataPath() + "game_res/3rd/config/cache_list.config";
        final File cacheFile = new File(allconfig);
        boolean result = cacheFile.exists();
        if (result) {
            sConfigWriting = false;
            return;
        }

        ThreadRunner.executeSerial(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
                String appListText = preferences.getString("app_list", null);
                final String appList[];
                Map appListMap = new HashMap<>();
                if (appListText != null) {
                    appList = appListText.split(";");
                    if (appList != null) {
                        for (int i = 0; i < appList.length; i++) {
                            if (appList[i].length() > 0) {
                                appListMap.put(appList[i], true);
                            }
                        }
                    }
                }

                cacheFile.getParentFile().mkdirs();
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> all = null;
                try {
                    all = AppListUtil.getInstalledApps(mContext);
                } catch (Exception e) {
                }
                int pkgCnt = 0;
                if (all != null) {
                    pkgCnt = all.size();
                }

                final StringBuilder listStr = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                boolean hasData = false;

                for (int i = 0; i < pkgCnt; i++) {
                    try {
                        ApplicationInfo ai = null;
                        if (all != null && all.size() > 0) {
                            ai = all.get(i);
                        } else {
                            ai = null;
                        }

                        if ((appListMap.size() <= 0 || appListMap.containsKey(ai.packageName))
                                && (appListMap.size() != 0 || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            if (pm.getLaunchIntentForPackage(ai.packageName) != null) {
                                PackageInfo packageInfo = pm.getPackageInfo(ai.packageName, 0);
                                String glib = packageInfo.packageName;
                                String gvname = packageInfo.versionName;
                                int gver = packageInfo.versionCode;
                                String gname = ai.loadLabel(pm).toString();
                                Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                                GamePathConfig gamePathConfig = GamePathConfig.getInstance();
                                gamePathConfig.init(mContext);
                                String gpath = gamePathConfig.getBasePath() + "game_res/3rd/icon/" + glib + ".png";

                                Bitmap bitmap = PluginManager.drawableToBitmap(icon);
                                if (bitmap == null || gname == null) {
                                    continue;
                                }
                                PluginManager.saveBitmap(bitmap, gpath);
                                listStr.append("<glist glib=\"" + glib + "\" ");
                                listStr.append("gver=\"" + gver + "\" ");
                                listStr.append("gvname=\"" + gvname + "\" ");
                                listStr.append("gname=\"" + (!gname.contains("&amp;") ? gname.replaceAll("&", "&amp;") : gname) + "\" ");
                                listStr.append("ppath=\"" + gpath + "\" ");
                                listStr.append("flag=\"" + ai.flags + "\" ");
                                listStr.append("/>");

                                hasData = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                listStr.append("</listpack>");

                if (hasData) {
                    File file = new File(allconfig + ".tmp");
                    try {
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                        } else {
                            file.delete();
                        }

                        file.createNewFile();
                        OutputStreamWriter writer = new OutputStreamWriter(
                                new FileOutputStream(file), "UTF-8");
                        BufferedWriter bw = new BufferedWriter(writer);

                        int writeLen = 0;
                        int fileLen = listStr.length();
                        int WRITE_LEN = 4096;
                        while (writeLen < fileLen && fileLen > 0) {
                            if (fileLen > WRITE_LEN) {
                                bw.write(listStr.substring(writeLen, writeLen + WRITE_LEN));
                                fileLen -= WRITE_LEN;
                                writeLen += WRITE_LEN;
                            } else {
                                bw.write(listStr.substring(writeLen));
                                writeLen += fileLen;
                                fileLen = 0;
                            }
                        }
                        bw.close();

                        file = new File(allconfig + ".tmp");
                        file.renameTo(new File(allconfig));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                sConfigWriting = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadRunner.release();
        ThreadRunner.cancel(TAG);
    }

    private void checkFakeDeviceInfo() {
        //新用户需处理伪装设备信息，插件框架未初始化时延迟重试
        try {
            boolean isNewUser = PluginManager.isNewUser(mContext, 0);
            if (isNewUser) {
                if (PluginManager.isInited()) {
                    int result = FakeDeviceManager.getInstance().handleFakeDeviceInfo(0, 1);
                    if (result < 0) {
                        Log.d(TAG, "handleFakeDeviceInfo failed ret = " + result);
                    }else if (isNewUser) {
                        int version = VersionUtil.getInstallVersionCode(mContext);
                        if (version >= 758) {
                            Log.d(TAG, "isNewUser: " + isNewUser + ", " + version);
                            FlagConfigUtil.putBoolean(mContext, "vm_flag_config", "vm_user_fake_device_info_0", false);
                        }
                    }
                } else {
                    mHandler.removeMessages(2);
                    //延迟执行，等插件框架初始化后再检查伪装
                    Message msg = mHandler.obtainMessage(2);
                    mHandler.sendMessageDelayed(msg, 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
