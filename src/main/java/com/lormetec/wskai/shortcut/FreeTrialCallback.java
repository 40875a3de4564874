package com.lormetec.wskai.shortcut;

/**
 * The answer to a free-trial request: FreeTrialManager.CODE_GRANTED, CODE_REFUSED or
 * CODE_NETWORK_ERROR.
 */
public interface FreeTrialCallback {
    void onResult(int code);
}
