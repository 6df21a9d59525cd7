/*
 * Read-only view of a sprint's start and end times, both returned as boxed Long values.
 */
package com.alnono.roadmap.common.data.entities.people;

public interface SprintDefinition {

	Long getStartTime();

	Long getEndTime();

}
