/*
 * Turns one skill configuration into a skill entity attached to the given stage, then passes it to
 * the injected skill persistence and returns that layer's result. The title and stage are always
 * set. The percentage is copied only when the configuration supplies one.
 */
package com.alnono.roadmap.common.data.generator.settings;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;

/**
 * Builds one skill from its configuration and persists it under the given stage.
 */
public class SkillsPersistency implements ISkillPersistency {

    private final PortfolioSkillPersistence skillPersistency;

    public SkillsPersistency(PortfolioSkillPersistence skillPersistence) {
        this.skillPersistency = skillPersistence;
    }

    @Override
    public ISkill persistSkill(ISkillConfiguration skillConfiguration, IStage stage) throws PersistenceException {
        
        RestSkill skill = new RestSkill(null, null, null);
        String title = skillConfiguration.getTitle();
        skill.setTitle(title);
        skill.setStage(stage);

        // When the configuration has no percentage, nothing is set here, so the skill keeps
        // whatever RestSkill's constructor left in that field.
        Optional<Double> percentage = skillConfiguration.getPercentage();
        if (percentage.isPresent()) {
            skill.setPercentage(percentage.get());
        }
        
        return skillPersistency.persist(skill);
    }

}
