package com.lormetec.wskai.pay.counts;

/**
 * Click callbacks of the home grid's items, implemented by the screen that hosts the grid.
 */
public interface AppItemClickCallback<T> {
    int a(int position, T item);

    int b(int position);
}
