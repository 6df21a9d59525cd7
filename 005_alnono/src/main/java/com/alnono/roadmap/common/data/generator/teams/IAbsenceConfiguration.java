package com.alnono.roadmap.common.data.generator.teams;

/**
 * An absence interval of a person, from and to a time in milliseconds.
 */
public interface IAbsenceConfiguration {

    Long getStartDate();

    Long getEndDate();
}
