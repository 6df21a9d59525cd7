package com.alnono.roadmap.common.extensions.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.search.VersionData;

import java.util.List;

/**
 * Implementation-agnostic model for issues.
 *
 */
public interface IIssueData {
    String getKey();

    String getTitle();

    String getDescription();

    Long getProjectId();

    /**
     * Boxed types, so a missing value can be null.
     */
    Long getEstimate();

    /**
     * Providing story points depends on the Jira Agile extension, which may not be installed. In this case, null is returned.
     */
    Double getStoryPoints();

    Long getIssueTypeId();

    String getIssueTypeName();

    String getIssueTypeIconURL();

    String getStatusName();

    String getStatusIconURL();

    /**
     * An epic link is modelled as a Guava Optional rather than a nullable value.
     */
    Optional<String> getEpicLink();

    StatusData getStatusData();

    List<VersionData> getFixVersions();
}
