package com.android.app.content.avds;

/** A native ad's callback; an AvdCallBackImp is told the events. */
public interface AvdCallBack {
}
