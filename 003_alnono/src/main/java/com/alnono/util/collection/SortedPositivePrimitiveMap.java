package com.alnono.util.collection;

/**
 * A map of keys and float values whose key set is ordered.
 *
 */
public interface SortedPositivePrimitiveMap<K> extends PositivePrimitivesMap<K> {

}
