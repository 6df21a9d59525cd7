/*
 * Searches a project's versions by term, excluding given ids and capping the results; creates
 * versions from a request; and finds a version's project.
 */
package com.alnono.roadmap.common.extensions.versions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Finds and creates versions in the host's projects.
 */
public interface VersionExtension {

    ListVersionResult findVersions(Long projectId, String searchTerm, Set<Long> excluded, Integer maxResults);

    Long createVersion(@Nonnull CreateVersionRequest request) throws Exception;

    Long getProjectIdForVersion(Long version);
}
