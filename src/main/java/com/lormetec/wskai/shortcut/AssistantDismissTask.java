/*
 * Dismisses the dialog returned by AssistantManager.c0() if it is showing, then passes null to
 * AssistantManager.d0.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;

import helper.ContextTask;

public class AssistantDismissTask extends ContextTask {

    public AssistantDismissTask(Context runContext) {
        super(runContext);
    }

    @Override
    public void onExecute() {
        try {
            if (AssistantManager.c0() != null && AssistantManager.c0().isShowing()) {
                AssistantManager.c0().dismiss();
            }
            AssistantManager.d0(null);
        } catch (Exception e) {
            e.printStackTrace();
            // Repeated in the catch block so that d0 still receives null when isShowing or dismiss
            // throws.
            AssistantManager.d0(null);
        }
    }
}
