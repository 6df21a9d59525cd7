/*
 * Flags a work item whose dependency is violated, reporting the DependencyViolates type for the ID
 * kept in the base class.
 */
package com.alnono.roadmap.scheduling.data.problem;

public class DependencyViolation
extends AbstractViolation
{
    public DependencyViolation(String itemId)
    {
        super(itemId);
    }

    @Override
    public ViolationType getViolationType()
    {
        return ViolationType.DependencyViolates;
    }
}
