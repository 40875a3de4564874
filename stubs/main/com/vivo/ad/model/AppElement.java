// Stand-in for the vivo ad SDK's app info of a download ad (com.vivo.ad, not published on Maven).
package com.vivo.ad.model;

public interface AppElement {
    String getName();

    String getVersionName();

    String getPrivacyPolicyUrl();

    String getDeveloper();

    String getPermissionUrl();

    String getDescriptionUrl();
}
