package com.galtenor.kxqp.util;

import java.util.List;
import java.util.function.Predicate;

/**
 * 列表移动工具类。
 */
public final class ListMoveUtil {

    /**
     * Items between from and to shift one place toward from, except those for which skip returns
     * true, which stay put. E.g. [A,B,C,D], 0 to 3, C kept, gives [B,D,C,A].
     */
    public static <T> boolean moveItem(List<T> list, int from, int to,
                                       Predicate<T> skip) {
        if (from < 0 || to < 0 || from >= list.size() || to >= list.size()
                || from == to || skip.test(list.get(from))
                || skip.test(list.get(to))) {
            return false;
        }

        T movingItem = list.get(from);
        int step = from < to ? 1 : -1;
        int current = from;
        for (int i = from + step; i != to + step; i += step) {
            if (!skip.test(list.get(i))) {
                list.set(current, list.get(i));
                current = i;
            }
        }
        list.set(to, movingItem);
        return true;
    }

    /**
     * Returns false when no item matches or the first match is already at index 0.
     */
    public static <T> boolean moveFirstMatchToFront(List<T> list,
                                                    Predicate<T> condition) {
        for (int i = 0; i < list.size(); i++) {
            if (condition.test(list.get(i))) {
                if (i == 0) {
                    return false;
                }
                list.add(0, list.remove(i));
                return true;
            }
        }
        return false;
    }
}
