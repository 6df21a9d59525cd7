package com.alnono.roadmap.common.data.entities.people;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

import java.util.List;

/**
 * The person behind resources: its abilities and the spans it is present and absent.
 */
public interface SchedulingPerson extends IIdentifiable {

    Optional<? extends SchedulingAbility> getAbilityForSkill(String skillId);

    Optional<? extends SchedulingAbility> getAbilityForStage(String stageId);

    List<? extends SchedulingInterval> getPresenceIntervals();

    List<? extends SchedulingInterval> getAbsenceIntervals();
}
