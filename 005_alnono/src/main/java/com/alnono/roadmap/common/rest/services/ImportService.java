package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;
import com.alnono.roadmap.common.rest.utils.async.LongRunningServiceTask;

import java.io.IOException;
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

/**
 * Context: rest
 * 
 * REST Api for importing a plan
 */
@Consumes({ MediaType.APPLICATION_JSON, MediaType.MULTIPART_FORM_DATA })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/import")
public class ImportService {

    private final ServletFileUpload fileUpload;

    public ImportService() {
        this.fileUpload = new ServletFileUpload(new DiskFileItemFactory());
        fileUpload.setFileSizeMax(100 * 1000 * 1000L); // 100mb file upload limit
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
        final List<FileItem> items = fileUpload.parseRequest(request);
        return LongRunningService.service(new LongRunningServiceTask() {

            private PortProgress progress = new PortProgress();

            @Override
            public Response execute() throws Exception {

                String planXml = extractItem("plan", items);
                String accessMode = extractItem("accessmode", items);
                String title = extractItem("title", items);
                String description = extractItem("description", items);

                if (planXml != null) {
                    String planId = PlanImporter.importPlan(planXml, accessMode, title, description, progress);
                    return new ResponseBuilder().ok(new ModificationResult(null, planId));
                } else {
                    return ResponseBuilder.badRequest();
                }
            }

            @Override
            public Object getStatusEntity() {
                return progress;
            }
        });
    }

    private static String extractItem(String key, List<FileItem> items) throws IOException {
        for (FileItem item : items) {
            if (key.equals(item.getFieldName())) {
                StringWriter writer = new StringWriter();
                IOUtils.copy(item.getInputStream(), writer);
                String str = writer.toString();
                if (str.length() > 0) {
                    return str;
                }
            }
        }
        return null;
    }
}
