package com.alnono.roadmap.common.data.generator.teams;

/**
 * An presence interval of a person, from and to a time in milliseconds.
 */
public interface IPresenceConfiguration {

    Long getStartDate();

    Long getEndDate();
}
