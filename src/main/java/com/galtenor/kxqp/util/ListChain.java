package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ListChain<T> {
    public List<T> items;

    /**
     * Returns a fresh list for an empty input as well as for null, so the caller's empty list is
     * not handed back.
     */
    public static <T> List<T> orEmptyList(List<T> list) {
        return isNotEmpty(list) ? list : new ArrayList<>();
    }

    public ListChain<T> replaceWithOrEmpty() {
        items = orEmptyList(items);
        return this;
    }

    public ListChain(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Order matters: nulls are removed from the given list itself, then distinct builds a new list
     * keeping first occurrences, then empty becomes a fresh list.
     */
    public static <T> List<T> normalize(List<T> list) {
        return new ListChain<>(list).removeNullsInPlace().distinctInPlace().replaceWithOrEmpty().getItems();
    }

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isNotEmpty(List<T> list) {
        return !isEmpty(list);
    }

    /**
     * Returns null when nothing matches; a matching null element also yields null.
     */
    public static <T> T findFirst(@NonNull List<T> list, @NonNull Predicate<T> predicate) {
        for (T element : list) {
            if (predicate.test(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Only the same reference counts as equal when either list is null or empty, so two separate
     * empty lists are different.
     */
    public static <T> boolean isDifferent(List<T> left, List<T> other) {
        if (left == other) {
            return false;
        }
        if (left == null || other == null || left.isEmpty() || other.isEmpty()) {
            return true;
        }
        if (left.size() != other.size()) {
            return true;
        } else {
            int i = 0;
            for (T el : left) {
                if (!ObjectsCompat.equals(el, other.get(i++))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Mutates the given list, so it must support Iterator.remove.
     */
    public static <T> List<T> removeNulls(List<T> list) {
        if (isEmpty(list)) return list;
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            if (element == null) {
                iterator.remove();
            }
        }
        return list;
    }

    public ListChain<T> removeNullsInPlace() {
        items = removeNulls(items);
        return this;
    }

    /**
     * Keeps the first occurrence of each element in order, e.g. [a, b, a] gives [a, b].
     */
    public static <T> List<T> distinct(List<T> list) {
        if (isEmpty(list)) return list;
        Set<T> duplicateCheck = new HashSet<>();
        List<T> result = new ArrayList<>();
        for (T el : list) {
            if (duplicateCheck.add(el)) {
                result.add(el);
            }
        }
        return result;
    }

    public ListChain<T> distinctInPlace() {
        items = distinct(items);
        return this;
    }
}
