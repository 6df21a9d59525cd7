/*
 * Read-only contract for a closed integer range: its bounds, its size, a membership test and its
 * overlap with another range.
 */
package com.alnono.util.function;

import com.google.common.base.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Integer intervals
 */
@Immutable
public interface IIntegerInterval {

    int getStart();

    int getEnd();

    int getLength();

    boolean contains(int value);

    Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval workInterval);

}
