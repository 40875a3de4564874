/*
 * Watches the new-password field, caps it at 20 characters and empties the confirm field when it
 * is cleared. It then updates the confirm button and this field's clear icon the same way the
 * confirm watcher does, so the button reflects a match whichever field was edited last.
 */
package com.lormetec.wskai.shortcut;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.R;

public class NewPwdTextWatcher extends ResetPasswordActivity.BaseTextWatcher {

    public final ResetPasswordActivity activity;

    public NewPwdTextWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int editStart = s.length();
        // Cutting to 20 characters calls setText, which runs this watcher again on the shortened
        // text; a 23-character paste ends as its first 20 characters with the cursor after them.
        if (editStart > 20) {
            String text = ResUtil.getString(ResetPasswordActivity.getActivityContext(activity), R.string.account_password_length);
            ToastUtil.show(ResetPasswordActivity.getActivityContext(activity), text);
            ResetPasswordActivity.getNewPwdInput(activity).setText(s.subSequence(0, 20));
            ResetPasswordActivity.getNewPwdInput(activity).setSelection(20);
        }
        // Clearing the new password also clears confirm, and the confirm field's own watcher then
        // disables the button and hides its clear icon.
        if (TextUtils.isEmpty(s) && ResetPasswordActivity.getConfirmPwdInput(activity) != null) {
            ResetPasswordActivity.getConfirmPwdInput(activity).setText("");
        }
        if (!TextUtils.isEmpty(s) && ResetPasswordActivity.getConfirmPwdInput(activity).getText().toString().trim().equals(ResetPasswordActivity.getNewPwdInput(activity).getText().toString().trim())) {
            ResetPasswordActivity.getConfirmButton(activity).setEnabled(true);
        } else {
            ResetPasswordActivity.getConfirmButton(activity).setEnabled(false);
        }
        ResetPasswordActivity.getConfirmButton(activity).setTextColor(ResUtil.getColor(
                ResetPasswordActivity.getActivityContext(activity), ResetPasswordActivity.getConfirmButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        ResetPasswordActivity.getClearNewPwdButton(activity).setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
