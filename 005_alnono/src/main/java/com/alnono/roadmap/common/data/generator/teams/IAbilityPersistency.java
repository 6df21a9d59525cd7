/*
 * Declares one storage step for a generated plan: persisting a configured ability for a given
 * person within a given plan, which may fail with an SQLException.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

import java.sql.SQLException;

/**
 * Stores a configured ability of a person.
 */
public interface IAbilityPersistency {

    void persistAbility(IAbilityConfiguration abilityConfiguration, IPerson person, IPlan plan) throws SQLException;
}
