/*
 * Extends the generic entity persistence for IAbility with one write call that takes resource,
 * skill and stage ids and a Double percentage.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IAbility;

import java.sql.SQLException;

public interface IAbilityEntityPersistence extends IEntityPersistence<IAbility>
{
    void setAbility ( String resourceId, String skillId, String stageId, Double percentage ) throws SQLException;
}
