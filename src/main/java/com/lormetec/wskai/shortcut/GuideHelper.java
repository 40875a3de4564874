package com.lormetec.wskai.shortcut;

/** The home screen's guide helper. */
public class GuideHelper {
}
