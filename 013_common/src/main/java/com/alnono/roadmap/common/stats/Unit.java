package com.alnono.roadmap.common.stats;

/**
 * The unit of a monitored value.
 */
public enum Unit {
    Ms
}
