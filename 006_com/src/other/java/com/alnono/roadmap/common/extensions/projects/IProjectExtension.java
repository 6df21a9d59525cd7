/*
 * Exposes one operation that lists projects for a given ProjectAccess value and returns them as a
 * RestProjectSearchResult.
 */
package com.alnono.roadmap.common.extensions.projects;

import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;

public interface IProjectExtension
{

	RestProjectSearchResult listProjects(ProjectAccess access);

}
