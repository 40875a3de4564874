/*
 * Dismisses the dialog returned by AssistantManager.e0() if it is showing and then passes null to
 * f0; unlike AssistantDismissTask, f0 is skipped when the dismissal throws.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;

import helper.ContextTask;

public class ProgressDismissTask extends ContextTask {

    public ProgressDismissTask(Context runContext) {
        super(runContext);
    }

    @Override
    public void onExecute() {
        try {
            if (AssistantManager.e0() != null && AssistantManager.e0().isShowing()) {
                AssistantManager.e0().dismiss();
            }
            AssistantManager.f0(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
