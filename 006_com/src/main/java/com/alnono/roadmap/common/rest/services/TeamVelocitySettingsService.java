/*
 * Updates a team's velocity, incremental adjustment and auto-adjust-to-absences settings through
 * POST. It first checks system and plan permissions and, if supplied, the team's entity version.
 * After writing, it increments both the team's version and the plan's version. The response
 * carries a ModificationResult, and ResponseBuilder is given the client's expected plan version
 * and the version read at the start.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestVelocitySettings;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/teams/{id}/velocity")
public class TeamVelocitySettingsService extends CommonRestService {

    @POST
    public Response setVelocitySettings(@PathParam("id") String teamId,
                                        @QueryParam("planVersion") String expectedPlanVersion,
                                        @QueryParam("version") String expectedEntityVersion,
                                        RestVelocitySettings suppliedVelocitySettings)
            throws Exception
    {
        PermissionUtil.checkSystemPermissions();

        ITeam team = Context.getPersistenceLayer().teams().get(teamId);
        if (team == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        PermissionUtil.checkPlanPermissions(team.getPlan().getId());

        RestVelocitySettings velocitySettings;
        // A missing body becomes settings with all three values null, so the update writes nulls
        // instead of failing.
        if (suppliedVelocitySettings == null) {
            velocitySettings = new RestVelocitySettings(null, null, null);
        } else {
            velocitySettings = suppliedVelocitySettings;
        }

        // The version check applies only when the client sends a version, and it compares strings.
        // For example, "5" matches a stored 5, but "05" does not.
        if (expectedEntityVersion != null &&
                !expectedEntityVersion.equals(data().teams().getVersion(teamId).toString()))
        {
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict"));
        }

        // Plan info is read before the write, so its plan version reflects the state at the start
        // of the request.
        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().teams().getPlanInfo(teamId);
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        Context.getPersistenceLayer().teams().updateVelocitySettings(teamId, velocitySettings.getVelocity(),
                velocitySettings.getIncrementalAdjustment(), velocitySettings.getAutoAdjustToAbsences());

        // The team version is bumped after the settings are written, and the new value goes into
        // the ModificationResult with the team id.
        Long newItemVersion = data().teams().incrementVersion(teamId);

        ModificationResult modificationResult = new ModificationResult(newItemVersion, teamId);

        // The plan version is also incremented, and the new value is returned as the current plan
        // version.
        Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion())
                .ok(planVersionOnRequestEnd, modificationResult);
    }

}
