package com.lormetec.wskai.shortcut;

/** The device facts an account request carries. */
public class DeviceInfo {
    public String aid;
    public String androidVer;
    public int sdkVer;
    public String model;
    public String screen;
    public String netType;
    public long memInfo;
}
