/*
 * Reads and patches a plan's configuration under /plans/{id}/config. Both paths first load the
 * plan info to reject an unknown plan and to get the plan version, which goes into the response
 * alongside the version the client expected. Patching checks plan permissions, stores the new
 * configuration and then increments the plan version once.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/plans/{id}/config")
public class PlanConfigurationService {

  @GET
  public Response getPlanConfiguration(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion)
      throws Exception {
    // no permission check here
    PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
    if (planInfo == null) {
      return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
    }

    IPlanConfiguration config = Context.getPersistenceLayer().plans().getPlanConfiguration(planId);

    // Nothing is changed here, so the version from the plan info is the one returned.
    return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), config);
  }

  @POST
  @Path("/patch")
  public Response patchPlanConfigurationWithPost(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion,
                                                 RestPlanConfiguration planConfiguration) throws Exception {
    // The permission check runs before the existence check, so an unknown plan id reaches
    // checkPlanPermissions first.
    PermissionUtil.checkPlanPermissions(planId);
    PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
    if (planInfo == null) {
      return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
    }

    // The configuration is stored before the version is incremented, so the response reports the
    // new version alongside the version read at the start.
    Context.getPersistenceLayer().plans().setPlanConfiguration(planId, planConfiguration);

    // increment the plan version
    Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planId);

    // build response object
    return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planVersionOnRequestEnd, new ModificationResult());
  }

}
