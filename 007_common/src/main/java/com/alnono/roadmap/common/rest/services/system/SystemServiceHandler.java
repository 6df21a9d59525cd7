/*
 * Declares the REST operations for import searches, issue filters, projects, versions, groups and
 * users, and for creating issues, versions and issue links, each tagged with an authorization
 * annotation naming the access level it needs. The nested Impl gets five extension objects through
 * its constructor. Each call forwards its arguments to one of them and wraps the domain result in
 * a REST entity inside a Response. Impl keeps no state between calls beyond those final
 * references, so the methods can be called in any order. The issue and version creation methods
 * turn specific exceptions into bad-request responses with a message key, and any other exception
 * propagates to the caller.
 */
package com.alnono.roadmap.common.rest.services.system;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.filters.IssueFilterDescription;
import com.alnono.roadmap.common.extensions.filters.IssueFilterSearchResult;
import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectNotFoundException;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.extensions.versions.CreateVersionDuplicateNameException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionPermissionException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionReleaseDateBeforeStartDateException;
import com.alnono.roadmap.common.extensions.versions.CreateVersionRequest;
import com.alnono.roadmap.common.extensions.versions.ListVersionResult;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueLinksResult;
import com.alnono.roadmap.common.extensions.workitems.CreateIssuePermissionException;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginAdminAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginFullUserAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueRequest;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueResult;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListConfiguration;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListResult;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterDescription;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterSearchResult;
import com.alnono.roadmap.common.rest.entities.system.RestImportResult;
import com.alnono.roadmap.common.rest.entities.system.RestImportResultEntry;
import com.alnono.roadmap.common.rest.services.system.issuelinks.RestCreateIssueLinkResult;
import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestListVersionResponse;

import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Response;

/**
 * All kind of system service queries e.g. search.
 *
 */
public interface SystemServiceHandler {


    /**
     * Searches work items for import and reports whether agile data and the story points field
     * could be used.
     */
    @AuthorizedPluginReadAccess
    Response getIssuesForImport(IIssueRequest requestObject) throws Exception;

    @AuthorizedPluginReadAccess
    Response listFilters(String queryString) throws Exception;

    @AuthorizedPluginReadAccess
    Response getFilter(Long id) throws Exception;

    /**
     * Lists projects for a given access type, filtered by query text, with a result cap, excluded
     * ids and an optional load of required fields.
     */
    @AuthorizedPluginReadAccess
    Response listProjects(String accessType, String queryString, Integer maxResults, Set<Long> excluded, Boolean loadRequiredFields) throws Exception;

    @AuthorizedPluginReadAccess
    Response getDefaultedProject(String accessType, Long preferredProjectId, Boolean loadRequiredFields) throws Exception;

    @AuthorizedPluginReadAccess
    Response listVersions(Long projectId, String query, Set<Long> excluded, Integer maxResults) throws Exception;

    /**
     * Unlike the other operations, which carry one access annotation each, this one carries two.
     */
    @AuthorizedPluginUserAccess
    @AuthorizedPluginAdminAccess
    Response listGroupsAndUsers(RestGroupAndUserListConfiguration configuration) throws Exception;

    /**
     * Creation operations need the full user access level, which is stricter than the read access
     * used by the listing queries above.
     */
    @AuthorizedPluginFullUserAccess
    Response createIssue(RestCreateIssueRequest request) throws Exception;

    @AuthorizedPluginFullUserAccess
    Response createVersion(CreateVersionRequest request) throws Exception;

    @AuthorizedPluginFullUserAccess
    Response createIssueLinksForDependencies(IssueLinkRequest linkRequest) throws Exception;


    /**
     * Holds no mutable state: the five extension references are set once in the constructor and
     * only read afterwards.
     */
    class Impl implements SystemServiceHandler {

        private final ProjectExtension projectExtension;
        private final VersionExtension versionExtension;
        private final UserExtension userExtension;
        private final WorkItemExtension workItemExtension;
        private final FiltersExtension filtersExtension;

