/*
 * Plan maintenance endpoint that runs a database integrity check and repair for one plan, with
 * Impl delegating the work to DatabaseIntegrityUtil. The annotations require both plugin-admin and
 * plan-user access, and mark only the plan version for increment. Any failure is logged and
 * rethrown unchanged.
 */
package com.alnono.roadmap.common.rest.services.maintenance;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityUtil;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginAdminAccess;

import javax.ws.rs.core.Response;

public interface MaintenanceServiceHandler {

    @AuthorizedPluginAdminAccess
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, incrementSchedulingVersion = VersionIncrementMode.Off)
    Response fixDatabaseIntegrity(EntityContext<IPlan> planContext) throws Exception;


    public static class Impl implements MaintenanceServiceHandler {

        private final static Log LOGGER = Log.with(Impl.class);

        private final DatabaseIntegrityUtil dbIntegrityUtil;

        public Impl(DatabaseIntegrityUtil dbIntegrityUtil) {
            this.dbIntegrityUtil = dbIntegrityUtil;
        }

        @Override
        public Response fixDatabaseIntegrity(EntityContext<IPlan> planContext) throws Exception {

            try {
                // The check is keyed by the plan's entity id; the ok response is built only if
                // assertIntegrity returns without throwing.
                dbIntegrityUtil.assertIntegrity(planContext.getEntityId());
                return planContext.ok();
            } catch (Exception ex) {
                // Logging and then rethrowing the same exception records the stack trace here
                // while leaving the error response to the caller's handling.
                LOGGER.error("Failure during DB integrity check or fixes.", ex);
                throw ex;
            }
        }
    }
}
