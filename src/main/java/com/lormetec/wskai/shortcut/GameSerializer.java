package com.lormetec.wskai.shortcut;

import com.lormetec.wskai.GameInfo;

/**
 * The app as it travels in an add request (extra "game"): a copy without the icon, so later
 * changes of the list's item do not reach the request.
 */
public final class GameSerializer {

    private GameSerializer() {
    }

    public static GameInfo serialize(GameInfo game) {
        GameInfo copy = new GameInfo();
        copy.packageName = game.packageName;
        copy.appName = game.appName;
        copy.gameId = game.gameId;
        copy.gameType = game.gameType;
        copy.cid = game.cid;
        copy.status = game.status;
        copy.flags = game.flags;
        copy.removed = game.removed;
        copy.downloadUrl = game.downloadUrl;
        copy.apkPath = game.apkPath;
        copy.versionCode = game.versionCode;
        copy.isCloud = game.isCloud;
        copy.isSystem = game.isSystem;
        copy.setSortKey(game.getSortKey());
        return copy;
    }
}
