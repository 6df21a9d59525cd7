/*
 * Extends the generic IAbsence persistence with one query that lists absences for a single person
 * id.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IAbsence;

import java.sql.SQLException;
import java.util.List;

public interface IAbsenceIntervalPersistence extends IEntityPersistence<IAbsence>
{
    List<IAbsence> listForPerson ( String personId ) throws SQLException;
}
