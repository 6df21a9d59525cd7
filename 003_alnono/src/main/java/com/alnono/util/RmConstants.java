/*
 * Shared constants with no behaviour of their own; for example, RmUtils.hasGeqMinEntry counts a
 * map value only when it reaches MIN_VALUE.
 */
package com.alnono.util;

public abstract class RmConstants
{
    public static final float FLOAT_PRECISION = 0.000001f;

    public static final float MIN_VALUE = 0.01f;

    public static final int FALLBACK_PLANNING_HORIZON = 10000;

    public static final String SORT_DELIMITER = "@";

    public static final float HASH_LOAD_FACTOR = 0.75f;

    public static final float MAP_NO_ENTRY = -2147483648f;
}
