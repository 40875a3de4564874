package com.lormetec.wskai.shortcut;

/** A helper the shortcut grid keeps a field of; nothing is called on it. */
public interface GridCallback {
}
