package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lormetec.wskai.BaseGameUtil;
import com.lormetec.wskai.GameInfo;

/** Turns an app chosen on an add page into a grid item. */
public final class AppInfoFactory {

    private AppInfoFactory() {
    }

    /** Null when there is no app or it has no package name. */
    public static AppInfo create(Context context, GameInfo game, boolean arm64) {
        if (game == null || TextUtils.isEmpty(game.packageName)) {
            return null;
        }
        Drawable icon = game.icon;
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(game.packageName);
            } catch (Exception ignored) {
                icon = null;
            }
        }
        AppInfo info = new AppInfo(context, game.packageName,
                TextUtils.isEmpty(game.appName) ? game.packageName : game.appName,
                icon == null ? null : BaseGameUtil.drawableToBitmap(icon), null, game.apkPath,
                String.valueOf(game.flags), String.valueOf(game.gameType), game.gameId, 0L);
        info.setDownloadUrl(game.downloadUrl);
        info.setArm64(arm64);
        return info;
    }
}
