package com.lormetec.wskai.shortcut;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the shortcut grid: it is handed a fresh list of apps to show.
 */
public abstract class BaseGridAdapter extends BaseAdapter {

    public abstract void refreshData(List data);
}
