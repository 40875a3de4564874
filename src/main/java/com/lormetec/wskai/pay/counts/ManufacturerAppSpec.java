/*
 * Maps manufacturer and model strings to singleton spec subclasses, each returning an AppMeta
 * (package and activity class) for a numeric type. detectInstalledApp collects the specs for the
 * current manufacturer and asks each for types 4, 1, 2 and 3. It checks through PackageManager
 * whether each named activity resolves, and stores the first matching model and manufacturer in
 * the "phone_info" preferences. getCachedPhoneInfo reads those values back and triggers detection
 * once per loaded class when nothing is stored.
 */
package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.lormetec.wskai.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ManufacturerAppSpec
{
    public abstract AppMeta getAppInfo(int i);

    public abstract String getModelName();

    /**
     * Limits detection to one attempt, so a failed detection cannot make getCachedPhoneInfo
     * recurse forever.
     */
    public static boolean triedInit;

    /**
     * Returns {model, manufacturer}. When both are missing on the first call, it runs detection
     * and reads again. If detection saved nothing, the second read returns {null, null} because
     * triedInit is already set.
     */
    public static String[] getCachedPhoneInfo(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("phone_info", Context.MODE_MULTI_PROCESS);
        String model = preferences.getString("model", null);
        String manufacturer = preferences.getString("manufacturer", null);
        if (model == null && manufacturer == null) {
            if (!triedInit) {
                triedInit = true;
                detectInstalledApp(context);
                return getCachedPhoneInfo(context);
            }
        }
        return new String[] { model, manufacturer };
    }

    /**
     * Returns null when the manufacturer yields no specs. Otherwise it returns an
     * insertion-ordered map of model to type metadata. The spec for the device's own model goes
     * first when it is known, even if it is not in the manufacturer's list. Models with no
     * matching types are left out.
     */
    public static Map<String, Map<Integer, AppMeta>> getAppInfoByManufacturer(String manufacturer, ArrayList<Integer> types)
    {
        ArrayList<ManufacturerAppSpec> specs = getSpecsByManufacturer(manufacturer);
        if (specs == null || specs.isEmpty()) {
            return null;
        }
        Map<String, Map<Integer, AppMeta>> result = new LinkedHashMap<>(1);

        String ro_model = DeviceProps.getModel();
        ManufacturerAppSpec ro_spec = getSpecByModel(ro_model);
        LogUtil.debug("Phone", "getAppInfoByType_Manufacturer: " + ro_spec + ", " + ro_model);
        if (ro_spec != null) {
            // Removing before inserting at index 0 keeps the device's spec from appearing twice.
            if (specs.contains(ro_spec)) {
                specs.remove(ro_spec);
            }
            specs.add(0, ro_spec);
        }

        for (ManufacturerAppSpec spec : specs) {
            String model = spec.getModelName();
            LogUtil.info("Phone", "getAppInfoByType_Manufacturer: " + model);
            // The spec is found again by its model name, so each getModelName must equal its
            // string in getSpecByModel; otherwise the spec contributes nothing.
            Map<Integer, AppMeta> metaMap = getAppInfoByModel(model, types);
            if (metaMap != null && !metaMap.isEmpty()) {
                result.put(model, metaMap);
            } else {
                LogUtil.info("Phone", "getAppInfoByType_Manufacturer: null");
            }
        }
        return result;
    }

    /**
     * Returns null only for an unknown model. When types is null or empty, or no type matches, it
     * returns an empty map.
     */
    public static Map<Integer, AppMeta> getAppInfoByModel(String model, ArrayList<Integer> types)
    {
        ManufacturerAppSpec spec = getSpecByModel(model);
        if (spec == null) {
            return null;
        }

        HashMap<Integer, AppMeta> result = new HashMap<>(3);
        if (types != null && !types.isEmpty()) {
            for (Integer type : types) {
                AppMeta meta = spec.getAppInfo(type);
                if (meta != null) {
                    result.put(type, meta);
                }
            }
        }
        return result;
    }

    /**
     * Matches exact lowercase strings; an unknown or null manufacturer gives an empty list, never
     * null.
     */
    public static ArrayList<ManufacturerAppSpec> getSpecsByManufacturer(String manufacturer)
    {
        ArrayList<ManufacturerAppSpec> result = new ArrayList<>(1);
        if ("huawei".equals(manufacturer)) {
            result.add(Hi6250Spec.getInstance());
            result.add(BndAl10Spec.getInstance());
        } else if ("vivo".equals(manufacturer)) {
            result.add(VivoX6aSpec.getInstance());
        } else if ("oppo".equals(manufacturer)) {
            result.add(OppoR7Spec.getInstance());
            result.add(OppoR9Spec.getInstance());
        } else if ("xiaomi".equals(manufacturer)) {
            result.add(RedmiNote3Spec.getInstance());
            result.add(Mi4LteSpec.getInstance());
        } else if ("meizu".equals(manufacturer)) {
            result.add(M1MetalSpec.getInstance());
            result.add(Mx5Spec.getInstance());
        } else if ("gionee".equals(manufacturer)) {
            result.add(GioneeS10cSpec.getInstance());
        } else if ("oneplus".equals(manufacturer)) {
            result.add(OnePlusA3000Spec.getInstance());
            result.add(OnePlusA6000Spec.getInstance());
        } else if ("nubia".equals(manufacturer)) {
            result.add(Nx531jSpec.getInstance());
        } else if ("360".equals(manufacturer)) {
            result.add(Model1503A01Spec.getInstance());
        } else if ("samsung".equals(manufacturer)) {
            result.add(SmC5010Spec.getInstance());
        }
        return result;
    }

    /**
     * Exact, case-sensitive match; a null model falls through to null because String.equals(null)
     * is false.
     */
    public static ManufacturerAppSpec getSpecByModel(String model)
    {
        if ("oppo r7".equals(model)) {
            return OppoR7Spec.getInstance();
        } else if ("oppo r9".equals(model)) {
            return OppoR9Spec.getInstance();
        } else if ("redmi note 3".equals(model)) {
            return RedmiNote3Spec.getInstance();
        } else if ("mi 4lte".equals(model)) {
            return Mi4LteSpec.getInstance();
        } else if ("hi6250".equals(model)) {
            return Hi6250Spec.getInstance();
        } else if ("vivo x6a".equals(model)) {
            return VivoX6aSpec.getInstance();
        } else if ("v2001a".equals(model)) {
            return V2001aSpec.getInstance();
        } else if ("m1 metal".equals(model)) {
            return M1MetalSpec.getInstance();
        } else if ("mx5".equals(model)) {
            return Mx5Spec.getInstance();
        } else if ("gionee s10c".equals(model)) {
            return GioneeS10cSpec.getInstance();
        } else if ("oneplus a3000".equals(model)) {
            return OnePlusA3000Spec.getInstance();
        } else if ("oneplus a6000".equals(model)) {
            return OnePlusA6000Spec.getInstance();
        } else if ("nx531j".equals(model)) {
            return Nx531jSpec.getInstance();
        } else if ("1503-a01".equals(model)) {
            return Model1503A01Spec.getInstance();
        } else if ("bnd-al10".equals(model)) {
            return BndAl10Spec.getInstance();
        } else if ("sm-c5010".equals(model)) {
            return SmC5010Spec.getInstance();
        }
        return null;
    }

    /**
     * 判断是否存在当前app
     */
    public static boolean detectInstalledApp(Context context)
    {
        String ro_manufacturer = AppDirProvider.getManufacturer(context);
        ArrayList<Integer> types = new ArrayList<>(2);
        types.add(4);
        types.add(1);
        types.add(2);
        types.add(3);
        // Results land in a HashMap per model, so the order types were added here does not fix the
        // order in which they are checked.
        Map<String, Map<Integer, AppMeta>> allInfo = getAppInfoByManufacturer(ro_manufacturer, types);
        if (allInfo != null && !allInfo.isEmpty()) {
            // Models are visited in the LinkedHashMap's order, so the device's own model is tried
            // first, and the first resolvable activity ends the search.
            for (Map.Entry<String, Map<Integer, AppMeta>> entry : allInfo.entrySet()) {
                String model = entry.getKey();
                Map<Integer, AppMeta> info = entry.getValue();
                if (info != null && !info.isEmpty()) {
                    for (Map.Entry<Integer, AppMeta> metaEntry : info.entrySet()) {
                        AppMeta meta = metaEntry.getValue();
                        boolean exist = isActivityResolvable(context, meta.getPackageName(), meta.getClassName());
                        if (exist) {
                            LogUtil.info("Phone", "isExitAppInManufacturer: model:" + model + " manufacturer:" + ro_manufacturer);
                            saveDeviceInfo(context, model, ro_manufacturer);
                            return true;
                        }
                        LogUtil.info("Phone", "isExitAppInManufacturer: no " + model);
                    }
                }
            }
        }
        return false;
    }

    /**
     * resolveActivityInfo returns null when no installed activity matches the package and class.
     * Any exception is logged and treated as not found.
     */
    public static boolean isActivityResolvable(Context context, String pkg, String cls)
    {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setClassName(pkg, cls);
            ActivityInfo resolveInfo = intent.resolveActivityInfo(packageManager, intent.getFlags());
            if (resolveInfo != null) {
                LogUtil.info("Phone", "isExitstActivityInPkg:exist " + cls);
                return true;
            }
        } catch (Exception e) {
            LogUtil.error("Phone", "isExitstActivityInPkg: e:" + (e == null ? "" : e.getLocalizedMessage()));
        }
        return false;
    }

    public static void saveDeviceInfo(Context context, String model, String manufacturer)
    {
        SharedPreferences preferences = context.getSharedPreferences("phone_info", Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the values are stored before saveDeviceInfo returns.
        preferences.edit()
                .putString("model", model)
                .putString("manufacturer", manufacturer)
                .commit();
    }
}
