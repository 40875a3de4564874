/*
 * Callback with a single method that takes no arguments, telling a listener that data it depends
 * on has changed.
 */
package com.lormetec.wskai.shortcut;

public interface DataChangeListener {
    void onDataChanged();
}
