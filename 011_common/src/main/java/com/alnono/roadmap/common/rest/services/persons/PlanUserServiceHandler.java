/*
 * Builds the user search of a plan. The plan's persons that match the filter come first. Then come
 * the host's users that match and whose external id is not already held by one of those persons.
 * The combined list is sorted, cut to MAX_RESULTS and returned together with the count found
 * before the cut.
 */
package com.alnono.roadmap.common.rest.services.persons;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.rest.entities.common.RestDescribableFilter;
import com.alnono.roadmap.common.rest.entities.system.RestCommonRoadmapUser;
import com.alnono.roadmap.common.rest.entities.system.RestUserSearchResult;
import com.alnono.roadmap.common.rest.utils.SystemUtils;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Searches the users that can become persons of a plan: the plan's persons and the host's users
 * not yet among them, filtered, sorted and cut at 50.
 */
public interface PlanUserServiceHandler {

    @AuthorizedPlanReadAccess
    Response listAllUsersWithPost(EntityContext<IPlan> entityContext, RestDescribableFilter filter) throws Exception;

    public static class Impl implements PlanUserServiceHandler {
        /**
         * Upper bound on returned users; the total match count is reported separately.
         */
        private static final int MAX_RESULTS = 50;

        private final PortfolioPersonPersistence personPersistence;
        private final UserManagementExtension userManagementExtension;

        public Impl(PortfolioPersonPersistence personPersistence, UserManagementExtension userManagementExtension) {
            this.personPersistence = personPersistence;
            this.userManagementExtension = userManagementExtension;
        }

        @Override
        public Response listAllUsersWithPost(EntityContext<IPlan> entityContext, RestDescribableFilter filter) throws Exception {
            // external ids of the plan's persons already in the result
            List<String> addedExternals = Lists.newArrayList();
            List<RestCommonRoadmapUser> retVal = Lists.newArrayList();
            // Persons are added before host users so that a matching person hides the host user
            // with the same external id.
            for (IPerson person : personPersistence.listAllPersonsWithoutAbilities(entityContext.getEntityId(), true)) {
                if (SystemUtils.applies(person, filter)) {
                    retVal.add(new RestCommonRoadmapUser(person));
                    // Only persons with an external id can hide a host user; a person without one
                    // is listed and hides no one.
                    if (person.getExternalId().isPresent()) {
                        addedExternals.add(person.getExternalId().get());
                    }
                }
            }
            // A person that fails the filter records no external id, so a matching host user with
            // that id still appears.
            for (ICommonRoadmapUser user : userManagementExtension.listUsers()) {
                // A user without an external id gives null, which is never in the list because
                // only present ids are added, so such users are kept when they match.
                if (!addedExternals.contains(user.getExternalId().orNull()) && SystemUtils.applies(user, filter)) {
                    retVal.add(new RestCommonRoadmapUser(user));
                }
            }
            // Counted before the cut, so the result can report, for example, 120 matches while
            // holding 50 users.
            int size = retVal.size();
            // Sorting comes before the cut, so the first 50 in the filter's sort order are kept,
            // not the first 50 gathered.
            retVal = SystemUtils.cutoffUsers(SystemUtils.sortUsers(retVal, filter), MAX_RESULTS);
            return entityContext.ok(new RestUserSearchResult(retVal, size));
        }
    }
}
