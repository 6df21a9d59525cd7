/*
 * Pairs a set of LP variable indices with one value, and serves as either an availability
 * constraint or a demand constraint; the problem creator builds one per resource, or one per
 * sub-assignment and type.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.alnono.roadmap.scheduling.math.lp.AvailabilityConstraint;
import com.alnono.roadmap.scheduling.math.lp.DemandConstraint;

import java.util.Set;

class DefaultConstraint implements AvailabilityConstraint, DemandConstraint {

    private final Set<Integer> oneIndices;

    private final float value;

    DefaultConstraint(Set<Integer> oneIndices, float value) {
        this.oneIndices = oneIndices;
        this.value = value;
    }

    @Override
    public Set<Integer> getIndices() {
        return oneIndices;
    }

    @Override
    public float getValue() {
        return value;
    }

}
