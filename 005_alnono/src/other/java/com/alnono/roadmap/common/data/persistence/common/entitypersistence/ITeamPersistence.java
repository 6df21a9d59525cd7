/*
 * Extends the generic ITeam persistence with two per-plan team lists, and the second also takes a
 * flag for whether resources are included.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.ITeam;

import java.sql.SQLException;
import java.util.List;

public interface ITeamPersistence extends IEntityPersistence<ITeam>
{

    List<ITeam> listCustom ( final String planId ) throws SQLException;

    List<ITeam> listCustomWithPersons ( final String planId, final boolean includeResources ) throws SQLException;
}
