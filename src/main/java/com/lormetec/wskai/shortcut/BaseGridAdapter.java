package com.lormetec.wskai.shortcut;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the shortcut grid: it is handed a fresh list of apps to show, tells its listener when
 * its data changed, and lays out cells of nine view types (0 to 8).
 */
public abstract class BaseGridAdapter extends BaseAdapter implements DataChangeListener {

    /** The view types of the grid's cells run from 0 to 8. */
    private static final int VIEW_TYPE_COUNT = 9;

    public abstract void refreshData(List data);

    /** Who is told when the data changed; null for none. */
    public abstract DataChangeListener getHelper();

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
