/*
 * Extends the generic IPresence persistence with one query that lists presences for a single
 * person id.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IPresence;

import java.sql.SQLException;
import java.util.List;

public interface IPresenceIntervalPersistence extends IEntityPersistence<IPresence>
{
    List<IPresence> listForPerson ( String personId ) throws SQLException;
}
