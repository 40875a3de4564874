package cloud;

import java.util.HashSet;
import java.util.Set;

/** Package names the app treats apart. */
public final class CloudConstants {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** WeChat on a cloud phone, which the cloud grid draws with its own icon. */
    public static final String WCMM_PACKAGE = WECHAT_PACKAGE;
    /** This app itself. */
    public static final String HOST_PACKAGE = "com.lormetec.wskai";
    /** The app market that only the HarmonyOS build shows as a special app. */
    public static final String SPECIAL_PACKAGE_NAME = "com.huawei.appmarket";
    /** Other multi-space apps whose presence is reported; none is known to this build. */
    public static final Set<String> competingPackages = new HashSet<>();

    private CloudConstants() {
    }

    /** The cloud-phone client, which the add pages install into space 0 again when its APK is broken. */
    public static final String CLOUD_PACKAGE = "com.android.app.cloudPhone.client";

    /** Apps that may be added although they need the 64-bit engine; none is known to this build. */
    public static final Set<String> ARM64_WHITE_LIST = new HashSet<>();

    /** Apps never started through the system, even where they would be; none is known to this build. */
    public static final Set<String> excludedPackages = new HashSet<>();
}
