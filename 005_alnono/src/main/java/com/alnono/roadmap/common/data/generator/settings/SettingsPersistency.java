/*
 * Writes the stage settings of a generated plan by handing each stage configuration, last one
 * first, to a stage persister built from a stage store and a skill store. The plan passed in is
 * handed unchanged to every stage.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.util.List;

public class SettingsPersistency
{
    private final IStagePersistency stagePersistency;

    public SettingsPersistency(PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence)
    {
        this.stagePersistency = new StagePersistency(stagePersistence, skillPersistence);
    }

    public void persistSettings(ISettingsConfiguration configuration, IPlan plan) throws PersistenceException
    {
        // stages are persisted in reverse order
        List<IStageConfiguration> stageConfigurations = Lists.reverse(configuration.getStageConfigurations());

        // Lists.reverse gives a reversed view rather than a copy of the configuration list. An
        // empty list persists nothing, and a PersistenceException from any stage ends the loop at
        // that stage.
        for (IStageConfiguration stageConfiguration : stageConfigurations)
        {
            stagePersistency.persistStage(stageConfiguration, plan);
        }
    }
}
