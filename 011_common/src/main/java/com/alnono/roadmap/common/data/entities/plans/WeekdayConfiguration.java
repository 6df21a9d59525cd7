package com.alnono.roadmap.common.data.entities.plans;

/**
 * The work days of a week, stored as one integer whose seven binary digits stand for Monday to
 * Sunday (Monday first).
 */
public interface WeekdayConfiguration {

    Boolean getMon();

    Boolean getTue();

    Boolean getWed();

    Boolean getThu();

    Boolean getFri();

    Boolean getSat();

    Boolean getSun();

    int toInteger();
}
