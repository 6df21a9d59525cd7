package com.alnono.roadmap.common.rest.common;

import com.alnono.roadmap.common.rest.entities.common.Result;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;

import javax.ws.rs.core.Response;

/**
 * A static class for simplifying the creation of a response.
 */
public final class ResponseBuilder {

    /**
     * Stays null, not false, when versions match, either side is missing, or the expected value
     * does not parse.
     */
    private Boolean planConflict = null;

    /**
     * Flags a conflict only when both values exist and expectedPlanVersion parses as a long. For
     * example, "41" against 42 sets true, while "abc" sets nothing.
     */
    public ResponseBuilder(String expectedPlanVersion, Long planVersionOnRequestStart) {
        if (expectedPlanVersion != null) {
            try {
                this.planConflict = getPlanVersionConflict(Long.parseLong(expectedPlanVersion), planVersionOnRequestStart);
            } catch (NumberFormatException ex) {}
        }
    }

    /**
     * Never flags a plan conflict.
     */
    public ResponseBuilder() {}

    private void enrichPlanConflict(Result result) {
        result.setPlanVersionConflict(this.planConflict);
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

    /**
     * Still answers 200, with a Result holding only the plan version.
     */
    public Response noContent(Long planVersion) {
        Result retVal = Result.from(planVersion);
        enrichPlanConflict(retVal);
        return Response.ok(retVal).build();
    }

    /**
     * Run-time creates a response for the given entity.
     * 
     * @param expectedPlanVersion the version which is required for the given operation, the client might have used
     * @param planVersionOnRequestStart the version of the roadmap at the start of the request
     * @param planVersionOnRequestEnd the version of the roadmap at the end of the request
     * @param entity the entity
     * @return the Response
     */
    public static Response ok(Long expectedPlanVersion, Long planVersionOnRequestStart, Long planVersionOnRequestEnd, Object entity) {
        // The body carries the end-of-request version, while the conflict flag compares the
        // expected version against the start version.
        Result result = Result.from(planVersionOnRequestEnd, entity);
        // The flag is either true or null, never false.
        result.setPlanVersionConflict(getPlanVersionConflict(expectedPlanVersion, planVersionOnRequestStart));
        return Response.ok(result).build();
    }

    /**
     * Run-time creates a response for the given entities.
     *
     * @param expectedPlanVersion the version which is required for the given operation, the client might have used
     * @param planVersionOnRequestStart the version of the roadmap at the start of the request
     * @param planVersionOnRequestEnd the version of the roadmap at the end of the request
     * @param entities the entities
     * @return the Response
     */
    public static Response okForArray(Long expectedPlanVersion, Long planVersionOnRequestStart,
            Long planVersionOnRequestEnd, Object[] entities) {
        // Same version handling as the single-entity variant.
        Result result = Result.from(planVersionOnRequestEnd, entities);
        result.setPlanVersionConflict(getPlanVersionConflict(expectedPlanVersion, planVersionOnRequestStart));
        return Response.ok(result).build();
    }

    /**
     * Creates a good response for the given entity.
     * 
     * @param entity
     * @return the Response
     */
    public static Response ok(Object entity) {
        Result result = Result.from(entity);
        return Response.ok(result).build();
    }

    /**
     * Creates a good response for the given entities.
     * 
     * @param entities
     * @return the Response
     */
    public static Response okForArray(Object[] entities) {
        Result result = Result.from(entities);
        return Response.ok(result).build();
    }

    /**
     * Creates a bad request response.
     * 
     * @param cause
     * @return the http response
     */
    public static Response badRequest(RestMessage cause) {
        // 400 with the message as body.
        return Response.status(Response.Status.BAD_REQUEST).entity(cause).build();
    }
    
    /**
     * Creates a bad request response.
     *
     * @return the http response
     */
    public static Response badRequest() {
        // 400 with no body.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
    
    /**
     * Creates a conflict request response.
     * 
     * @param cause
     * @return the http response
     */
    public static Response conflict(RestMessage cause) {
        // 409 with the message as body.
        return Response.status(Response.Status.CONFLICT).entity(cause).build();
    }

    public static Response notFound() {
        // 404 with no body.
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    public static Response noContent() {
        // 204 with no body.
        return Response.noContent().build();
    }

    private static Boolean getPlanVersionConflict(Long expectedPlanVersion, Long planVersionOnRequestStart) {
        // Example: expected 5 and start 6 gives true, while expected 5 and start 5 gives null. If
        // either version is null, no comparison is made.
        if (expectedPlanVersion != null && planVersionOnRequestStart != null && !planVersionOnRequestStart.equals(expectedPlanVersion)) {
            return true;
        }
        // Null rather than false when there is no conflict or nothing to compare.
        return null;
    }
}
