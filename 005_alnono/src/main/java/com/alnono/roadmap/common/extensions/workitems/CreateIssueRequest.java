package com.alnono.roadmap.common.extensions.workitems;

import java.util.List;

/**
 * An issue to create in a project of the host.
 */
public interface CreateIssueRequest {

    Long getProjectId();

    String getIssueTypeId();

    String getTitle();

    String getDescription();

    Long getOriginalEstimate();

    Double getStoryPoints();

    List<Long> getFixVersions();

    String getEpicLabel();

    String getEpicLink();
}