        public Impl(ProjectExtension projectExtension,
                    VersionExtension versionExtension,
                    UserExtension userExtension,
                    WorkItemExtension workItemExtension,
                    FiltersExtension filtersExtension) {
            this.projectExtension = projectExtension;
            this.versionExtension = versionExtension;
            this.userExtension = userExtension;
            this.workItemExtension = workItemExtension;
            this.filtersExtension = filtersExtension;
        }

        /**
         * Runs a single search through the work item extension and copies its issues, size and
         * availability flags into one import result.
         */
        @Override
        public Response getIssuesForImport(IIssueRequest requestObject) throws Exception {

            List<RestImportResultEntry> items = Lists.newArrayList();
            long total = 0;

            // These flags stay null unless the search reports the feature as unavailable, so the
            // result carries either true or null, never false.
            Boolean agileUnavailable = null;
            Boolean storyPointsUnavailable = null;

            IIssueSearchResult searchResult = workItemExtension.find(requestObject);
            // Lists.transform gives a lazy view, and addAll below walks it once, converting each
            // issue into a mutable list owned by this method.
            List<RestImportResultEntry> extensionItems = Lists.transform(searchResult.getIssues(), RestImportResultEntry.TRANSFORMATION);
            items.addAll(extensionItems);
            // The total comes from the reported result size, not from the number of converted
            // items, so the two can differ.
            total += searchResult.getResultSize();

            if (searchResult.isJiraAgileUnavailable()) {
                agileUnavailable = true;
            }
            if (searchResult.isStoryPointsFieldUnavailable()) {
                storyPointsUnavailable = true;
            }


            RestImportResult result = new RestImportResult(items, total, agileUnavailable, storyPointsUnavailable);

            return ResponseBuilder.ok(result);
        }

        @Override
        public Response listFilters(String queryString) throws Exception {
            IssueFilterSearchResult searchResult = filtersExtension.listFilters(queryString);
            // No search result gives 204 No Content, as a missing filter does below.
            if (searchResult == null) {
                return Response.noContent().build();
            }
            return Response.ok(RestIssueFilterSearchResult.build(searchResult)).build();
        }

        @Override
        public Response getFilter(Long id) throws Exception {
            // A null filter for the id is answered with 204 No Content, not an error status.
            IssueFilterDescription filter = filtersExtension.getFilter(id);
            if (filter != null) {
                return Response.ok(RestIssueFilterDescription.build(filter)).build();
            } else {
                return Response.noContent().build();
            }
        }

        @Override
        public Response listProjects(String accessType,
                                     String queryString,
                                     Integer maxResults,
                                     Set<Long> excludedIds,
                                     Boolean loadRequiredFields) throws Exception {

            // Only the access type is converted, from its raw string to a ProjectAccess; the other
            // arguments, including nulls, pass through unchanged.
            ProjectAccess access = ProjectAccess.from(accessType);
            ListProjectResult listProjectResult = projectExtension.listProjects(access, queryString, maxResults, excludedIds, loadRequiredFields);
            return Response.ok(RestProjectSearchResult.from(listProjectResult)).build();
        }

        @Override
        public Response getDefaultedProject(String accessType, Long projectId, Boolean loadRequiredFields) throws Exception {
            ProjectAccess access = ProjectAccess.from(accessType);
            // The given id is passed as the preferred project; the extension decides which project
            // the result holds.
            ListProjectResult listProjectResult = projectExtension.getDefaultedProject(access, projectId, loadRequiredFields);

            return Response.ok(RestProjectSearchResult.from(listProjectResult)).build();
        }

        @Override
        public Response listVersions(Long projectId, String query, Set<Long> excluded, Integer maxResults) throws Exception {
            // The version search parameters are forwarded unchanged, and the result is wrapped in
            // a RestListVersionResponse.
            ListVersionResult listVersionResult = versionExtension.findVersions(projectId, query, excluded, maxResults);
            return Response.ok(RestListVersionResponse.from(listVersionResult)).build();
        }

