package com.lormetec.wskai;

/**
 * Statistics helper of the add-list tab. The tab keeps one but calls nothing on it yet.
 */
public class StatsHelper {
}
