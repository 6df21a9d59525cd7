/*
 * Platform hooks for users: a per-key isUserManagementFor test, a name-based existence test,
 * person enrichment and a user listing.
 */
package com.alnono.roadmap.common.extensions.usermanagement;

import com.alnono.roadmap.common.data.entities.people.IPerson;

import java.util.List;

// CHECKSTYLE:OFF
public interface IUserManagement {

	public boolean isUserManagementFor(String userKey);

	public boolean exists(String userName);

	public void enrich(IPerson person);

    List<ICommonRoadmapUser> listUsers();
	
}
// CHECKSTYLE:ON
