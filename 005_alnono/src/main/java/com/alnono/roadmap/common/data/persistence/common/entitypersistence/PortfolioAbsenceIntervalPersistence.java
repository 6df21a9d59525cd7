package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IAbsence;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores and reads the absence intervals of persons.
 */
public interface PortfolioAbsenceIntervalPersistence extends IAbsenceIntervalPersistence {

    List<IAbsence> listForPerson(String personId) throws SQLException;
}
