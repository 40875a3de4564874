package config;

import cloud.CloudConstants;

/** Packages of the cloud phone. */
public final class CloudPackageConstants {

    /** The cloud-phone client. */
    public static final String packageName = CloudConstants.CLOUD_PACKAGE;
    /** The cloud phone's app that carries a "new" marker until it is first opened: its WeChat. */
    public static final String NEW_FLAG_PACKAGE = CloudConstants.WCMM_PACKAGE;

    private CloudPackageConstants() {
    }
}
