package com.lormetec.wskai.shortcut;

import android.content.Context;

import com.lormetec.wskai.free.FSU;
import com.lormetec.wskai.payment.ali.PU;

import network.NetworkUtil;

/** The user's state as the home screen asks for it: membership, login rule and network. */
public final class UserStateHelper {

    private UserStateHelper() {
    }

    /** A member; with includeTrial a running free trial counts as well. */
    public static boolean isVipUser(Context context, boolean includeTrial) {
        return PU.isVip(context, includeTrial);
    }

    /** A running ad-free (super) VIP; with includeTrial a running free trial counts as well. */
    public static boolean isSvipUser(Context context, boolean includeTrial) {
        return VipStatusUtil.isSvip(context) || includeTrial && FSU.getInstance(context).isValid();
    }

    /** The server asks users to log in before they pay. */
    public static boolean isLoginRequired(Context context) {
        return NetworkUtil.isLoginRequired(context);
    }

    /** No network: nothing from the server (ads, banners) can come. */
    public static boolean isOfflineMode(Context context) {
        return !NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * A user who may pay before logging in (the server does not ask for login first); with paid,
     * only one whose paid membership is on the device.
     */
    public static boolean isPayPreUser(Context context, boolean paid) {
        return !isLoginRequired(context) && (!paid || PU.isPaid(context));
    }
}
