/*
 * Extends IEntityPersistence for ITeam with listings by an id string, one of which also includes
 * persons and optionally external identifiers. It also adds a single update of a team's velocity
 * settings.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.ITeam;

import java.sql.SQLException;
import java.util.List;

public interface ITeamPersistence extends IEntityPersistence<ITeam>
{

	List<ITeam> listCustom(String id) throws SQLException;

	List<ITeam> listCustomWithPersons(String planId, boolean includeExternalIdentifiers) throws SQLException;
	
	/**
	 * All three settings are boxed types, so any of them can be passed as null.
	 */
	void updateVelocitySettings(String teamId, Double velocity, Double incrementalAdjustment, Boolean autoAdjustToAbsences) throws SQLException;

}
