/*
 * Shared numeric thresholds and the delimiter used to join sort keys.
 */
package com.alnono.util;

public abstract class RmConstants {

	public static double MIN_DOUBLE = 0.01;

	public static final int FALLBACK_TIMEBOUND = 10000;

	public static final String SORT_DELIMITER = "@";
}
