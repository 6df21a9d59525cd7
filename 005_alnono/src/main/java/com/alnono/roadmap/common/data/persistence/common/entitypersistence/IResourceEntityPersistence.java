/*
 * Extends the generic IResource persistence with a per-team resource list and a call that maps
 * person ids within a plan to resource ids.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IResource;

import java.sql.SQLException;
import java.util.List;

public interface IResourceEntityPersistence extends IEntityPersistence<IResource>
{
    List<IResource> listForTeam ( String teamId ) throws SQLException;

    List<String> getResourceIdsForPersonIds( String planId, List<String> personIds ) throws SQLException;
}
