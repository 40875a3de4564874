package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.app.util.resource.ResourceUtil;

/**
 * Shows the app's download QR code (drawable "download_qrcode"); a tap closes it.
 */
public class DownloadQrDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        image.setImageDrawable(ResourceUtil.getDrawable(requireContext(), "download_qrcode"));
        image.setOnClickListener(v -> dismiss());
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(image);
        return dialog;
    }
}
