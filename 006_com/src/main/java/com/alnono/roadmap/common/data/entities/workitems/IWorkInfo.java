/*
 * Time spent on a work item, as a boxed Long, so it can be null.
 */
package com.alnono.roadmap.common.data.entities.workitems;

public interface IWorkInfo {

    Long getTimeSpent();
}
