package com.lormetec.wskai.shortcut;

import com.lormetec.wskai.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's cached list of apps to offer; an add in list mode empties it, so it is built anew.
 */
public final class GameListCache {

    public static List<GameInfo> apps = new ArrayList<>();

    private GameListCache() {
    }
}
