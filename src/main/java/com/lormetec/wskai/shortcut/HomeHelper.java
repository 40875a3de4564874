package com.lormetec.wskai.shortcut;

/** The home screen's helper. */
public class HomeHelper {
}
