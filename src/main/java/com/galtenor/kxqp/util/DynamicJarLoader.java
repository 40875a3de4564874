package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.vm.base.tools.ClassLoaderUtil;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.lormetec.wskai.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DynamicJarLoader {
    public static void loadDynamicJar(Context context, String jarName, String jarFilePath) {
        if (TextUtils.isEmpty(jarFilePath)) {
            LogUtil.warn("DynamicLoadJarUtils", "loadDynamicJar: jarFilePath is empty");
            return;
        }
        File jarFile = new File(jarFilePath);
        if (!(jarFile.getParentFile().exists())) {
            jarFile.getParentFile().mkdirs();
        }
        boolean jarFileExists = jarFile.exists();
        LogUtil.debug("DynamicLoadJarUtils", "loadDynamicJar: jarFileExists = " + jarFileExists);
        if (!jarFileExists) {
            ensureJarPresent(context, jarFile);
        }
        // Checked again after ensureJarPresent because the jar may still be absent; nothing is
        // loaded then.
        if (!jarFile.exists()) {
            LogUtil.debug("DynamicLoadJarUtils", "loadDynamicJar: jar not exists : " + jarFile.getAbsolutePath());
            return;
        }
        addJarToClassLoader(context, jarName, jarFile);
    }

    public static void ensureJarPresent(Context context, File jarFile) {
    }

    public static void addJarToClassLoader(Context context, String jarName, File jarFile) {
        String jarAbsolutePath = jarFile.getAbsolutePath();
        String jarFileStr = jarFile + "";
        String jarExits = ", " + jarFile.exists();
        LogUtil.debug("DynamicLoadJarUtils", "addJarToClassLoaderList: " + jarName + ", " + jarAbsolutePath + ", " + jarFileStr + jarExits);
        if (jarFile.exists()) {
            // Dex output goes beside the jar and native libs into "lib_<jarName>", e.g. /d/foo.jar
            // with jarName "foo" uses /d/lib_foo.
            String dexationDirPath = jarFile.getParent();
            String libDirPath = dexationDirPath + "/lib_" + jarName;
            File libDir = new File(libDirPath);
            if (!libDir.exists() || !libDir.isDirectory()) {
                libDir.mkdirs();
            }
            ClassLoader classLoader = context.getClassLoader();
            String item = "addJarToClassLoaderList: " + jarAbsolutePath + ", " + dexationDirPath + ", " + libDirPath + ", " + Thread.currentThread().getName();
            LogUtil.debug("DynamicLoadJarUtils", item);
            LogUtil.debug("DynamicLoadJarUtils", "addJarToClassLoaderList: " + "classLoader = " + classLoader);
            //需告知classloader更新classpath
            try {
                ClassLoaderUtil.addJar(jarAbsolutePath, dexationDirPath, libDirPath, classLoader, false, true);
                LogUtil.debug("DynamicLoadJarUtils", "2" + "addJarToClassLoaderList: " + "classLoader = " + classLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addAssetsDirIfNeeded(Context context, String jarName, File jarFile, String sdkAssetFileName) {
        LogUtil.debug("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager" + " sdkAssetFileName : " + sdkAssetFileName
                + " jarName : " + jarName + " exist : " + (jarFile == null ? false : jarFile.exists()) + " context : " + context);
        if (TextUtils.isEmpty(sdkAssetFileName) || jarFile == null || !jarFile.exists() || context == null) {
            return;
        }
        // Uses the application context's AssetManager, so the added path applies there.
        AssetManager assetsManager = context.getApplicationContext().getAssets();
        InputStream sdkInput = null;
        try {
            sdkInput = assetsManager.open(sdkAssetFileName);
        } catch (Exception e) {
            LogUtil.warn("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager exception : " + e.getMessage());
        }
        LogUtil.debug("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager " + "assetsCanRead : " + (sdkInput != null));
        // A readable asset means the jar path was added before, which prevents adding it twice.
        if (sdkInput != null) {
            // 能读取，说明已经添加了，不需要再处理
            return;
        }

        try {
            //addAssetPath(String path) 方法。这个方法是隐藏 API，需要通过反射来调用。
            java.lang.reflect.Method addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            // Failure here is only logged; the asset stays unreadable.
            addAssetPathMethod.invoke(assetsManager, jarFile.getAbsolutePath());
            LogUtil.debug("DynamicLoadJarUtils", "addAssetsDirToAssetsManager " + sdkAssetFileName + " success" + " thread : " + Thread.currentThread().getName());
        } catch (Exception e) {
            LogUtil.warn("DynamicLoadJarUtils", "addAssetsDirToAssetsManager failed : " + e.getMessage());
        }
    }

    /**
     * A null jarFile or a missing asset ends in a printed exception and no copy.
     */
    public static void copyJarFromAssets(Context context, File jarFile, Confuseable confuseable) {
        LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + (jarFile != null ? jarFile.getName() : null));
        try {
            String fileName = jarFile.getName();
            LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + "fileName = " + fileName);
            AssetManager manager = context.getAssets();
            LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + "assetsManager = " + manager);
            InputStream inputstr = manager.open(mapAssetFileName(fileName));
            LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + "inputStream = " + inputstr);
            if (inputstr != null) {
                OutputStream os = new FileOutputStream(jarFile);
                byte[] arrayOfByte = new byte[1024];
                int count = inputstr.read(arrayOfByte);
                // Copies in 1 KB chunks until read returns zero or -1.
                while (count > 0) {
                    os.write(arrayOfByte, 0, count);
                    count = inputstr.read(arrayOfByte);
                }
                os.flush();
                inputstr.close();
                os.close();

                if (confuseable != null) {
                    // Called with the same path for source and target, so the file is rewritten in
                    // place after the copy.
                    confuseable.decode(jarFile.getPath(), jarFile.getPath());
                }
                boolean jarExists = jarFile.exists();
                LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + "jarExists = " + jarExists);
                if (jarExists) {
                    String resultcls = "chmod 755 " + jarFile;
                    Runtime runtime = Runtime.getRuntime();
                    LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + "command = " + resultcls + ", " + "jarExists = " + jarExists + ", " + jarFile.exists());
                    // The chmod process is started but not waited on.
                    runtime.exec(resultcls);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String mapAssetFileName(String fileName) {
        LogUtil.debug("DynamicLoadJarUtils", "file:" + fileName + "   " + "alipay.jar");
        // Matching ignores case, so "ALIPAY.JAR" maps too; other names pass through unchanged.
        if ("alipay.jar".equalsIgnoreCase(fileName)) {
            fileName = "yap.cfg";
        }
        return fileName;
    }
}
