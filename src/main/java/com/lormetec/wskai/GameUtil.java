package com.lormetec.wskai;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** App-wide helpers of the game hall. */
public class GameUtil {

    /** A content:// address of one of the app's own files, for handing it to another app. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
