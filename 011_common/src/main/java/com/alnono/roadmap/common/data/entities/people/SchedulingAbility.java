package com.alnono.roadmap.common.data.entities.people;

import javax.annotation.Nullable;

/**
 * How well a person masters a skill or stage; a positive value means it can work on it.
 */
public interface SchedulingAbility {

    @Nullable
    Double getAbilityValue();
}
