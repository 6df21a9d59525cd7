/*
 * Binds the generic entity persistence to AOReplanning and declares no further members.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;

public interface IReplanningPersistence extends IEntityPersistence<AOReplanning>
{

}
