/*
 * Enables the step-one send button only while the old-password field holds text, colours the
 * button to match, and shows the field's clear icon only when there is something to clear.
 */
package com.lormetec.wskai.shortcut;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.R;

/**
 * Implements TextWatcher directly, so it keeps its own empty before- and on-change callbacks
 * instead of inheriting them from ResetPasswordActivity.BaseTextWatcher.
 */
public class OldPwdTextWatcher implements TextWatcher {

    public final ResetPasswordActivity activity;

    public OldPwdTextWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            ResetPasswordActivity.getSendButton(activity).setEnabled(false);
        } else {
            ResetPasswordActivity.getSendButton(activity).setEnabled(true);
        }
        // The colour is chosen from the enabled state set just above: white when enabled, the grey
        // item colour otherwise.
        ResetPasswordActivity.getSendButton(activity).setTextColor(ResUtil.getColor(
                ResetPasswordActivity.getActivityContext(activity), ResetPasswordActivity.getSendButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        ResetPasswordActivity.getClearOldPwdButton(activity).setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
