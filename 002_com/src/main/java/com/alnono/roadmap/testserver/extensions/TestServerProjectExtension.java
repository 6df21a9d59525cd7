/*
 * Project extension with no projects: listing and defaulted-project lookup both return the static
 * ListProjectResult.EMPTY. No argument is read, so access level, query, limit, exclusions and the
 * required-fields flag change nothing, and null arguments raise no error.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class TestServerProjectExtension implements ProjectExtension {

    @Override
    public ListProjectResult listProjects(ProjectAccess projectAccess, String queryString, Integer maxResults, Set<Long> excludedIds, boolean loadRequiredFields) {
        return ListProjectResult.EMPTY;
    }

    @Override
    public ListProjectResult getDefaultedProject(ProjectAccess projectAccess, Long projectId, boolean loadRequiredFields) {
        return ListProjectResult.EMPTY;
    }
}
