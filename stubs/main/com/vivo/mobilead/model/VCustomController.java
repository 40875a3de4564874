// Stand-in for the vivo ad SDK's privacy controller (com.vivo.mobilead, not published on Maven).
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUseImsi();

    public abstract boolean isCanUsePhoneState();

    public abstract String getOaid();

    public abstract boolean isCanUseApplist();

    public abstract boolean isCanPersonalRecommend();
}
