package com.lormetec.wskai;

/**
 * Helper of the add page. The page keeps one but calls nothing on it yet.
 */
public class GameHelper {
}