        @Override
        public Response listGroupsAndUsers(RestGroupAndUserListConfiguration config) throws Exception {

            // Caps the combined number of groups and users at 50; each extension is asked for one
            // more than the remaining room so that truncation can be detected.
            long MAX_RESULTS = 50;

            List<RestGroupAndUserListItem> groups = Lists.newArrayList();
            List<RestGroupAndUserListItem> users = Lists.newArrayList();

            // Both lists are still empty here, so the limit passed is 50 + 1 − 0 − 0 = 51.
            groups.addAll(userExtension.listGroups(config.getQuery(), config.getExcludedGroups(), MAX_RESULTS + 1 - groups.size() - users.size()));

            if (Boolean.TRUE.equals(config.getIncludeUsers())) {
                // Users only fill the room the groups left: for example, 20 groups give a user
                // limit of 51 − 20 = 31.
                users.addAll(userExtension.listUsers(config.getQuery(), config.getExcludedUsers(), MAX_RESULTS + 1 - groups.size() - users.size()));
            }


            boolean resultCut = false;
            // A combined count above 50 means the one extra entry that was asked for came back, so
            // the result is marked as cut and one entry is dropped.
            if (groups.size() + users.size() > MAX_RESULTS) {
                resultCut = true;

                // Users were fetched last, so the extra entry is taken from them first: 20 groups
                // plus 31 users gives 51, one user is removed and 50 remain. With no users, 51
                // groups lose their last one.
                if (users.size() > 0) {
                    users.remove(users.size() - 1);
                } else {
                    groups.remove(groups.size() - 1);
                }
            }

            // The constructor takes users before groups, the reverse of the order in which they
            // were fetched.
            RestGroupAndUserListResult result = new RestGroupAndUserListResult(users, groups, resultCut);
            return ResponseBuilder.ok(result);
        }

        @Override
        public Response createIssue(RestCreateIssueRequest request) throws Exception {
            // Only the permission exception is turned into a bad-request response with a message
            // key; any other failure propagates.
            try {
                CreateIssueResult result = workItemExtension.createIssue(request);
                return ResponseBuilder.ok(new RestCreateIssueResult(result.getIssueId(), result.getIssueKey()));
            } catch (CreateIssuePermissionException ex) {
                return ResponseBuilder.badRequest(RestMessaging.error("jira-permission-violation"));
            }
        }

        @Override
        public Response createVersion(CreateVersionRequest request) throws Exception {
            // Each of the four exceptions below maps to its own message key, and all of them give
            // a bad-request response rather than an error status.
            try {
                Long newVersionId = versionExtension.createVersion(request);
                RestCreateVersionResult result = new RestCreateVersionResult(newVersionId);
                return ResponseBuilder.ok(result);
            } catch (CreateVersionDuplicateNameException ex) {
                return ResponseBuilder.badRequest(RestMessaging.error("jira-duplicate-version-name"));
            } catch (CreateVersionReleaseDateBeforeStartDateException ex) {
                return ResponseBuilder.badRequest(RestMessaging.error("jira-version-release-before-start-date"));
            } catch (ProjectNotFoundException ex) {
                return ResponseBuilder.badRequest(RestMessaging.error("jira-project-not-found"));
            } catch (CreateVersionPermissionException ex) {
                return ResponseBuilder.badRequest(RestMessaging.error("jira-permission-violation"));
            }
        }

        @Override
        public Response createIssueLinksForDependencies(IssueLinkRequest linkRequest) throws Exception {
            // Unlike the other creation methods, this one catches nothing: problems come back as
            // violations in the result body, and exceptions propagate.
            CreateIssueLinksResult result = workItemExtension.createIssueLinksForDependencies(linkRequest);
            return ResponseBuilder.ok(RestCreateIssueLinkResult.from(result));
        }
    }
}
