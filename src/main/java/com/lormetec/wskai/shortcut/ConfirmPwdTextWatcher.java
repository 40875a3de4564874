/*
 * Keeps the confirm button and the confirm field's clear icon in step with the confirm-password
 * text. It is attached to the confirm field in ResetPasswordActivity.initViews and reaches that
 * activity's views through its static accessors.
 */
package com.lormetec.wskai.shortcut;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.R;

public class ConfirmPwdTextWatcher extends ResetPasswordActivity.BaseTextWatcher {

    public final ResetPasswordActivity activity;

    public ConfirmPwdTextWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables confirm only when this field is non-empty and its trimmed text equals the
        // trimmed new password, e.g. "abcd1234 " against "abcd1234"; any other case disables it.
        if (!TextUtils.isEmpty(s) && ResetPasswordActivity.getConfirmPwdInput(activity).getText().toString().trim().equals(ResetPasswordActivity.getNewPwdInput(activity).getText().toString().trim())) {
            ResetPasswordActivity.getConfirmButton(activity).setEnabled(true);
        } else {
            ResetPasswordActivity.getConfirmButton(activity).setEnabled(false);
        }
        ResetPasswordActivity.getConfirmButton(activity).setTextColor(ResUtil.getColor(
                ResetPasswordActivity.getActivityContext(activity), ResetPasswordActivity.getConfirmButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        ResetPasswordActivity.getClearConfirmPwdButton(activity).setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
