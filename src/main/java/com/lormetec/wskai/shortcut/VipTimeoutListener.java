package com.lormetec.wskai.shortcut;

/** The result of the free-trial check. */
public interface VipTimeoutListener {

    /** The trial of the given type ("freeOne" ...) has run out. */
    void onVIPFreeTimeOut(String type);

    /** The check succeeded and the user's VIP status changed. */
    void onSuccessWithStatusChange();
}
