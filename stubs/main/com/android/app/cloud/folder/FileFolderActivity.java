// Stand-in for the cloud-phone client's file folder screen, which lists the files of a remote
// cloud phone (a service that is not rebuilt here): the screen opens with the phone's uid and
// shows no files.
package com.android.app.cloud.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FileFolderActivity extends Activity {

    public static void start(Activity activity, Bundle bundle) {
        activity.startActivity(new Intent(activity, FileFolderActivity.class).putExtras(bundle));
    }
}
