package com.galtenor.kxqp.pay.ali

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.lormetec.wskai.R
import com.lormetec.wskai.shortcut.VipUtil

/**
 * Tells the user that apps in further spaces need membership. When the dialog closes with the
 * user a member, the held action goes on.
 */
class PayOrderDirectDialog : DialogFragment() {
    private var afterPay: Runnable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.vip_needed_for_space)
            .setPositiveButton(R.string.dialog_ok, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val context = context ?: return
        if (VipUtil.isVip(context)) {
            afterPay?.run()
        }
    }

    companion object {
        fun newInstance(afterPay: Runnable): PayOrderDirectDialog {
            val dialog = PayOrderDirectDialog()
            dialog.afterPay = afterPay
            return dialog
        }
    }
}
