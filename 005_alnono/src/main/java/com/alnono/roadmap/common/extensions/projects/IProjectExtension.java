/*
 * Lets a platform extension supply its projects as a search result.
 */
package com.alnono.roadmap.common.extensions.projects;

import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;

public interface IProjectExtension {

    RestProjectSearchResult listProjects();
}
