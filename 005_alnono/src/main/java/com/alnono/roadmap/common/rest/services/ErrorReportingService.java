package com.alnono.roadmap.common.rest.services;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanExporter;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.IRoadmapExtensionCallback;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.entities.errorreporting.RestErrorReport;

import java.util.List;

import javax.mail.internet.MimeBodyPart;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Context: rest
 * 
 * REST Api to report error / problems in the system to support
 */
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/errorreporting")
public class ErrorReportingService {

    private static final String TO = "bug-reports@reports.example";

    private static final String FROM_NAME = "JIRA Portfolio User";

    private static final String FROM = "bug-reports@reports.example";

    private static final String SUBJECT = "[JIRA Portfolio] Automated Bug Report";

    /**
     * default constructor
     */
    public ErrorReportingService() {

    }

    @POST
    public Response reportError(@QueryParam("includePlan") Boolean includePlan, final RestErrorReport report) throws Exception {
        if (report.getPlanId() != null) {
            PermissionUtil.checkPlanPermissions(report.getPlanId());
        } else {
            PermissionUtil.checkSystemPermissions();
        }

        final List<MimeBodyPart> attachments = Lists.newArrayList();
        if (includePlan != null && includePlan && report.getPlanId() != null) {
            String xml = PlanExporter.export(report.getPlanId(), new PortProgress(), false, false);
            MimeBodyPart planXml = new MimeBodyPart();
            planXml.setFileName("plan.xml");
            planXml.setContent(xml, "application/xml");
            attachments.add(planXml);
        }

        Context.forAllExtensions(new IRoadmapExtensionCallback() {
            @Override
            public void execute(IRoadmapExtension extension) throws Exception {
                extension.getCommunicationExtension().sendMail(TO, FROM_NAME, FROM, SUBJECT, report.getReport(), attachments);
            }
        });

        return Response.noContent().build();
    }
}
