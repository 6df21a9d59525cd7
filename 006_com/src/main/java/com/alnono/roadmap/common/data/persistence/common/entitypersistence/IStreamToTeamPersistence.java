/*
 * Binds the generic IEntityPersistence contract to the AOStreamToTeam entity type without adding
 * operations.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOStreamToTeam;

public interface IStreamToTeamPersistence extends IEntityPersistence<AOStreamToTeam>
{
}
