package com.lormetec.wskai.shortcut;

/** The home screen's desktop-shortcut helper. */
public class ShortcutHelper {
}
