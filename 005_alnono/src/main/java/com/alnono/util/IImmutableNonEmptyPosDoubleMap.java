/*
 * Map from keys to Double values that can also be combined with another such map through add.
 */
package com.alnono.util;

import java.util.Map;

public interface IImmutableNonEmptyPosDoubleMap<K> extends Map<K, Double> {

	IImmutableNonEmptyPosDoubleMap<K> add(IImmutableNonEmptyPosDoubleMap<K> other);

}
