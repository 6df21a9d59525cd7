/*
 * Exports a plan to XML at GET /export/{id} as a long-running task handed to LongRunningService.
 * The task checks plan permissions, runs the PlanExporter, stores the XML with the plan's title in
 * PlanExportCache and answers with the cache key. The task's PortProgress is given to the exporter
 * and is also what getStatusEntity returns, so status queries see the export as it runs.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanExportCache;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanExporter;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanXml;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestKey;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;
import com.alnono.roadmap.common.rest.utils.async.LongRunningServiceTask;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Context: rest
 * 
 * REST API to plan export
 */
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/export")
@Component
public class ExportService {

    private final LongRunningService longRunningService;

    private final PlanExporter planExporter;

    @Autowired
    public ExportService(LongRunningService longRunningService, ActiveObjectsUtilities activeObjectsUtilities,
            XmlExportablePersistenceIndex index, MetaDataUtils metaDataUtils) {
        this.longRunningService = longRunningService;
        // One exporter is built per service instance and shared by every export request.
        this.planExporter = new PlanExporter(activeObjectsUtilities, index, metaDataUtils);
    }

    /**
     * @param planId
     *            the plan ID
     * @return a long running response whose result holds the cache key of the exported plan XML
     * @throws Exception
     *             if the export fails
     */
    @GET
    @Path("{id}")
    public Response exportPlan(@PathParam("id") final String planId, @QueryParam("anonymise") final Boolean anonymise,
            @QueryParam("excludeLinks") final Boolean excludeLinks) throws Exception {
        return longRunningService.service(new LongRunningServiceTask() {

            // A new progress object is created for each task, so concurrent exports do not share
            // progress.
            private PortProgress progress = new PortProgress();

            @Override
            public Response execute() throws Exception {
                // The permission check is the task's first step, and it runs before any export
                // work.
                PermissionUtil.checkPlanPermissions(planId);

                // Null query flags count as false, so anonymising and excluding links each happen
                // only when the parameter is true.
                String xml = planExporter.export(planId, progress, anonymise != null && anonymise, excludeLinks != null && excludeLinks);

                // The plan is looked up again after the export only to get its title, which is
                // stored in the cache together with the XML.
                IPlan plan = Context.getPersistenceLayer().plans().get(planId);
                PlanXml planXml = new PlanXml(planId, plan.getTitle(), xml);
                // Only the key goes back to the client; the XML stays in the cache under that key.
                String key = PlanExportCache.store(planXml);
                return new ResponseBuilder().ok(new RestKey(key));
            }

            @Override
            public Object getStatusEntity() {
                return progress;
            }
        });
    }
}
