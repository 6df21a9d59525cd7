/*
 * Exposes the "/system" REST endpoints, each of which unpacks its JSON body or query parameters
 * and delegates to a single handler built once in the constructor and shared by all requests. The
 * handler is a proxy from SecuredInvocationHandlerFactory around a SystemServiceHandler.Impl that
 * holds the project, version, user, work item and filter extensions. Most endpoints pass their
 * input straight through. The import and issue-link endpoints first build a richer request object
 * themselves, reading the two persistence fields held here.
 */
package com.alnono.roadmap.common.rest.services.system;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.extensions.versions.VersionExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueRequest;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListConfiguration;
import com.alnono.roadmap.common.rest.entities.system.RestImportRequest;
import com.alnono.roadmap.common.rest.services.system.issuelinks.DefaultCreateIssueLinksForDependenciesRequest;
import com.alnono.roadmap.common.rest.services.system.issuelinks.RestCreateIssueLinksForDependenciesRequest;
import com.alnono.roadmap.common.rest.services.system.projects.RestProjectListRequest;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionRequest;
import com.alnono.roadmap.common.rest.services.system.versions.RestVersionListRequest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Requests must be JSON, and responses may be JSON or XML depending on what the client accepts.
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/system")
@Component
public class SystemService
{

    // Every endpoint calls through this proxy and never calls the Impl directly, so anything the
    // proxy adds around a call applies to all of them.
    private final SystemServiceHandler handler;

    // Both persistence objects are kept only for the import and issuelinks endpoints, because the
    // handler Impl is never given them.
    private final PortfolioExtensionLinkPersistence extensionLinkEntityPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;

    @Autowired
    public SystemService(final SecuredInvocationHandlerFactory handlerFactory,
            final PortfolioExtensionLinkPersistence extensionLinkEntityPersistence,
            final PortfolioWorkItemPersistence workItemPersistence, ProjectExtension projectExtension,
            VersionExtension versionExtension, UserExtension userExtension, WorkItemExtension workItemExtension,
            FiltersExtension filtersExtension)
    {
        this.extensionLinkEntityPersistence = extensionLinkEntityPersistence;
        this.workItemPersistence = workItemPersistence;
        // The Impl receives only the five extensions; the persistence arguments stay in this
        // class.
        SystemServiceHandler.Impl impl = new SystemServiceHandler.Impl(projectExtension, versionExtension,
                userExtension, workItemExtension, filtersExtension);
        // The proxy is typed by the SystemServiceHandler interface, so the handler field exposes
        // only that interface's methods.
        this.handler = handlerFactory.createProxy(SystemServiceHandler.class, impl);
    }

    @POST
    @Path("projects")
    public Response listProjects(final RestProjectListRequest request) throws Exception
    {
        // The list request body is flattened into positional arguments, so the field order must
        // match the handler's parameter order.
        return handler.listProjects(request.getAccessType(), request.getQueryString(), request.getMaxResults(),
                request.getExcludedIds(), request.getLoadRequiredFields());
    }

    @GET
    @Path("defaultedproject")
    public Response getDefaultedProject(@QueryParam("accessType") final String accessType,
                                        @QueryParam("projectId") final Long projectId,
                                        @QueryParam("loadRequiredFields") final Boolean loadRequiredFields) throws Exception
    {
        // An omitted loadRequiredFields query parameter arrives as null and is turned into false;
        // for example, "?accessType=x&projectId=5" loads no required fields.
        return handler.getDefaultedProject(accessType, projectId, loadRequiredFields != null ? loadRequiredFields : false);
    }

    @POST
    @Path("versions")
    public Response listVersions(final RestVersionListRequest request) throws Exception
    {
        return handler.listVersions(request.getProjectId(), request.getQueryString(), request.getExcludedIds(),
                request.getMaxResults());
    }

    @GET
    @Path("filters")
    public Response listFilters(@QueryParam("queryString") String queryString) throws Exception
    {
        return handler.listFilters(queryString);
    }

    @GET
    @Path("getfilter")
    public Response getFilter(@QueryParam("filterId") Long filterId) throws Exception
    {
        return handler.getFilter(filterId);
    }

    @POST
    @Path("groupsandusers")
    public Response listGroupsAndUsers(RestGroupAndUserListConfiguration config) throws Exception
    {
        return handler.listGroupsAndUsers(config);
    }

    @POST
    @Path("import")
    public Response getIssuesForImport(final RestImportRequest request) throws Exception
    {
        // The import body is converted into an IssueRequest with help from the extension link
        // persistence before the handler sees it.
        IssueRequest issueRequest = IssueRequest.createFromRestImportRequest(request, extensionLinkEntityPersistence);
        return handler.getIssuesForImport(issueRequest);
    }

    @POST
    @Path("issue")
    public Response createIssue(RestCreateIssueRequest request) throws Exception
    {
        return handler.createIssue(request);
    }

    @POST
    @Path("version")
    public Response createVersion(RestCreateVersionRequest request) throws Exception
    {
        return handler.createVersion(request);
    }

    @POST
    @Path("issuelinks")
    public Response createIssueLinksForDependencies(RestCreateIssueLinksForDependenciesRequest request) throws Exception
    {
        // The dependency and link lookups run here, inside create, before the handler is called,
        // so a SQLException from them leaves this method without reaching the handler. The ignored
        // ids are never null, because the body's getter substitutes an empty list.
        return handler.createIssueLinksForDependencies(DefaultCreateIssueLinksForDependenciesRequest.create(
                request.getWorkItemId(), request.getIssueLinkTypeId(),
                request.getIgnoredWorkItemIds(), extensionLinkEntityPersistence, workItemPersistence));
    }

}
