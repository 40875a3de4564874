/*
 * Gathers the package's static entry points on one class: most methods are declared native and
 * take the context, AppInfo items, install info, install tasks, files and Runnable callbacks that
 * the listeners and download callbacks in this package carry. Only two methods have Java bodies: a
 * charge-permission check that acts only when the device manufacturer is vivo, and a migration
 * check that looks at assistantInfo. Shared state lives in public static fields at the end of the
 * class, so every caller in the process reads and writes the same values, such as the not-remind
 * flag that PermissionDialogListener persists.
 */
package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import device.AidUtil;

import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.model.PkgModel;
import com.galtenor.kxqp.util.AssistantInstallUtil;
import com.lormetec.wskai.util.LogUtil;

import com.lormetec.wskai.common.SpM;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


public class AssistantManager {
    /**
     * Package-private and imported statically by the listeners and callbacks here, so all of their
     * log lines share this one tag.
     */
    static final String TAG = "AbiManager";

    /**
     * Every declaration from here down to z1 is native: its body is bound through JNI, and a call
     * that finds no bound implementation throws UnsatisfiedLinkError.
     */
    public static native void A(boolean flag, Context context, boolean otherFlag);

    public static native List<AppInfo> A0(Context context);

    public static native void A1(Context context, AppInfo item, PkgModel[] models, Runnable callback);

    public static native boolean B(Dialog dialog, AppInfo item, DialogInterface dialogInterface, int keyCode, KeyEvent event);

    /**
     * AssistantDialogListener reads this on a click and again after DeviceUtil.requestConfig
     * succeeds, and it treats null as nothing to open yet.
     */
    public static native AssistantInfoBean B0();

    public static native void B1(Context context, AppInfo item, PkgModel[] models, Runnable callback);

    public static native void C(Context context, AppInfo item, PkgModel[] models, Runnable callback);

    public static native String C0(Context context);

    public static native void C1(Context context, AppInfo item);

    public static native void D(AtomicBoolean running, Context context, AppInfo item);

    public static native int D0(Context context);

    public static native void D1(AppInfo item, Context context, Runnable callback);

    public static native void E(boolean flag);

    public static native int E0(Context context, boolean flag);

    public static native void E1(Context context);

    public static native void F();

    @NonNull
    public static native String F0();

    public static native void F1(File file, Context context, AppInfo item);

    public static native void G(Context context, AppInfo item);

    public static native PkgModel G0();

    public static native void G1(boolean flag, AppInfo item, Context context, File file, PkgModel.Entry.InstallInfo installInfo);

    public static native void H(InstallTask[] tasks, Context context, PkgModel.Entry.InstallInfo installInfo, String[] names, AppInfo item,
            Runnable callback);

    public static native boolean H0(Context context, AppInfo item, String value, boolean flag, String otherValue, ApplicationInfo appInfo);

    public static native void H1(PkgModel.Entry.InstallInfo installInfo, Context context, String value, File file, AppInfo item);

    public static native void I(Context context, AppInfo item, PkgModel[] models, Runnable callback);

    public static native boolean I0(Context context, AppInfo item, PkgModel model, Runnable callback, boolean flag);

    public static native void I1(File file, Context context, AppInfo item);

    public static native void J(int[] values, int value, Context context);

    public static native void J0(Context context, AppInfo item, PkgModel model, Runnable callback);

    public static native void J1(DialogInterface dialogInterface);

    public static native void K(Context context, AppInfo item);

    public static native boolean K0(PkgModel model, boolean flag, AppInfo item, Context context, Runnable callback);

    public static native void K1(InstallTask[] tasks, Context context);

    public static native void L(Context context, AppInfo item);

    public static native void L0(Context context, PkgModel.Entry.InstallInfo installInfo, String value, AppInfo item, Runnable callback);

    public static native void L1(InstallTask[] tasks);

    public static native void M(InstallTask task);

    public static native boolean M0();

    public static native void M1(Context context);

    public static native void N(DialogInterface dialogInterface);

    public static native boolean N0(Context context, AppInfo item);

    public static native void N1(DialogInterface dialogInterface);

