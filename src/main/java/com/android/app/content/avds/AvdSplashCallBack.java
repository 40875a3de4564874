package com.android.app.content.avds;

/** Told when a splash ad goes away: 1 skipped or closed, 2 its time ran out. */
public interface AvdSplashCallBack {
    void onAdDismissed(int type);
}
