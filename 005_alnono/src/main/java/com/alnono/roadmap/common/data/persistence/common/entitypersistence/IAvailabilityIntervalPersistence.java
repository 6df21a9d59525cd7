/*
 * Extends the generic IAvailability persistence with one list query that takes a single id, named
 * for a resource rather than a person.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IAvailability;

import java.sql.SQLException;
import java.util.List;

public interface IAvailabilityIntervalPersistence extends IEntityPersistence<IAvailability>
{
    List<IAvailability> listForResource ( String id ) throws SQLException;
}
