/*
 * Wraps a dependency record in the identifiable base class but refuses the generic persistence
 * route. persistence() throws on every call, so any base-class step that reaches it fails, and
 * dependencies can only be read through custom queries.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOWorkItemDependencyImpl extends AOIdentifiableImpl
{
    public AOWorkItemDependencyImpl(AODependency data)
    {
        super(data);
    }

    @Override
    protected IEntityPersistence<AOReplanning> persistence()
    {
        throw new RuntimeException("Access dependencies only via custom queries!");
    }
}
