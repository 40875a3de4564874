package com.galtenor.kxqp.pay.ali

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.lormetec.wskai.R
import com.lormetec.wskai.pay.counts.PayMoreCountsActivity
import com.lormetec.wskai.shortcut.VipUtil

/**
 * Tells the user that apps in further spaces need membership; its button opens the pay page. When
 * the user comes back a member the dialog closes, and when it closes with the user a member, the
 * held action goes on.
 */
class PayOrderDirectDialog : DialogFragment() {
    private var afterPay: Runnable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.vip_needed_for_space)
            .setPositiveButton(R.string.pay_title, null)
            .create()

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            startActivity(Intent(requireContext(), PayMoreCountsActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        if (VipUtil.isVip(requireContext())) {
            dismiss()
        }
    }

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
