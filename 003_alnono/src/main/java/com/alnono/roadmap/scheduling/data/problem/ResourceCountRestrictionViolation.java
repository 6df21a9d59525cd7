/*
 * Violation for a work item of the TooRestrictiveMaxResourcePerStageLimit type, which
 * translateViolationType maps to resource-limit-violation; the ID is held and null-checked by the
 * base class.
 */
package com.alnono.roadmap.scheduling.data.problem;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceCountRestrictionViolation
extends AbstractViolation
{
    public ResourceCountRestrictionViolation(String workItemId)
    {
        super(workItemId);
    }

    @Override
    public ViolationType getViolationType()
    {
        return ViolationType.TooRestrictiveMaxResourcePerStageLimit;
    }

}
