package com.alnono.roadmap.scheduling.data.group;

/**
 * Adds to IsWorkTimeStep the number of work days in each week.
 */
public interface WeeklyWorkDayDefinition extends IsWorkTimeStep {
	
	/**
	 * @return Gets the number of work days per week.
	 */
	int getWorkDaysPerWeek();

}
