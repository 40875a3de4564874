package com.galtenor.kxqp.util;

/**
 * Installs the assistant package that app data is migrated through.
 */
public final class AssistantInstallUtil {

    /** Told how installing the assistant went. */
    public interface Callback {
    }

    private AssistantInstallUtil() {
    }
}
