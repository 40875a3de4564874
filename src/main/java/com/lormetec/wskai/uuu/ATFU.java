package com.lormetec.wskai.uuu;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Toast;

import com.lormetec.wskai.R;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import channel.ChannelUtil;

/**
 * The About page's hidden taps, which show the build's channel and version, and its record-number
 * line.
 */
public final class ATFU {

    private ATFU() {
    }

    public static void handleVersionSecretClick(Context context) {
        showBuildInfo(context);
    }

    public static void handleLogoSecretClick(Activity activity) {
        showBuildInfo(activity);
    }

    public static void handleAppNameSecretClick(Context context) {
        showBuildInfo(context);
    }

    public static void handleTopSecretClick(Activity activity) {
        showBuildInfo(activity);
    }

    /** The record number, linked to the register where it can be looked up. */
    public static CharSequence getRecordNumberText(Context context) {
        SpannableString text = new SpannableString(context.getString(R.string.about_record_number));
        text.setSpan(new URLSpan("https://beian.miit.gov.cn/"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private static void showBuildInfo(Context context) {
        Toast.makeText(context, "channel " + ChannelUtil.getChannel() + " " + DualaidApkInfoUser.getMainChId(context) + "/" + DualaidApkInfoUser.getSubChId(context)
                + ", version " + DualaidApkInfoUser.getApkVersionName(context) + " (" + DualaidApkInfoUser.getApkVersion(context) + ")", Toast.LENGTH_LONG).show();
    }
}
