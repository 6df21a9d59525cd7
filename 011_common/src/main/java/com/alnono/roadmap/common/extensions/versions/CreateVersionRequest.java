package com.alnono.roadmap.common.extensions.versions;

/**
 * A version to create in a project of the host; dates in UTC milliseconds.
 */
public interface CreateVersionRequest {

    Long getProjectId();

    String getName();

    String getDescription();

    Long getStartDateUTC();

    Long getEndDateUTC();
}
