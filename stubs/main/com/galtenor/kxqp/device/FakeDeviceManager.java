// Stand-in for the virtual-space engine's per-space device identity, a host part that is not
// rebuilt here: it keeps the name given to an app in a space and answers the engine's state.
package com.galtenor.kxqp.device;

import java.util.HashMap;
import java.util.Map;

public final class FakeDeviceManager {

    private static final FakeDeviceManager INSTANCE = new FakeDeviceManager();
    private final Map<String, Integer> deviceInfoTypes = new HashMap<>();
    private final Map<String, String> appNames = new HashMap<>();

    private FakeDeviceManager() {
    }

    public static FakeDeviceManager getInstance() {
        return INSTANCE;
    }

    /** Sets the kind of device identity space uid shows its apps; 0 on success. */
    public synchronized int handleFakeDeviceInfo(int uid, int type) {
        deviceInfoTypes.put(String.valueOf(uid), type);
        return 0;
    }

    /** The name space uid shows for the package, applied on the next refresh. */
    public synchronized void setAppName(int uid, String packageName, String name) {
        appNames.put(uid + "/" + packageName, name);
    }

    /** Whether the engine is switching the top-resumed activity of every space; it never does here. */
    public boolean hasGlobalTopResume() {
        return false;
    }

    /** Applies the package's settings in space uid; the host only logs it here. */
    public synchronized void refresh(int uid, String packageName) {
        System.out.println("FakeDeviceManager refresh " + uid + "/" + packageName + " name=" + appNames.get(uid + "/" + packageName));
    }
}
