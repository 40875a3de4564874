package yi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's pages by route name, with the params as string extras. A route that needs a
 * login (the default) sends a logged-out user to the login page instead, with the "action" that
 * makes the login page go on to the route afterwards. A route without a page, or whose page is not
 * declared, only logs.
 */
public final class Router {

    private static final String TAG = "Router";
    private static final String LOGIN_PAGE = "com.lormetec.wskai.shortcut.LoginActivity";
    private static final Map<String, String> PAGES = new HashMap<>();
    private static final Map<String, String> LOGIN_ACTIONS = new HashMap<>();

    static {
        PAGES.put("vipMember2", "com.lormetec.wskai.pay.counts.PayMoreCountsActivity");
        PAGES.put("myTicket", "com.lormetec.wskai.shortcut.MyTicketActivity");
        PAGES.put("informationCenter", "com.lormetec.wskai.shortcut.InformationCenterActivity");
        LOGIN_ACTIONS.put("vipMember2", "to_pay");
        LOGIN_ACTIONS.put("myTicket", "to_ticket");
    }

    private final Context context;
    private final Bundle params = new Bundle();
    private boolean loginRequired = true;

    private Router(Context context) {
        this.context = context;
    }

    public static Router from(Context context) {
        return new Router(context);
    }

    public Router setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
        return this;
    }

    public Router putParam(String key, String value) {
        params.putString(key, value);
        return this;
    }

    public void navigate(String route) {
        String page = PAGES.get(route);
        if (page == null) {
            LogUtil.w(TAG, "navigate: no page for route " + route);
            return;
        }
        Intent intent = new Intent().putExtras(params);
        if (loginRequired && !UserPrefs.getInstance().isLoggedIn(context)) {
            intent.setClassName(context.getPackageName(), LOGIN_PAGE);
            intent.putExtra("action", LOGIN_ACTIONS.get(route));
        } else {
            intent.setClassName(context.getPackageName(), page);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            LogUtil.w(TAG, "navigate: " + intent.getComponent().getClassName() + " is not declared");
            return;
        }
        context.startActivity(intent);
    }
}
