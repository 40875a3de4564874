package com.lormetec.wskai.shortcut;

/** What binding a phone sends: the app's channel, the device and any extra facts. */
public class BindRequest {
    public ChannelInfo channelInfo;
    public DeviceInfo deviceInfo;
    public ExtraInfo extraInfo;
}
