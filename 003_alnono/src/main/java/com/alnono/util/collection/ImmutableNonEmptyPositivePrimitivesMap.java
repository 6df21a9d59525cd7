package com.alnono.util.collection;

/**
 * A positive primitives map which is immutable and non-empty.
 *
 */
public interface ImmutableNonEmptyPositivePrimitivesMap<K> extends PositivePrimitivesMap<K> {

}
