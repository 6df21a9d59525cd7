/*
 * Status of a work item: done flag plus status id, name, icon URL, category and category colour.
 */
package com.alnono.roadmap.common.data.entities.workitems;

public interface IStatusInfo {

    boolean isDone();

    String getStatusId();

    String getStatusName();

    String getStatusIconUrl();

    String getStatusCategory();

    String getStatusCategoryColor();
}
