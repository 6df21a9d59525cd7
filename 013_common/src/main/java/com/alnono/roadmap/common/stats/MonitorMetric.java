/*
 * Identifiable metric that reports a typed value together with its unit.
 */
package com.alnono.roadmap.common.stats;

import com.alnono.util.IIdentifiable;

public interface MonitorMetric<T> extends IIdentifiable {

    T getValue();

    Unit getUnit();
}
