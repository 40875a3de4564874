package cloud;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/** The screens and dialogs of the app that the cloud-phone orders need; set on CloudOrderHelper. */
public interface CloudOrderListener {
    void openLogin(Activity activity);

    void openInstallTypeSetting(Activity activity);

    void openWebPage(Context context, JSONObject pageConfig);

    /** Shows the purchase sheet for the order described by payParam. */
    void showPayDialog(Activity activity, JSONObject payParam);

    boolean isUserReady(Context context);

    /** actions[0] serves the dialog, actions[1] the explanation dialog it can open. */
    void showStorageLimitedDialog(Activity activity, String msg, CloudOrderHelper.Action... actions);
}
