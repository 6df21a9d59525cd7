/*
 * Defines the handler operations behind the system REST endpoints, each tagged with an
 * authorization annotation. An Impl carries them out by delegating to the project, version, user,
 * work item and filter extensions. Impl methods turn extension results into REST entities and
 * mostly answer with a 200 response, while known failures from the extensions become 400 responses
 * carrying a message key. Group and user listing is the one method with logic of its own: it caps
 * the combined list at 50 and reports whether anything was dropped.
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
import com.alnono.roadmap.common.extensions.workitems.CreateIssuePermissionException;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueResult;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.extensions.workitems.search.IIssueSearchResult;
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
import com.alnono.roadmap.common.rest.services.system.entities.RestImportResult;
import com.alnono.roadmap.common.rest.services.system.entities.RestImportResultEntry;
import com.alnono.roadmap.common.rest.services.system.projects.RestProjectSearchResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestListVersionResponse;

import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Response;

/**
 * A handler for getting system information from the extension.
 */
public interface SystemServiceHandler {

    /**
     * Takes the interface type, so any IIssueRequest implementation can be passed, not only
     * IssueRequest.
     */
    @AuthorizedPluginReadAccess
    Response getIssuesForImport(IIssueRequest request) throws Exception;

    @AuthorizedPluginReadAccess
    Response listFilters(String searchQueryString) throws Exception;

    @AuthorizedPluginReadAccess
    Response getFilter(Long filterId) throws Exception;

    @AuthorizedPluginReadAccess
    Response listProjects(String accessType, String searchQuery, Integer maxResults, Set<Long> excluded, Boolean loadRequiredFields) throws Exception;

    @AuthorizedPluginReadAccess
    Response getDefaultedProject(String accessType, Long projectId, Boolean loadRequiredFields) throws Exception;

    @AuthorizedPluginReadAccess
    Response listVersions(Long projectId, String searchQuery, Set<Long> excluded, Integer maxResults) throws Exception;

    @AuthorizedPluginUserAccess
    @AuthorizedPluginAdminAccess
    Response listGroupsAndUsers(RestGroupAndUserListConfiguration groupAndUserConfig) throws Exception;

    /**
     * Creates an issue with the given data.
     *
     * @param request the request that contains the issue data for the created issue.
     * @return the REST response.
     * @throws Exception
     */
    @AuthorizedPluginFullUserAccess
    Response createIssue(RestCreateIssueRequest request) throws Exception;

    @AuthorizedPluginFullUserAccess
    Response createVersion(CreateVersionRequest createRequest) throws Exception;

    /**
     * The implementation of the {@link SystemServiceHandler}.
     */
    class Impl implements SystemServiceHandler {

        /**
         * Extension references supplied once in the constructor and shared by all calls; Impl
         * keeps no other state between calls.
         */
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


        @Override
        public Response getIssuesForImport(IIssueRequest request) throws Exception {
            List<RestImportResultEntry> entries = Lists.newArrayList();
            long total = 0;
            Boolean agileNotInstalled = null;
            Boolean storyPointsFieldMissing = null;
            // A single search call supplies the issues, the total size and both warning flags.
            IIssueSearchResult result = workItemExtension.find(request);

            // Lists.transform returns a lazy view that converts each issue on access; addAll below
            // copies the converted entries into the list sent back.
            List<RestImportResultEntry> issues = Lists.transform(result.getIssues(), RestImportResultEntry.TRANSFORMATION);

            entries.addAll(issues);
            // total comes from the size reported by the search, not from entries.size().
            total += result.getResultSize();

            // handle warnings
            if (result.isJiraAgileUnavailable()) {
                // Warning flags stay null rather than false when the condition does not hold, so
                // RestImportResult receives either true or null for each warning.
                agileNotInstalled = true;
            }
            if (result.isStoryPointsFieldUnavailable()) {
                storyPointsFieldMissing = true;
            }

            RestImportResult restImportResult = new RestImportResult(entries, total, agileNotInstalled, storyPointsFieldMissing);
            return ResponseBuilder.ok(restImportResult);
        }


        @Override
        public Response listFilters(String searchQueryString) throws Exception {
            IssueFilterSearchResult result = filtersExtension.listFilters(searchQueryString);

            // Built with Response directly rather than ResponseBuilder, as in the other lookup
            // methods of this class.
            return Response.ok(RestIssueFilterSearchResult.build(result)).build();
        }

