/*
 * Sends an error report as mail through the communication extension, and can attach the XML export
 * of a plan to it. The interface methods carry the access annotations, and Impl does the work.
 * Impl builds its PlanExporter once in the constructor from the given index, utilities and
 * metadata helper. Both methods use the same fixed sender address, display-name suffix and
 * subject, and reply 204 No Content once sendMail returns. Any exception from exporting or mailing
 * leaves the method before a response is built.
 */
package com.alnono.roadmap.common.rest.services.errorreporting;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanExporter;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.extensions.communication.CommunicationExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginAdminAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginReadAccess;
import com.alnono.roadmap.common.rest.entities.errorreporting.RestErrorReport;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.util.List;

import javax.mail.internet.MimeBodyPart;
import javax.ws.rs.core.Response;

public interface ErrorReportingServiceHandler {

    /**
     * Guarded by plan read access. attachPlanExport chooses between a mail with the plan's XML
     * attached and one with no attachments.
     */
    @AuthorizedPlanReadAccess
    Response reportErrorForPlan(EntityContext<IPlan> entityContext, boolean attachPlanExport, RestErrorReport report) throws Exception;

    @AuthorizedPluginReadAccess
    @AuthorizedPluginAdminAccess
    Response reportError(RestErrorReport report) throws Exception;

    class Impl implements ErrorReportingServiceHandler {

        private final XmlExportablePersistenceIndex index;
        private final ActiveObjectsUtilities activeObjectsUtilities;
        private final PlanExporter planExporter;
        private static final String FROM_MAIL = "noreply@portfolio.example";
        private static final String TO_MAIL = "bug-reports@reports.example";
        private static final String SUBJECT = "[Portfolio for JIRA] Automated Bug Report";
        private final CommunicationExtension communicationExtension;

        @Override
        public Response reportErrorForPlan(EntityContext<IPlan> entityContext, boolean attachPlanExport,
                                           RestErrorReport report) throws Exception {
            // The list starts empty, so when attachPlanExport is false the mail goes out with no
            // parts attached.
            List<MimeBodyPart> attachments = Lists.newArrayList();
            if (attachPlanExport) {
                String xml = planExporter.export(entityContext.getEntityId(), new PortProgress(), false, false);

                // The export string is wrapped as one MIME part named plan.xml with content type
                // application/xml.
                MimeBodyPart planXml = new MimeBodyPart();
                planXml.setFileName("plan.xml");
                planXml.setContent(xml, "application/xml");
                attachments.add(planXml);
            }

            // A report that carries the plan's export goes to the support address only, never to one the caller names.
            communicationExtension.sendMail(FROM_MAIL,
                    report.getFromName() + " via Portfolio for JIRA",
                    attachPlanExport ? TO_MAIL : report.getTo(), SUBJECT,
                    report.getReport(), attachments);

            // 204 with no body; the caller gets no confirmation beyond the status.
            return Response.noContent().build();
        }

        @Override
        public Response reportError(RestErrorReport report) throws Exception {
            // Same sender, display name and subject as the plan path, but always addressed to the
            // report's own recipient and always with an empty attachment list.
            communicationExtension.sendMail(FROM_MAIL,
                    report.getFromName() + " via Portfolio for JIRA",
                    report.getTo(), SUBJECT,
                    report.getReport(), Lists.newArrayList());
            return Response.noContent().build();
        }

        /**
         * metaDataUtils is not kept as a field; it is only handed to the PlanExporter built below.
         */
        public Impl(XmlExportablePersistenceIndex index, ActiveObjectsUtilities activeObjectsUtilities,
                    CommunicationExtension communicationExtension, MetaDataUtils metaDataUtils) {
            this.index = index;
            this.activeObjectsUtilities = activeObjectsUtilities;
            this.communicationExtension = communicationExtension;
            this.planExporter = new PlanExporter(activeObjectsUtilities, index, metaDataUtils);
        }
    }
}
