// Stand-in for the cloud-phone client's state manager, which asks the remote cloud-phone service
// to delete a phone (a service that is not rebuilt here): nothing is deleted, it answers 0.
package state;

import android.util.Log;

public final class CloudStateManager {

    private static final CloudStateManager INSTANCE = new CloudStateManager();

    private CloudStateManager() {
    }

    public static CloudStateManager getInstance() {
        return INSTANCE;
    }

    /** 1 when the service deleted the phone. */
    public int delete(int uid) {
        Log.d("CloudStateManager", "delete cloud phone " + uid + ": no cloud-phone service");
        return 0;
    }
}
