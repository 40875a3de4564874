package com.galtenor.kxqp.util;

/**
 * Declared final with no members, so it cannot be extended.
 */
public final class ConstantsHolder {
}
