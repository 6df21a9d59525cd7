/*
 * Creates one stage of a plan from its configuration, then creates the skills configured under it.
 * The stage is persisted before any skill, so each skill is attached to the persisted stage rather
 * than the unsaved one. Skill creation goes through an ISkillPersistency. The public constructor
 * fetches the stage persistence from the static Context, while the package-private constructor
 * takes both collaborators directly.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStageEntityPersistence;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StagePersistency implements IStagePersistency {

    private static final Logger LOGGER = LoggerFactory.getLogger(StagePersistency.class);
    private final IStageEntityPersistence stagePersistency;
    private final ISkillPersistency skillPersistency;

    public StagePersistency() {
        this.stagePersistency = Context.getPersistenceLayer().stages();
        this.skillPersistency = new SkillsPersistency();
    }

    StagePersistency(IStageEntityPersistence stagePersistency, ISkillPersistency skillPersistency) {
        this.stagePersistency = stagePersistency;
        this.skillPersistency = skillPersistency;
    }

    @Override
    public IStage persistStage(IStageConfiguration configuration, IPlan plan) throws PersistenceException {
        LOGGER.debug("persist stage from configuration: {}", configuration);

        IStage stage = new RestStage(null, null, null, null, Lists.newArrayList());

        String title = configuration.getTitle();
        stage.setTitle(title);

        Optional<Double> percentage = configuration.getPercentage();
        if (percentage.isPresent()) {
            stage.setPercentage(percentage.get());
        }

        // A missing colour is stored as null through orNull, unlike the percentage, which is set
        // only when present.
        Optional<String> colorString = configuration.getColorAsString();
        stage.setColor(colorString.orNull());
        stage.setPlan(plan);

        IStage persistedStage = stagePersistency.persist(stage);
        LOGGER.debug("persisted stage: {}", persistedStage);

        // Skills are persisted in reverse of their configured order; for example, [A, B, C] is
        // written C, B, A.
        final List<ISkillConfiguration> skillConfigurations = Lists.reverse(configuration.getSkillConfigurations());
        for (ISkillConfiguration skillConfiguration : skillConfigurations) {
            skillPersistency.persistSkill(skillConfiguration, persistedStage);
        }

        return persistedStage;
    }

}
