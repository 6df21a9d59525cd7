/*
 * Extends the generic IPerson persistence with two person list queries, each taking one id and a
 * boolean that chooses whether resources are included.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IPerson;

import java.sql.SQLException;
import java.util.List;

public interface IPersonEntityPersistence extends IEntityPersistence<IPerson>
{
    List<IPerson> listAllPersonsForPlan ( String teamId, boolean includeResources ) throws SQLException;

    List<IPerson> listAllPersonsWithoutAbilities ( String planId, boolean includeResources ) throws SQLException;
}
