// Stand-in for the vivo ad SDK's init callback (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public abstract class VInitCallback {
    public abstract void suceess();

    public abstract void failed(VivoAdError error);
}
