/*
 * Upper bound in the LP: the variables at these indices together may not exceed getValue.
 */
package com.alnono.roadmap.scheduling.math.lp;

import java.util.Set;

public interface AvailabilityConstraint
{

    Set<Integer> getIndices();

    float getValue();
}
