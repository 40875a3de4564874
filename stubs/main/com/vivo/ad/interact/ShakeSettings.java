// Stand-in for the vivo ad SDK's shake thresholds (com.vivo.ad, not published on Maven); -1 is an unset angle bound.
package com.vivo.ad.interact;

public interface ShakeSettings {
    float getAngle();

    float getMinAngle();

    float getMaxAngle();

    double getSpeed();

    int getTriggerType();
}
