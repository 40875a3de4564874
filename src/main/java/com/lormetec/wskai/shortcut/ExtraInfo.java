package com.lormetec.wskai.shortcut;

/** Further facts a bind request may carry; the bind sends none yet. */
public class ExtraInfo {
}
