/*
 * Captures a person for scheduling by copying only the abilities for a given list of stages and
 * their skills, plus the presence and absence intervals. The constructor does all the reading.
 * Afterwards the getters answer from the stored maps and lists, and return an absent Optional
 * where no entry was stored.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.SchedulingAbility;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;

import java.util.List;
import java.util.Map;

/**
 * A person read once from the plan, with its abilities for the plan's stages and skills.
 */
class TransferablePerson implements SchedulingPerson {

    private String id;
    private Map<String, TransferableAbility> skillAbilities;
    private Map<String, TransferableAbility> stageAbilities;
    private List<TransferableInterval> presenceIntervals;
    private List<TransferableInterval> absenceIntervals;

    TransferablePerson(SchedulingPerson person, List<? extends SchedulingStage> stages) {
        id = person.getId();
        skillAbilities = Maps.newHashMap();
        stageAbilities = Maps.newHashMap();
        // Abilities are looked up only for the passed stages and the skills they contain. Example:
        // a stage S1 with skills K1 and K2, and a person with abilities for S1 and K2 only, give
        // stageAbilities {S1} and skillAbilities {K2}; a later query for K1, or for any stage not
        // in the list, returns absent.
        for (SchedulingStage stage : stages) {
            put(stageAbilities, stage.getId(), person.getAbilityForStage(stage.getId()));
            for (SchedulingSkill skill : stage.getSkills()) {
                put(skillAbilities, skill.getId(), person.getAbilityForSkill(skill.getId()));
            }
        }
        presenceIntervals = TransferableInterval.from(person.getPresenceIntervals());
        absenceIntervals = TransferableInterval.from(person.getAbsenceIntervals());
    }

    /**
     * An absent ability adds no entry, so the lookup getters reproduce absence rather than storing
     * a null value.
     */
    private static void put(Map<String, TransferableAbility> abilities, String targetId, Optional<? extends SchedulingAbility> ability) {
        if (ability.isPresent()) {
            abilities.put(targetId, new TransferableAbility(ability.get()));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Optional<? extends SchedulingAbility> getAbilityForSkill(String skillId) {
        return Optional.fromNullable(skillAbilities.get(skillId));
    }

    @Override
    public Optional<? extends SchedulingAbility> getAbilityForStage(String stageId) {
        return Optional.fromNullable(stageAbilities.get(stageId));
    }

    @Override
    public List<? extends SchedulingInterval> getPresenceIntervals() {
        return presenceIntervals;
    }

    @Override
    public List<? extends SchedulingInterval> getAbsenceIntervals() {
        return absenceIntervals;
    }
}
