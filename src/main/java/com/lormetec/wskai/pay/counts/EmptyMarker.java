/*
 * Marker interface that declares no members.
 */
package com.lormetec.wskai.pay.counts;

public interface EmptyMarker {
}
