/*
 * Binds the generic entity persistence to the AOWorkItemToRes entity type and adds no members.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToRes;

public interface IWorkItemToResPersistence extends IEntityPersistence<AOWorkItemToRes>
{

}
