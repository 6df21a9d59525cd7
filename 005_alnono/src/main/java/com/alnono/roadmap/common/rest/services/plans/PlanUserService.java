/*
 * Searches the users known to a plan. It merges the plan's local persons with the users reported
 * by each extension's user management. An extension user is skipped when a local match already has
 * the same external id. The merged list is then sorted, cut down, and returned with the count
 * taken before the cut.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestDescribableFilter;
import com.alnono.roadmap.common.rest.entities.system.RestCommonRoadmapUser;
import com.alnono.roadmap.common.rest.entities.system.RestUserSearchResult;
import com.alnono.roadmap.common.rest.utils.SystemUtils;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * RESTful access to the users that are know in a specific plan.
 * 
 */
@Path("/plans/{id}/users")
public class PlanUserService extends CommonRestService {

	/**
	 * Lists all users.
	 * 
	 * TODO Add support for group filter
	 * 
	 * @return users
	 */
	@POST
	public Response listAllUsersWithPost(@PathParam("id") String planId, RestDescribableFilter filter) throws Exception {
		// The permission check runs before any user data is read.
		PermissionUtil.checkPlanPermissions(planId);

		// external ids of the local users already in the result
		List<String> addedExternals = Lists.newArrayList();

		// build result
		List<RestCommonRoadmapUser> retVal = Lists.newArrayList();

		// local users
		for (IPerson person : Context.getPersistenceLayer().persons().listAllPersonsWithoutAbilities(planId, true)) {
			if (SystemUtils.applies(person, filter)) {
				retVal.add(new RestCommonRoadmapUser(person));

				// Only local persons that pass the filter record their external id. A local person
				// that is filtered out does not block an extension user with the same id.
				if (person.getExternalId().isPresent()) {
					addedExternals.add(person.getExternalId().get());
				}
			}
		}

		// extension users
		for (IRoadmapExtension extension : Context.getExtensions()) {
			for (ICommonRoadmapUser user : extension.getUserManagement().listUsers()) {
				// orNull gives null for an extension user without an external id. The list only
				// ever holds present ids, so such users are never skipped as duplicates. Example:
				// a local match with id x hides an extension user with id x, but not one with id
				// y.
				if (!addedExternals.contains(user.getExternalId().orNull())) {
					if (SystemUtils.applies(user, filter)) {
						retVal.add(new RestCommonRoadmapUser(user));
					}
				}
			}
		}

		// cut off the list
		int size = retVal.size();
		// The size was taken before sorting and the cut to 50. The result therefore reports the
		// full number of matches even when fewer are returned.
		retVal = SystemUtils.sortUsers(retVal, filter);
		retVal = SystemUtils.cutoffUsers(retVal, 50);

		return new ResponseBuilder().ok(new RestUserSearchResult(retVal, size));
	}
}
