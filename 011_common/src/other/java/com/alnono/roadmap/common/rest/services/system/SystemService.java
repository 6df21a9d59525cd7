/*
 * Exposes system lookups and creation calls under the /system REST path: listing projects,
 * versions, filters, groups and users, fetching issues for import, and creating issues and
 * versions. Each endpoint unpacks its JSON body or query parameters and forwards them to a
 * SystemServiceHandler. That handler is the proxy the SecuredInvocationHandlerFactory returns
 * around an Impl built from the injected extensions, so every call goes through the proxy rather
 * than the Impl directly.
 */
package com.alnono.roadmap.common.rest.services.system;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueRequest;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListConfiguration;
import com.alnono.roadmap.common.rest.services.system.entities.RestImportRequest;
import com.alnono.roadmap.common.rest.services.system.projects.RestProjectListRequest;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionRequest;
import com.alnono.roadmap.common.rest.services.system.versions.RestVersionListRequest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The REST service for retrieving system information from the extension.
 */
@Consumes("application/json")
@Produces({"application/json", "application/xml"})
@Path("/system")
@Component
public class SystemService {

    private final SystemServiceHandler handler;
    private final PortfolioExtensionLinkPersistence extensionLinkEntityPersistence;

    @Autowired
    public SystemService(SecuredInvocationHandlerFactory handlerFactory,
                         PortfolioExtensionLinkPersistence extensionLinkEntityPersistence,
                         ProjectExtension projectExtension,
                         VersionExtension versionExtension,
                         UserExtension userExtension,
                         WorkItemExtension workItemExtension,
                         FiltersExtension filtersExtension) {
        this.extensionLinkEntityPersistence = extensionLinkEntityPersistence;
        // Only the proxy is kept as a field, never the Impl, so these endpoints cannot skip
        // whatever the factory wraps around the handler methods.
        this.handler = handlerFactory.createProxy(SystemServiceHandler.class,
                new SystemServiceHandler.Impl(projectExtension, versionExtension, userExtension, workItemExtension, filtersExtension));
    }


    @POST
    @Path("projects")
    public Response listProjects(RestProjectListRequest request) throws Exception {
        // loadRequiredFields is passed through as given, possibly null, unlike the
        // defaulted-project endpoint, which maps null to false.
        return handler.listProjects(request.getAccessType(), request.getQueryString(), request.getMaxResults(), request.getExcludedIds(), request.getLoadRequiredFields());
    }


    @GET
    @Path("defaultedproject")
    public Response getDefaultedProject(@QueryParam("accessType") String accessType, @QueryParam("projectId") Long projectId, @QueryParam("loadRequiredFields") Boolean loadRequiredFields) throws Exception {
        // A missing loadRequiredFields query parameter arrives as null and is sent on as false.
        return handler.getDefaultedProject(accessType, projectId, loadRequiredFields != null ? loadRequiredFields : false);
    }


    @POST
    @Path("versions")
    public Response listVersions(RestVersionListRequest request) throws Exception {
        return handler.listVersions(request.getProjectId(), request.getQueryString(), request.getExcludedIds(), request.getMaxResults());
    }


    @GET
    @Path("filters")
    public Response listFilters(@QueryParam("queryString") String queryString) throws Exception {
        return handler.listFilters(queryString);
    }

    @GET
    @Path("getfilter")
    public Response getFilter(@QueryParam("filterId") Long filterId) throws Exception {
        return handler.getFilter(filterId);
    }


    @POST
    @Path("groupsandusers")
    public Response listGroupsAndUsers(RestGroupAndUserListConfiguration config) throws Exception {
        // The configuration is passed whole; the handler applies its own cap of 50 results.
        return handler.listGroupsAndUsers(config);
    }


    @POST
    @Path("import")
    public Response getIssuesForImport(RestImportRequest request) throws Exception {
        // The IssueRequest is built here, before the handler proxy is called, because building it
        // needs the link persistence that the handler does not hold. An SQLException from the link
        // lookup is therefore thrown from this step.
        return handler.getIssuesForImport(IssueRequest.createFromRestImportRequest(request, extensionLinkEntityPersistence));
    }


    @POST
    @Path("issue")
    public Response createIssue(RestCreateIssueRequest request) throws Exception {
        return handler.createIssue(request);
    }


    @POST
    @Path("version")
    public Response createVersion(RestCreateVersionRequest request) throws Exception {
        // The REST body is passed where the handler expects a CreateVersionRequest, so
        // RestCreateVersionRequest has to be a CreateVersionRequest.
        return handler.createVersion(request);
    }

}
