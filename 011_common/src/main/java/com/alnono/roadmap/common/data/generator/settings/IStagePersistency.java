package com.alnono.roadmap.common.data.generator.settings;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

/**
 * Stores a configured stage, with its skills, in a plan.
 */
public interface IStagePersistency {

	IStage persistStage(IStageConfiguration configuration, IPlan plan) throws PersistenceException;
}
