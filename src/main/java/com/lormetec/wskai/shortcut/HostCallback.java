package com.lormetec.wskai.shortcut;

/**
 * A screen that hosts the shortcut grid and follows its selection mode, in which a tap on a cell
 * selects it for deleting instead of opening it.
 */
public interface HostCallback {
    void setSelectionMode(boolean selecting);
}