    public static native void O(Context context, AppInfo item, Runnable callback);

    public static native boolean O0(Context context, AppInfo item);

    public static native void O1(InstallTask task);

    public static native void P(File file, Context context, AppInfo item);

    public static native boolean P0(Context context);

    public static native void P1(InstallTask task);

    public static native void Q(Context context, boolean flag);

    public static native boolean Q0(String value, long time);

    public static native void Q1(Runnable callback);

    public static native void R(InstallTask[] tasks, Context context);

    public static native void R0(InstallTask[] tasks, Context context);

    public static native void R1(Context context, File file, PkgModel.Entry.InstallInfo installInfo, InstallTask task, Runnable callback);

    public static native void S(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    public static native void S0();

    public static native void S1(Context context, AppInfo item, Runnable callback);

    public static native void T(Context context, File file, PkgModel.Entry.InstallInfo installInfo, InstallTask task, Runnable callback);

    public static native void T0(Context context, boolean flag);

    public static native Boolean T1(Context context, boolean flag);

    public static native void U(boolean flag, AppInfo item, Context context, File file, PkgModel.Entry.InstallInfo installInfo);

    public static native void U0(boolean flag, Context context, boolean otherFlag);

    public static native void U1(Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, Runnable callback);

    public static native void V(AtomicBoolean running, Context context, AppInfo item);

    public static native void V0(Context context, boolean flag);

    public static native void V1(Context context, PkgModel.Entry.InstallInfo installInfo, Runnable callback, File file);

    public static native void W(Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, InstallTask[] tasks, boolean flag,
            String[] names, File[] files, String value, Runnable callback);

    public static native void W0();

    public static native void W1(AssistantInfoBean info);

    public static native void X(DialogInterface dialogInterface);

    public static native void X0(Context context, AppInfo item, Runnable callback);

    public static native void X1(Context context);

    public static native void Y(boolean flag, Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, String[] names, File[] files,
            String value, File file, InstallTask[] tasks, Runnable callback, String otherValue);

    public static native void Y0();

    public static native void Y1(AppInfo item);

    public static native void Z(AppInfo item, Context context, Runnable callback);

    public static native void Z0(AssistantInstallUtil.Callback installCallback, Context context, AppInfo item, Runnable callback);

    public static native void Z1(PkgModel model);

    public static native void a(Context context, boolean flag);

    public static native void a0(Context context, AppInfo item, boolean flag, PkgModel.Entry.InstallInfo installInfo, InstallTask[] tasks,
            Runnable callback);

    public static native void a1(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    public static native void a2(Context context, boolean flag, AppInfo item);

    public static native void b(File file, Context context, AppInfo item);

    /**
     * AssistantGuideListener calls this from its right button with -1, passing only the context.
     */
    public static native void b0(Context context, int value);

    public static native void b1(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    public static native void b2(Context context);

    public static native void c(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    /**
     * AssistantDismissTask makes three separate calls to this, for its null check, isShowing and
     * dismiss, so those steps act on one dialog only if each call returns the same object.
     */
    public static native Dialog c0();

    public static native void c1(InstallTask[] tasks, Context context, PkgModel.Entry.InstallInfo installInfo, String[] names, AppInfo item,
            Runnable callback);

    public static native Dialog c2(Context context, AppInfo item, CommonDialog.LogoutDialogCallback dialogCallback, CommonDialog.CheckListener checkListener);

    public static native void d(Context context, AppInfo item, Runnable callback);

    /**
     * AssistantDismissTask passes null here after its dismissal attempt, both on the normal path
     * and from its catch block, and it ignores the returned value.
     */
    public static native Dialog d0(Dialog dialog);

    public static native void d1(InstallTask[] tasks, Context context, PkgModel.Entry.InstallInfo installInfo, String[] names, AppInfo item,
            Runnable callback);

    public static native void d2(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    public static native void e(Context context);

    /**
     * ProgressDismissTask uses this the same way AssistantDismissTask uses c0, with separate calls
     * for the null check, isShowing and dismiss.
     */
    public static native Dialog e0();

    public static native void e1(InstallTask[] tasks, File[] files, Context context, PkgModel.Entry.InstallInfo installInfo, String[] names,
            AppInfo item, Runnable callback, String value);

    public static native void e2(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback, boolean flag);

    public static native void f(Runnable callback);

    /**
     * ProgressDismissTask passes null here only when the dismissal steps before it did not throw.
     */
    public static native Dialog f0(Dialog dialog);

    public static native void f1(InstallTask[] tasks);

    public static native void f2(Context context, PkgModel.Entry.InstallInfo installInfo, Runnable callback);

    public static native void g(AtomicBoolean running, AppInfo item, Context context, Runnable callback);

    /**
     * GuideDialogListener calls this after dismissing its dialog, passing the item, install info
     * and callback it was built with.
     */
    public static native void g0(Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, Runnable callback);

    public static native void g1(boolean flag, Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, String[] names, File[] files,
            String value, File file, InstallTask[] tasks, Runnable callback, String otherValue);

    public static native void g2(Context context);

    public static native void h(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item);

    /**
     * InstallPromptListener calls this from its install button after dismissing the dialog and
     * sending the click event, and it forwards its stored flag unchanged.
     */
    public static native void h0(Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, Runnable callback, boolean flag);

    public static native void h1(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, InstallTask[] tasks, boolean flag,
            String[] names, File[] files, String value, Runnable callback);

    public static native void h2(int code, String value, String otherValue);

    public static native void i(InstallTask[] tasks, Context context);

    /**
     * PermissionDialogListener calls this first; a true result makes it return without calling u0.
     */
    public static native boolean i0(Context context, AppInfo item, Runnable callback);

    public static native void i1(Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, InstallTask[] tasks, boolean flag,
            String[] names, File[] files, String value, Runnable callback);

    public static native void j(Context context);

    /**
     * ReInstallListener calls this from its serial task in three cases: the package lookup finds
     * no ApplicationInfo, needCheck is false, or the package appears in the uid's unavailable
     * list.
     */
    public static native void j0(Context context, AppInfo item);

    public static native void j1(Context context, AppInfo item, boolean flag, PkgModel.Entry.InstallInfo installInfo, InstallTask[] tasks,
            Runnable callback);

    public static native void k(InstallTask[] tasks);

    public static native boolean k0(Context context);

    public static native void k1(int[] values, int value, Context context);

    public static native void l();

    public static native boolean l0(Context context);

    public static native boolean l1(Dialog dialog, AppInfo item, DialogInterface dialogInterface, int keyCode, KeyEvent event);

    public static native void m();

    public static native boolean m0(Context context, boolean flag);

    public static native void m1(Context context, AppInfo item);

    public static native void n(PkgModel.Entry.InstallInfo installInfo, Context context, String value, File file, AppInfo item);

    public static native boolean n0(Context context, boolean flag, boolean otherFlag);

    public static native void n1(Context context, AppInfo item);

    public static native void o(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, InstallTask[] tasks, boolean flag,
            String[] names, File[] files, String value, Runnable callback);

    public static native boolean o0(Context context);

    public static native void o1(boolean flag);

    public static native void p(InstallTask[] tasks, File[] files, Context context, PkgModel.Entry.InstallInfo installInfo, String[] names,
            AppInfo item, Runnable callback, String value);

    public static native boolean p0(Context context);

    public static native void p1(Context context, boolean flag, AppInfo item, Runnable callback);

    public static native void q(AssistantInstallUtil.Callback installCallback, Context context, AppInfo item, Runnable callback);

    public static native boolean q0(Context context, boolean flag);

    public static native void q1(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item);

    public static native void r(Context context, boolean flag, AppInfo item, Runnable callback);

    public static native boolean r0(Context context, AppInfo item);

    public static native void r1(String value, AppInfo item, Context context, Runnable callback);

    public static native void s(InstallTask[] tasks, Context context, PkgModel.Entry.InstallInfo installInfo, String[] names, AppInfo item,
            Runnable callback);

    public static native boolean s0();

    public static native void s1(Context context, AppInfo item, Runnable callback);

    public static native void t(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    public static native boolean t0(Context context, String value);

    public static native void t1(Context context, AppInfo item, Runnable callback);

    public static native void u(Context context, AppInfo item);

    /**
     * Reached from PermissionDialogListener when i0 returns false, and from the permission
     * callback registered in checkNeedShowDialogForCharge, which passes the same context, item and
     * runnable it captured.
     */
    public static native void u0(Context context, AppInfo item, Runnable callback);

    public static native void u1(AtomicBoolean running, AppInfo item, Context context, Runnable callback);

    public static native void v(InstallTask task);

    public static native void v1(Context context, AppInfo item);

    public static native void w(Context context, AppInfo item, PkgModel[] models, Runnable callback);

    public static native boolean w0(Context context);

    public static native void w1(AtomicBoolean running, Context context, AppInfo item);

    public static native void x(String value, AppInfo item, Context context, Runnable callback);

    public static native void x0(Context context, AppInfo item, PkgModel.Entry.InstallInfo installInfo, Runnable callback, boolean flag);

    public static native void x1(AtomicBoolean running, Context context, AppInfo item);

    public static native void y(Context context, AppInfo item, Runnable callback);

    /**
     * AssistantDialogListener calls this only with a non-null bean, either straight from the click
     * or after a background fetch has been handed back through ThreadUtil.runOnMain.
     */
    public static native void y0(Context context, AssistantInfoBean info);

    public static native void y1(Context context, PkgModel.Entry.InstallInfo installInfo, AppInfo item, Runnable callback);

    public static native void z(InstallTask[] tasks);

    public static native void z0(Context context, int value);

    public static native void z1(Context context, AppInfo item, PkgModel[] models, Runnable callback);

    /**
     * vivo 手机上检查充电权限，未授权且 context 为 FragmentActivity 时注册权限回调并发起检查
     */
    public static boolean checkNeedShowDialogForCharge(Context context, AppInfo lockItem, Runnable runnable) {
        //非vivo手机直接返回false
        if(!AidUtil.getManufacturer().equalsIgnoreCase("vivo")) {
            // The manufacturer comparison ignores case, so "VIVO" also passes; any other
            // manufacturer returns false here without reading preferences or registering a
            // callback.
            return false;
        }

        // The grant is read from the sp_permisson store under the key power_charge; a device with
        // no stored value counts as not granted because the default is false.
        boolean granted = SpM.getBoolean(context, "sp_permisson", "power_charge", false);
        LogUtil.d(TAG, "checkNeedShowDialogForCharge: " + granted);
        if(granted){
            // Once a grant has been stored, every later call returns false here, before any
            // callback is registered.
            return false;
        }
        // Only a FragmentActivity starts the permission flow; any other Context falls through to
        // the final false with no callback registered.
        if(context instanceof FragmentActivity){
            // The callback is set before checkPermission runs, so it is already in place when a
            // result arrives; it captures the context, lockItem and runnable and resumes through
            // u0.
            AppListHost.setPermissionCallback(new AppListHost.PermissionCallback() {
                @Override
                public void onResult() {
                    u0(context, lockItem, runnable);
                }
            });
            FragmentActivity activity = (FragmentActivity)context;
            // On this path the method returns exactly what ActivityUtil.checkPermission returns
            // for the activity.
            return ActivityUtil.checkPermission(activity);
        }
        return false;
    }

    /** Data can be migrated once the assistant package is known. */
    public static boolean isMigrationSupported(Context context) {
        // The result depends only on the static assistantInfo field; the context argument is not
        // read.
        return assistantInfo != null;
    }

    /**
     * PermissionDialogListener writes this value to abi_config when its confirm button is clicked;
     * as a plain static it starts false and keeps its value only while the process lives.
     */
    public static boolean startAssistantPkgPermissionNotRemind;

    /**
     * These statics start as null or false and are shared by every caller in the process; this
     * class does no synchronization on them.
     */
    public static Dialog installDialog;
    public static Dialog assistantDialog;
    public static boolean pending;
    public static PkgModel pkgModel;
    /**
     * isMigrationSupported reads this field; while it is null, that method returns false.
     */
    public static AssistantInfoBean assistantInfo;
    public static AppInfo currentApp;
}
