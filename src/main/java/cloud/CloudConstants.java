package cloud;

import java.util.HashSet;
import java.util.Set;

/** Package names the app treats specially. */
public final class CloudConstants {

    /** Other multi-space apps whose presence is reported; none is known to this build. */
    public static final Set<String> competingPackages = new HashSet<>();

    private CloudConstants() {
    }
}
