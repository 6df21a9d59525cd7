/*
 * Default planning values: weekly availability of 40, two-week sprints, five work days per week.
 */
package com.alnono.roadmap.common.scheduling.trafo;

public class TransformationConstants {

    public static final double DEFAULT_WEEKLY_AVAILABILITY = 40d;

    public static final int DEFAULT_SPRINT_WEEKS = 2;
    public static final int DEFAULT_WORK_DAYS_PER_WEEK = 5;

}
