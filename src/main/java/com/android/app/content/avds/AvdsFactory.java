package com.android.app.content.avds;

/** Base of an ad platform's factory, which InitFactory hands out per ad position. */
public abstract class AvdsFactory {
}
