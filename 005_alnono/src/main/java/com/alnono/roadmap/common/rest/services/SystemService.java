/*
 * REST endpoints under /system that gather data from every registered roadmap extension and merge
 * it into one response. Each endpoint first runs a system permission check through PermissionUtil,
 * then walks the extensions from Context, either with a callback or with a plain loop, and adds
 * each extension's answer to a local list. The group and user listing caps the merged result and
 * reports whether it was cut. The import search adds up issues, result totals and availability
 * flags across all extensions.
 */
package com.alnono.roadmap.common.rest.services;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionException;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.IRoadmapExtensionCallback;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListConfiguration;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListResult;
import com.alnono.roadmap.common.rest.entities.system.RestImportRequest;
import com.alnono.roadmap.common.rest.entities.system.RestImportResult;
import com.alnono.roadmap.common.rest.entities.system.RestImportResultEntry;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterDescription;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterSearchResult;
import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Consumes("application/json")
@Produces({"application/json", "application/xml"})
@Path("/system")
public class SystemService {

    // CHECKSTYLE:OFF
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemService.class);

    // CHECKSTYLE:ON

    @GET
    @Path("projects")
    public Response listProjects() throws Exception {
        PermissionUtil.checkSystemPermissions();
        final List<RestProjectSearchResult> results = Lists.newArrayList();
        // The list is final so the anonymous callback can add each extension's project result to
        // it.
        Context.forAllExtensions(new IRoadmapExtensionCallback() {

            @Override
            public void execute(IRoadmapExtension extension) throws Exception {
                results.add(extension.getProjectExtension().listProjects());
            }
        });

        // Only a single extension's result can be returned as is; any other count, including zero,
        // ends in a server error.
        if (results.size() == 1) {
            return Response.ok(results.get(0)).build();
        } else {
            LOGGER.error("More than one extension returning projects; not implemented.");
            return Response.serverError().build();
        }
    }

    @GET
    @Path("filters")
    public Response listFilters() throws Exception {
        PermissionUtil.checkSystemPermissions();
        final List<RestIssueFilterDescription> filters = Lists.newArrayList();
        Context.forAllExtensions(new IRoadmapExtensionCallback() {

            @Override
            public void execute(IRoadmapExtension extension) throws Exception {
                // Filters from all extensions are merged into one flat list, with no merging or
                // removal of duplicates.
                filters.addAll(extension.getWorkitemExtension().getAllIssueFilters());
            }
        });

        return Response.ok(new RestIssueFilterSearchResult(filters)).build();
    }
    
    @POST
    @Path("groupsandusers")
    public Response listGroupsAndUsers(RestGroupAndUserListConfiguration config) throws Exception {
        // A caller without plain system permission may still pass as a system admin; if that check
        // also fails, its exception leaves the method.
        try {
            PermissionUtil.checkSystemPermissions();
        } catch (RoadmapsPermissionException exception) {
            PermissionUtil.checkSystemAdminPermissions();
        }

        // Each extension is asked for one more item than the remaining room. The extra item shows
        // that more than 50 matches exist without counting them all.
        final long MAX_RESULTS = 50;
        List<RestGroupAndUserListItem> groups = Lists.newArrayList();
        List<RestGroupAndUserListItem> users = Lists.newArrayList();
        for (IRoadmapExtension extension : Context.getExtensions()) {
            // The requested limit shrinks as the lists grow: for example, if 30 groups have been
            // collected, the users call asks for 51 - 30 = 21.
            groups.addAll(extension.getPermissionExtension().listGroups(config.getQuery(), config.getExcludedGroups(),
                    (MAX_RESULTS + 1) - groups.size() - users.size()));
            // A null includeUsers flag counts as false.
            if (Boolean.TRUE.equals(config.getIncludeUsers())) {
                users.addAll(extension.getPermissionExtension().listUsers(config.getQuery(), 
                        config.getExcludedUsers(), (MAX_RESULTS + 1) - groups.size() - users.size()));
            }
        }

        boolean resultCut = false;
        // When the combined count is over 50, one trailing item is dropped, a user if there is
        // one, otherwise a group, and the cut is flagged. For example, 40 groups and 11 users
        // become 40 and 10.
        if (groups.size() + users.size() > MAX_RESULTS) {
            resultCut = true;
            if (users.size() > 0) {
                users.remove(users.size() -1);
            } else {
                groups.remove(groups.size() - 1);
            }
        }

        RestGroupAndUserListResult result = new RestGroupAndUserListResult(users, groups, resultCut);

        return new ResponseBuilder().ok(result);
    }

    @POST
    @Path("import")
    public Response getIssuesForImport(RestImportRequest request) throws Exception {
        LOGGER.debug("recieved import request: {}", request);
        PermissionUtil.checkSystemPermissions();

        IIssueRequest issueRequest = IssueRequest.createFromRestImportRequest(request);

        List<RestImportResultEntry> items = Lists.newArrayList();
        long total = 0;

        // These stay null, not false, unless some extension reports the feature as unavailable;
        // one report is enough to set true.
        Boolean agileUnavailable = null;
        Boolean storyPointsUnavailable = null;

        for (IRoadmapExtension extension : Context.getExtensions()) {
            IIssueSearchResult searchResult = extension.getWorkitemExtension().find(issueRequest);
            // Guava's transform gives a lazy view; addAll below copies the converted entries into
            // the merged list.
            List<RestImportResultEntry> extensionItems = Lists.transform(searchResult.getIssues(),
                    RestImportResultEntry.TRANSFORMATION);

            items.addAll(extensionItems);
            // The total adds up each extension's reported result size and is kept apart from the
            // number of entries collected.
            total += searchResult.getResultSize();

            if (searchResult.isJiraAgileUnavailable()) {
                agileUnavailable = true;
            }

            if (searchResult.isStoryPointsFieldUnavailable()) {
                storyPointsUnavailable = true;
            }
        }

        RestImportResult result = new RestImportResult(items, total, agileUnavailable, storyPointsUnavailable);
        LOGGER.debug("created response: {}", result);
        return new ResponseBuilder().ok(result);
    }
}
