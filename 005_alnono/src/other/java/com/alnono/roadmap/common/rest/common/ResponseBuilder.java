/*
 * Builds JAX-RS responses. An instance computes a plan-conflict flag once in its constructor, and
 * each ok variant and noContent wraps its payload in a Result and stamps that flag on it. The
 * static helpers build error responses that carry only a status, or a status plus a message body.
 */
package com.alnono.roadmap.common.rest.common;

import com.alnono.roadmap.common.data.entities.common.IVersionable;
import com.alnono.roadmap.common.rest.entities.common.Result;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;

import javax.ws.rs.core.Response;

/**
 * Builds REST responses.
 */
public final class ResponseBuilder {

    /**
     * Holds true on a detected mismatch and otherwise stays null, never false, so a Result shows
     * no conflict value when none was found or none could be checked.
     */
    private Boolean planConflict = null;

    /**
     * Example: expected "4" with start version 5 sets true; "5" with 5 leaves null; "abc" throws
     * NumberFormatException, which is swallowed and leaves null; a null on either side skips the
     * check.
     */
    public ResponseBuilder(String expectedPlanVersion, Long planVersionOnRequestStart) {
        if (expectedPlanVersion != null && planVersionOnRequestStart != null) {
            try {
                long expected = Long.parseLong(expectedPlanVersion);
                if (!planVersionOnRequestStart.equals(expected)) {
                    this.planConflict = true;
                }
            } catch (NumberFormatException ex) {}
        }
    }

    /**
     * Leaves the conflict flag null, for responses that have no plan version to compare.
     */
    public ResponseBuilder() {}

    private void enrichPlanConflict(Result result) {
        result.setPlanVersionConflict(this.planConflict);
    }

    public Response ok(Object o) {
        Result retVal = Result.from(o);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    public Response ok(Long planVersion, Object o) {
        Result retVal = Result.from(planVersion, o);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    public Response ok(Long planVersion, Object[] o) {
        Result retVal = Result.from(planVersion, o);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    public <TRestEntity extends IVersionable> Response ok(TRestEntity o) {
        Result retVal = Result.from(o);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    public <TRestEntity extends IVersionable> Response ok(TRestEntity[] o) {
        Result retVal = Result.from(o);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    /**
     * Still answers 200 with a Result holding only the plan version, not an empty 204 response.
     */
    public Response noContent(Long planVersion) {
        Result retVal = Result.from(planVersion);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    public static Response badRequest(RestMessage cause) {
        return Response.status(Response.Status.BAD_REQUEST).entity(cause).build();
    }

    public static Response badRequest() {
        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    public static Response conflict(RestMessage cause) {
        return Response.status(Response.Status.CONFLICT).entity(cause).build();
    }

    public static Response notFound() {
        return Response.status(Response.Status.NOT_FOUND).build();
    }
}
