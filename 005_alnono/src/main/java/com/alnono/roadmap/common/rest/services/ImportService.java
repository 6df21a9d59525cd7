/*
 * Imports a plan from a multipart POST at /import. The request is parsed into form items on the
 * request thread. A long-running task then reads the plan XML, access mode, title and description
 * from those items and runs PlanImporter, answering with the new plan's ID. The PortProgress
 * passed to the importer is the same object getStatusEntity returns, so status queries see how far
 * the import has gone. The upload parser and the importer are built once and shared by all
 * requests.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;
import com.alnono.roadmap.common.rest.utils.async.LongRunningServiceTask;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Context: rest
 * 
 * REST Api for importing a plan
 */
@Consumes({ MediaType.APPLICATION_JSON, MediaType.MULTIPART_FORM_DATA })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/import")
@Component
public class ImportService {

    // Multipart parser whose items are buffered by a DiskFileItemFactory, which keeps small items
    // in memory and writes larger ones to disk.
    private final ServletFileUpload fileUpload;

    private final LongRunningService longRunningService;

    private final PlanImporter planImporter;

    private final UserExtension userExtension;

    @Autowired
    public ImportService(LongRunningService longRunningService, XmlExportablePersistenceIndex index,
            ActiveObjectsUtilities activeObjectsUtilities, SchedulingPlanFactory schedulingPlanFactory,
            PortfolioPermissionPersistence permissionPersistence, UserExtension userExtension) {
        this.fileUpload = new ServletFileUpload(new DiskFileItemFactory());
        // The cap of 100,000,000 bytes applies to each uploaded item; no limit for the request as
        // a whole is set here.
        fileUpload.setFileSizeMax(100 * 1000 * 1000L); // 100mb file upload limit
        this.longRunningService = longRunningService;
        this.planImporter = new PlanImporter(index, activeObjectsUtilities, schedulingPlanFactory, permissionPersistence);
        this.userExtension = userExtension;
    }

    /**
     * @param request
     *            the multipart request carrying the plan XML and its settings
     * @return a long running response whose result holds the ID of the imported plan
     * @throws Exception
     *             if the request cannot be parsed
     */
    @POST
    public Response importPlan(@Context HttpServletRequest request) throws Exception {
        // Parsing happens on the request thread before the task is handed over, so the task only
        // reads the items it is given.
        final List<FileItem> items = fileUpload.parseRequest(request);
        // the user who gets the permissions of a private plan is known on the request's thread only
        final String userId = userExtension.getActiveUserData().getUserID();
        return longRunningService.service(new LongRunningServiceTask() {

            private PortProgress progress = new PortProgress();

            @Override
            public Response execute() throws Exception {

                // Each lookup returns null when the field is missing or empty. Only the plan is
                // required; the other three values may reach the importer as null.
                String planXml = extractItem("plan", items);
                String accessMode = extractItem("accessmode", items);
                String title = extractItem("title", items);
                String description = extractItem("description", items);

                if (planXml != null) {
                    // The importer gets the user ID captured on the request thread and reports
                    // into this task's progress.
                    String planId = planImporter.importPlan(planXml, accessMode, title, description, null, userId, progress);
                    return new ResponseBuilder().ok(new ModificationResult(null, planId));
                } else {
                    // A request without a non-empty plan field ends with a bad-request response,
                    // and nothing is imported.
                    return ResponseBuilder.badRequest();
                }
            }

            @Override
            public Object getStatusEntity() {
                return progress;
            }
        });
    }

    // Returns the text of the first item with this field name whose text is non-empty. An empty
    // item is skipped, so a later duplicate with text can still match; null is returned when none
    // do.
    private static String extractItem(String key, List<FileItem> items) throws IOException {
        for (FileItem item : items) {
            if (key.equals(item.getFieldName())) {
                StringWriter writer = new StringWriter();
                try (InputStream in = item.getInputStream()) {
                    // No encoding is given, so this IOUtils.copy decodes the bytes with the
                    // platform default charset.
                    IOUtils.copy(in, writer);
                }
                String str = writer.toString();
                if (str.length() > 0) {
                    return str;
                }
            }
        }
        return null;
    }
}
