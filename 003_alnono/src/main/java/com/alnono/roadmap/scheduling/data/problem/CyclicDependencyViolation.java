/*
 * Marks a work item as part of a dependency cycle, reporting the CyclicDependency type for the ID
 * held by the base class.
 */
package com.alnono.roadmap.scheduling.data.problem;

public class CyclicDependencyViolation
extends AbstractViolation
{
    public CyclicDependencyViolation(String itemId)
    {
        super(itemId);
    }

    @Override
    public ViolationType getViolationType()
    {
        return ViolationType.CyclicDependency;
    }
}
