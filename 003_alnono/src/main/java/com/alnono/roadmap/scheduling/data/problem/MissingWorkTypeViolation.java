/*
 * Records which resource types are missing for a work item, keeping only their IDs. The
 * constructor turns the given resource type set into an ID set once, getMissingWorkTypes returns
 * that set, and the violation type is always MissingWorkType.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class MissingWorkTypeViolation
extends AbstractViolation
{
    // --- Members ----------------------------------------------------------------------------------------------------

    private final Set<String> missingWorkTypes;

    // --- Constructors -----------------------------------------------------------------------------------------------

    public MissingWorkTypeViolation(String workItemId, Set<IResourceType> missingWorkTypes)
    {
        super(workItemId);
        // The result is a Set of strings, so two resource types that share an ID yield a single
        // entry.
        this.missingWorkTypes = RmIdentifiableUtils.getIds(missingWorkTypes);
    }

    // --- Methods ----------------------------------------------------------------------------------------------------
    
    @Override
    public ViolationType getViolationType()
    {
        return ViolationType.MissingWorkType;
    }
    
    public Set<String> getMissingWorkTypes()
    {
        return missingWorkTypes;
    }
}
