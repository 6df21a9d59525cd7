package com.alnono.roadmap.common.data.entities.workitems;

/**
 * Read-only view of a status; it has no setters.
 */
public interface IStatusInfo {

	/**
	 * @return true if the status is a 'finished' type.
	 */
	boolean isDone();

	/**
	 * @return the status id.
	 */
	String getStatusId();

	String getStatusName();

	String getStatusIconUrl();

	/**
	 * @return the status category identifier.
	 */
	String getStatusCategory();

	/**
	 * @return the color of the status category.
	 */
	String getStatusCategoryColor();

	/**
	 * The time values are boxed Longs and can be null.
	 */
	Long getTimeSpent();

	Long getTimeSpentTotal();

	Long getTimeSpentBetweenReplannings();

}
