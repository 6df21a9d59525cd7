/*
 * Binds the generic entity persistence to the AODependency entity type and adds no members.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependency;

public interface IDependencyPersistence extends IEntityPersistence<AODependency>
{

}
