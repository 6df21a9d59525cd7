/*
 * Adds to the ability persistence a single write that sets a person's ability value for a target
 * given by type and id.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.people.IAbility;

import java.sql.SQLException;

/**
 * Stores and reads the abilities of persons.
 */
public interface PortfolioAbilityPersistence extends IAbilityEntityPersistence {

    void setAbility(String personId, String targetType, String targetId, Double value) throws SQLException;

}
