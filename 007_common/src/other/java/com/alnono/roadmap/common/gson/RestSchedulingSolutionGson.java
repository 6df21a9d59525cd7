/*
 * Builds Gson instances that can read and write scheduling annotations polymorphically. A runtime
 * type adapter factory registers the three annotation subclasses, and a static builder carries it
 * into every Gson that get creates.
 */
package com.alnono.roadmap.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingTeamWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingWorkTypesAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestSchedulingAnnotation;

public class RestSchedulingSolutionGson {

    /**
     * Only the subclasses registered here take part in polymorphic annotation handling, so a new
     * annotation type has to be added to this chain.
     */
    private static RuntimeTypeAdapterFactory<RestSchedulingAnnotation> schedulingAnnotationRuntimeTypeAdapterFactory
            = RuntimeTypeAdapterFactory.of(RestSchedulingAnnotation.class)
            .registerSubtype(RestMissingWorkTypesAnnotation.class)
            .registerSubtype(RestMissingTeamWorktypeAnnotation.class)
            .registerSubtype(RestNotFullyScheduledAnnotation.class);

    private static GsonBuilder BUILDER = new GsonBuilder().registerTypeAdapterFactory(
            schedulingAnnotationRuntimeTypeAdapterFactory);

    /**
     * Creates a new Gson from the shared builder on every call.
     */
    public static Gson get() {
        return BUILDER.create();
    }

}
