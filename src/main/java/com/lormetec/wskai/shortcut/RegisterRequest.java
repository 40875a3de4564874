package com.lormetec.wskai.shortcut;

/** What a registration sends: the app's channel, the device and the new account. */
public class RegisterRequest {
    public ChannelInfo channel;
    public DeviceInfo device;
    public AccountInfo account;
}
