package com.alnono.util.collection;

/**
 * A positive primitives map which can be modified.
 *
 */
public interface MutablePositivePrimitivesMap<K> extends PositivePrimitivesMap<K> {
    /**
     * Adds all tuples from the given map.
     *
     * @param summand a map to add
     */
    void add(PositivePrimitivesMap<K> summand);

    /**
     * Subtracts all tuples from the given map.
     *
     * @param minuend a map to subtract
     */
    void subtract(PositivePrimitivesMap<K> minuend);

    /**
     * Overrides the value at the given key.
     *
     * @param key
     * @param value
     */
    void put(K key, float value);

    /**
     * Adds the given <code>value</code> to the existing value at the given key.
     *
     * @param key
     * @param value
     */
    void add(K key, float value);

    /**
     * Removes the tuple at the given key.
     *
     * @param key
     */
    void remove(K key);
}
