/*
 * Extends IEntityPersistence for IStream with listings by an id string, one of which also includes
 * releases. It also adds a get and set pair for the set of restricted team ids of a stream. Team
 * ids are passed as a Set, so duplicates cannot reach the setter.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.releases.IStream;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface IStreamPersistence extends IEntityPersistence<IStream>
{

	List<IStream> listCustom(String id) throws SQLException;

	List<IStream> listCustomWithReleases(String id) throws SQLException;
	
	Set<String> getRestrictedTeamIds(String streamId) throws SQLException;

	void setRestrictedTeamIds(String streamId, Set<String> teamIds) throws SQLException;
	

}
