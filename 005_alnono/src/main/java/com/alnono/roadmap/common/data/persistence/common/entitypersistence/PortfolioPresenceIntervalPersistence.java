package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IPresence;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the presence intervals of persons.
 */
public interface PortfolioPresenceIntervalPersistence extends IPresenceIntervalPersistence {

    List<IPresence> listForPerson(String personId) throws SQLException;
}
