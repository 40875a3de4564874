// Stand-in for the vivo ad SDK's shake config (com.vivo.ad, not published on Maven).
package com.vivo.ad.interact;

public interface ShakeConfig {
    boolean isShakeType();

    ShakeSettings getShakeSettings();
}
