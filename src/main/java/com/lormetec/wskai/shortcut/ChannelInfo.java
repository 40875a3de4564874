package com.lormetec.wskai.shortcut;

/** The channels and package the app was built for. */
public class ChannelInfo {
    public int mainCh;
    public int subCh;
    public String pkgName;
}
