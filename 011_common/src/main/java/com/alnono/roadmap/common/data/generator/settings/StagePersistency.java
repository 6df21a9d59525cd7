/*
 * Turns one stage configuration into a stored stage linked to a plan, then persists that stage's
 * skill configurations against it. persistStage fills a new RestStage draft with the title,
 * percentage, colour and plan, and saves it through the stage persistence. It then passes the
 * returned stage to the skill persistency once for each skill configuration.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;

import java.util.List;

public class StagePersistency implements IStagePersistency {

    private static final Log LOGGER = Log.with(StagePersistency.class);

    private final PortfolioStagePersistence stagePersistency;

    private final ISkillPersistency skillPersistency;

    /**
     * The public constructor wraps the skill persistence in a SkillsPersistency, while the
     * package-private one takes any ISkillPersistency directly.
     */
    public StagePersistency(PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence) {
        this.stagePersistency = stagePersistence;
        this.skillPersistency = new SkillsPersistency(skillPersistence);
    }

    StagePersistency(PortfolioStagePersistence stagePersistency, ISkillPersistency skillPersistency) {
        this.stagePersistency = stagePersistency;
        this.skillPersistency = skillPersistency;
    }

    @Override
    public IStage persistStage(IStageConfiguration configuration, IPlan plan) throws PersistenceException {
        LOGGER.debug("persist stage from configuration: {}", configuration);
        IStage stage = new RestStage(null, null, null, null, Lists.newArrayList());

        String title = configuration.getTitle();
        stage.setTitle(title);

        // If the percentage is absent, the value set by the RestStage constructor stays. If the
        // colour is absent, it is stored explicitly as null.
        final Optional<Double> percentage = configuration.getPercentage();
        if (percentage.isPresent()) {
            stage.setPercentage(percentage.get());
        }

        final Optional<String> colorString = configuration.getColorAsString();
        stage.setColor(colorString.orNull());

        stage.setPlan(plan);

        // The skills below are attached to the stage returned here rather than to the local draft,
        // so the stage must be saved before any skill.
        IStage persistedStage = stagePersistency.persist(stage);
        LOGGER.debug("persisted stage: {}", persistedStage);

        // Lists.reverse gives a reversed view, so for skills [A, B, C] persistSkill runs for C,
        // then B, then A. An exception from any of these calls ends the method after the stage and
        // the skills before it have already been handed to persistence.
        List<ISkillConfiguration> skillConfigurations = Lists.reverse(configuration.getSkillConfigurations());
        for (ISkillConfiguration skillConfiguration : skillConfigurations) {
            skillPersistency.persistSkill(skillConfiguration, persistedStage);
        }

        return persistedStage;
    }

}
