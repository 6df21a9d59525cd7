/*
 * Equality in the LP: the variables at these indices must sum exactly to getValue.
 */
package com.alnono.roadmap.scheduling.math.lp;

import java.util.Set;

public interface DemandConstraint
{
    Set<Integer> getIndices();

    float getValue();
}
