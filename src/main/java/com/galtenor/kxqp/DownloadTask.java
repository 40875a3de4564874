package com.galtenor.kxqp;

/**
 * One download of the app: its URL and its state (2 = running).
 */
public class DownloadTask {
    public String downloadUrl;
    public int downloadStatus;
}
