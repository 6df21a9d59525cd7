/*
 * Declares one operation that stores a skill configuration under a given stage and returns the
 * stored skill, or fails with PersistenceException.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

/**
 * Stores a configured skill in a stage.
 */
public interface ISkillPersistency {

	ISkill persistSkill(ISkillConfiguration skillConfiguration, IStage stage) throws PersistenceException;
}
