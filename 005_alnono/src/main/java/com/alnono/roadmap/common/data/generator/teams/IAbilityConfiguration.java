package com.alnono.roadmap.common.data.generator.teams;

/**
 * An ability of a person: the title of a stage or skill of the plan and the ability value.
 */
public interface IAbilityConfiguration {

    String getTitle();

    Double getValue();
}