        @Override
        public Response getFilter(Long filterId) throws Exception {
            IssueFilterDescription result = filtersExtension.getFilter(filterId);
            // A null description is answered with 204 No Content rather than an error status.
            if (result != null) {
                return Response.ok(RestIssueFilterDescription.build(result)).build();
            } else {
                return Response.noContent().build();
            }
        }


        @Override
        public Response listProjects(String accessTypeName, String searchQuery, Integer maxResults, Set<Long> excluded, Boolean loadRequiredFields) throws Exception {
            // Both project endpoints share this conversion from the raw access type string before
            // calling the extension.
            ProjectAccess accessType = ProjectAccess.from(accessTypeName);
            ListProjectResult result = projectExtension.listProjects(accessType, searchQuery, maxResults, excluded, loadRequiredFields);

            return Response.ok(RestProjectSearchResult.from(result)).build();
        }


        @Override
        public Response getDefaultedProject(String accessTypeName, Long projectId, Boolean loadRequiredFields) throws Exception {
            ProjectAccess accessType = ProjectAccess.from(accessTypeName);
            // Same conversion and response shape as listProjects, so the client reads a defaulted
            // project as a search result.
            ListProjectResult result = projectExtension.getDefaultedProject(accessType, projectId, loadRequiredFields);
            return Response.ok(RestProjectSearchResult.from(result)).build();
        }


        @Override
        public Response listVersions(Long projectId, String searchQuery, Set<Long> excluded, Integer maxResults) throws Exception {
            ListVersionResult result = versionExtension.findVersions(projectId, searchQuery, excluded, maxResults);
            return Response.ok(RestListVersionResponse.from(result)).build();
        }

        @Override
        public Response listGroupsAndUsers(RestGroupAndUserListConfiguration groupAndUserConfig) throws Exception {
            // Example of the limit arithmetic: groups are asked for at most 51 because both lists
            // start empty. If 30 groups come back, users are asked for at most 21. Asking for one
            // more than 50 is what lets the code detect that more results existed.
            final long MAX_RESULTS = 50;
            List<RestGroupAndUserListItem> users = Lists.newArrayList();
            List<RestGroupAndUserListItem> groups = Lists.newArrayList();

            groups.addAll(userExtension.listGroups(groupAndUserConfig.getQuery(), groupAndUserConfig.getExcludedGroups(), MAX_RESULTS + 1 - groups.size() - users.size()));

            // Only an explicit TRUE adds users; null or false leaves the user list empty and the
            // whole budget to groups.
            if (Boolean.TRUE.equals(groupAndUserConfig.getIncludeUsers())) {
                users.addAll(userExtension.listUsers(groupAndUserConfig.getQuery(), groupAndUserConfig.getExcludedUsers(), MAX_RESULTS + 1 - groups.size() - users.size()));
            }
            boolean resultCut = false;
            // If 21 users arrive after 30 groups, the total is 51, so one entry is dropped and
            // resultCut is set. The last user is removed when there are any users; otherwise the
            // last group goes. Only one entry is removed.
            if ((groups.size() + users.size()) > MAX_RESULTS) {
                // cut the last search result
                resultCut = true;
                if (users.size() > 0) {
                    users.remove(users.size() - 1);
                } else {
                    groups.remove(groups.size() - 1);
                }
            }
            // resultCut tells the client that more matches existed than were returned.
            RestGroupAndUserListResult result = new RestGroupAndUserListResult(users, groups, resultCut);
            return ResponseBuilder.ok(result);
        }

        @Override
        public Response createIssue(RestCreateIssueRequest request) throws Exception {
            try {
                // The REST request is handed straight to the extension, which creates the issue;
                // only its id and key are sent back.
                CreateIssueResult result = workItemExtension.createIssue(request);
                return ResponseBuilder.ok(new RestCreateIssueResult(result.getIssueId(), result.getIssueKey()));
            } catch (CreateIssuePermissionException e) {
                return ResponseBuilder.badRequest(RestMessaging.error("jira-permission-violation"));
            }
        }

        @Override
        public Response createVersion(CreateVersionRequest request) throws Exception {
            try {
                // Each known creation failure maps to its own message key in a 400 response, and
                // permission failures reuse the key from issue creation. Any other exception
                // propagates.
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
    }
}
