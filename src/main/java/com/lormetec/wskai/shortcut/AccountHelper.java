package com.lormetec.wskai.shortcut;

import android.content.Context;

/** Answers the server's failures on the login dialog's account check. */
public final class AccountHelper {

    private static final AccountHelper instance = new AccountHelper();
    private Context context;

    private AccountHelper() {
    }

    public static AccountHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The server could not take the check: the local profile and VIP flags are cleared, as after
     * every failed account request.
     */
    public void onServerError() {
        if (context != null) {
            UserAccountUtil.getInstance().clearUserInfo(context);
        }
    }
}
