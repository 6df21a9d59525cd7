/*
 * Receives error reports at /errorreporting and forwards them to an ErrorReportingServiceHandler.
 * That handler is a proxy built by the secured invocation handler factory, so each report passes
 * through the proxy before it reaches the implementation. The constructor builds the
 * implementation once from the export index, the Active Objects utilities, the communication
 * extension and the metadata utilities; the plan persistence goes to the proxy factory.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.communication.CommunicationExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.errorreporting.RestErrorReport;
import com.alnono.roadmap.common.rest.services.errorreporting.ErrorReportingServiceHandler;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/errorreporting")
@Component
public class ErrorReportingService {

    private final ErrorReportingServiceHandler handler;

    @Autowired
    public ErrorReportingService(SecuredInvocationHandlerFactory handlerFactory, XmlExportablePersistenceIndex index, ActiveObjectsUtilities activeObjectsUtilities, CommunicationExtension communicationExtension, MetaDataUtils metaDataUtils, PortfolioPlanPersistence planPersistence) {
        this.handler = handlerFactory.createProxy(ErrorReportingServiceHandler.class, new ErrorReportingServiceHandler.Impl(index, activeObjectsUtilities, communicationExtension, metaDataUtils), planPersistence);
    }

    /**
     * A report about a plan needs access to that plan and may carry the plan's export; any other
     * report needs plug-in access.
     */
    @POST
    public Response reportError(@QueryParam("includePlan") Boolean includePlan, final RestErrorReport report) throws Exception {
        // The plan ID picks the path: a report that carries one goes to reportErrorForPlan under
        // that plan's entity context.
        if (report.getPlanId() != null) {
            // A missing includePlan query parameter counts as false, so the plan is included only
            // when the request sends includePlan=true.
            return handler.reportErrorForPlan(EntityContext.from(report.getPlanId()), includePlan != null && includePlan, report);
        }
        return handler.reportError(report);
    }
}
