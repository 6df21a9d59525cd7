package com.alnono.roadmap.common.extensions.projects;

import java.util.Set;

/**
 * Project Supplier
 * 
 * Implements project search functionality for all project supported by the implementing plugin
 */
public interface ProjectExtension
{

    /**
     * Method to list all available projects
     * 
     * @param projectAccess access to project service
     */
    public ListProjectResult listProjects(ProjectAccess projectAccess, String queryString, Integer maxResults, Set<Long> excludedIds, boolean loadRequiredFields);


    /**
     * Looks up one project by id and answers with the same ListProjectResult type that
     * listProjects uses.
     */
    public ListProjectResult getDefaultedProject(ProjectAccess projectAccess, Long projectId, boolean loadRequiredFields);
}
