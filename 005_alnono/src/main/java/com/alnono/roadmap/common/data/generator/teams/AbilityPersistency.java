/*
 * Records one numeric ability value for a person against either a stage or a skill of the plan,
 * chosen by title. persistAbility first looks for a stage with a matching title. Only when no
 * stage matches does it search every stage's skills. The persistence layer receives the kind as
 * the literal "stage" or "skill", together with the matched id. A title that matches neither a
 * stage nor a skill ends in a RuntimeException.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.generator.GeneratorUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Responsible for person ability persistence.
 * 
 */
public class AbilityPersistency implements IAbilityPersistency {

    private final PortfolioAbilityPersistence persistence;

    public AbilityPersistency(PortfolioAbilityPersistence abilityPersistence) {
        this.persistence = abilityPersistence;
    }

    @Override
    public void persistAbility(IAbilityConfiguration abilityConfiguration, IPerson person, IPlan plan) throws SQLException {
        String personId = person.getId();
        Double value = abilityConfiguration.getValue();
        String title = abilityConfiguration.getTitle();
        final List<IStage> stages = plan.getStages();
        // Stages take precedence over skills, so if a stage and a skill share a title, the ability
        // is stored against the stage.
        final Optional<IStage> abilityStage = GeneratorUtils.tryFindWithTitle(title, stages);
        if (abilityStage.isPresent()) {
            persistence.setAbility(personId, "stage", abilityStage.get().getId(), value);
        } else {
            final ISkill skill = getSkillWithTitle(title, stages);
            persistence.setAbility(personId, "skill", skill.getId(), value);
        }
    }

    /**
     * Returns the skill with the given title from the given stages.
     * 
     * @param title
     *            the title to search for
     * @param stages
     *            the stages to search within
     * @return the skill
     */
    private ISkill getSkillWithTitle(String title, List<IStage> stages) {
        // Returns the first match, scanning stages in list order and then skills within each
        // stage. A title used by skills in two stages therefore resolves to the earlier stage's
        // skill. The title must be non-null, because equals is called on it.
        for (IStage stage : stages) {
            final List<ISkill> skills = stage.getSkills();
            for (ISkill skill : skills) {
                if (title.equals(skill.getTitle())) {
                    return skill;
                }
            }
        }
        throw new RuntimeException("invalid title: " + title);
    }

}
