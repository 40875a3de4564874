package com.lormetec.wskai.shortcut;

import java.util.List;

/** The jump from a desktop shortcut into the home. */
public final class JumpHelper {

    private JumpHelper() {
    }

    /** Told when the jump's button is clicked, and of the packages the jump concerns. */
    public abstract static class JumpCallback {
        public abstract void onJumpClick();

        public abstract void b(List<String> pkgList);
    }
}
